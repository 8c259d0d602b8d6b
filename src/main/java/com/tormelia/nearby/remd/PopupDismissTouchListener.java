/*
 * Touch listener that closes the owner's popup window if it is showing and clears the field, so
 * later touches find null and do nothing. The touch is never consumed.
 */
package com.tormelia.nearby.remd;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/*
 * 用于关闭弹出窗口的触屏事件监听器
 */
final class PopupDismissTouchListener implements View.OnTouchListener{

	final RemdBaseActivity owner;

	PopupDismissTouchListener(RemdBaseActivity activity){
		super();
		owner = activity;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		NBSEventTrace.onTouchEvent(view, event);
		if(owner.popupWindow != null && owner.popupWindow.isShowing()){
			owner.popupWindow.dismiss();
			owner.popupWindow = null;
		}
		//继续向下传递触点事件
		return false;
	}
}
