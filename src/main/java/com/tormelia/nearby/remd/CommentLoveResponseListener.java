/*
 * Volley success handler for a like request. When the reply's status is true, it shows a toast and
 * updates the comment at position in owner.comments, raising love_n by one (4 becomes 5). It also
 * sets voted_by_me to "Y", so later taps are refused by CommentLoveClickListener. A false status
 * changes nothing.
 */
package com.tormelia.nearby.remd;

import android.util.Log;

import com.android.volley.Response;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class CommentLoveResponseListener implements Response.Listener {
    final CommentAdapter owner;
    final int position;

    CommentLoveResponseListener(CommentAdapter owner,final int position) {
        this.owner=owner;
        this.position=position;
    }

    @Override
    public void onResponse(Object response) {
        handleLoveResponse( (JSONObject) response);
    }

    public void handleLoveResponse(JSONObject response) {
        Log.i("CommentAdapter", "----addCommLove:请求结果:" + response);
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.getBoolean("status")) {
                ToastUtil.showToast(owner.context, "点赞成功");
                owner.comments.get(position).put("love_n", (Integer) owner.comments.get(position).get("love_n") + 1);
                owner.comments.get(position).put("voted_by_me", "Y");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
