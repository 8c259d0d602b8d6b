/*
 * Runnable that finishes a pull-to-refresh load of more messages on LoveMeFmt. It stops the
 * refresh indicator, then either appends the page to messageList and redraws, or, on a null or
 * empty page, shows a toast and disables pulling.
 */
package com.tormelia.message;

import com.tormelia.common.util.ToastUtil;

import java.util.List;

final class AppendLoveMessagesTask
    implements Runnable
{

    AppendLoveMessagesTask(LoveMeFmt lovemefmt, List list)
    {
        fragment = lovemefmt;
        messages = list;
    }

    public void run()
    {
        // Runs first so the indicator stops on both branches.
        fragment.refreshList.onRefreshComplete();
        if (messages == null || messages.size() == 0)
        {
            ToastUtil.showToast(fragment.context, "\u6CA1\u6709\u66F4\u591A\u6D88\u606F\u4E86");
            // Turning pulling off stops further page requests after an empty result.
            fragment.refreshList.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
            return;
        } else
        {
            fragment.messageList.addAll(messages);
            fragment.adapter.notifyDataSetChanged();
            return;
        }
    }

    final LoveMeFmt fragment;
    final List messages;
}
