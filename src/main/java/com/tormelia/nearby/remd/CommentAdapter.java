/*
 * Binds a list of comment maps to rows of the nearby_remd_comms_list_item layout, reusing inflated
 * rows through ViewHolder tags. getView reads each map's fields and gives comments by
 * currentUserId a fixed label. It then switches by commentType: type 3 shows a score bar and plain
 * text, and any other type shows the comment with any quoted reply above it. fillRefComment finds
 * a reply's quoted text in the same list and writes it back into the map as "ref_comm", so later
 * binds skip the search. Like and avatar taps go to listeners that receive this adapter, and
 * addCommentLove sends the like request.
 */
package com.tormelia.nearby.remd;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.common.view.EmoteTextView;
import com.tormelia.storage.image.ImageLoader;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论列表适配器
 */
public class CommentAdapter extends BaseAdapter {
    Context context;
    /**
     * Rows are shared with the caller: getCount follows this list's size, and fillRefComment
     * writes "ref_comm" into its maps.
     */
    List<Map<String, Object>> comments;
    /**
     * A value of 3 selects the scored layout in getView; any other value selects the reply layout.
     */
    int commentType;
    BaseApplication app;
    /**
     * Compared with each row's "user_id" to choose the special name label and color.
     */
    private String currentUserId;
    private ImageLoader imageLoader;

