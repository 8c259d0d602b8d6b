/*
 * Uploads a batch of images for one object on a worker pool, then tells the server which keys were
 * stored. onHandleIntent compresses each image and picks a key for it: one that BitmapUtils
 * recorded for the path, one from the static UploadCache, or a fresh server key. It submits only
 * the items that still need sending and waits for all of them. If nothing failed it calls
 * upImgDone and then updates the cached album or deletes the draft; if anything failed it flags a
 * recommendation draft. UploadCache keeps keys for 30 minutes, by object, type and path, so later
 * runs can reuse them.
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
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.image.UploadItem;
import com.tormelia.common.request.RdImgSyncApiRequest;
import com.tormelia.common.util.BitmapUtils;
import com.tormelia.common.util.CacheKeys;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.cache.MyspaceCache;
import com.tormelia.storage.draft.DraftDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流程：
 * <ol>
 * <li>检查文件是否已上传, 若已上传则使用之前的Key, 否则使用新获取的Key</li>
 * <li>上传文件, 保存已上传的文件Key</li>
 * <li>通知服务器文件已上传完毕</li>
 * </ol>
 */
public class ImageUploadService extends IntentService {
    /**
     * Guards isUploading, skippedCount and the cacheUrl calls made in onHandleIntent.
     */
    static byte[] uploadLock = new byte[0];

    /**
     * Pool size for upload tasks; with 1, submitted images are sent one after another.
     */
    private final int threadCount = 1;
    private static Context appContext = null;
    /**
     * Static and shared by every service instance, so entries outlive a single run and the
     * service's destroy; clearState empties it.
     */
    public static final ImageUploadService.UploadCache uploadCache = new ImageUploadService.UploadCache();

    private BaseApplication app;

    private String userId;

    /**
     * Counts the items in the current run that needed no upload; reset before each submission
     * loop.
     */
    Integer skippedCount = 0;
    /** 是否正在上传中 */
    private static boolean isUploading = false;
    String uploadTitle = "上传推荐图片";
    ImageUploader notifier = null;

    public ImageUploadService() {
        super("ImageUploadService");
    }

    static void setAppContext(Context context) {
        appContext = context;
    }

    static void clearState() {
        uploadCache.clear();
        appContext = null;
    }

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList or null.
     */
    public static Intent getUploadIntent(Context context, Class cls, List<String> imgPaths, String objId, String objType, String objTitle, Boolean isRetry) {
        Intent intent = new Intent(context, cls);
        intent.setAction("com.tormelia.services.UPLOAD_FILE");
        Bundle b = new Bundle();
        b.putStringArrayList("paths", (ArrayList) imgPaths);
        b.putString("objId", objId);
        b.putString("objType", objType);
        b.putString("objTitle", objTitle);
        intent.putExtras(b);
        return intent;
    }

    public static void startUpload(List<String> imgPaths, String objId,String objType) {
        // Passes no title, so the title falls back to the type label; nothing is started while
        // setAppContext has not been called.
        startUploadService(appContext, imgPaths, objId, objType, null);
    }

    private static void startUploadService(Context context, List<String> imgPaths, String objId, String objType, String objTitle) {
        if(null != context) {
            context.startService(getUploadIntent(context, ImageUploadService.class, imgPaths, objId, objType, objTitle, false));
        }
    }

