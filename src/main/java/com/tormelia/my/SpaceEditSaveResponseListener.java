/*
 * Finishes a profile save on the space edit screen. The reply text is re-parsed, and a true status
 * optionally starts image uploads and marks local paths. The photo lists and extra keys are then
 * merged into params, which are copied into the activity's user map and returned as the activity
 * result before the screen closes. A false status or a JSON parse error falls through to closing
 * the loading dialog and showing a save-failed toast.
 */
package com.tormelia.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.image.ImageTypes;
import com.tormelia.services.ImageUploadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class SpaceEditSaveResponseListener implements Response.Listener {
    final SpaceEditActivity activity;

    /**
     * True when photos should be uploaded; it also controls path marking and is returned as
     * isUploadPics.
     */
    final boolean uploadImages;

    /**
     * Save request parameters; they are changed here and handed back to the caller as the result.
     */
    final HashMap params;
    SpaceEditSaveResponseListener(SpaceEditActivity space_edit_activity, boolean flag, HashMap hashmap) {
        activity = space_edit_activity;
        uploadImages = flag;
        params = hashmap;
    }

    @Override
    public void onResponse(Object obj)
    {
        handleSaveResponse((JSONObject)obj);
    }

    public void handleSaveResponse(JSONObject jsonobject)
    {
        String responseText = null;
        if(!(jsonobject instanceof JSONObject))
            responseText = jsonobject.toString();
        else
            responseText = NBSJSONObjectInstrumentation.toString(jsonobject);
        try
        {
            Log.i("SpaceEditActivity", (new StringBuilder("----save:更新用户数据:请求结果: \n")).append(responseText).toString());
            if(!(jsonobject instanceof JSONObject))
                responseText = jsonobject.toString();
            else
                responseText = NBSJSONObjectInstrumentation.toString(jsonobject);
            // A false or missing status skips this block and reaches the failure toast at the end.
            if(NBSJSONObjectInstrumentation.init(responseText).optBoolean("status"))
            {
                if(uploadImages)
                {
                    // The upload service gets this copy, separate from bigPicList, which is
                    // rebuilt below.
                    List uploadPaths = new ArrayList(activity.bigPicList);
                    Log.d("SpaceEditActivity", (new StringBuilder("----save:更新用户数据：图片上传数组\n\t")).append(ValueUtil.join(uploadPaths, "\n\t")).toString());
                    // The upload starts before marking, so the service receives the unmarked
                    // paths.
                    ImageUploadService.startUpload(uploadPaths, activity.spaceUserId, ImageTypes.mbalbum);
                    List markedPaths = new ArrayList(activity.bigPicList.size());
                    Iterator iterator = uploadPaths.iterator();
                    do
                    {
                        if(!iterator.hasNext())
                            break;
                        String path = (String)iterator.next();
                        // Local (non-http) paths get a "!" prefix
                        if(!path.startsWith("!") && !path.contains("http://") && !path.contains("https://"))
                            path = (new StringBuilder("!")).append(path).toString();
                        markedPaths.add(path);
                    } while(true);
                    // bigPicList is refilled in place, so the list object the activity already
                    // holds now carries the marked paths in the original order.
                    activity.bigPicList.clear();
                    activity.bigPicList.addAll(markedPaths);
                }
                com.tormelia.common.util.dialog.DialogHelper.dismissDialog(activity.loadingDialog);
                // The pics entry is dropped and replaced by the separate small and big lists plus
                // the upload flag.
                params.remove("pics");
                params.put("imgSmallList", activity.smallPicList);
                params.put("imgBigList", activity.bigPicList);
                params.put("isUploadPics", Boolean.valueOf(uploadImages));
                // imageUrl is the first small picture, or null when there are none.
                params.put("imageUrl", activity.smallPicList.size() <= 0 ? null : ((String)activity.smallPicList.get(0)));
                // Merging before the result is built keeps the activity's map and the returned map
                // in agreement on these keys.
                activity.userMap.putAll(params);
                ToastUtil.showToast(activity.context, "资料修改成功");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // putSerializable works because HashMap is Serializable; the list values travel
                // inside it.
                bundle.putSerializable("userMap", params);
                intent.putExtras(bundle);
                // The caller finds params under "userMap".
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                // Slide transition played as the screen closes.
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                // This return keeps the success path away from the failure toast below.
                return;
            }
        }
        catch(JSONException jsonexception)
        {
            Log.e("SpaceEditActivity", (new StringBuilder("----save:更新用户数据:请求回调处理出错：\n")).append(jsonexception.getMessage()).toString(), jsonexception);
            jsonexception.printStackTrace();
        }
        // Reached after a false status or a JSONException; the dialog is closed on both paths.
        com.tormelia.common.util.dialog.DialogHelper.dismissDialog(activity.loadingDialog);
        ToastUtil.showToast(activity.context, "资料保存失败，请检查网络重试");
    }
}
