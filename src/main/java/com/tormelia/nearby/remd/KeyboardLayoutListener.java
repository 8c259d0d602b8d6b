/*
 * Global-layout listener that infers whether the soft keyboard is open from how much shorter the
 * watched view is than its root view. It then shows or hides the owner's toolbar and bottom bar to
 * match.
 */
package com.tormelia.nearby.remd;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tormelia.common.AppLog;

/*运用监听器来，进行软键盘显示和消失事件的监听的。然后将UI变化
 */
final class KeyboardLayoutListener implements  ViewTreeObserver.OnGlobalLayoutListener{
	
	final RemdBaseActivity owner;
	final View rootView;
	
	KeyboardLayoutListener(RemdBaseActivity activity, View view){
		super();
		owner = activity;
		rootView = view;
	}
	
	@Override
	public void onGlobalLayout() {
		// 判断软键盘是否打开或者收回
		int screenHeight = rootView.getRootView()
				.getHeight();
		// Example: a root 1920 px tall and a view 1100 px tall give 820, which is over the 100
		// threshold, so the keyboard branch runs; equal heights give 0.
		int heightDifference = screenHeight
				- rootView.getHeight();
		AppLog.debug("RemdWriteBase","addOnGlobalLayoutListener = " + heightDifference);
		if (heightDifference > 100) { // 大小超过100时，一般为显示虚拟键盘事件
			owner.bottomPanel.bottomBar.setVisibility(View.VISIBLE);

			owner.toolbarView.setVisibility(View.VISIBLE);
			//布局模式下定位置
			if (owner.layoutMode == 1) {
				owner.contentEditText.setGravity(Gravity.TOP);
				//获取输入框在整个屏幕内的绝对坐标
				owner.inputLayout.getLocationOnScreen(owner.location);
				AppLog.debug ("RemdWriteBase", "获取输入框在整个屏幕内的绝对坐标=" +owner.location[1]);
				// Only an input whose top lies below y=500 on screen is scrolled, and it is
				// scrolled to that y.
				if (owner.location[1]>500) {
					AppLog.debug("RemdWriteBase","获取输入框在整个屏幕内的绝对坐标 ListenerscrollTo"+owner.location[1]);
					owner.scrollView.smoothScrollTo(0, owner.location[1]);
				}
			}

		} else { // 大小小于100时，为不显示虚拟键盘或虚拟键盘隐藏
			//有title时，直接用底部的，换
			//否则只用toolbar
			if(!TextUtils.isEmpty(owner.title)){
				owner.bottomPanel.bottomBar.setVisibility(View.VISIBLE);
			}else{
				owner.bottomPanel.bottomBar.setVisibility(View.GONE);
			}
			// An open emoji panel overrides the title rule above: both bars stay visible while it
			// is shown.
			if (owner.emojiView.isShown()){
				owner.toolbarView.setVisibility(View.VISIBLE);
				owner.bottomPanel.bottomBar.setVisibility(View.VISIBLE);
			}else {
				owner.toolbarView.setVisibility(View.GONE);
			}
		}
	}
}
