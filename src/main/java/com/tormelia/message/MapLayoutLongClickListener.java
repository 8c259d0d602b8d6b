/*
 * Forwards a long click on a location message to ChatActivity.onMessageLongClick with the row
 * position. When the adapter's context is not a ChatActivity, it only logs.
 */
package com.tormelia.message;

import android.view.View;

import com.tormelia.common.AppLog;

final class MapLayoutLongClickListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final int position;

    MapLayoutLongClickListener(ChatMessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        AppLog.info("ChatMsgViewAdapter", "----contentLongClick");
        if (this.adapter.context instanceof ChatActivity) {
            ((ChatActivity) this.adapter.context).onMessageLongClick(this.position);
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
