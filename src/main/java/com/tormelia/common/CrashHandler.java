/*
 * Replaces the default uncaught-exception handler with a singleton that turns a crash into a
 * report: a timestamp, app and device details, then the stack trace. The report is queued for
 * upload through BaseApplication and, when external storage is mounted, written to a file under
 * LOG_DIR. A message is then shown on a helper thread, and the process is killed after three
 * seconds. init must run before any crash, since the report and the message use the stored
 * context.
 */
package com.tormelia.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DialogHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 此本捕获类使用单例处理，你可以在任何地方调用此类的函数来 手动报错、捕获代码异常
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 错误日志文件目录
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath() + "/ichengji/log/";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    Context context; //应用的上下文
    private Thread.UncaughtExceptionHandler defaultHandler;//系统默认的错误处理对象


    //单例
    private CrashHandler() {
    }


    public static CrashHandler getInstance() {
        return INSTANCE;
    }


    /**
     * Records the previous default handler, installs this one for all threads, and keeps the
     * application context rather than the context passed in.
     */
    public void init(Context context) {
        //获取系统默认的异常处理器
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置当前实例为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        try {
            // The upload is queued before the file is written. An IOException from saving is
            // caught, so the message and the kill still happen.
            logCrash(ex);
            saveCrashToFile(ex);
        } catch (IOException e) {
            e.printStackTrace();
        }

        new Thread() {
            @Override
            public void run() {
                // The message runs on a new thread that prepares and loops its own Looper. loop
                // blocks that thread until the process is killed.
                Looper.prepare();
                DialogHelper.showMessage(context, "数据提交出错,敬请谅解", false);

                Looper.loop();
            }
        }.start();
        try {
            // Gives the queued upload and the message three seconds before killProcess.
            Thread.sleep(3000); // 如出现问题，等待3秒，上报数据
        } catch (InterruptedException e) {
            Log.e("CrashHandler", "error : ", e);
        }

        // 退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 保存错误信息到文件中
     */
    private void saveCrashToFile(Throwable ex) throws IOException {

        // 不能保存到内存卡时直接返回
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.w("CrashHandler", "sdcard unmounted,skip dump exception");
            return;
        }
        File dir = new File(LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long current = System.currentTimeMillis();
        // The file name embeds this stamp, spaces and colons included. Two crashes in the same
        // second share a name, and FileWriter overwrites the older file.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(current));
        // 以当前时间创建log文件
        File file = new File(LOG_DIR + "crash" + time + ".trace");

        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            PrintWriter pw = new PrintWriter(bw);

            pw.println(time);
            writeDeviceInfo(pw);

            pw.println();
            ex.printStackTrace(pw); // 调用exception的printStackTrace()
            pw.close();
        } catch (Exception e) {
            Log.e("CrashHandler", "dump crash info failed");
        }
    }

    /**
     * 写设备信息
     *
     * @throws PackageManager.NameNotFoundException
     */
    private void writeDeviceInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        // The version line reads "App Version: " followed by versionName, an underscore and
        // versionCode. The OS line pairs the release string with the SDK level in the same way.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print('_');
        pw.println(pi.versionCode);

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);

        pw.print("Model: ");
        pw.println(Build.MODEL);

        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }

    /**
     * 整理异常信息并上传
     */
    private void logCrash(Throwable ex) {

        try {
            // Builds the same report as the file, with a blank line between the timestamp and the
            // device info, into a string for upload.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));

            pw.println(time);
            pw.println();
            writeDeviceInfo(pw);
            pw.println();

            ex.printStackTrace(pw);
            pw.close();

            AppLog.debug("CrashHandler", "异常信息：" + sw.toString());

            // Reached only if the device info was written. A NameNotFoundException skips the
            // upload and is printed.
            uploadCrash(sw.toString());


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传异常信息
     *
     *
     */
    public void uploadCrash(String error) {

        // The report goes under key "ex", is wrapped by ApiUrls.buildJsonParams, and is sent with
        // BaseApplication's default tag and retry policy. Replies go to CrashResponseListener and
        // failures go to CrashErrorListener.
        String url = ApiUrls.crashUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ex", error);

        params = ApiUrls.buildJsonParams(new JSONObject(params));

        Log.d("CrashHandler", "----url=" + url);

        JsonMapRequest request = new JsonMapRequest(url, params, new CrashResponseListener(this, url), new CrashErrorListener(this));
        BaseApplication.getInstance().addRequest(request);
    }


}
