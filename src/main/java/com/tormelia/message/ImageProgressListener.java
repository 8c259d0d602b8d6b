/*
 * Waits for a chat image download to report progress 100. It then decodes the left or right bubble
 * frame for the row's view type, and asks the adapter's ImageLoader for the same URL at 300 by
 * 300, passing the frame to ImageBitmapCallback. That callback reads imageView, and it reads
 * frameLayout, which is the row's loading overlay.
 */
package com.tormelia.message;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.tormelia.R;
import com.tormelia.storage.image.ImageLoader;

final class ImageProgressListener implements ImageLoader.ProgressListener {
    final ChatMessageAdapter adapter;
    final int viewType;
    final String url;
    final ImageView imageView;
    final LinearLayout frameLayout;

    ImageProgressListener(ChatMessageAdapter adapter, int viewType, String url,
                          ImageView imageView, LinearLayout frameLayout) {
        this.adapter = adapter;
        this.viewType = viewType;
        this.url = url;
        this.imageView = imageView;
        this.frameLayout = frameLayout;
    }

    @Override
    public void onProgress(int progress) {
        if (progress == 100) {
            Bitmap msgBubble;
            // View type 0 is the left layout, matching the chat_type choice in ChatMessageAdapter;
            // any other value takes the right frame. Progress values below 100 do nothing.
            if (this.viewType == 0) {
                msgBubble = NBSBitmapFactoryInstrumentation.decodeResource(this.adapter.context.getResources(), R.drawable.msg_frame_left);
            } else {
                msgBubble = NBSBitmapFactoryInstrumentation.decodeResource(this.adapter.context.getResources(), R.drawable.msg_frame_right);
            }
            this.adapter.imageLoader.loadWithCallback(this.url, 300, 300, new ImageBitmapCallback(this, msgBubble));
        }
    }
}
