/*
 * When the failed-send indicator is tapped, hides it and asks ChatActivity to resend the message
 * map. Outside a ChatActivity it only hides the indicator.
 */
package com.tormelia.message;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.Map;

final class ResendClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final Map message;

    ResendClickListener(ChatMessageAdapter adapter, Map message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // The indicator shows again whenever the adapter binds this row while its status is still
        // 2.
        v.setVisibility(View.GONE);
        if (this.adapter.context instanceof ChatActivity) {
            ((ChatActivity) this.adapter.context).resendMessage(this.message);
        }
    }
}