    @Override
    public void onCreate() {
        AppLog.info("ImageUploadService", "----service create: " + new Date().getTime());
        // Kept for getCurrentUserId and for building MyspaceCache after uploads.
        app = (BaseApplication)getApplication();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLog.info("ImageUploadService", "----service destroy: " + new Date().getTime());
        synchronized(uploadLock) {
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
        AppLog.debug("ImageUploadService", "----service begin: " + new Date().getTime());
        // Set at the start of every run and cleared only in onDestroy.
        synchronized(uploadLock) {
            isUploading = true;
        }
        notifier = ImageUploader.newInstance(this, "com.tormelia.broadcast.UPLOAD_BC");
        userId = app.getCurrentUserId();

        List<String> imgPaths = intent.getStringArrayListExtra("paths");
        String objId = ValueUtil.toTrimmedString(intent.getStringExtra("objId"));
        String objTitle = ValueUtil.toTrimmedString(intent.getStringExtra("objTitle"));
        String objType = ValueUtil.toTrimmedString(intent.getStringExtra("objType"));
        boolean isRetry = intent.getBooleanExtra("isRetry", false);

        // A missing or empty path list ends the run before the cache is touched or any server
        // request is made.
        if (imgPaths == null || imgPaths.size() <= 0) {
            AppLog.error("ImageUploadService", "----no imgPaths, adore service!");
            return;
        } else {
            // Before any lookup below, this drops expired path entries, and drops the whole url
            // cache when more than 30 minutes have passed since the last refresh.
            uploadCache.refresh();
        }

        if (isRetry) {
            // A retry goes ahead only while the url cache still holds some object's entry that has
            // been neither evicted nor wiped by a refresh.
            if (uploadCache.isEmpty()) {
                AppLog.error("ImageUploadService", "----当前重试已过期了, 放弃更新!");
                return;
            }
            uploadTitle = "重传" + (objTitle == null ? ImageTypes.typeLabel(objType) : objTitle);
        } else {
            uploadTitle = "上传" + (objTitle == null ? ImageTypes.typeLabel(objType) : objTitle);
        }

        List<UploadItem> uploadItems = new ArrayList<UploadItem>();
        int imgTotal = imgPaths.size();
        // Fresh key sets are requested for every image, even those that end up reusing an older
        // key; the run stops unless the counts match, because entry i pairs with path i.
        JSONArray keys = RdImgSyncApiRequest.getImgIds(objType, imgTotal);

        if (keys == null || keys.length() <= 0 || imgTotal != keys.length()) {
            AppLog.error("ImageUploadService", "----sampleapp cannot request, adore service!");
            return;
        }
        for (int i = 0; i < keys.length(); i++) {
            JSONObject obj = keys.optJSONObject(i);
            String imgPath = imgPaths.get(i);
            String key = obj.optString("key");
            String policy = obj.optString("policy");
            String sign = obj.optString("sign");

            // The upload and both key lookups use the compressed path returned here, not the
            // original path.
            imgPath = BitmapUtils.compressImage(imgPath);
            UploadItem uploadItem = new UploadItem(imgPath, objId, objType);
            // Three sources are tried in order: a key that BitmapUtils recorded for this path,
            // then a key in uploadCache for this object, type and path, then the fresh server key.
            // The first two get "done" as policy and sign and status 3, so they are not sent
            // again.
            boolean isJustUpload = BitmapUtils.hasUploadedKey(imgPath);
            if (isJustUpload) {
                key = BitmapUtils.getUploadedKey(imgPath);
                // hasUploadedKey can be true while getUploadedKey returns null; the item then
                // falls through to the cache lookup.
                isJustUpload = key != null;
            }
            if (isJustUpload) {
                uploadItem.setKeyTokenSign(key, "done", "done");
                uploadItem.setStatus(3);
                uploadItems.add(uploadItem);
            } else {
                String cachedUrl = uploadCache.getCachedUrl(objId, objType, imgPath);   //上传之前检测这一次的objid是不是已经上传了
                if (cachedUrl != null) {
                    AppLog.info("ImageUploadService", "如果缓存中有已上传的图片,则不需要再上传一次了");
                    uploadItem.setKeyTokenSign(cachedUrl, "done", "done");
                    uploadItem.setStatus(3);
                    uploadItems.add(uploadItem);
                } else {
                    uploadItem.setKeyTokenSign(key, policy, sign);
                    uploadItem.setStatus(0);
                    uploadItems.add(uploadItem);
                }
            }
        }
        AppLog.debug("ImageUploadService", "----成功获取得一批编号");

        // One upload token serves every task in this run.
        String uploadToken = ImageUri.getUploadToken();
        synchronized(uploadLock) {
            skippedCount = 0;
        }
        int length = uploadItems.size();
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        // length counts every item, skipped ones included, so the progress total matches the path
        // count.
        notifier.setPlaceholder(uploadTitle, 0, length);

        for (int i = 0; i < length; i++) {
            UploadItem uploadItem = uploadItems.get(i);
            // Reused items are cached again, which gives them a fresh 30-minute expiry unless
            // BitmapUtils already records their path, and are counted as skipped instead of
            // submitted. With 4 items of which 1 was reused, skippedCount ends at 1 and 3 tasks
            // are queued.
            if (uploadItem.getStatus() == 3) {
                synchronized(uploadLock) {
                    uploadCache.cacheUrl(objId, objType, uploadItem);
                    skippedCount++;
                }
                continue;
            }
            // This method reads each item's status only after the executor terminates, so a task
            // must record its outcome on its item.
            ImageUploadCallback callback = new ImageUploadCallback(this, objId, objType, uploadItem, length);
            Thread uploadTask = new Thread(new ImageUploadTask(this, objId, objType, uploadItem, uploadToken, callback));
            uploadTask.setName("thd-" + uploadItem.getKey());
            executor.execute(uploadTask);
        }
        AppLog.debug("ImageUploadService", "----成功运行文件上传，有" + skippedCount + "个不用传，有" + (length - skippedCount) + "个正在传……");
        // 关闭线程池
        executor.shutdown();
        // 等待executor真正关闭
        try {
            // Blocks the IntentService worker until every queued task has finished, so the tally
            // below sees final statuses; an interrupt prints the trace and the tally still runs.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
        List<String> successKeys = new ArrayList<String>();
        List<String> failedKeys = new ArrayList<String>();
        int successCount = 0;
        int failCount = 0;
        // Only statuses 3 and -1 are counted; an item left at any other value lands in neither
        // list.
        for (UploadItem item : uploadItems) {
            String imgKey = item.getKey();
            int imgStatus = item.getStatus();
            if (imgStatus == 3) {
                successCount++;
                successKeys.add(imgKey);
            } else if (imgStatus == -1) {
                failCount++;
                failedKeys.add(imgKey);
            }
        }
        AppLog.info("ImageUploadService", "----本次上传有[" + successCount + "]个成功，[" + failCount + "]个失败!");
        // One failure is enough to keep upImgDone from being called; only a recommendation draft
        // is flagged, and other types are left unchanged.
        if (failedKeys.size() > 0) {
            if (ImageTypes.remd.equals(objType)) {
                DraftDao draftDao = new DraftDao(userId);
                AppLog.debug("ImageUploadService", "推荐图片上传失败，更新草稿箱状态位objId=" + objId);
                draftDao.markObjFailed(objId);
            }
        } else {
            // Reached whenever no item ended at -1; the server receives the keys of the items at
            // status 3.
            JSONObject result = RdImgSyncApiRequest.upImgDone(objId, objType, successKeys);

            if (result != null) {
                // Removes only this object's url cache entry; its path entries stay until they
                // expire.
                uploadCache.evict(objId, objType);
                if (ImageTypes.mbalbum.equals(objType)) {
                    MyspaceCache myspaceCache = new MyspaceCache(app);
                    JSONArray imgs = result.optJSONArray("pics");
                    // nothing cached yet (a new account): the space screen loads it from the server
                    HashMap<String, Object> album = myspaceCache.readMyspaceMap(objId);
                    // Both branches clear the upload-failed flag; only this branch also rewrites
                    // the cached album's thumbnail and image lists.
                    if (imgs != null && imgs.length() > 0 && album != null) {
                        List<String> loaded = new ArrayList<String>();
                        List<String> processed = new ArrayList<String>();
                        String thumbnail = null;
                        // Each returned picture adds albumUrls(img)[1] to both lists, and the
                        // first picture also becomes the thumbnail through albumUrl.
                        for (int i = 0; i < imgs.length(); i++) {
                            String img = imgs.optString(i);
                            if (i == 0) {
                                thumbnail = img;
                            }
                            String[] setups = ImageUrls.albumUrls(img);
                            processed.add(setups[1]);
                            loaded.add(setups[1]);
                        }
                        album.put("imageUrl", ImageUrls.albumUrl(thumbnail));
                        album.put("imgSmallList", processed);
                        album.put("imgBigList", loaded);
                        //上传成功后把上传失败的标记位更新为false
                        myspaceCache.updateUploadFlags(objId, album, null, false);
                    } else {
                        myspaceCache.updateUploadFlags(objId, null, null, false);
                    }
                } else if (ImageTypes.remd.equals(objType)) {
                    DraftDao draftDao = new DraftDao(userId);
                    AppLog.debug("ImageUploadService", "上传成功，删除草稿objId=" + objId);
                    // Recommendation and company drafts are deleted once the server confirms;
                    // mbuser and chat uploads get no local follow-up here.
                    draftDao.deleteByObjId(objId);
                } else if (ImageTypes.company.equals(objType)) {
                    DraftDao draftDao = new DraftDao(userId);
                    AppLog.debug("ImageUploadService", "上传成功，删除草稿objId=" + objId);
                    draftDao.deleteByObjId(objId);
                } else if (ImageTypes.mbuser.equals(objType)) {
                } else if (ImageTypes.chat.equals(objType)) {
                }
            }
        }
    }

    /**
     * Both maps hold entries in the form "expiryMillis,key". pathCache is keyed by a hash of
     * objId, objType and path and answers getCachedUrl. urlCache holds one entry per object under
     * a hash of objType plus objId and is used only through isEmpty, evict and clear. The class
     * has no locking of its own.
     */
    static class UploadCache {

        // 1毫秒=1/1000 秒. 1分钟=60000毫秒. 30分钟=1800000毫秒.
        private final long expireMillis = 30 * 60 * 1000;
        /**
         * Starts at 0, so the first refresh always finds a gap of more than 30 minutes and clears
         * urlCache.
         */
        private long lastCleanTime;
        private final int retryLimit = 2;
        private final HashMap<String, String> urlCache = new HashMap<String, String>();
        private final HashMap<String, String> pathCache = new HashMap<String, String>();

        void evict(String objId, String objType) {
            // Touches urlCache only.
            removeKey(CacheKeys.hash(objType + objId));
        }

        void removeKey(String key) {
            urlCache.remove(key);
        }

        boolean isEmpty() {
            return urlCache.isEmpty();
        }

        /**
         * Expiry is not checked here, so an expired entry is still returned until a refresh
         * removes it. isExpired reads element 0 as the expiry time, which leaves element 1 as the
         * stored key; element 0 is returned when only one element comes back.
         */
        final String getCachedUrl(String objId, String objType, String path) {
            String key = buildKey(objId, objType, path);
            String val;
            if (key != null && (val = pathCache.get(key)) != null) {
                List<String> tuple = parseEntry(val);
                if (tuple != null) {
                    return tuple.size() >= 2 ? tuple.get(1) : tuple.get(0);
                }
            }
            return null;
        }

        void cacheUrl(String objId, String objType, UploadItem item) {
            // Paths whose key BitmapUtils already records are skipped, since onHandleIntent finds
            // those through BitmapUtils before it asks this cache.
            if (BitmapUtils.hasUploadedKey(item.getPath())) {
                return;
            }

            String key = buildKey(objId, objType, item.getPath());
            if (key != null) {
                String val = buildEntry(item.getKey());
                pathCache.put(key, val);
                // Later items of the same object overwrite this entry, so urlCache keeps one entry
                // per object.
                urlCache.put(CacheKeys.hash(objType + objId), val);
            }
        }

        /**
         * Example: an entry written at 1,000,000 ms reads "2,800,000,key" and counts as expired
         * once the clock passes 2,800,000. An entry for which parseEntry returns null counts as
         * unexpired and is kept.
         */
        private boolean isExpired(String val) {
            List<String> tuple = parseEntry(val);
            boolean expired = tuple != null;
            if (expired) {
                expired = ValueUtil.toLong(tuple.get(0)) < System.currentTimeMillis();
            }
            return expired;
        }

        void cleanUnused() {
            if (pathCache != null) {
                AppLog.debug("ImageUploadService", "清理一些无用的图片路径");
                Iterator<Map.Entry<String, String>> iter = pathCache.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey().toString();
                    if (isExpired(entry.getValue().toString())) {
                        AppLog.debug("ImageUploadService", "清理一些无用的图片路径remove key=" + key);
                        iter.remove();
                    }
                }
            }
        }

        /**
         * urlCache is kept whole or cleared whole, while pathCache loses only its expired entries;
         * lastCleanTime then moves to now.
         */
        void refresh() {
            // 距上次清理超过30分钟则完全清空
            long currTime = System.currentTimeMillis();
            long timeGap = currTime - lastCleanTime;

            if (timeGap > 30 * 60 * 1000) {
                urlCache.clear();
            }
            cleanUnused();
            lastCleanTime = System.currentTimeMillis();
        }

        public void clear() {
            urlCache.clear();
            pathCache.clear();
        }

        private List<String> parseEntry(String key) {
            return key != null ? ValueUtil.findGroups(key, "^(\\d+),(.*)$") : null;
        }

        private String buildEntry(String val) {
            // Stamps the entry with the current time plus expireMillis; a null value yields a null
            // entry.
            return formatEntry(val, (Long) null);
        }

        private String formatEntry(String val, Long createdMillis) {
            String str = val != null ? (createdMillis != null ? "" + createdMillis.intValue() : "" + (System.currentTimeMillis() + expireMillis)) + "," + val : null;
            return str;
        }

        /**
         * hashKey gives null for an empty concatenation; with a null key getCachedUrl misses and
         * cacheUrl stores nothing.
         */
        public String buildKey(String objId, String objType, String path) {
            return hashKey(ValueUtil.toStringOrDefault(objId, "") + ValueUtil.toStringOrDefault(objType, "") + ValueUtil.toStringOrDefault(path, ""));
        }

        public String hashKey(String val) {
            return ValueUtil.isEmpty(val) ? null : CacheKeys.hash(val);
        }

    }
}
