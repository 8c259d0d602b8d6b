/*
 * Shows two tabs, each backed by its own fragment, and swaps the content container whenever a tab
 * is picked. The header's right action clears the user's likes and is visible only on the first
 * tab. It opens a full-screen popup; confirming there deletes all likes for the current user
 * through LoveDao and tells the first tab's fragment. The fragment list is created lazily on the
 * first switch and then reused, so each tab keeps a single instance while the activity lives.
 */
package com.tormelia.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackFmtActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.storage.dao.LoveDao;

import java.util.ArrayList;
import java.util.List;

public class LoveActivity  extends SwipeBackFmtActivity 
				implements OnClickListener{
	private Context context;
	private BaseApplication app;
	private HeaderLayout header;
	private TextView tabOne;
	private TextView tabTwo;
	private View cursorOne;
	private View cursorTwo;
	
	private FragmentManager fragmentManager;	//管理事务fragment
	/**
	 * Index of the shown tab, 0 or 1; it starts at 0 so onCreate opens the first tab.
	 */
	private int currentTab = 0;
	/**
	 * Index 0 holds LoveMeFmt and index 1 holds FellowLoveFmt. The list stays null until the first
	 * switchTab call.
	 */
	@SuppressWarnings("rawtypes")
	public  List<Fragment> fragments; 			//fragments
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_love_activity);
		
		context = this;
		app = (BaseApplication) getApplication();
		
		header = (HeaderLayout) findViewById(R.id.msg_love_header);
		header.showRightText("赞", "清空");
		
		header.leftLayout.setOnClickListener(this);
		header.rightLayout.setOnClickListener(this);
		// Both the right layout and its text are wired up because onClick treats either id as the
		// clear action.
		header.rightText.setOnClickListener(this);
		
		fragmentManager = getSupportFragmentManager();
		
		initViews();
		switchTab(currentTab);
	}
	
	private void initViews(){
		tabOne = (TextView) findViewById(R.id.tv_msg_love_tab1);
		tabTwo = (TextView) findViewById(R.id.tv_msg_love_tab2);
		
		tabOne.setOnClickListener(new TabClickListener(0));
		tabTwo.setOnClickListener(new TabClickListener(1));
		
		cursorOne = findViewById(R.id.msg_love_cursor1);
		cursorTwo = findViewById(R.id.msg_love_cursor2);
	}
	
	private void initFragments(){
		// The guard keeps fragment creation to once per activity instance, so returning to a tab
		// shows the same fragment.
		if(fragments == null){
			fragments = new ArrayList<Fragment>(2);
			
			fragments.add(new LoveMeFmt());
			fragments.add(new FellowLoveFmt());
		}
	}
	
	//切换界面
    @SuppressWarnings("rawtypes")
	private void switchTab(int tabIndex){
    	// Indexes outside 0..1 are ignored, leaving the current tab unchanged.
    	if(tabIndex < 0 || tabIndex > 1){
    		return;
    	}
    	
    	initFragments();
        int fragNum = fragments.size();
        Fragment fragToShow = fragments.get(tabIndex);
        currentTab = tabIndex;
        
        //更新tabs
        updateTabState(tabIndex);
        
        //切换界面
        fragmentManager = getSupportFragmentManager();
    	FragmentTransaction transaction = fragmentManager.beginTransaction();
    	transaction.replace(R.id.msg_love_content, fragToShow);
    	// Allowing state loss lets a tab switch commit even after the activity's state has been
    	// saved, instead of throwing; such a switch may be lost if that state is later restored.
    	transaction.commitAllowingStateLoss();
    	Log.d("LoveActivity", "----switchTabPager:切换到第[" + tabIndex + "]/[" + fragNum + "]标签,");
    }
    
    /**
     * Resets both tabs and cursors to unselected, then marks the chosen one. Tab 1 also hides the
     * header's clear action, because clearing applies only to the first tab's list.
     */
    void updateTabState(int tabIndex) {
    	//去除所有的选中状态
    	tabOne.setSelected(false);
    	tabTwo.setSelected(false);
    	tabOne.getPaint().setFakeBoldText(false);
    	tabTwo.getPaint().setFakeBoldText(false);
    	
    	cursorOne.setVisibility(View.INVISIBLE);
		cursorTwo.setVisibility(View.INVISIBLE);
		
		//选中相应项
        if(tabIndex == 0){//我的
        	header.rightLayout.setVisibility(View.VISIBLE);
        	
        	tabOne.setSelected(true);
        	tabOne.getPaint().setFakeBoldText(true);
        	cursorOne.setVisibility(View.VISIBLE);
        }else if(tabIndex == 1){//关注的
        	header.rightLayout.setVisibility(View.GONE);
        	
        	tabTwo.setSelected(true);
        	tabTwo.getPaint().setFakeBoldText(true);
        	cursorTwo.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Each instance carries a fixed tab index, so one class serves both tab labels.
     */
    private class TabClickListener implements OnClickListener{
    	private int tabIndex = 0;
    	
    	public TabClickListener(int index){
    		this.tabIndex = index;
    	}

		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			currentTab = tabIndex;
			switchTab(this.tabIndex);
		}
    }
    
    /** 清空点赞菜单 */
    PopupWindow clearPopup;
    /**
     * Builds a new popup on every call without showing it; onClick shows it right afterwards.
     */
    public void showClearPopup(){
    	//加载菜单布局
    	View pwView = getLayoutInflater().inflate(R.layout.message_clear_popup, null, false);
		clearPopup = new PopupWindow(pwView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		clearPopup.setAnimationStyle(R.style.Popup_Animation_bottomPush);
		
        clearPopup.setFocusable(true);
        
        pwView.setOnTouchListener(new LoveDismissTouchListener(this));
        
        TextView clearText = (TextView) pwView.findViewById(R.id.msg_clear_all);
        clearText.setText("清空所有对我的赞");
        // Both popup options are routed to the activity's onClick, which handles them by view id.
        clearText.setOnClickListener(this);
        
        TextView cancelText = (TextView) pwView.findViewById(R.id.msg_clear_cancel);
        cancelText.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		case R.id.lt_header_right:	//清空
		case R.id.tv_header_right:
			showClearPopup();
			//显示窗口
			clearPopup.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.msg_clear_all:	//清空所有
			dismissPopup();
			
			//清空列表
			LoveDao loveDao = new LoveDao(app.getCurrentUserId());
			// The clear runs against the current user's likes. The cast below relies on fragments
			// already existing, which the switchTab call in onCreate ensures.
			loveDao.clearLoves();
			((LoveMeFmt)fragments.get(0)).onLovesCleared();
			break;
		case R.id.msg_clear_cancel:	//取消
			dismissPopup();
			break;
		}
	}
	
	private void dismissPopup(){
		// The popup is dismissed only while it is showing, and the reference is then dropped so
		// the next clear action builds a fresh one.
		if(clearPopup != null && clearPopup.isShowing()){
			clearPopup.dismiss();
			clearPopup = null;
		}
	}
}
