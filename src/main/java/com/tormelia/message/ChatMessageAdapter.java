/*
 * Backs the chat list. Each entry in messages is a map: its chat_type picks the left layout (0) or
 * the right layout, and its ct_type picks text, image or location content. getView inflates a row
 * or reuses one through a ViewHolder, and shows a time header when messages are at least five
 * minutes apart. It loads avatars and content images through the shared ImageLoader and attaches
 * this package's click and long-click listeners. Each listener holds this adapter and reads its
 * context, messages, currentUser and imageLoader fields. When currentUser is null or empty,
 * nothing in the row is bound.
 */
package com.tormelia.message;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.BitmapUtils;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.dao.ChatDao;
import com.tormelia.storage.image.ImageLoader;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChatMessageAdapter extends BaseAdapter {
    /**
     * Created once from the application's request queue. The progress listeners use it again to
     * fetch the framed bitmap after a download finishes.
     */
    ImageLoader imageLoader;
    /**
     * The rows in display order, held by reference rather than copied. getView and
     * ImageClickListener read each map by key.
     */
    final List<Map<String, Object>> messages;
    /**
     * The chat partner. Its avatar shows on partner rows, its sex is passed for every avatar, and
     * AvatarClickListener hands it to the profile screen.
     */
    final Map<String, Object> currentUser;
    /**
     * ImageClickListener casts this to Activity, and the other listeners test it for ChatActivity,
     * so it is expected to be the hosting activity.
     */
    Context context;

    public ChatMessageAdapter(Context context, Map<String, Object> currentUser, List<Map<String, Object>> messages) {
        this.context = context;
        this.messages = messages;
        this.currentUser = currentUser;
        this.imageLoader = ImageLoader.create(BaseApplication.getInstance().getRequestQueue());
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Returns the raw chat_type. ListView needs each type to lie between 0 and getViewTypeCount()
     * - 1, so messages are expected to carry 0 or 1.
     */
    @Override
    public int getItemViewType(int position) {
        Map map = this.messages.get(position);
        return ValueUtil.toInteger((Object) map.get("chat_type"));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The listeners capture this position and the message map, so they are created anew on every
     * bind rather than kept in the holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int i;
        long timeDistanceLong;
        final Map map = this.messages.get(position);
        int type = ValueUtil.toInteger(map.get("chat_type"));
        // chat_type 0 takes the left layout; any other value takes the right one.
        Integer viewId = Integer.valueOf(type == 0 ? R.layout.message_chat_item_left : R.layout.message_chat_item_right);
        ViewHolder holder;
        // The holder is also stored under the layout id. A recycled view with no tag under this id
        // came from the other layout, so it is inflated again rather than reused.
        if (convertView == null || convertView.getTag(viewId.intValue()) == null) {
            convertView = LayoutInflater.from(this.context).inflate(viewId.intValue(), null);
            holder = new ViewHolder();
            holder.timeDistanceLayout = (LinearLayout) convertView.findViewById(R.id.lt_chat_time_distance);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_chat_time);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_chat_distance);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.niv_userhead);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            // Only type 1 rows look up the send-failed indicator. For other rows failedLayout
            // stays null, and the resend handling below is skipped.
            if (type == 1) {
                holder.failedLayout = (LinearLayout) convertView.findViewById(R.id.lt_msg_faild);
            } else {
                holder.failedLayout = null;
            }
            holder.imageFrame = (FrameLayout) convertView.findViewById(R.id.flt_chat_img);
            holder.chatImageView = (ImageView) convertView.findViewById(R.id.message_iv_mapimage);
            holder.imageLoadingLayout = (LinearLayout) convertView.findViewById(R.id.lt_caht_img_loading);
            holder.imageLoadingBar = (ProgressBar) convertView.findViewById(R.id.lt_caht_img_loadbar);
            holder.mapLayout = (LinearLayout) convertView.findViewById(R.id.lt_chat_map);
            holder.mapImageView = (ImageView) convertView.findViewById(R.id.iv_chat_map);
            holder.mapTextView = (TextView) convertView.findViewById(R.id.tv_chat_map);
            // This keyed tag is what the reuse check above reads to tell the two layouts apart.
            convertView.setTag(viewId.intValue(), holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag(viewId.intValue());
        }
        if (this.currentUser == null || this.currentUser.size() == 0) {
            AppLog.error("ChatMsgViewAdapter", "*********聊天用户信息为空，异常");
        } else {
            long time = ValueUtil.toLong(map.get("time"));
            // The header shows when this message is at least 300000 ms (five minutes) after the
            // previous one. The first row gets a huge gap, so its header always shows. Example:
            // times 1,000,000 and 1,200,000 differ by 200,000, so the second row hides its header.
            // A negative gap also hides it.
            if (1 <= position) {
                timeDistanceLong = time - ValueUtil.toLong(((Map) this.messages.get(position - 1)).get("time"));
            } else {
                timeDistanceLong = 9999999999L;
            }
            if (timeDistanceLong < 300000) {
                holder.timeDistanceLayout.setVisibility(View.GONE);
            } else {
                Date date;
                holder.timeDistanceLayout.setVisibility(View.VISIBLE);
                date = DateUtil.toDate(Long.valueOf(time));
                holder.timeView.setText(DateUtil.formatFriendly(date, "5"));
                String distance = ValueUtil.toTrimmedString(map.get("distance"));
                // The distance gets a km suffix only when it is non-empty. Otherwise the text is
                // cleared, so a recycled row does not keep an old value.
                if (!(distance == null || "".equals(distance))) {
                    holder.distanceView.setText(distance + "km");
                } else {
                    holder.distanceView.setText("");
                }
            }
            holder.contentView.setText(ValueUtil.toTrimmedString(map.get("content")));
            // Long clicks on the text, the map and the image all reach
            // ChatActivity.onMessageLongClick with this position.
            holder.contentView.setOnLongClickListener(new TextLongClickListener(this, position));
            holder.mapLayout.setOnLongClickListener(new MapLayoutLongClickListener(this, position));
            holder.chatImageView.setOnLongClickListener(new ImageLongClickListener(this, position));
            if (holder.failedLayout != null) {
                // status 2 marks a failed send, as PostMessageCallback writes it. Only then is the
                // indicator shown, and tapping it resends this same map.
                if (ValueUtil.toInteger(map.get("status")) == 2) {
                    holder.failedLayout.setVisibility(View.VISIBLE);
                    new ChatDao(null);
                    holder.failedLayout.setOnClickListener(new ResendClickListener(this, map));
                } else {
                    holder.failedLayout.setVisibility(View.GONE);
                }
            }
            // chat_type 0 rows show the partner's avatar from currentUser; other rows show the
            // signed-in user's own picture.
            String headImage = ValueUtil.toInteger(map.get("chat_type")) == 0 ? ValueUtil.toTrimmedString(this.currentUser.get("avatar")) : BaseApplication.getCurrentUser().getPtKey();
            String sex = ValueUtil.toTrimmedString(this.currentUser.get("sex"));
            this.imageLoader.displayAvatar(headImage, holder.avatarView, 80, sex);
            holder.avatarView.setOnClickListener(new AvatarClickListener(this, map));
            String content = ValueUtil.toTrimmedString(map.get("content"));
            // ct_type 1 and any unknown value render as text, 2 as an image and 3 as a location.
            // Case 2 falls back to text when the layout has no chat image view. Case 3 falls back
            // to text when content has fewer than two comma-separated parts.
            switch (ValueUtil.toInteger(map.get("ct_type"))) {
                case 1:
                default:
                    holder.applyVisibility(true, false, false, false);
                    break;
                case 2:
                    if (holder.chatImageView != null) {
                        boolean isUpTimeOut;
                        holder.applyVisibility(false, true, false, false);
                        // A null or non-network URL is treated as a local image that is still
                        // uploading or was sent from this device.
                        String squareUrl = ImageUrls.chatSquareUrl(content);
                        AppLog.debug("ChatMsgViewAdapter", "***content=" + content + ",url=" + squareUrl);
                        if (squareUrl == null || !BitmapUtils.isNetworkUrl(squareUrl)) {
                            // applyVisibility has just hidden the loading overlay. It is shown
                            // again only when up_status is below 100 and the message is at most
                            // 3600000/2 = 1,800,000 ms (30 minutes) old. An older unfinished
                            // upload is only logged as timed out.
                            if (ValueUtil.toInteger(map.get("up_status")) < 100) {
                                if (System.currentTimeMillis() - ValueUtil.toLong(map.get("time")) > 3600000/2) {
                                    isUpTimeOut = true;
                                }  else {
                                    isUpTimeOut = false;
                                }
                                if (!isUpTimeOut && holder.imageLoadingLayout != null) {
                                    holder.imageLoadingLayout.setVisibility(View.VISIBLE);
                                    Log.d("ChatMsgViewAdapter", "----加载本地图片:未上传完成:" + squareUrl);
                                } else {
                                    Log.d("ChatMsgViewAdapter", "----加载本地图片:超时了" + squareUrl);
                                }
                            } else {
                                Log.d("ChatMsgViewAdapter", "----加载本地图片:" + squareUrl);
                            }
                        } else {
                            Log.d("ChatMsgViewAdapter", "----加载网络图片" + squareUrl);
                        }
                        // Loads the thumbnail at 300 by 300, with img_default as both placeholder
                        // and error image. When progress reaches 100, ImageProgressListener
                        // requests it again to draw it inside the bubble frame.
                        this.imageLoader.display(squareUrl, holder.chatImageView, ImageLoader.createListener(holder.chatImageView, squareUrl, R.drawable.img_default, R.drawable.img_default, new ImageProgressListener(this, type, squareUrl, holder.chatImageView, holder.imageLoadingLayout)), 300, 300, R.drawable.img_default);
                        // The square URL and position let ImageClickListener find this image among
                        // all image messages.
                        holder.chatImageView.setOnClickListener(new ImageClickListener(this, squareUrl, position));
                        break;
                    }
                    holder.applyVisibility(true, false, false, false);
                    break;
                case 3:
                    Log.d("ChatMsgViewAdapter", "----加载位置地图" + map);
                    // Location content is latitude, longitude and an optional snippet, separated
                    // by commas. Example: "30.5,114.3,Park" gives lat 30.5, lng 114.3 and snippet
                    // "Park". Any parts after the third are ignored.
                    String[] contentGroup = content.split(",");
                    i = contentGroup.length;
                    if (i < 2) {
                        holder.applyVisibility(true, false, false, false);
                        break;
                    }
                    holder.applyVisibility(false, false, true, false);

                    double lat = ValueUtil.toDouble(contentGroup[0]);
                    double lng = ValueUtil.toDouble(contentGroup[1]);
                    String snippet;
                    if (i > 2) {
                        snippet = ValueUtil.toTrimmedString((Object) contentGroup[2]);
                    } else {
                        snippet = "";
                    }
                    // The static map is loaded at 900 by 900. MapProgressListener redraws it
                    // inside the map bubble frame once the download completes.
                    String mapURL = ApiUrls.staticMapUrl(lat, lng);
                    Log.d("ChatMsgViewAdapter", "----地图URL；" + mapURL);
                    this.imageLoader.display(mapURL, holder.mapImageView, ImageLoader.createListener(holder.mapImageView, mapURL, R.drawable.img_default, R.drawable.img_default, new MapProgressListener(this, type, mapURL, holder.mapImageView)), 900, 900, R.drawable.img_default);
                    holder.mapTextView.setText(snippet);
                    // MapClickListener takes longitude before latitude, so the arguments go in
                    // that order.
                    holder.mapLayout.setOnClickListener(new MapClickListener(this, lng, lat, snippet));
                    break;
            }
        }
        return convertView;
    }

    /**
     * Holds the views of one row. failedLayout is null for rows that are not type 1, and
     * chatImageView is null-checked before use.
     */
    static class ViewHolder {
        public TextView timeView;
        public TextView distanceView;
        public LinearLayout timeDistanceLayout;
        public ImageView avatarView;
        public TextView contentView;
        public LinearLayout failedLayout;
        public FrameLayout imageFrame;
        public LinearLayout imageLoadingLayout;
        public ProgressBar imageLoadingBar;
        public ImageView chatImageView;
        public LinearLayout mapLayout;
        public ImageView mapImageView;
        public TextView mapTextView;

        /**
         * Shows exactly one of the text, the image frame or the map, and always hides the image
         * loading overlay. isVoice is not read.
         */
        public void applyVisibility(boolean isText, boolean isImage, boolean isMap, boolean isVoice) {
            this.contentView.setVisibility(isText ? View.VISIBLE : View.GONE);
            this.imageFrame.setVisibility(isImage ? View.VISIBLE : View.GONE);
            this.mapLayout.setVisibility(isMap ? View.VISIBLE : View.GONE);
            if (this.imageLoadingLayout != null) {
                this.imageLoadingLayout.setVisibility(View.GONE);
            }
        }
    }
}
