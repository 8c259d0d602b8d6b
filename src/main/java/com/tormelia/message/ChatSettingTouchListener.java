/*
 * Closes ChatSettingActivity's clear popup on every touch of the view it is set on, after passing
 * the event to the touch tracer.
 */
package com.tormelia.message;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * Dismisses the popup when its view is touched.
 */
final class ChatSettingTouchListener implements View.OnTouchListener{
	
	final ChatSettingActivity activity;
	
	ChatSettingTouchListener(ChatSettingActivity cs){
		this.activity=cs;
	}
	
    @Override  
    public boolean onTouch(View v, MotionEvent event) {
    	NBSEventTrace.onTouchEvent(v, event);
         activity.dismissClearPopup();  
          // Returning false leaves the event unconsumed, so the view's own touch handling still
          // runs.
          return false;  
    }
}
