/*
 * Handles the server reply to posting a comment for a CommentFmt. response casts the payload to a
 * JSONObject and passes it to handleAddResult. On success that stores the server-assigned c_id on
 * the newest local comment and, for comment type 0, deletes the saved draft. On a false status or
 * a network error it shows an alert through the fragment.
 */
package com.tormelia.nearby.remd;

import android.text.TextUtils;
import android.util.Log;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.draft.DraftDao;

import org.json.JSONException;
import org.json.JSONObject;

final class AddCommentCallBack implements JSONCallBack {
    final CommentFmt fmt;

    AddCommentCallBack(CommentFmt fmt) {
        this.fmt = fmt;
    }

    @Override
    public void response(Object object) {
        handleAddResult((JSONObject) object);
    }

    void handleAddResult(JSONObject response) {
        AppLog.info("CommentFmt", "----addComm的response结果:" + response);
        if (response.optBoolean("status", false)) {
            ToastUtil.showToast(fmt.context, "发布成功");
            JSONObject map = null;
            try {
                map = response.getJSONObject("map");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String c_id = ValueUtil.getString(map, "c_id");
            Log.d("CommentFmt", " c_id == " + c_id + ",size=" + fmt.comments.size());
            // The comment just posted must already be the last entry of fmt.comments, because the
            // returned c_id is written onto that entry.
            fmt.comments.get(fmt.comments.size() - 1).put("c_id", c_id);
            if (fmt.commentType == 0) {
                // The draft store is opened for the current user and cleared for fmt.objId only
                // after a successful type 0 post.
                DraftDao dd2 = new DraftDao(fmt.app.getCurrentUser().getUserId());
                dd2.deleteByObjId(fmt.objId);
            }
        }
        else{
            // A blank or missing msg falls back to the generic failure text.
            String errmsg = response.optString("msg");
            if (TextUtils.isEmpty(errmsg)) {
                errmsg = "发布操作失败";
            }
            fmt.showAlertView(errmsg);
        }
    }

    @Override
    public void error(Exception ex) {
        fmt.showAlertView("网络不给力,发布不成功,请稍候再试~");
    }
}
