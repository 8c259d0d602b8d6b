/*
 * Stand-in for the JPush push SDK (not served by any registry) and its push service. init hands the app
 * a registration id (ACTION_REGISTRATION_ID); setAlias binds this device to an alias, answered at once.
 * push() is the service's side, called by the backend stand-in in the same JVM when it stores a message:
 * a message for this device's alias reaches the app as ACTION_MESSAGE_RECEIVED, on its main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;


public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static Context app;
    private static String registrationId;
    private static String alias;

    /** Registers this install once (its id is kept) and hands the app its registration id. */
    public static void init(Context context) {
        app = context.getApplicationContext();
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        }
        send(new Intent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            callback.gotResult(0, newAlias, null);
        }
    }

    public static String getAlias() {
        return alias;
    }

    /** The push service: delivers a custom message to the device bound to toAlias; false when none is. */
    public static boolean push(String toAlias, String message) {
        if (app == null || toAlias == null || !toAlias.equals(alias)) {
            return false;
        }
        send(new Intent(ACTION_MESSAGE_RECEIVED).putExtra(EXTRA_MESSAGE, message));
        return true;
    }

    /** Broadcasts to the app's own receivers, as the SDK does, from the app's main thread. */
    private static void send(final Intent intent) {
        final Context context = app;
        intent.setPackage(context.getPackageName()).addCategory(context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
