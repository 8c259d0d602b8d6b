/*
 * Searches users by keyword through a JSON request and lists the matches with avatar, gender, age,
 * voice text and follow state. searchUser sends the request with FindUserResponseListener and
 * FindUserErrorListener. parseUserList turns a reply body into HashMap rows, adds them to the
 * shared users list, and either refreshes UserAdapter or attaches a new one. Each row opens a
 * profile screen, and its relation area gets a RelationClickListener built with that row's
 * relation and position. requestUserInfo and requestUserRelation send follow and unfollow
 * requests, and all three requests share the "findUser" tag on the application queue.
 */
package com.tormelia.message;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.api.UserApi;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.discover.nearuser.SpaceNewActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找用户Activity
 *
 */
public class FindUserActivity extends com.tormelia.common.slidingfinish.SwipeBackActivity
				implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	protected Context context;
	protected BaseApplication app;

	private HeaderLayout header;
	EditText searchInput;
	
	private ImageLoader imageLoader;

	UserAdapter adapter;
	private PullToRefreshListView userList;
	private LinearLayout emptyLayout;

	/**
	 * parseUserList only adds to this list, while UserAdapter and onItemClick read it. Its entries
	 * are the HashMaps built in parseUserList, which the cast in onItemClick relies on.
	 */
	List<Map<String, Object>> users = new ArrayList<>();// 用户实体组

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_find_activity);

		app = (BaseApplication) getApplication();
		context = this;

		imageLoader = ImageLoader.create(app.getRequestQueue());
		initViews();
	}
	

	/** 初始化界面 */
	private void initViews() {
		// The list has no adapter until the first successful non-append parse creates one. The
		// empty view's text is set once here.
		header = (HeaderLayout) findViewById(R.id.msg_find_header);
		header.showRightText("找人", "");
		
		header.backButton.setOnClickListener(this);

		searchInput = (EditText) findViewById(R.id.msg_find_search);
		searchInput.setOnTouchListener(this);
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));// 输入回车事件
		
		userList = (PullToRefreshListView) findViewById(R.id.msg_find_user_list);
		userList.setOnItemClickListener(this);
		
		emptyLayout = (LinearLayout) findViewById(R.id.lt_no_data);
		((TextView) findViewById(R.id.tv_no_data)).setText("该用户不存在");
	}

	/** 搜索用户 */
	final void searchUser(String keyword) {
		// Wraps the keyword in a JSON object, which ApiUrls.buildJsonParams turns into the
		// parameter map for the user search URL.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("keyword", keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = ApiUrls.userSearchUrl();
		Map<String, String> params = ApiUrls.buildJsonParams(jsonObject);
		AppLog.debug("FindUserActivity", "--请求url：" + url + ", params: " + params);
		JsonMapRequest request = new JsonMapRequest(url, params, new FindUserResponseListener(this), new FindUserErrorListener(this));
		app.addRequest(request, "findUser");
	}

	/** 解析response，初始化users数组，设置适配器 */
	final void parseUserList(String json, boolean isAppend) {
		// A false status shows a toast and only refreshes an existing adapter. On success, each
		// list entry's nested "user" object becomes one map, and optString yields an empty string
		// for any absent field. Finally the list or the empty view is shown, depending on whether
		// users holds any rows.
		try {
			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
			if (!jsonObject.getBoolean("status")) {
				ToastUtil.showToast(context, "没有此用户");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				JSONArray listJson = jsonObject.getJSONArray("list");
				for (int i = 0; i < listJson.length(); i++) {
					JSONObject personJson = listJson.getJSONObject(i);
					JSONObject userJson = personJson.getJSONObject("user");
					Map<String, Object> userEntity = new HashMap<String, Object>();
					userEntity.put("user_id", userJson.optString("user_id"));// 用户ID
					userEntity.put("user_name", userJson.optString("user_name"));// 昵称
					userEntity.put("sex", userJson.optString("sex"));// 性别
					String birthdate = ValueUtil.asString((Object) userJson.optString("birthdate"));// 生日
					DateUtil.parseDate(birthdate);
					// Age is derived from the birthdate string and stored as text, which getView
					// writes straight into the age view.
					int yearCount = DateUtil.getAge(birthdate);
					userEntity.put("birthdate", birthdate);
					userEntity.put("age", String.valueOf(yearCount));
					
					// The same avatar URL is stored under both imageUrl and imgUrl. This adapter
					// reads imageUrl, and the whole map is also handed to SpaceNewActivity.start
					// on click.
					String url = ImageUrls.albumUrlFromPtKey(userJson);//头像地址
					userEntity.put("imageUrl",url);// 头像
					userEntity.put("imgUrl",url);// 头像
					Log.i("FindUserActivity", "用户：" + userEntity.get("user_name")+"img:"+userEntity.get("imageUrl"));
					// relation comes from the outer list entry, not the nested user object, and
					// getView maps it to the follow label.
					userEntity.put("relation", personJson.optString("relation"));//关系值
					userEntity.put("voice", userJson.optString("voice"));//声音
					users.add(userEntity);// 添加到对象列表等待显示
				}
				// With isAppend the existing adapter is notified, or a toast reports no more data
				// when the reply held no rows.
				if (isAppend) {
					if (listJson.length() > 0) {
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.showToast(context, "没有更多数据了");
					}
				} else {
					// users is not cleared on this path, so the new adapter shows any earlier rows
					// plus the ones just added.
					adapter = null;
					adapter = new UserAdapter();
					
					userList.setVisibility(View.VISIBLE);
					userList.setAdapter(adapter);

					
				}
				// Reached on both the append and the replace path, so the refresh indicator stops
				// either way.
				userList.onRefreshComplete();
				if (users.size() > 0) {// 显示数据表
					emptyLayout.setVisibility(View.GONE);
					userList.setVisibility(View.VISIBLE);
				} else {// 显示emptyView
					userList.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			// A malformed reply still stops the refresh indicator and shows the empty view when no
			// rows are loaded, leaving earlier rows in place.
			e.printStackTrace();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			userList.onRefreshComplete();
			if (users.isEmpty()) {// 显示emptyView
				userList.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		}
	}

	/** 监听EditText点击事件 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so the EditText still handles the touch itself after the soft keyboard is
		// requested.
		NBSEventTrace.onTouchEvent(v, event);
		KeyboardUtils.showSoftKeyboard(searchInput, context);
		return false;
	}

	/**
	 * Sends a follow request for the given user through UserApi.requestAddFellow, and
	 * FollowUserCallback receives the result.
	 */
	final void requestUserInfo(String user_id) {
		JsonMapRequest request = UserApi.requestAddFellow(user_id, new FollowUserCallback(this));
		app.addRequest(request, "findUser");
	}

	/** 更改人际关系 */
	final void requestUserRelation(String user_id) {
		// Sends an unfollow request through UserApi.requestCancelFellow, and UnfollowUserCallback
		// receives the result.
		JsonMapRequest request = UserApi.requestCancelFellow(user_id, new UnfollowUserCallback(this));
		app.addRequest(request, "findUser");
	}
	
	/**
	 * The minus-one offset maps a click at position 2 to users.get(1), the same shift CommActivity
	 * applies in its list handlers.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		SpaceNewActivity.start(context, (HashMap<String, Object>) users.get(position-1));
	}
	
	/**
	 * Renders users straight from the outer list. getItem returns the position itself, not the
	 * user map.
	 */
	class UserAdapter extends BaseAdapter{
		final FindUserActivity activity = FindUserActivity.this;
		public UserAdapter(){
			super();
		}
		@Override
		public int getCount() {
			return users.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every bind rewrites the avatar, name, gender, age and voice. The relation area is
			// hidden on the current user's own row and is otherwise labelled from relation.
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.space_fellow_list_item, null);
				vh = new ViewHolder();
				vh.avatar = (CircleImageView) convertView.findViewById(R.id.fellow_avatar);// 头像
				vh.userName = (TextView) convertView.findViewById(R.id.fellow_user_name);// 昵称
				vh.genderLayout = (LinearLayout) convertView.findViewById(R.id.fellow_layout_gender);// 性别布局
				vh.genderIcon = (ImageView) convertView.findViewById(R.id.fellow_gender);// 性别
				vh.age = (TextView) convertView.findViewById(R.id.fellow_age);// 年龄
				vh.voice = (TextView) convertView.findViewById(R.id.fellow_voice);// 声音
				vh.relationText = (TextView) convertView.findViewById(R.id.tv_relation);// 关系备注
				vh.relationIcon = (ImageView) convertView.findViewById(R.id.iv_relation);// 关系图标
				vh.relationLayout = (LinearLayout) convertView.findViewById(R.id.lt_relation);// 关系布局
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			String imageUrl = (String) users.get(position).get("imageUrl");// 头像
			String sex = ValueUtil.asString(users.get(position).get("sex"));
			imageLoader.displayAvatar(imageUrl,vh.avatar, 100, sex);// 头像
	
			
			vh.userName.setText(users.get(position).get("user_name").toString());// 昵称
			
			// An unknown or empty sex clears both the icon and the background, so a recycled row
			// does not keep the previous user's gender.
			if ("男".equals(sex)) {
				vh.genderIcon.setImageResource(R.drawable.ic_user_male);
				vh.genderLayout.setBackgroundResource(R.drawable.bg_gender_male);
			} else if ("女".equals(sex)) {
				vh.genderIcon.setImageResource(R.drawable.ic_user_famale);
				vh.genderLayout.setBackgroundResource(R.drawable.bg_gender_famal);
			} else {
				vh.genderIcon.setImageDrawable(null);
				vh.genderLayout.setBackgroundResource(0);
			}// 性别
	
			vh.age.setText(ValueUtil.asString(users.get(position).get("age")));// 设置年龄
			vh.voice.setText(ValueUtil.asString(users.get(position).get("voice")));// 设置声音
			
			// 用户关系设置
			if (users.get(position).get("user_id").equals(app.getCurrentUserId())) {// 当前用户本身
				vh.relationLayout.setVisibility(View.GONE);
			} else {
				vh.relationLayout.setVisibility(View.VISIBLE);

				// A relation of 1 or below reads as not followed, 2 as followed and 3 as mutual.
				// For example, relation 2 gives the "已关注" label and icon plus the fixed colour
				// from setRelationColor.
				int relation = ValueUtil.asInt(users.get(position).get("relation"));
				if (relation <= 1) {
					vh.relationText.setText("关注");
					vh.relationIcon.setImageResource(R.drawable.ic_fellow_add);
				} else if (relation == 2) {
					vh.relationText.setText("已关注");
					vh.relationIcon.setImageResource(R.drawable.ic_fellow_already);
				} else if (relation == 3) {
					vh.relationText.setText("互关注");
					vh.relationIcon.setImageResource(R.drawable.ic_fellow_mutual);
				}
				setRelationColor(vh.relationText, relation);
				// The listener receives this adapter, the row's relation and its position. It is
				// bound anew on each call, so a recycled view acts on the current row.
				vh.relationLayout.setOnClickListener(new RelationClickListener(this, relation, position));
				
			}// 人际关系
			
			return convertView;
		}
		
		/** 设置关系颜色 */
		private void setRelationColor(TextView relationText, int relation) {
			// A relation of 1 or below uses the tv_light_grey resource colour, and any higher
			// value uses a fixed ARGB literal.
			if (relation <= 1) {
				relationText.setTextColor(context.getResources().getColor(R.color.tv_light_grey));
			} else {
				relationText.setTextColor(0xffcfcfcf);
			}
		}
		
		/** 列表组件 */
		class ViewHolder {
			CircleImageView avatar;// 头像
			TextView userName;// 用户名
			LinearLayout genderLayout;//性别布局
			ImageView genderIcon;//性别图标
			TextView age;//年龄
			TextView voice;//声音
			TextView relationText;//关系备注
			ImageView relationIcon;//关系图标
			LinearLayout relationLayout;// 关系布局
		}
	}
}
