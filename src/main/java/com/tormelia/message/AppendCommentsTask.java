/*
 * Runnable that finishes a pull-to-refresh load of more comments on CommActivity. It stops the
 * refresh indicator, then either appends the fetched page to the activity's comments and redraws,
 * or, on a null or empty page, shows a toast and disables further pulling.
 */
package com.tormelia.message;

import com.tormelia.common.util.ToastUtil;

import java.util.List;

final class AppendCommentsTask
    implements Runnable
{

    AppendCommentsTask(CommActivity commactivity, List list)
    {
        activity = commactivity;
        comments = list;
    }

    public void run()
    {
        // Done before the branch so the spinner stops whether or not any comments came back.
        activity.refreshList.onRefreshComplete();
        if (comments == null || comments.size() == 0)
        {
            ToastUtil.showToast(activity.context, "\u6CA1\u6709\u66F4\u591A\u8BC4\u8BBA\u4E86");
            // With the mode set to DISABLED, the user can no longer pull to ask for more pages
            // once a page comes back empty.
            activity.refreshList.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
            return;
        } else
        {
            activity.comments.addAll(comments);
            activity.adapter.notifyDataSetChanged();
            return;
        }
    }

    final CommActivity activity;
    final List comments;
}
