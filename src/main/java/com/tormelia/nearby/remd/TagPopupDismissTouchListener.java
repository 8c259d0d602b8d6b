/*
 * Touch listener that dismisses the activity's filter window when it is showing and nulls the
 * field, so later touches skip it. It returns false, leaving the touch unconsumed.
 */
package com.tormelia.nearby.remd;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/*
* 用于关闭弹出窗口的触屏事件监听器
*/
final class TagPopupDismissTouchListener implements View.OnTouchListener{

    final TagDetailActivity activity;

    TagPopupDismissTouchListener(TagDetailActivity owner){
        super();
        activity = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        NBSEventTrace.onTouchEvent(view, event);
        if(activity.filterWindow != null && activity.filterWindow.isShowing()){
            activity.filterWindow.dismiss();
            activity.filterWindow = null;
        }
        //继续向下传递触点事件
        return false;
    }
}
