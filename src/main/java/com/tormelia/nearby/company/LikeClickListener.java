/*
 * Toggles the current user's like on one list entry and updates local state at once, without
 * waiting for the server. It flips voteMap's "voted_by_me" flag, adjusts the entry's "love_n"
 * count in the adapter's items, and adds or removes the user in voterList. It then asks the
 * adapter to send addLove or cancelLove and redraws the heart icon, the count text and the avatar
 * grid. A user without an id is sent to login and nothing changes.
 */
package com.tormelia.nearby.company;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.nearby.remd.LoveAvatarAdapter;
import com.tormelia.storage.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 喜欢按钮点击。
 */
final class LikeClickListener implements View.OnClickListener {
    final User user;
    final int position;
    /**
     * Per-entry map holding "voted_by_me"; only "Y" means liked, so "N", any other value or an
     * absent key all read as not liked.
     */
    final Map voteMap;
    /**
     * Voter maps with user_id, user_name, loveImg and sex; a new like is inserted at the front.
     */
    final List voterList;
    final LinearLayout countLayout;
    final GridView gridView;
    final LoveAvatarAdapter tagAdapter;
    final CompanyListAdapter adapter;

    LikeClickListener(CompanyListAdapter adapter, User user, int position, Map voteMap, List voterList, LinearLayout countLayout,
            GridView gridView, LoveAvatarAdapter tagAdapter) {
        this.adapter = adapter;
        this.user = user;
        this.position = position;
        this.voteMap = voteMap;
        this.voterList = voterList;
        this.countLayout = countLayout;
        this.gridView = gridView;
        this.tagAdapter = tagAdapter;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Runs before any state is read or changed, so a logged-out tap leaves everything as it
        // was.
        if(TextUtils.isEmpty(user.getUserId())) {
            // 请先登录
            DialogHelper.redirectToLogin(adapter.context);
            return;
        }
        
        // The count is read from the adapter's item at this position; voterList is changed
        // separately and is not counted here.
        int loveN = ValueUtil.toInteger(adapter.items.get(position).get("love_n"));
        String postId = (String) adapter.items.get(position).get("id");
        int resId = 0;
        // The value is trimmed before the comparison, so " Y " also counts as voted.
        boolean isVoted = "Y".equals(ValueUtil.toTrimmedString(voteMap.get("voted_by_me")));
        Log.d("CompanyListAdapter", "isVoted==" + isVoted);
        // Unliking clamps the count at zero, so 3 becomes 2 and 0 stays 0 instead of going to -1.
        if (isVoted) {
            // 取消点赞
            loveN = (loveN < 1) ? 0 : (loveN - 1);
            // 从点赞用户列表中移除自己
            for (int i = 0; i < voterList.size(); i++) {
                Map voter = (Map) voterList.get(i);
                // Matches on the trimmed user_id, removes only the first match and then stops, so
                // the index shift after remove never skips an element.
                if (user.getUserId().equals(ValueUtil.toTrimmedString(voter.get("user_id")))) {
                    voterList.remove(i);
                    break;
                }
            }
            // Writes the new count back so the adapter shows it when the row is bound again.
            adapter.items.get(position).put("love_n", loveN);
            // request net
            adapter.cancelLove(postId, position, user.getUserId());
            // Flipping the flag makes the next tap on this row take the other branch.
            voteMap.put("voted_by_me", "N");
            resId = R.drawable.ic_love_normal;
        } else {
            // 添加点赞
            loveN++;
            // 添加自己到点赞用户列表中
            Map voter = new HashMap();
            voter.put("user_id", user.getUserId());
            voter.put("user_name", user.getName());
            Log.d("CompanyListAdapter", "点赞图片:"+user.getPtKey()+",sex:"+user.getSex());
            voter.put("loveImg", user.getPtKey());
            voter.put("sex", user.getSex());
            // Index 0 puts the current user's avatar first in the grid.
            voterList.add(0, voter);
            adapter.items.get(position).put("love_n", loveN);
            // request net
            adapter.addLove(postId, position, user.getUserId());
            voteMap.put("voted_by_me", "Y");
            resId = R.drawable.ic_love_active;
        }
        ((ImageView) ((LinearLayout) v).getChildAt(0)).setImageResource(resId);
        // Zero likes hides the whole avatar row. Otherwise the grid gets one column per adapter
        // item, placing all avatars in a single row, and is then told to redraw.
        if (loveN == 0) {
            // 隐藏掉点赞列表
            countLayout.setVisibility(View.GONE);
        } else {
            countLayout.setVisibility(View.VISIBLE);
            gridView.setNumColumns(tagAdapter.getCount());
            tagAdapter.notifyDataSetChanged(); // 通知列表数据更新
        }
        // The tapped view must be a LinearLayout with the heart ImageView as child 0 and the count
        // TextView as child 1; any other layout throws ClassCastException.
        TextView countText = (TextView) ((LinearLayout) v).getChildAt(1);
        countText.setText(String.valueOf(loveN));
        // The count is made visible in both branches, even when it reads 0.
        countText.setVisibility(View.VISIBLE);
    }

}
