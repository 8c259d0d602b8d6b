/*
 * Runnable that opens the soft keyboard on the chat input and selects the chat list's last row so
 * the newest entry is in view.
 */
package com.tormelia.message;

import com.tormelia.common.util.KeyboardUtils;

final class ChatScrollToBottomTask
    implements Runnable
{

    ChatScrollToBottomTask(ChatActivity chatactivity)
    {
        activity = chatactivity;
    }

    public void run()
    {
        KeyboardUtils.showSoftKeyboard(activity.inputView, activity.inputContext);
        // With 10 rows, getCount() - 1 is 9, the last index.
        activity.refreshListView.getRefreshableView().setSelection(activity.refreshListView.getRefreshableView().getCount() - 1);
    }

    final ChatActivity activity;
}
