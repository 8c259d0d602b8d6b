/*
 * Waits for a static map download to report progress 100. It then decodes the left or right map
 * bubble frame for the row's view type, and requests the same URL again at 900 by 900, handing the
 * frame to MapBitmapCallback. That callback draws the result into imageView.
 */
package com.tormelia.message;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.tormelia.R;
import com.tormelia.storage.image.ImageLoader;

final class MapProgressListener implements ImageLoader.ProgressListener {
    final ChatMessageAdapter adapter;
    final int viewType;
    final String url;
    final ImageView imageView;

    MapProgressListener(ChatMessageAdapter adapter, int viewType, String url,
                        ImageView imageView) {
        this.adapter = adapter;
        this.viewType = viewType;
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    public void onProgress(int progress) {
        if (progress == 100) {
            Bitmap msgBubble;
            // View type 0 takes the left frame, as in ChatMessageAdapter, and any other value
            // takes the right one. Progress values below 100 do nothing.
            if (this.viewType == 0) {
                msgBubble = NBSBitmapFactoryInstrumentation.decodeResource(
                        this.adapter.context.getResources(), R.drawable.msg_map_frame_left);
            } else {
                msgBubble = NBSBitmapFactoryInstrumentation.decodeResource(
                        this.adapter.context.getResources(), R.drawable.msg_map_frame_right);
            }
            this.adapter.imageLoader.loadWithCallback(
                    this.url,
                    900,
                    900,
                    new MapBitmapCallback(this, msgBubble));
        }
    }
}
