/*
 * Applies a comment-list reply to a CommentFmt. A false status goes to onLoadFailed. Otherwise the
 * list is cleared unless appending, filled from CommentApi.parseCommentList and redrawn through
 * refreshList(append). For destination comments (type 3) the payload is unwrapped from "map", and
 * the host DestDetailActivity also receives the overall score and the user's own comment and
 * score. A network error shows a toast and calls onLoadFailed.
 */
package com.tormelia.nearby.remd;

import android.view.View;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.dest.DestDetailActivity;
import com.tormelia.api.CommentApi;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class CommentListCallBack implements JSONCallBack {
    final CommentFmt fmt;
    final boolean append;

    CommentListCallBack(CommentFmt fmt,boolean append) {
        this.fmt = fmt;
        this.append=append;
    }

    @Override
    public void response(Object object) {
        handleCommentList((JSONObject) object);
    }

    void handleCommentList(JSONObject response) {
        AppLog.debug("CommentFmt", "----getCommentList:" + response);
        try {
            // Read before the status check, so commentNum is updated even for a failed reply; it
            // defaults to 0.
            fmt.commentNum = response.optInt("num", 0);
            if (!response.getBoolean("status")) {
                fmt.onLoadFailed();
                return;
            }

            if (fmt.revealOnLoad && fmt.loadedView != null) {
                fmt.loadedView.setVisibility(View.VISIBLE);
            }
            // A first page or refresh replaces the list; with append true, the parsed page goes
            // after the comments already shown.
            if (!append) {
                fmt.comments.clear();
            }
            // destination comments come wrapped in "map"
            if (fmt.commentType == 3) {
                response = response.getJSONObject("map");
                // Type 3 requires the host activity to be a DestDetailActivity, and parsing below
                // then reads the inner map.
                DestDetailActivity detailActivity = (DestDetailActivity) fmt.activity;
                JSONObject my_comm = response.optJSONObject("my_comm");
                detailActivity.score = response.optInt("score");
                AppLog.debug("CommentFmt", "detailActivity.score" + detailActivity.score+"\n my_comm = "+my_comm);
                if (my_comm != null) {
                    detailActivity.myComment = my_comm.optString("comment");
                    detailActivity.myScore = my_comm.optInt("score");
                }
            }

            List<Map<String, Object>> commList = CommentApi.parseCommentList(response);
            fmt.comments.addAll(commList);
            fmt.refreshList(append);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void error(Exception ex) {

        ToastUtil.showToast(fmt.context, "网络不给力,请稍候再试~");
        fmt.onLoadFailed();
    }
}
