/*
 * Background service that, on create, gives the image upload services their context and starts
 * push messaging. On destroy it releases the database, the image caches and the upload state.
 * Static flags track its life: start skips startService while the service is marked running.
 * queueTask runs a task at once after onCreate; otherwise it queues the task until the next
 * onStartCommand drains the queue.
 */
package com.tormelia.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.storage.TropicDbHelper;
import com.tormelia.storage.User;
import com.tormelia.storage.image.ImageCache;
import com.tormelia.storage.image.LruPhotoCache;

import java.util.ArrayList;
import java.util.List;

public class ListenMessageService extends Service{

	BaseApplication application;
	Context context;
	private User user;
	/**
	 * Kept so forceStop can stop the same intent; onDestroy clears it.
	 */
	private static Intent serviceIntent = null;
	private static boolean running = false;
	private static boolean created = false;
	private static final List<LazyTask> tasks = new ArrayList<LazyTask>();

	@Override
	public IBinder onBind(Intent intent) {
		// Null means clients cannot bind; the service is only started.
		return null;
	}

	public static void start(Context context){
		
		// A start is issued when the service is not marked running or when onDestroy has dropped
		// its intent.
		if(  !running || serviceIntent == null ){
			AppLog.info("ListenMessageService", "----begin to start service!");
			
			serviceIntent = new Intent(context, ListenMessageService.class);
			context.startService(serviceIntent);
		}else{
			AppLog.info("ListenMessageService", "----service is running, do nothing!");
		}
		
	}
	
	public static void forceStop(Context context){
		AppLog.info("ListenMessageService", "----force to quit service!");
		
		// Does nothing before start has built an intent, or when context is null.
		if (serviceIntent != null ) {
			if (context != null)
				context.stopService(serviceIntent);
		} 
	}
	/**
	 * 延迟的任务可以在启动后进行
	 */
	public static void queueTask(LazyTask t){
		if ( created ){
			AppLog.info("ListenMessageService", "----run a lazy running task!");
			t.execute();
		}else {
			AppLog.info("ListenMessageService", "----add a lazy running task to task queue!");
			tasks.add(t);
		}
	}

	@Override
	public void onCreate() {
		AppLog.info("ListenMessageService", "----service create!");
		running = true;
		super.onCreate();
		
		application = (BaseApplication) this.getApplication();
		this.context = this;
		user = BaseApplication.getCurrentUser();
		ImageUploadService.setAppContext(this);
		ImageSingleUploadService.setAppContext(this);
		JPushInterface.init(this);

		
		created = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.info("ListenMessageService", "----start command");
		// Tasks are removed from the head before they run, so they execute in queue order and each
		// only once.
		while( tasks.size() > 0 ){
			tasks.remove(0).execute();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		serviceIntent = null;
		running = false;
		
		ImageUploadService.clearState();
		ImageSingleUploadService.clearAppContext();
		TropicDbHelper.release();
		ImageCache.getInstance().release();
		LruPhotoCache.close();

		AppLog.info("ListenMessageService", "----service destroy!");
		running = false;
		created = false;
	}

    public interface LazyTask {
		public void execute();
	}


}
