/*
 * Toggles the current user's like on one list item and updates the list data, the avatar grid, the
 * server and the tapped views together. The voteMap flag decides the direction, and the item's
 * "love_n" in adapter.items holds the count. loveList, the data behind loveAdapter, gains or loses
 * the user's avatar entry. Local state changes before the server replies, so the row reflects the
 * tap at once.
 */
package com.tormelia.nearby.remd;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.storage.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LoveClickListener implements View.OnClickListener {
    final RemdListAdapter adapter;
    final User user;
    final int position;
    /**
     * Holds this item's "voted_by_me" flag; it is rewritten on each click so the next click
     * toggles the other way.
     */
    final Map voteMap;
    final List loveList;
    final LinearLayout loveLayout;
    final GridView loveGrid;
    final LoveAvatarAdapter loveAdapter;

    LoveClickListener(RemdListAdapter adapter, User user, int position, Map voteMap, List loveList, LinearLayout loveLayout, GridView loveGrid, LoveAvatarAdapter loveAdapter) {
        this.adapter = adapter;
        this.user = user;
        this.position = position;
        this.voteMap = voteMap;
        this.loveList = loveList;
        this.loveLayout = loveLayout;
        this.loveGrid = loveGrid;
        this.loveAdapter = loveAdapter;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if(TextUtils.isEmpty(this.user.getUserId())) {
            DialogHelper.redirectToLogin(adapter.context);
        } else {
            int count = ValueUtil.toInteger(((Map)adapter.items.get(position)).get("love_n"));
            String remdId = (String) ((Map)adapter.items.get(position)).get("id");
            // Only "Y" means the item is already liked; any other value makes this click add a
            // like.
            boolean voted = "Y".equals(ValueUtil.toTrimmedString(voteMap.get("voted_by_me")));
            Log.d("RemdListAdapter","isVoted=="+voted);
            int imgId;
            if(voted) {
                imgId = R.drawable.ic_love_normal;
                // The count is clamped so it never drops below 0.
                if(count < 1) {
                    count = 0;
                } else {
                    --count;
                }

                // Removes only the first entry whose trimmed "user_id" matches; if none matches,
                // the list is left as it is.
                for(int i = 0; i < loveList.size(); ++i) {
                    Map loveMap = (Map)loveList.get(i);
                    if(user.getUserId().equals(ValueUtil.toTrimmedString(loveMap.get("user_id")))) {
                        loveList.remove(i);
                        break;
                    }
                }
                AppLog.debug("RemdListAdapter", "取消点赞后loveList" + this.loveList);
                ((Map)adapter.items.get(position)).put("love_n", count);
                this.adapter.sendCancelLove(remdId, position, this.user.getUserId());
                voteMap.put("voted_by_me", "N");
            } else {
                imgId = R.drawable.ic_love_active;
                ++count;
                Map loveMap = new HashMap();
                loveMap.put("user_id", this.user.getUserId());
                loveMap.put("user_name", this.user.getName());
                Log.d("RemdListAdapter","点赞头像:"+user.getAvatar()+",sex:"+user.getSex());
                loveMap.put("loveImg", ImageUrls.albumUrl(this.user.getPtKey()));
                loveMap.put("sex", this.user.getSex());
                // The new avatar goes first so it shows at the start of the grid.
                this.loveList.add(0, loveMap);
                AppLog.debug("RemdListAdapter", "点赞后loveList" + this.loveList);
                ((Map)adapter.items.get(position)).put("love_n", count);
                this.adapter.sendLove(remdId);
                voteMap.put("voted_by_me", "Y");
            }

            // v must be a LinearLayout whose child 0 is the icon and child 1 the count text.
            ImageView iconIv = (ImageView) ((LinearLayout)v).getChildAt(0);
            iconIv.setImageResource(imgId);
            // With no likes the avatar strip is hidden; otherwise the grid gets one column per
            // avatar so they sit in one row, for example 3 avatars give 3 columns.
            if(count == 0) {
                loveLayout.setVisibility(View.GONE);
            } else {
                loveLayout.setVisibility(View.VISIBLE);
                loveGrid.setVisibility(View.VISIBLE);
                loveGrid.setNumColumns(loveAdapter.getCount());
                loveAdapter.notifyDataSetChanged();
            }

            TextView tvCount = (TextView) ((LinearLayout)v).getChildAt(1);
            tvCount.setText(String.valueOf(count));
            tvCount.setVisibility(View.VISIBLE);
        }

    }
}
