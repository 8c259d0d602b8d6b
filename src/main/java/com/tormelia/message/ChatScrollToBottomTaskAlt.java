package com.tormelia.message;

import android.widget.ListView;

import com.tormelia.common.util.KeyboardUtils;

final class ChatScrollToBottomTaskAlt
    implements Runnable
{

    ChatScrollToBottomTaskAlt(ChatActivity chatactivity)
    {
        activity = chatactivity;
    }

    public void run()
    {
        // Opens the keyboard first, then moves the list selection; it touches views, so it needs
        // the UI thread.
        KeyboardUtils.showSoftKeyboard(activity.inputView, activity.inputContext);
        ((ListView)activity.refreshListView.getRefreshableView()).setSelection(((ListView)activity.refreshListView.getRefreshableView()).getCount() - 1);
    }

    final ChatActivity activity;
}
