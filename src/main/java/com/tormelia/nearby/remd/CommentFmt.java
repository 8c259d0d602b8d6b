/*
 * Lists the comments on one object and lets the user page through, reply to, send and delete them.
 * commentType picks the host: 0 is RemdDetailActivity, 1 is CompanyDetailActivity, and anything
 * else is DestDetailActivity. onCreateView moves the host's header view into the list header, adds
 * a "more" footer and requests page 0. The callbacks report back through refreshList, onLoadFailed
 * and showAlertView. sendComment shows the new comment before the server answers, and
 * showAlertView takes it out again if sending fails. Tapping one's own comment opens a delete
 * menu; tapping someone else's sets the host's reply fields and opens the keyboard.
 */
package com.tormelia.nearby.remd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.api.CommentApi;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.BaseFragment;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.EmoteEditText;
import com.tormelia.nearby.company.CompanyDetailActivity;
import com.tormelia.common.image.ImageUrls;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表: the comments of a post (type 0), a company post (1) or a destination (3), under the host's header view.
 */
public class CommentFmt extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Comments per page; "skip" carries the page index.
	 */
	static final int PAGE_SIZE = 20;
	Context context;
	Activity activity;
	BaseApplication app;
	List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	int commentType;
	String objId;
	/**
	 * The server-side comment count; sending or failing a comment changes it locally.
	 */
	int commentNum;
	boolean revealOnLoad = true;
	View loadedView;
	/**
	 * Index of the comment the delete menu was opened for; the delete click reads it.
	 */
	int deletePosition;
	CommentAdapter adapter;
	ListView listView;
	TextView moreView;
	PopupWindow popupWindow;
	int page;

	public static CommentFmt newInstance(String objId, int commentType) {
		CommentFmt fmt = new CommentFmt();
		fmt.objId = objId;
		fmt.commentType = commentType;
		return fmt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		context = activity;
		app = (BaseApplication) activity.getApplication();
		View root = inflater.inflate(R.layout.nearby_comment_fmt, container, false);
		listView = (ListView) root.findViewById(R.id.lv_comments);
		View header = commentType == 0 ? ((RemdDetailActivity) activity).itemView
				: commentType == 1 ? ((CompanyDetailActivity) activity).headerView
				: ((com.tormelia.dest.DestDetailActivity) activity).headerView;
		if (header != null) {
			// A view can have only one parent, so the header is detached from its current place
			// before being added as a non-selectable list header.
			if (header.getParent() != null) ((ViewGroup) header.getParent()).removeView(header);
			listView.addHeaderView(header, null, false);
		}
		moreView = (TextView) inflater.inflate(R.layout.nearby_comment_more, listView, false);
		moreView.setOnClickListener(this);
		loadedView = moreView;
		listView.addFooterView(moreView, null, false);
		// The owner given to the adapter is the post's "user_id" for types 0 and 1, and the
		// current user for any other type.
		String owner = commentType == 0 ? ValueUtil.toTrimmedString(((RemdDetailActivity) activity).remdData.get("user_id"))
				: commentType == 1 ? ValueUtil.toTrimmedString(((CompanyDetailActivity) activity).data.get("user_id"))
				: user.getUserId();
		adapter = new CommentAdapter(context, app, comments, commentType, owner);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(new TouchHideListener(this));
		loadComments(false);
		return root;
	}

	boolean isMyComm() {
		// Hosts other than these two always count as not "my" comments.
		return activity instanceof RemdDetailActivity ? ((RemdDetailActivity) activity).isMyComm
				: activity instanceof CompanyDetailActivity && ((CompanyDetailActivity) activity).isMyComm;
	}

	void loadComments(boolean append) {
		page = append ? page + 1 : 0;
		HashMap<String, Object> range = new HashMap<String, Object>();
		range.put("limit", PAGE_SIZE);
		range.put("skip", page);
		JsonMapRequest req = CommentApi.fetchComments(commentType, objId, isMyComm(), range, new CommentListCallBack(this, append));
		// A null request from CommentApi means nothing is sent.
		if (req != null) app.addRequest(req);
	}

	public void refreshList(boolean append) {
		adapter.notifyDataSetChanged();
		// The footer shows while comments are missing and the last page came back full. With
		// commentNum 45, 40 loaded and page 1: 40 < 45 and 40 >= 40, so it shows. A first page of
		// 15 hides it.
		moreView.setVisibility(comments.size() < commentNum && comments.size() >= (page + 1) * PAGE_SIZE ? View.VISIBLE : View.GONE);
		// The host's comment count is updated only when isMyComm is false.
		if (activity instanceof CompanyDetailActivity && !isMyComm()) ((CompanyDetailActivity) activity).commentNumView.setText(String.valueOf(commentNum));
		else if (activity instanceof RemdDetailActivity && !isMyComm()) ((RemdDetailActivity) activity).commentCountText.setText(ValueUtil.formatCount(commentNum));
	}

	public void onLoadFailed() {
		// A failed append steps page back, so "more" asks for the same page again.
		if (page > 0) page--;
		refreshList(false);
	}

	/** Shows the comment at once, then sends it with the author's id and place. */
	public void sendComment(HashMap<String, Object> map) {
		HashMap<String, Object> loc = new HashMap<String, Object>();
		loc.put("lat", user.getLatitude());
		loc.put("lng", user.getLongitude());
		map.put("user_id", user.getUserId());
		map.put("loc", loc);
		map.put("loc_n", app.getSnippet());
		map.put("user_name", user.getName());
		map.put("sex", user.getSex());
		// The user's details are copied into the local comment so the row can be drawn before the
		// server replies.
		map.put("birthdate", user.getAvatar());
		map.put("imageUrl", ImageUrls.albumUrl(user.getPtKey()));
		map.put("time", DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		map.put("love_n", 0);
		map.put("voted_by_me", "N");
		map.put("distance", "0.0km");
		// The comment is added at the end and counted, and the list scrolls to the last row, all
		// before the request is sent.
		comments.add(map);
		commentNum++;
		refreshList(false);
		listView.setSelection(listView.getCount() - 1);
		JsonMapRequest req = CommentApi.publishComment(commentType, objId, map, new AddCommentCallBack(this));
		if (req != null) app.addRequest(req);
	}

	public void postComment(HashMap<String, Object> map) {
		sendComment(map);
	}

	/** A send that failed: the unsent comment leaves the list and the reason is shown. */
	public void showAlertView(String msg) {
		// Only a last comment with no "c_id" is removed, which is the one still waiting for the
		// server, and the count is rolled back with it.
		if (!comments.isEmpty() && comments.get(comments.size() - 1).get("c_id") == null) {
			comments.remove(comments.size() - 1);
			commentNum--;
			refreshList(false);
		}
		ToastUtil.showToast(context, msg);
	}

	public void hideInput() {
		View focus = activity.getCurrentFocus();
		if (focus instanceof EmoteEditText) KeyboardUtils.hideSoftKeyboard((EmoteEditText) focus, context);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - listView.getHeaderViewsCount();
		if (index < 0 || index >= comments.size()) return;
		Map<String, Object> comm = comments.get(index);
		String userId = ValueUtil.toTrimmedString(comm.get("user_id"));
		String name = ValueUtil.toTrimmedString(comm.get("user_name"));
		// Users without an id get no action when tapping.
		if (TextUtils.isEmpty(user.getUserId())) return;
		if (userId.equals(user.getUserId())) {
			deletePosition = index;
			View menu = LayoutInflater.from(context).inflate(R.layout.common_menu_popup, null);
			popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			View delete = menu.findViewById(R.id.menu_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
			// A tap on the menu background also reaches onClick, which closes the popup without
			// deleting.
			menu.setOnClickListener(this);
			popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
			return;
		}
		EmoteEditText edit;
		if (activity instanceof RemdDetailActivity) {
			RemdDetailActivity host = (RemdDetailActivity) activity;
			// The two host types keep their reply state under different field names; each receives
			// the comment's "c_id", user id and name.
			host.isReplying = true;
			host.refId = ValueUtil.toTrimmedString(comm.get("c_id"));
			host.refUser = userId;
			host.refUserName = name;
			edit = host.commentEditText;
		} else if (activity instanceof CompanyDetailActivity) {
			CompanyDetailActivity host = (CompanyDetailActivity) activity;
			host.isReply = true;
			host.refId = ValueUtil.toTrimmedString(comm.get("c_id"));
			host.refUser = userId;
			host.replyName = name;
			edit = host.commentInput;
		} else {
			return;
		}
		edit.setHint("回复 " + name + ":");
		edit.requestFocus();
		KeyboardUtils.showSoftKeyboard(edit, context);
	}

	@Override
	public void onClick(View v) {
		if (v == moreView) {
			loadComments(true);
			return;
		}
		// Any click other than "more" comes from the popup, so it closes first; only the delete
		// item sends a request, for the comment at deletePosition.
		if (popupWindow != null) popupWindow.dismiss();
		if (v.getId() == R.id.menu_delete) {
			String cid = ValueUtil.toTrimmedString(comments.get(deletePosition).get("c_id"));
			JsonMapRequest req = CommentApi.deleteComment(commentType, objId, cid, new DeleteCommentCallBack(this));
			if (req != null) app.addRequest(req);
		}
	}
}
