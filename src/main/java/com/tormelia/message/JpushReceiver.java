/*
 * Receives push SDK broadcasts and acts on two of them; every other action is only logged. When a
 * registration id arrives, it is sent with the current user id to the account API through the
 * application's request queue. When a custom message arrives, its JSON text is parsed and dropped
 * unless its "receiver" matches the current user. A matching message is saved, raises a status-bar
 * notification when it is a chat class, and is rebroadcast inside the app's own package. The
 * context field is set at the start of onReceive because showNotification reads it rather than
 * taking a parameter.
 */
package com.tormelia.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.account.LoginActivity;
import com.tormelia.api.MsgRequest;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.request.RdAccountApiRequest;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.common.util.ValueUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver  extends BroadcastReceiver {
	/**
	 * Overwritten on every onReceive call, so showNotification always uses the context of the
	 * broadcast being handled.
	 */
	private Context context;
	/**
	 * Taken once, when the receiver instance is created.
	 */
	private BaseApplication app = BaseApplication.getInstance();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();
		// With no extras there is nothing to read, so the broadcast is ignored.
		if(intent == null || bundle == null){
			return;
		}
		Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        	String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);

            String username = app.getCurrentUserId();
            // Upload happens only when both a user id and a registration id are present; otherwise
            // nothing is sent and nothing is retried.
            if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(regId)){
            	JsonMapRequest updatePushClientId = RdAccountApiRequest.updatePushClientId(context, username, regId);
            	// The request goes onto the application's queue and runs asynchronously, so
            	// onReceive does not wait for it.
            	BaseApplication.getInstance().addRequest(updatePushClientId);
            }
            
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        	Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        	handleMessage(context, bundle);
        	
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        	Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
            // The notification id is only logged; nothing else uses it.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
        	Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Read from the intent itself, defaulting to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() +" connected state change to " + connected);
        } else {
        	Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
	}
	
	/**
	 * Builds a log string with one line per extra, such as "\nkey:<key>, value:7". The
	 * notification id is read as an int and the connection flag as a boolean, and every other key
	 * is read as a string.
	 */
	private static String formatExtras(Bundle bundle){
		 StringBuilder sb = new StringBuilder();
		  for (String key : bundle.keySet()) {
                if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                        sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
                }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                        sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
                }else{
                        sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
                }
        }
	  return sb.toString();
	}
	
	/**
     * 处理发给当前用户的消息，并广播通知
     * @param context
     * @param extras
     */
    private void handleMessage(Context context, Bundle extras){
    	String msg = extras.getString(JPushInterface.EXTRA_MESSAGE) ;
    	String extra = extras.getString(JPushInterface.EXTRA_EXTRA) ;
    	AppLog.debug("JPush", "----极光监听: 消息内容：\n" + msg);
    	
    	JSONObject msgObj = null;
        try {
			// A parse failure is only printed and leaves msgObj null, which the check below turns
			// into an early return.
			msgObj = NBSJSONObjectInstrumentation.init(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        //本账号
        String username = BaseApplication.getCurrentUser().getUserId();
        if(msgObj == null || TextUtils.isEmpty(username)){
        	return;
        }
        
        // optString gives an empty string when the key is missing, so a message without a receiver
        // never matches and is discarded.
        String receiver = msgObj.optString("receiver");
        if(username == null || !username.equals(receiver)){
        	Log.i("JPush", "----GetuiMsg：消息内容:非发给当前用户，发给 " + receiver);
        	return;
        }
        
        //将消息存入消息库
        MsgRequest.saveMessage(msgObj);
        
        //特定消息类型时在通知栏提示
        int messageClass = msgObj.optInt("message_class");
        // Only classes 4 and 5 produce a status-bar notification, but every message that passes
        // the receiver check is saved and broadcast.
        if(messageClass == 4 || messageClass == 5){
        	Map<String, Object> values = MsgRequest.buildChatValues(msgObj);
        	
        	//处理发送的内容：根据内容类型来显示
            int ctType = msgObj.optInt("ct_type");
        	String showContent;
        	// ct_type 2 shows "[图片]" and 3 shows "[位置]"; any other type shows the trimmed
        	// "content" value from the chat values.
        	if(ctType == 2){
        		showContent = "[图片]";
        	}else if(ctType == 3){
        		showContent = "[位置]";
        	}else{
        		showContent = ValueUtil.toTrimmedString(values.get("content"));  
        	}
            
        	// The "send_user" entry is cast to a map to read its user name. For ct_type 3 the text
        	// ends with "发来消息：[位置]", and tapping the notification opens LoginActivity.
        	showNotification("您的好友" + ((Map<String, Object>)values.get("send_user")).get("user_name") + "发来消息：" + showContent, LoginActivity.class);
        }
        
        //广播新消息
        Intent intent = new Intent();
        intent.setAction("com.tormelia.message");
        // Limiting the intent to this package keeps the raw message JSON inside the app; listeners
        // in the app filter on the action string.
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", msg);
        context.sendBroadcast(intent);
	}
    
    /**
     * 在通知栏显示消息：震动、声音等配置
     * 
     * @param msg 显示的消息内容
     * @param cls 点击通知后打开的界面
     */
    private void showNotification(String msg, Class cls) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the app logo as icon, the app name as ticker text and the current time as the
        // timestamp.
        Notification notification = new Notification(R.drawable.app_logo, context.getString(R.string.app_name),System.currentTimeMillis());
        // Auto-cancel removes the notification when it is tapped. Defaults start with lights only,
        // and sound is added below if enabled.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;

        // 按设置开启声音
        if (PrefsUtil.getBoolean2(context, "is_sound", true)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // 这里设定自己定义 的振动
        if (PrefsUtil.getBoolean2(context, "is_vibrate", true)) {
            // The pattern waits 0 ms, vibrates 100 ms, pauses 200 ms, then vibrates 300 ms.
            long[] vibrate = {0, 100, 200, 300};
            notification.vibrate = vibrate;
        }

        // 这里设定自己定义的灯光
        notification.ledARGB = Color.BLUE;
        // The LED glows blue for 5000 ms on each cycle.
        notification.ledOnMS = 5000; // 闪光时间，毫秒

        String title = context.getString(R.string.app_name);

        // 创建意图通知
        Intent intent = new Intent(context, cls);
        // Request code 0 and flags 0 are the same on every call, so each notification reuses one
        // pending intent for the same activity class.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.setLatestEventInfo(context, title, msg, contentIntent);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0, notification);// 全部统一使用同一个通知ID
    }
}
