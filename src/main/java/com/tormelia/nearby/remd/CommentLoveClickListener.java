/*
 * Handles a tap on a comment's like control. A signed-out user is sent to login, and an
 * already-liked comment only gets a toast. Otherwise the like URL is chosen by comment type from
 * the host activity, and the tapped view shows the new count and the active icon at once.
 * CommentAdapter.addCommentLove then sends the request for commentIndex.
 */
package com.tormelia.nearby.remd;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.dest.DestDetailActivity;
import com.tormelia.nearby.company.CompanyDetailActivity;

import java.util.Map;

final class CommentLoveClickListener implements View.OnClickListener {
    final CommentAdapter owner;
    final Map item;
    final int loveCount;
    final int commentIndex;

    CommentLoveClickListener( CommentAdapter owner,final  Map item,final int loveCount,final int commentIndex) {
        this.owner=owner;
        this.item = item;
        this.loveCount=loveCount;
        this.commentIndex=commentIndex;
    }

    @Override
    public void onClick(final View view) {
        NBSEventTrace.onClickEvent(view);
        Log.d("CommentAdapter", "comm love layout  clicked");
        if (TextUtils.isEmpty(owner.app.getCurrentUser().getUserId())) {
            DialogHelper.redirectToLogin(owner.context);
        } else {
            if ("Y".equals(ValueUtil.toTrimmedString(item.get("voted_by_me")))) {
                ToastUtil.showToast(owner.context, "您已经点过赞");
                return;
            }
            // Types 0, 1 and 3 each cast owner.context to their own detail activity to get the
            // object id; any other type leaves the URL empty.
            String url = "";
            if (owner.commentType == 0) {
                url = ApiUrls.nearbyRemdAddCommLoveUrl(((RemdDetailActivity) owner.context).remdId);
            } else if (owner.commentType == 1) {
                url = ApiUrls.nearbyCompanyAddCommLoveUrl(((CompanyDetailActivity) owner.context).objId);
            } else if (owner.commentType == 3) {
                url = ApiUrls.destAddCommLoveUrl(((DestDetailActivity) owner.context).destId);
            }

            // The tapped view must be a LinearLayout with the icon at child 0 and the count at
            // child 1; with loveCount 4 the count shows 5 before the server replies.
            TextView tv = (TextView) ((LinearLayout) view).getChildAt(1);
            tv.setText(String.valueOf(loveCount + 1));
            tv.setVisibility(View.VISIBLE);
            ImageView imgv = (ImageView) ((LinearLayout) view).getChildAt(0);
            imgv.setImageResource(R.drawable.ic_love_active);
            owner.addCommentLove(url, commentIndex);
            // Disabling the view stops a second tap from sending another like while voted_by_me is
            // still unset.
            view.setClickable(false);
        }
    }
}
