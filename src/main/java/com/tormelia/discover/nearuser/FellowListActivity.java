/*
 * Shows a list of users, such as a recommendation's or company's likers, a user's followings or
 * fans, or locally stored new fans, chosen by the intent's "type". For types 1 to 4, onCreate
 * picks targetId, and initViews sets the paging params and calls onPullDownToRefresh, which runs
 * loadFellows. loadFellows either parses a cached reply at once or queues a JsonMapRequest.
 * parseFellows fills the shared fellows list, rebuilds or refreshes FellowAdapter and toggles the
 * empty layout. Type 5 reads fans from FansDao and binds them directly, with refresh disabled.
 */
package com.tormelia.discover.nearuser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.api.UserApi;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.main.HeaderLayout;
import com.tormelia.storage.cache.MyspaceCache;
import com.tormelia.storage.dao.FansDao;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表页面
 */
public class FellowListActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	protected Context context;
	protected BaseApplication app;
	/**
	 * Looked up by type and targetId in loadFellows; a hit skips the network request entirely.
	 */
	protected MyspaceCache pageCache;
	FellowAdapter adapter;
	
	private HeaderLayout header;
	private PullToRefreshListView listView;
	private ImageLoader imageLoader;
	
	String userId;//页面对应的userId
	int type;//页面对应的type类型
	/**
	 * Set in onCreate from the type: "remd_id" for 1, the user id for 2 and 3, "company_id" for 4;
	 * it stays null for 5.
	 */
	String targetId;//页面对应的targetId
	private LinearLayout emptyLayout;//列表无数据提示
	private LinearLayout reloadLayout;//无数据重新加载按钮
	private final String tag = "FellowListActivity";

	/**
	 * Backing list shared by FellowAdapter, parseFellows (appends), loadFellows (clears on a cache
	 * hit) and onItemClick (indexes it).
	 */
	List<Map<String, Object>> fellows = new ArrayList<Map<String, Object>>();
	String title = "";//传递当前类型title
	
	/**
	 * Page size and offset, copied into params by putPageParams and sent as JSON with each
	 * request.
	 */
	private Integer limit = 50;
	private Integer skip = 0;
	public HashMap<String, Object> params = new HashMap<String, Object>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_refresh_list);
		app = (BaseApplication) getApplication();
		context = this;
		this.imageLoader = ImageLoader.create(app.getRequestQueue());
		this.pageCache = new MyspaceCache(context);
		this.title = this.getIntent().getStringExtra("title");
		this.userId = this.getIntent().getStringExtra("user_id");
		this.type = this.getIntent().getIntExtra("type", 0);
		
		header = (HeaderLayout) findViewById(R.id.common_refresh_list_header);
		header.showRightText(title, "");
		header.setVisibility(View.VISIBLE);
		switch (this.type) {
		case 1:
			this.targetId = this.getIntent().getStringExtra("remd_id");
			break;
		case 2:
		case 3:
			this.targetId = this.userId;
			break;
		case 4:
			this.targetId = this.getIntent().getStringExtra("company_id");
			break;
		case 5:
			// Fans come from local storage rather than the network, and the header shows their
			// count, e.g. three fans give "新粉丝 ( 3 )".
			FansDao fansDao = new FansDao(app.getCurrentUserId());
			this.fellows = fansDao.getFans();
			header.showRightText("新粉丝 ( " + this.fellows.size() + " )", "");
			break;
		default:
			break;
		}
		initViews();
	}
	
	private void initViews() {
		header.leftLayout.setOnClickListener(this);
		
		this.listView = (PullToRefreshListView) findViewById(R.id.common_refresh_list);
		// Every type except 5 loads through the refresh path; type 5 already has its rows from
		// onCreate.
		if(type != 5) {
			this.putPageParams();//分页所需参数必须先设置，才能执行loadFellows
			listView.setOnItemClickListener(this);
			listView.setOnRefreshListener(this);
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//下拉刷新
			// Params are set before this line because the refresh it starts reaches onPullDownToRefresh(), which
			// calls loadFellows.
			listView.setRefreshing(true);
			onPullDownToRefresh(listView);
		} else {
			listView.setOnItemClickListener(this);
			this.adapter = new FellowAdapter();
			listView.setAdapter(adapter);
			// For the local fan list pull-to-refresh is off, so onPullDownToRefresh() never reloads it.
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		
		emptyLayout = (LinearLayout) findViewById(R.id.lt_no_data);
		reloadLayout = (LinearLayout) findViewById(R.id.lt_empty_reload);
		TextView tvEmpty = (TextView) findViewById(R.id.tv_no_data);
		// The empty-state text is chosen by the title's prefix, falling back to a generic message.
		if(title != null && title.startsWith("我的关注")) {
			tvEmpty.setText("你还没有关注的好友,现在就去关注吧:)~");
		} else if(title != null && title.startsWith("我的粉丝")) {
			tvEmpty.setText("多分享你的生活会吸引更多的小伙伴哦~");
		} else if(title != null && title.startsWith("TA的关注")) {
			tvEmpty.setText("Ta还没有关注任何人哦~");
		} else if(title != null && title.startsWith("TA的粉丝")) {
			tvEmpty.setText("还没有人关注Ta哦，快关注Ta吧~");
		} else {
			tvEmpty.setText("暂无数据~");
		}
		reloadLayout.setOnClickListener(this);
	}

	/**
	 * 设置分页加载所需参数
	 */
	private void putPageParams() {
		params.put("limit", limit);
		params.put("skip", skip);
	}
	
	/**
	 * 根据类型构造URL
	 */
	private String buildUrl() {
		String requestUrl = null;
		// 根据类型构造URL
		switch (type) {
		case 1:
			requestUrl = ApiUrls.nearbyRemdLovesUrl(targetId);
			break;
		case 2:
			requestUrl = ApiUrls.userFellowsUrl(targetId);//好友关注
			break;
		case 3:
			requestUrl = ApiUrls.userFansUrl(targetId);//目标空间粉丝
			break;
		case 4:
			requestUrl = ApiUrls.nearbyCompanyLovesUrl(targetId);
			break;
		}
		return requestUrl;
	}
	
	//加载相关好友,网络数据
	private void loadFellows(HashMap<String, Object> params) {
		// The params map is turned into JSON, then into string parameters by
		// ApiUrls.buildJsonParams for the request.
		JSONObject jsonParam = new JSONObject(params);//分页过滤参数
		Log.d(tag, "----getFellowList:请求参数：" + jsonParam);
		
		//如果有缓存，先加载缓存
		String result = pageCache.readByType(type, targetId);
		if(result != null) {//优先从cache找数据
			// On a cache hit the list is cleared before parsing, and isLoadMore is false, so a
			// fresh adapter replaces the old one.
			fellows.clear();
			Log.d(tag, "----getFellowList:缓存命中:串长：" + result.length());
			parseFellows(result, false);
		} else {//重新获取后台数据
			String requestUrl = buildUrl();
			Map<String, String> urlParams = ApiUrls.buildJsonParams(jsonParam);
			AppLog.debug(tag, "--请求url：" + requestUrl + ", params: " + urlParams);
			JsonMapRequest request = new JsonMapRequest(requestUrl, urlParams, new FellowListResponseListener(this), new FellowListErrorListener(this));
			// The request is marked cacheable and queued under the "fellow" tag, which add and
			// cancel follow requests share.
			request.setShouldCache(true);
			//执行请求
			app.addRequest(request, "fellow");
		}
	}	
	
	
	/**
	 * 从json串中解析出对应类型的好友信息列表
	 */
	@SuppressWarnings("unchecked")
	final void parseFellows(String response, boolean isLoadMore) {
		// Parses a reply with a boolean "status" and a "list" array; when status is false only the
		// empty state is updated and fellows is left as it was.
		try {
			JSONObject resp = NBSJSONObjectInstrumentation.init(response);

			boolean status = resp.getBoolean("status");
			if (!status) {
				updateEmptyState();
			} else {
				JSONArray jsonFellows = resp.getJSONArray("list");
				//同步更新title上的数量
				String title = ValueUtil.toTrimmedString(header.titleText.getText());
				// Rewrites the count after the first "(", e.g. a title "我的关注(12)" and a list of 15
				// entries give "我的关注(15)"; the check needs text before the parenthesis.
				if(!TextUtils.isEmpty(title) && title.indexOf("(") > 0 && jsonFellows != null) {
					title = title.substring(0, title.indexOf("(") + 1);
					title += jsonFellows.length() + ")";
					header.showRightText(title, "");
				}
				for (int k = 0; k < jsonFellows.length(); k++) {
					JSONObject jsonFellow = jsonFellows.getJSONObject(k);
					JSONObject jsonUser = jsonFellow.optJSONObject("user");
					// Entries without a "user" object are logged and skipped, so fellows can end
					// up shorter than the reply's list.
					if(jsonUser == null) {
						AppLog.debug("FellowListActivity", "jsonObject=" +jsonFellow);
					}
					Map<String, Object> newFellow = new HashMap<String, Object>();
					if(jsonUser != null) {
						newFellow.put("user_id", jsonUser.optString("user_id"));
						newFellow.put("user_name", jsonUser.optString("user_name"));
						newFellow.put("sex", jsonUser.optString("sex"));
						
						String birthday = ValueUtil.toTrimmedString(jsonUser.optString("birthdate"));
						DateUtil.parseDate(birthday);
						int age = DateUtil.getAge(birthday);
						newFellow.put("birthdate", birthday);
						// The age is stored as text, computed from the trimmed "birthdate" string.
						newFellow.put("age", String.valueOf(age));
	
						String imgUrl = ImageUrls.albumUrlFromPtKey(jsonUser);
						newFellow.put("imageUrl", imgUrl);
						// The same avatar URL goes under two keys; the adapter here reads
						// "imageUrl".
						newFellow.put("imgUrl", imgUrl);
						Log.i(tag, "用户：" + newFellow.get("user_name") + "img:" + newFellow.get("imageUrl"));
	
						newFellow.put("relation", jsonFellow.optString("relation"));
						newFellow.put("voice", jsonUser.optString("voice"));
						fellows.add(newFellow);
					}
				}
				
				// When loading more, the appended rows are shown in place, but only if the reply
				// had entries; otherwise a new adapter is attached and the list made visible.
				if(isLoadMore) {//加载更多,局部刷新
					if(jsonFellows.length() > 0)
						adapter.notifyDataSetChanged();
				} else {//新数据
					this.adapter = null;//需要重新赋值一次
					adapter = new FellowAdapter();
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
				}
				
				updateEmptyState();
			}
		
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	//刷新列表空态情况
	private void updateEmptyState() {
		// Ends the pull-to-refresh indicator, then shows the list when fellows has rows and the
		// empty layout when it has none.
		if(listView != null) {
			listView.onRefreshComplete();
		}
		if(fellows.size() > 0) {
			if(emptyLayout != null) {
				emptyLayout.setVisibility(View.GONE);
			}
			if(listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
		} else {
			if(listView != null) {
				listView.setVisibility(View.GONE);
			}
			if(emptyLayout != null) {
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Do work to refresh the list here
		Log.d(tag, "Do work to refresh the list here");//下拉刷新
		// Puts limit and skip back into params before loading, so a pull-down always requests from
		// the current offset with the page size.
		this.putPageParams();//重置请求参数，查询整个列表
		loadFellows(params);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(tag, "end of List! 加载更多");//上拉划到底部
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch(v.getId()) {
		case R.id.lt_empty_reload://空列表重新加载
			// The reload button reuses the current params and, like a pull-down, reads the cache
			// first.
			this.loadFellows(params);
			break;
		case R.id.lt_header_left://左上角
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		}
		
	}

	//点击某一条item的处理
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position > 0) {//head占用了position为0的
			// fellows is indexed one lower than the list position because of the header row;
			// parseFellows builds each entry as a HashMap, which is the cast's target.
			HashMap<String, Object> map = (HashMap<String, Object>) fellows.get(position - 1);
			SpaceNewActivity.open(context, map);
			super.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		}
	}
	
	void addUserFellowList(String query) {
		// The query string goes to UserApi, and the reply is handled by FellowFollowCallback,
		// which holds this activity.
		JsonMapRequest request = UserApi.requestAddFellow(query, new FellowFollowCallback(this));
		app.addRequest(request, "fellow");
	}

	void cancelUserFellowList(String query) {
		JsonMapRequest request = UserApi.requestCancelFellow(query, new FellowUnfollowCallback(this));
		app.addRequest(request, "fellow");
	}

	/**
	 * Reads fellows directly, so its count follows the list size; callers must notify it, or set a
	 * new one, after fellows changes.
	 */
	class FellowAdapter extends BaseAdapter {
		/**
		 * Gives code that holds only the adapter, such as its click listeners, a reference to the
		 * outer activity.
		 */
		final FellowListActivity activity = FellowListActivity.this;

		public FellowAdapter() {
		}

		@Override
		public int getCount() {
			return fellows.size();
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
			ViewHolder holder = null;
			// Inflates and caches child views in a ViewHolder only for new rows; recycled rows
			// reuse the holder stored in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.space_fellow_list_item, null);
				holder = new ViewHolder();
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.fellow_avatar);
				holder.userName = (TextView) convertView.findViewById(R.id.fellow_user_name);
				holder.genderLayout = (LinearLayout) convertView.findViewById(R.id.fellow_layout_gender);
				holder.genderIcon = (ImageView) convertView.findViewById(R.id.fellow_gender);
				holder.age = (TextView) convertView.findViewById(R.id.fellow_age);
				holder.voice = (TextView) convertView.findViewById(R.id.fellow_voice);
				
				holder.relationText = (TextView) convertView.findViewById(R.id.tv_relation);
				holder.relationIcon = (ImageView) convertView.findViewById(R.id.iv_relation);
				holder.relationLayout = (LinearLayout) convertView.findViewById(R.id.lt_relation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String avatarUrl = (String) fellows.get(position).get("imageUrl");
			String sex = ValueUtil.toTrimmedString(fellows.get(position).get("sex"));
			// Tags the avatar with the row's URL, so a recycled view carries the URL of the row it
			// now shows.
			holder.avatar.setTag(avatarUrl);
			imageLoader.displayAvatar(avatarUrl, holder.avatar, 100, sex);
			holder.avatar.setTag(avatarUrl);

			holder.userName.setText(ValueUtil.toTrimmedString(fellows.get(position).get("user_name")));
			holder.voice.setText(ValueUtil.toTrimmedString(fellows.get(position).get("voice")));//个性签名
			
			//处理我本人
			if(fellows.get(position).get("user_id").equals(app.getCurrentUserId())) {//我本人，去掉
				holder.relationLayout.setVisibility(View.GONE);
			} else {
				holder.relationLayout.setVisibility(View.VISIBLE);
				int relation = ValueUtil.toInteger(fellows.get(position).get("relation"));
				// Relation codes: 0 or 1 show "关注", 2 "已关注", 3 "互关注"; the colour call below uses
				// the same split.
				if(relation <= 1) {//0、1未关注 2已关注 3互关注
					holder.relationText.setText("关注");
					holder.relationIcon.setImageResource(R.drawable.ic_fellow_add);
				} else if(relation == 2) {
					holder.relationText.setText("已关注");
					holder.relationIcon.setImageResource(R.drawable.ic_fellow_already);
				} else if(relation == 3) {
					holder.relationText.setText("互关注");
					holder.relationIcon.setImageResource(R.drawable.ic_fellow_mutual);
				}
				applyRelationColor(holder.relationText, relation);//设置对应颜色
				// A new listener is built on every bind, so it always carries this row's current
				// relation and position.
				holder.relationLayout.setOnClickListener(new FellowFollowClickListener(this, relation, position));//关注与否单击监听器
			}
			return convertView;
		}
		
		
		//关注情况颜色区分
		private void applyRelationColor(TextView tv, int type) {
			// Not-yet-followed codes use the light grey resource colour; every other code uses the
			// fixed opaque grey 0xFFCFCFCF.
			if(type <= 1) {
				tv.setTextColor(context.getResources().getColor(R.color.tv_light_grey));
			} else {
				tv.setTextColor(0xFFCFCFCF);
			}
		}
		
		class ViewHolder {
			CircleImageView avatar;
			TextView userName;
			LinearLayout genderLayout;
			ImageView genderIcon;
			TextView age;
			TextView voice;//签名
			
			TextView relationText;
			ImageView relationIcon;
			LinearLayout relationLayout;
		}

	}
}
