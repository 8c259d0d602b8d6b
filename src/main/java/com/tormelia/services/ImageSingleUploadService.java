/*
 * Uploads images tied to chat messages one at a time and tells the rest of the app about each
 * finished upload by broadcast. Callers go through startUpload, which needs setAppContext to have
 * been called first. The intent built by getUploadIntent carries an object id, a type, image paths
 * and a matching list of message ids. onHandleIntent unpacks those extras on the service worker
 * thread, runs a SingleUploadTask on a one-thread executor and blocks until it ends. uploadImages
 * fetches one server key per image and posts each image in order through postImage, which for chat
 * images also rewrites the stored message and notifies the server.
 */
package com.tormelia.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageTypes;
import com.tormelia.common.image.ImageUri;
import com.tormelia.common.image.ImageUploader;
import com.tormelia.common.image.UploadItem;
import com.tormelia.common.request.RdImgSyncApiRequest;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.User;
import com.tormelia.storage.dao.ChatDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSingleUploadService extends IntentService {
    /**
     * Replaced in uploadImages by a type-specific title before the notifier's placeholder shows
     * it.
     */
    String uploadTitle = "上传图片";
    /** 传入线程的同步锁 */
    private static byte[] uploadLock = new byte[0];
    /** 是否正在上传中 */
    private static boolean isUploading = false;
    /**
     * Static so the static startUpload can reach a context; uploadImages also calls it directly to
     * send its broadcasts, so it must be set before any upload succeeds.
     */
    private static Context appContext = null;

    /**
     * Read from BaseApplication when the service object is constructed, before onCreate runs; its
     * latitude and longitude are sent with each chat image.
     */
    private User user = BaseApplication.getCurrentUser();
    private String userId;

    /**
     * Created anew in each uploadImages call; postImage uses it for the transfer, so postImage
     * must not run before uploadImages has set it.
     */
    ImageUploader notifier = null;

    public ImageSingleUploadService() {
        super("ImageSingleUploadService");
    }

    static void setAppContext(Context context) {
        appContext = context;
    }

    static void clearAppContext() {
        appContext = null;
    }

    /**
     * Builds an explicit intent to cls; onHandleIntent reads back the same extra names, with the
     * message ids stored under "extras", so the two methods must change together.
     */
    public static Intent getUploadIntent(
            Context context, Class cls, String objId, String objType,
            ArrayList<String> imgPaths, ArrayList<String> messageIds) {
        AppLog.debug("ImageSingleUploadService", "----getUploadIntent s0");
        Intent intent = new Intent(context, cls);
        intent.setAction("com.tormelia.services.UPLOAD_ONE_FILE");
        Bundle b = new Bundle();
        b.putString("objId", objId);
        b.putString("objType", objType);
        b.putStringArrayList("paths", imgPaths);
        b.putStringArrayList("extras", messageIds);
        intent.putExtras(b);

        return intent;
    }

    public static void startUpload(String objId, String objType, ArrayList<String> imgPaths,
                                   ArrayList<String> messageIds) {
        // Nothing is started, only a debug line is logged, when setAppContext has not been called
        // or clearAppContext has run.
        startUploadService(appContext, objId, objType, imgPaths, messageIds);
    }

    private static void startUploadService(
            Context context, String objId, String objType,
            ArrayList<String> imgPaths, ArrayList<String> messageIds) {
        if (null != context) {
            AppLog.debug("ImageSingleUploadService", "----s1");
            context.startService(getUploadIntent(
                    context, ImageSingleUploadService.class,
                    objId, objType, imgPaths, messageIds));
        } else {
            AppLog.debug("ImageSingleUploadService", "----s11");
        }
    }

    @Override
    public void onCreate() {
        AppLog.info("ImageSingleUploadService", "----service create: " + new Date().getTime());
        // Relies on the user captured at construction; postImage needs userId to open the chat
        // store.
        userId = user.getUserId();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLog.info("ImageSingleUploadService", "----service destroy: " + new Date().getTime());
        // Resets the flag under the same lock that uploadImages uses to set it.
        synchronized (uploadLock) {
            isUploading = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressWarnings("Convert2Diamond")
    @Override
    protected void onHandleIntent(Intent intent) {
        // Paths and message ids are later paired by index, so senders must keep both lists in the
        // same order, with at least as many ids as paths.
        ArrayList<String> imgPaths = intent.getStringArrayListExtra("paths");
        ArrayList<String> messageIds = intent.getStringArrayListExtra("extras");
        String objId = ValueUtil.toTrimmedString(intent.getStringExtra("objId"));
        String objType = ValueUtil.toTrimmedString(intent.getStringExtra("objType"));

        AppLog.debug("ImageSingleUploadService", "----service begin: " + new Date().getTime());
        AppLog.debug("ImageSingleUploadService", "----开始执行图片上传，准备上传系列文件：\n" + imgPaths);

        // The task runs on its own pool thread while this worker thread waits below; IntentService
        // stops the service once onHandleIntent returns, so the wait keeps the service alive until
        // the upload ends.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Thread uploadTask = new Thread(new SingleUploadTask(this, objId, objType, imgPaths, messageIds));
        uploadTask.setName("thd-single-up");
        executor.execute(uploadTask);
        // 关闭线程池
        executor.shutdown();
        // 等待executor真正关闭
        try {
            // Long.MAX_VALUE seconds amounts to waiting without limit; an interrupt only prints
            // the trace and lets onHandleIntent return.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("Convert2Diamond")
    public void uploadImages(String objId, String objType, List<String> imgPaths,
                                     List<String> messageIds) {
        synchronized (uploadLock) {
            isUploading = true;
        }

        // Progress is published through this notifier under the UPLOAD_STATUS broadcast action.
        notifier = ImageUploader.newInstance(this, "com.tormelia.broadcast.UPLOAD_STATUS");
        if (imgPaths != null && imgPaths.size() > 0) {
            uploadTitle = "上传" + ImageTypes.typeLabel(objType);
            int imgTotal = imgPaths.size();
            // Asks the server for one key, policy and sign set per image; the batch is dropped
            // unless exactly imgTotal entries come back, because entry i is paired with path i.
            JSONArray keys = RdImgSyncApiRequest.getImgIds(objType, imgTotal);
            if (keys != null && keys.length() > 0 && imgTotal == keys.length()) {
                notifier.setPlaceholder(uploadTitle, 0, imgTotal);

                List<UploadItem> uploadItems = new ArrayList<UploadItem>(imgTotal);
                for (int i = 0; i < imgTotal; i++) {
                    JSONObject obj = keys.optJSONObject(i);
                    String imgPath = ValueUtil.toTrimmedString(imgPaths.get(i));
                    String messageId = messageIds.get(i);
                    String key = obj.optString("key");
                    String policy = obj.optString("policy");
                    String sign = obj.optString("sign");

                    UploadItem uploadItem = new UploadItem(imgPath, key, policy, sign);
                    uploadItems.add(uploadItem);
                    uploadItem.setStatus(0);
                    AppLog.debug("ImageSingleUploadService", "----准备上传图片：" + imgPath + "\t" + messageId);

                    //上传每一张图片
                    JSONObject upResult = postImage(objId, objType, uploadItem, messageId);
                    if (upResult != null) {
                        uploadItem.setStatus(3);
                        // Progress reports the image's position rather than a count of successes:
                        // with 3 images where the second fails, the placeholder reads 0/3, 1/3,
                        // then 3/3.
                        notifier.setPlaceholder(uploadTitle, i + 1, imgTotal);

                        try {
                            // The server reply goes only to receivers in this app's package,
                            // tagged with message_class -1; a JSONException from put skips the
                            // broadcast, but the item keeps status 3.
                            Intent intent = new Intent("com.tormelia.message");
                            intent.setPackage(appContext.getPackageName());
                            upResult.put("message_class", -1);
                            intent.putExtra("message", upResult.toString());
                            appContext.sendBroadcast(intent);
                        } catch (JSONException e) {
                            AppLog.info("ImageSingleUploadService", "----图片上传失败：" + e.getMessage(), e);
                        }
                        AppLog.info("ImageSingleUploadService", "----图片上传完成!");
                    } else {
                        AppLog.error("ImageSingleUploadService", "----图片上传失败：[" + i + "]:" + imgPath);
                        uploadItem.setStatus(-1);
                    }
                }
            } else {
                AppLog.error("ImageSingleUploadService", "----getImgIds:无法解析讲求结果，取消上传!");
            }
        } else {
            AppLog.error("ImageSingleUploadService", "----imgPaths:没有传入路径，取消上传!");
        }
    }

    private JSONObject postImage(String objId, String objType, UploadItem uploadItem,
                                 String messageId) {
        // A fresh upload token is fetched for every image.
        String uploadToken = ImageUri.getUploadToken();
        long messageLocalId = ValueUtil.toLong(messageId);

        Object result = notifier.postImage(objId, objType, uploadItem, uploadToken);
        // The upload counts as done only when the result is a JSONObject; anything else, null
        // included, falls through to the failure log.
        if (result != null && result instanceof JSONObject) {
            // Only chat images can return non-null: for any other objType the method returns null
            // even after the upload went through, so uploadImages records such items as -1.
            if (ImageTypes.chat.equals(objType)) {
                ChatDao chatDao = new ChatDao(userId);

                // The local chat message is looked up by the numeric id parsed from messageId.
                Map<String, Object> message = chatDao.getMessageById(messageLocalId);
                if (message != null) {
                    // The message content is set to the upload key before the message is sent to
                    // the server.
                    message.put("content", uploadItem.getKey());
                    JSONObject itServData = RdImgSyncApiRequest.sendImImg(userId, objId,
                            uploadItem.getKey(), message, user.getLatitude(), user.getLongitude());
                    if (itServData != null) {
                        //成功后，content替换成图片地址
                        String newContent = itServData.optString("content");
                        // Stores the server's content in place of the key, passing 100 as the last
                        // argument.
                        chatDao.updateMessageContent(objId, messageLocalId, newContent, 100);
                        AppLog.debug("ImageSingleUploadService", "----postImage：图片上传成功, 新图片链接:" + newContent);
                        return itServData;
                    } else {
                        AppLog.debug("ImageSingleUploadService", "----postImage:sendImImg：请求失败!");
                    }
                } else {
                    AppLog.debug("ImageSingleUploadService", "----postImage:getMsg：读缓存数据失败！");
                }
            }
        } else {
            AppLog.debug("ImageSingleUploadService", "----postImage:postImageData：又拍去上传失败：" + result);
        }

        return null;
    }

}
