/*
 * Starts loading the space home screen: it tries the cache first, then posts the network load on
 * the activity's handler. On the user's own space, userId is set to myUserId and the delay is 1000
 * ms. On another user's space without a cache hit, the current userMap is drawn at once and the
 * delay drops to 500 ms.
 */
package com.tormelia.discover.nearuser;

import com.tormelia.common.AppLog;

final class SpaceHomeLoadRunnable implements Runnable {
    
    final SpaceHomeActivity activity;

    SpaceHomeLoadRunnable(SpaceHomeActivity activity){
    	this.activity=activity;
    }
    
    @Override
    public void run()
    {
    	boolean loadcache=activity.loadFromCache();
        int time = 1000;
		if(activity.isSelf)
		{
		    activity.userId = activity.myUserId;
		}
		else if(!loadcache)
		{
			// 不是自己的空间
	        if (activity.userMap != null) {
	        	AppLog.debug("SpaceHomeActivity", "----他的空间:加载内容:\n" + activity.userMap);
				activity.refreshSpaceUI();
			} 
	        			
			// 0.5 秒后更新界面
			time = 500;
		}
        
        // 获取网络数据
        activity.handler.postDelayed(new SpaceHomeDelayedRefresh(this), time);
    }

}