    public CommentAdapter(Context context, BaseApplication ba, List<Map<String, Object>> comments,int commentType,String currentUserId) {
        this.context = context;
        this.comments = comments;
        this.commentType=commentType;
        this.app = ba;
        this.currentUserId=currentUserId;
        // Built on the application's request queue and used for the avatar in every row.
        imageLoader = ImageLoader.create(app.getRequestQueue());
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled row carries its
        // ViewHolder in its tag, so findViewById runs once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nearby_remd_comms_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.photo = (CircleImageView) convertView.findViewById(R.id.user_photo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.comm_user_name);
            viewHolder.genderLayout = (LinearLayout) convertView.findViewById(R.id.comm_layout_gender);
            viewHolder.genderIcon = (ImageView) convertView.findViewById(R.id.comm_iv_gender);
            viewHolder.age = (TextView) convertView.findViewById(R.id.comm_tv_age);
            viewHolder.time = (TextView) convertView.findViewById(R.id.comm_tv_time);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.comm_tv_distance);
            viewHolder.comment = (EmoteTextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.refLayout = (LinearLayout) convertView.findViewById(R.id.comm_lt_ref);
            viewHolder.refComment = (EmoteTextView) convertView.findViewById(R.id.tv_comment_ref);
            viewHolder.loveCount = (TextView) convertView.findViewById(R.id.tv_comm_love_n);
            viewHolder.loveLayout = (LinearLayout) convertView.findViewById(R.id.lt_comm_love);
            viewHolder.loveIcon = (ImageView) convertView.findViewById(R.id.iv_comm_love);
            viewHolder.scoreBar=(RatingBar) convertView.findViewById(R.id.rb_dest_comm_score);
            viewHolder.destComment=(EmoteTextView) convertView.findViewById(R.id.tv_dest_comment);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // position indexes comments directly, so it must be below getCount().
        Map<String, Object> commMap = comments.get(position);
        Log.d("CommentAdapter", "----commMap=" + commMap);

        String imageUrl = ValueUtil.toTrimmedString(commMap.get("imageUrl"));
        String sex = ValueUtil.toTrimmedString(commMap.get("sex"));
        imageLoader.displayAvatar(imageUrl, viewHolder.photo, 100, sex);

        // 用户名
        if (commMap.get("user_id").equals(currentUserId)) {
            // The row's own user gets a fixed label and the male-gender color instead of a name.
            // Both branches set text and color because a recycled row still holds the previous
            // row's values.
            viewHolder.name.setText("楼主");
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.gender_male));
        } else {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.tv_light_grey));
            viewHolder.name.setText(ValueUtil.toTrimmedString(commMap.get("user_name")));
        }

        // 性别
        if ("男".equals(sex)) {
            viewHolder.genderIcon.setImageResource(R.drawable.ic_user_male);
            viewHolder.genderLayout.setBackgroundResource(R.drawable.bg_gender_male);
        } else if ("女".equals(sex)) {
            viewHolder.genderIcon.setImageResource(R.drawable.ic_user_famale);
            viewHolder.genderLayout.setBackgroundResource(R.drawable.bg_gender_famal);
        } else {
            // Any other sex value, including empty, clears the icon and background so a recycled
            // row does not keep the previous row's gender.
            viewHolder.genderIcon.setImageDrawable(null);
            viewHolder.genderLayout.setBackgroundResource(0);
        }

        // 年龄
        String birthdate = ValueUtil.toTrimmedString(commMap.get("birthdate"));
        // The age is derived from the birthdate string and shown as text.
        int age = DateUtil.getAge(birthdate);
        viewHolder.age.setText(ValueUtil.toTrimmedString(age));

        // 时间
        String timeStr = ValueUtil.toTrimmedString(commMap.get("time"));
        Date time = DateUtil.parseDate(timeStr);
        viewHolder.time.setText(DateUtil.formatFriendly(time, "4"));
        // 距离
        viewHolder.distance.setText(ValueUtil.toTrimmedString(commMap.get("distance")));

        //评论
        String striped = ValueUtil.toTrimmedString(commMap.get("comment"));

        // Type 3 hides the reply block and the plain comment, shows the rating bar and
        // destComment, and skips the reply lookup entirely.
        if(commentType == 3){
            viewHolder.refLayout.setVisibility(View.GONE);
            viewHolder.comment.setVisibility(View.GONE);
            viewHolder.destComment.setVisibility(View.VISIBLE);
            viewHolder.scoreBar.setVisibility(View.VISIBLE);
            // The score is halved for the rating bar; for example, a score of 8 gives a rating of
            // 4.0.
            viewHolder.scoreBar.setRating(ValueUtil.toFloat(commMap.get("score")) / 2);
            viewHolder.destComment.setText(striped);
        }else{
            // 查找回复内容
            String refId = ValueUtil.toTrimmedString(commMap.get("ref_id"));
            // This runs before the "ref_comm" check below, so a reply that arrived without its
            // quote can pick it up from the referenced comment in this list.
            fillRefComment(refId, commMap);

            String preRef = "";
            if(!TextUtils.isEmpty(ValueUtil.toTrimmedString(commMap.get("ref_comm")))){
                // When a quote exists, the text up to and including the first colon moves to the
                // quote line and the rest stays as the comment; for example, "A:nice" gives the
                // prefix "A:" and the comment "nice". A colon at index 0 is not split off.
                if(striped.indexOf(":") > 0){
                    preRef = striped.substring(0, striped.indexOf(":") + 1);
                    striped = striped.substring(striped.indexOf(":") + 1);
                }
                viewHolder.refLayout.setVisibility(View.VISIBLE);
                viewHolder.refComment.setText(preRef + commMap.get("ref_comm"));
            }else {
                viewHolder.refLayout.setVisibility(View.GONE);
            }

            String comm = DensityUtils.formatText(striped);
            viewHolder.comment.setText(comm);
        }

        // 查找赞数量
        int count = ValueUtil.toInteger(commMap.get("love_n"));
        // A zero count hides the number with INVISIBLE rather than GONE, so the row keeps its
        // spacing.
        if (count == 0) {
            viewHolder.loveCount.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.loveCount.setVisibility(View.VISIBLE);
            viewHolder.loveCount.setText(String.valueOf(count));
        }
        // "voted_by_me" 点赞状态标记
        String voted_sign = ValueUtil.toTrimmedString(commMap.get("voted_by_me"));
        // Only the exact string "Y" counts as liked; any other value, including empty, shows the
        // normal icon.
        boolean isVoted = "Y".equals(voted_sign);
        if (isVoted) {
            viewHolder.loveIcon.setImageResource(R.drawable.ic_love_active);
        } else {
            viewHolder.loveIcon.setImageResource(R.drawable.ic_love_normal);
        }

        // 点赞
        viewHolder.loveLayout.setOnClickListener(new CommentLoveClickListener(this,commMap,count,position));

        // 查看用户空间
        viewHolder.photo.setOnClickListener(new UserSpaceClickListener(this, commMap));

        return convertView;
    }

    /**
     * 填充回复comment
     * @param refId 当前评论列表中的c_id
     * @param map 当前评论map
     */
    public void fillRefComment(String refId, Map<String, Object> map) {
        // Returns early when there is no reference id or the map already has a quote, so the scan
        // below runs only for unresolved replies.
        if (TextUtils.isEmpty(refId) || !TextUtils.isEmpty((String) map.get("ref_comm"))) {
            return;
        }
        // 获取要使用的fromCommentList
        for (int i = 0; i < comments.size(); i++) {
            // Scans the whole list for the first comment whose trimmed "c_id" equals refId. An id
            // that is not in the list leaves the map unchanged.
            if (refId.equals(ValueUtil.toTrimmedString(comments.get(i).get("c_id")))) {
                String comment = ValueUtil.toTrimmedString(comments.get(i).get("comment"));
                //如果refMap中的comment不含:这个冒号，就原封不动，如果有，就只把回复冒号后那部分填入map
                map.put("ref_comm", comment.indexOf(":") > 0 ? comment.substring(comment.indexOf(":") + 1) : comment);
                break;
            }
        }
    }

    /**
     * Sends a like on the comment at position, named by its c_id. The reply goes to
     * CommentLoveResponseListener with the same position, and the response may be served from
     * cache.
     */
    void addCommentLove(String url,int position) {
        String commentId = (String) comments.get(position).get("c_id");
        Map params = ApiUrls.createCommonParams();
        // The body is a one-field JSON string placed under the "json" parameter beside the common
        // parameters; for a c_id of 42 it is {"c_id":"42"}.
        String json = "{\"c_id\":\"" + commentId + "\"}";
        params.put("json", json);
        AppLog.debug("CommentAdapter", "--请求url：" + url + ", params: " + params);
        Request<JSONObject> selRequest = new JsonMapRequest(url, params,
                new CommentLoveResponseListener(this,position), new CommentErrorListener(this));
        selRequest.setShouldCache(true);
        app.addRequest(selRequest);
    }


    /**
     * Holds a row's child views in the row's tag, so a rebind only sets values.
     */
    static class ViewHolder {
        CircleImageView photo;
        TextView name, age, time, distance, loveCount;
        EmoteTextView comment,refComment,destComment;
        LinearLayout loveLayout;
        LinearLayout genderLayout;
        LinearLayout refLayout;
        ImageView loveIcon;
        ImageView genderIcon;
        RatingBar scoreBar;
    }
}
