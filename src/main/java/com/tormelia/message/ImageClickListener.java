/*
 * Opens the image browser when a chat image is tapped. It passes the square and big URLs of every
 * image message (ct_type 2), in list order, plus a start index. The start index is the last image
 * at or before the tapped position whose square URL equals the tapped one. Failing that it is the
 * last match after the tap, and failing both it is 0.
 */
package com.tormelia.message;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.ImageBrowserActivity;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.util.ValueUtil;

import java.util.ArrayList;
import java.util.Map;

final class ImageClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final String url;
    final int position;

    ImageClickListener(ChatMessageAdapter adapter, String url, int position) {
        this.adapter = adapter;
        this.url = url;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // The cast needs the adapter's context to be an Activity.
        Activity context = (Activity) this.adapter.context;
        int i;
        Log.d("ChatMsgViewAdapter", "图片点击");
        int totalSize = this.adapter.messages.size();
        ArrayList<String> squareUrls = new ArrayList();
        ArrayList<String> bigUrls = new ArrayList();
        // last matching image at or before the clicked position
        int curIndex = -1;
        // last matching image overall
        int lastIndex = 0;
        // index counts image messages only, so it is a position within the two URL lists, not
        // within messages. Example: images on rows 1, 4 and 7 with a tap on row 4 give start index
        // 1.
        int index = 0;
        for (i = 0; i < totalSize; i++) {
            Map map = (Map) this.adapter.messages.get(i);
            if (2 == ValueUtil.toInteger(map.get("ct_type"))) {
                String content = ValueUtil.toTrimmedString(map.get("content"));
                String squareURL = ImageUrls.chatSquareUrl(content);
                String bigURL = ImageUrls.chatBigUrl(content);
                squareUrls.add(squareURL);
                bigUrls.add(bigURL);
                if (this.url.equals(squareURL)) {
                    if (this.position >= i) {
                        curIndex = index;
                        lastIndex = index;
                    } else {
                        lastIndex = index;
                    }
                }
                index++;
            }
        }
        if (curIndex >= 0) {
            lastIndex = curIndex;
        }
        Log.d("ChatMsgViewAdapter", "----data:" + totalSize + "-" + lastIndex);
        ImageBrowserActivity.start(context, bigUrls, squareUrls, lastIndex);
    }
}
