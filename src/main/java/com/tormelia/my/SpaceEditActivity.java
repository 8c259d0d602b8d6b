/*
 * Profile editor for the logged-in user's own space. onCreate loads the cached profile map, and
 * only when its user_id matches the logged-in id does it fill the text rows, build the draggable
 * photo grid and wire click handling. Each row opens a picker or input activity under its own
 * request code, and onActivityResult writes the returned value back into that row or into the
 * pending city, hobby and birthdate fields. Photos live in two parallel path lists that the grid,
 * the album picker (through the static SelectionManager) and the camera all rewrite. Saving reads
 * the rows and pending fields into one JSON request whose outcome goes to the save listeners.
 */
package com.tormelia.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.choosephotos.ChoosePhotosActivity;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.CameraUtils;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.dialog.DialogHelper;
import com.tormelia.common.view.DragGridView;
import com.tormelia.common.view.RectImageView;
import com.tormelia.main.HeaderLayout;
import com.tormelia.nearby.city.CityListActivity;
import com.tormelia.storage.cache.MyspaceCache;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SpaceEditActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult dispatches on them, so each
	 * must stay distinct.
	 */
	static final int RC_PHOTO_CAMERA = 1;
	static final int RC_EDIT_USERNAME = 5002;
	static final int RC_EDIT_BIRTHDATE = 5003;
	static final int RC_EDIT_RESIDENCE = 5005;
	static final int RC_EDIT_VOICE = 5006;
	static final int RC_EDIT_SCHOOL = 5007;
	static final int RC_EDIT_JOB = 5008;
	static final int RC_EDIT_INTEREST = 5009;
	static final int RC_EDIT_DESC = 5010;
	static final int RC_PHOTO_PIC = 5011;
	static final int RC_PHOTO_EDIT = 5012;

	private HeaderLayout header;

	private DragGridView dragGridView;
	/**
	 * Created only on the owner path of onCreate; otherwise it stays null.
	 */
	PhotoGridAdapter photoAdapter;

	private BaseApplication app;
	Context context;
	private MyspaceCache userCache = null;
	/**
	 * Cached profile from onCreate; it is null when the cache holds nothing for the current user,
	 * which sends onCreate down the non-owner branch.
	 */
	HashMap<String, Object> userMap;

	PopupWindow addPicPopup;
	/**
	 * Path returned by CameraUtils.takePhoto, held until the camera result arrives and cleared
	 * after a successful one.
	 */
	private String cameraPicPath;

	/**
	 * The grid displays smallPicList and submission reads bigPicList; after loading, every update
	 * writes the same paths to both, so they stay index-aligned.
	 */
	final List<String> smallPicList = new ArrayList<String>();
	final List<String> bigPicList = new ArrayList<String>();

	Dialog loadingDialog;
	private String currentUserId = null; // 当前用户id
	String spaceUserId = null; // 空间的用户id

	ImageLoader imageLoader;
	private TextView userNameText;
	private TextView userAgeText;
	private TextView userAstroText;
	private TextView userResidenceText;
	private TextView userVoiceText;
	private TextView userSchoolText;
	private TextView userJobText;
	private TextView userInterestText;
	private TextView userDescText;
	/**
	 * Null until HobbyActivity returns a list; submitProfile sends hobby_list only when it is set.
	 */
	private List<String> hobbyList = null; // 修改后的兴趣爱好
	/**
	 * cityId and cityName are set together, only when CityListActivity returns both, and each is
	 * sent only when non-null.
	 */
	private String cityId = null; // 修改后的城市id
	private String cityName = null; // 修改后的城市名称
	/**
	 * Seeded from the cache in initUserInfo and replaced by the date picker result; ageText holds
	 * the age derived from it.
	 */
	private String birthdate = null;
	private String ageText = null;

	private RelativeLayout userNameEdit;
	private RelativeLayout userAgeEdit;
	private RelativeLayout userAstroEdit;
	private RelativeLayout userResidenceEdit;
	private RelativeLayout userVoiceEdit;
	private RelativeLayout userSchoolEdit;
	private RelativeLayout userJobEdit;
	private RelativeLayout userInterestEdit;
	private RelativeLayout userDescEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_space_edite);


		//获取当前登录用户id
		app = (BaseApplication) getApplication();
		context = this;
		userCache = new MyspaceCache(context);
		currentUserId = app.getCurrentUserId();
		// When readMyspaceMap yields null, spaceUserId stays null and the ownership check below
		// fails.
		userMap = userCache.readMyspaceMap(currentUserId);
		if (userMap != null) {
			spaceUserId = ValueUtil.toTrimmedString(userMap.get("user_id"));
			List<String> imgSmallList = (List<String>) userMap.get("imgSmallList");
			List<String> imgBigList = (List<String>) userMap.get("imgBigList");

			// Elements are copied into this activity's own lists, so later grid edits do not
			// change the lists stored in the cached map.
			if (imgSmallList != null) {
				smallPicList.clear();
				smallPicList.addAll(imgSmallList);
			}
			if (imgBigList != null) {
				bigPicList.clear();
				bigPicList.addAll(imgBigList);
			}
			Log.d("SpaceEditActivity", "----get intent userMap: \n" + userMap);
		}


		header = (HeaderLayout) findViewById(R.id.my_space_edite_header);

		loadingDialog = DialogHelper.createDialog(getActivityContext());


		//判断是否为当前登录用户
		if (currentUserId != null && currentUserId.equals(spaceUserId)) {
			header.showRightText("编辑资料", "保存");
			header.leftLayout.setOnClickListener(this);
			header.rightLayout.setOnClickListener(this);

			// Created before the grid is built because getView loads every thumbnail through it.
			imageLoader = ImageLoader.create(app.getRequestQueue());

			// Drops any selection left over from another screen; the album branch of onClick later
			// seeds it from smallPicList.
			SelectionManager.clear();
			initPhotoGrid();
			initUserInfo();


		} else {// 不是自己的空间
			ToastUtil.showToast(context, "暂时无法对用户进行编辑，请退出重试!");
			header.setVisibility(View.GONE);
		}
	}


	private void initUserInfo() {
		userNameText = (TextView) findViewById(R.id.space_user_name);
		userAgeText = (TextView) findViewById(R.id.space_user_age);
		userAstroText = (TextView) findViewById(R.id.space_user_astro);
		userResidenceText = (TextView) findViewById(R.id.space_user_residence);
		userVoiceText = (TextView) findViewById(R.id.space_user_voice);
		userSchoolText = (TextView) findViewById(R.id.space_user_school);
		userJobText = (TextView) findViewById(R.id.space_user_job);
		userInterestText = (TextView) findViewById(R.id.space_user_interest);
		userDescText = (TextView) findViewById(R.id.space_user_desc);

		userNameEdit = (RelativeLayout) findViewById(R.id.user_name_edit);
		userAgeEdit = (RelativeLayout) findViewById(R.id.user_age_edit);
		userAstroEdit = (RelativeLayout) findViewById(R.id.user_astro_edit);
		userResidenceEdit = (RelativeLayout) findViewById(R.id.user_residence_edit);
		userVoiceEdit = (RelativeLayout) findViewById(R.id.user_voice_edit);
		userSchoolEdit = (RelativeLayout) findViewById(R.id.user_school_edit);
		userJobEdit = (RelativeLayout) findViewById(R.id.user_job_edit);
		userInterestEdit = (RelativeLayout) findViewById(R.id.user_interest_edit);
		userDescEdit = (RelativeLayout) findViewById(R.id.user_desc_edit);

		userNameText.setText((String) userMap.get("user_name"));
		userAgeText.setText(ValueUtil.toTrimmedString(userMap.get("age")));
		birthdate = ValueUtil.toTrimmedString(userMap.get("birthdate"));
		// A birthdate that DateUtil cannot parse shows the placeholder label instead of a
		// constellation.
		Date date = DateUtil.parseDate(birthdate);
		if (date != null) {
			String astro = DensityUtils.getConstellation(date);
			userAstroText.setText(astro);
		} else {
			userAstroText.setText("星座");
		}
		userAgeText.setText(ValueUtil.toTrimmedString(userMap.get("age")));
		userResidenceText.setText(ValueUtil.toTrimmedString(userMap.get("city_name")));
		userVoiceText.setText(ValueUtil.toTrimmedString(userMap.get("voice")));
		userSchoolText.setText(ValueUtil.toTrimmedString(userMap.get("school")));
		userJobText.setText(ValueUtil.toTrimmedString(userMap.get("job")));
		// The cached hobby list is shown joined with commas; the pending hobbyList field stays
		// null until the user edits it.
		List<String> hobbyList = (List<String>) userMap.get("hobby_list");
		String interest = ValueUtil.join(hobbyList, ",");
		userInterestText.setText(interest);
		userDescText.setText(ValueUtil.toTrimmedString(userMap.get("desc")));


		// Both the row container and its value text open the same editor, matching the paired case
		// labels in onClick.
		userNameEdit.setOnClickListener(this);
		userAgeEdit.setOnClickListener(this);
		userAstroEdit.setOnClickListener(this);
		userResidenceEdit.setOnClickListener(this);
		userVoiceEdit.setOnClickListener(this);
		userSchoolEdit.setOnClickListener(this);
		userJobEdit.setOnClickListener(this);
		userInterestEdit.setOnClickListener(this);
		userDescEdit.setOnClickListener(this);

		userNameText.setOnClickListener(this);
		userAgeText.setOnClickListener(this);
		userAstroText.setOnClickListener(this);
		userResidenceText.setOnClickListener(this);
		userVoiceText.setOnClickListener(this);
		userSchoolText.setOnClickListener(this);
		userJobText.setOnClickListener(this);
		userInterestText.setOnClickListener(this);
		userDescText.setOnClickListener(this);
	}

	private void initPhotoGrid() {
		dragGridView = (DragGridView) findViewById(R.id.dragGridView);
		photoAdapter = new PhotoGridAdapter(this);
		dragGridView.setAdapter(photoAdapter);
		// Drag swaps and taps go to helper listeners that receive this activity, so they can work
		// on its photo lists and adapter.
		dragGridView.setOnChangeListener(new SpaceEditDragSwapListener(this));
		dragGridView.setOnMyClickListener(new SpaceEditItemClickListener(this));
	}

	/**
	 * Adapter over smallPicList: one cell per photo plus a trailing add-photo tile.
	 */
	public class PhotoGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			//多一个图片用于提示
			if (smallPicList.size() + 1 == 9) {
				return 8;
			} else {
				return smallPicList.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the add tile and for any position outside the list.
			if (position >= 0 && position < smallPicList.size()) {
				return smallPicList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell cells apart.
			return 0;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridItemHolder holder = null;
			// Inflates a cell only when there is no recycled view; a recycled view brings its
			// holder back through its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.space_album_item, parent, false);
				holder = new GridItemHolder();
				holder.photoView = (RectImageView) convertView.findViewById(R.id.album_item_img);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}

			int padding = DensityUtils.dip2px(context, 8.0F);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mWidth = dm.widthPixels;
			// The cell side fits four squares across the screen after two 12dp margins and three
			// 8dp gaps. For example, on a 1080px screen where dip2px gives 24px and 16px: (1080 -
			// 24*2 - 16*3) / 4 = 246px.
			int widthAndHeight = (mWidth - DensityUtils.dip2px(context, 12.0F) * 2 - padding * 3) / 4;
			Log.d("gridpicAdapter", "mWidth=" + mWidth + "widthAndHeight=" + widthAndHeight);
			ViewGroup.LayoutParams lp = holder.photoView.getLayoutParams();
			lp.width = widthAndHeight;
			lp.height = widthAndHeight;
			holder.photoView.setLayoutParams(lp);
			// Any position past the photo list shows the add-photo icon instead of a thumbnail.
			if (position >= smallPicList.size()) { // 多余的一个作为提示图
				Log.d("SpaceEditActivity", "position == imgSmallList.size() = " + position);
				holder.photoView.setImageResource(R.drawable.ic_space_addpic);
				if (position == 8) {
					holder.photoView.setVisibility(View.GONE);
				}
			} else {
				String url = smallPicList.get(position);
				Log.d("SpaceEditActivity", "getView imageUrl=" + url);
				// Thumbnails load asynchronously, with img_default as the placeholder.
				imageLoader.display(url, holder.photoView, 300, R.drawable.img_default);
			}

			return convertView;
		}

		public class GridItemHolder {
			public RectImageView photoView;
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialog(loadingDialog);
		SelectionManager.clear();
	}

	/**
	 * Builds the full-screen add-photo popup and routes its album and camera choices to onClick;
	 * touches on the content go to SpaceEditTouchListener. onActivityResult dismisses and drops
	 * the popup after a camera or album result.
	 */
	public void showAddPhotoPopup() {
		View contentView = getLayoutInflater().inflate(R.layout.my_addpic_popup, null, false);
		addPicPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		//添加了这句代码实现弹出效果动画
		addPicPopup.setAnimationStyle(R.style.Popup_Animation_bottomPush);
		addPicPopup.setFocusable(true);
		contentView.setOnTouchListener(new SpaceEditTouchListener(this));
		TextView picText = (TextView) contentView.findViewById(R.id.my_addpic_pic);
		TextView cameraText = (TextView) contentView.findViewById(R.id.my_addpic_camera);

		picText.setOnClickListener(this);
		cameraText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
			case R.id.lt_header_left:

				// Back discards any pending selection before leaving.
				SelectionManager.clear();
				super.onBackPressed();
				break;

			case R.id.lt_header_right:
				//保存修改
				SelectionManager.clear();
				submitProfile();
				DialogHelper.showDialog(loadingDialog);
				break;

			case R.id.my_addpic_pic:
				//系统相册
				Intent intent = new Intent(this, ChoosePhotosActivity.class);
				// 把原图片列表恢复到SelectionManager
				SelectionManager.restore(smallPicList, Integer.valueOf(8));
				Log.d("SpaceEditActivity", "打开相册" + smallPicList);
				startActivityForResult(intent, RC_PHOTO_PIC);
				break;

			case R.id.my_addpic_camera:
				// 启动相机程序
				cameraPicPath = CameraUtils.takePhoto(this);
				SelectionManager.setMaxCount(8);
				break;

			case R.id.user_name_edit:
			case R.id.space_user_name:
				// Text editors receive the current value and send the edited one back in the
				// returnStr extra.
				intent = new Intent(context, EditInputActivity.class);
				intent.putExtra("title", "昵称");
				intent.putExtra("text", userNameText.getText());
				startActivityForResult(intent, RC_EDIT_USERNAME);
				break;
			case R.id.user_age_edit:
			case R.id.space_user_age:
			case R.id.user_astro_edit:
			case R.id.space_user_astro:
				// Age and constellation both derive from the birthdate, so all four views open the
				// same date picker.
				intent = new Intent(context, BrithdatePickerActivity.class);
				intent.putExtra("birthdate", birthdate);
				startActivityForResult(intent, RC_EDIT_BIRTHDATE);
				break;
			case R.id.user_residence_edit:
			case R.id.space_user_residence:
				intent = new Intent(context, CityListActivity.class);
				startActivityForResult(intent, RC_EDIT_RESIDENCE);
				break;
			case R.id.user_voice_edit:
			case R.id.space_user_voice:
				intent = new Intent(context, EditInputActivity.class);
				intent.putExtra("title", "个性签名");
				intent.putExtra("text", userVoiceText.getText());
				startActivityForResult(intent, RC_EDIT_VOICE);
				break;
			case R.id.user_school_edit:
			case R.id.space_user_school:
				intent = new Intent(context, EditInputActivity.class);
				intent.putExtra("title", "教育");
				intent.putExtra("text", userSchoolText.getText());
				startActivityForResult(intent, RC_EDIT_SCHOOL);
				break;
			case R.id.user_job_edit:
			case R.id.space_user_job:
				intent = new Intent(context, JobPickerActivity.class);
				startActivityForResult(intent, RC_EDIT_JOB);
				break;
			case R.id.user_interest_edit:
			case R.id.space_user_interest:
				intent = new Intent(context, HobbyActivity.class);
				// Starts HobbyActivity from the cached hobby_list; the cast requires that list to
				// be an ArrayList or null.
				List<String> hobbyList = (List<String>) userMap.get("hobby_list");
				intent.putStringArrayListExtra("hobby_list", (ArrayList<String>) hobbyList);
				startActivityForResult(intent, RC_EDIT_INTEREST);
				break;
			case R.id.user_desc_edit:
			case R.id.space_user_desc:
				intent = new Intent(context, EditInputActivity.class);
				intent.putExtra("title", "简介");
				intent.putExtra("text", userDescText.getText());
				startActivityForResult(intent, RC_EDIT_DESC);
				break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			//调用系统相机拍照
			case RC_PHOTO_CAMERA:
				if (resultCode == RESULT_OK) {
					if (cameraPicPath != null && cameraPicPath != null) {
						// addPath decides whether the new shot joins the selection; only then is
						// it appended to both lists, which keeps them aligned.
						boolean add = SelectionManager.addPath(cameraPicPath);
						if (add) {
							smallPicList.add(cameraPicPath);
							bigPicList.add(cameraPicPath);
							photoAdapter.notifyDataSetChanged();
						}
					}
					cameraPicPath = null;
				}
				// The popup is dismissed whether or not a shot was taken.
				if (addPicPopup != null && addPicPopup.isShowing()) {
					addPicPopup.dismiss();
					addPicPopup = null;
				}
				break;

			case RC_EDIT_USERNAME:
				if (resultCode == RESULT_OK) {
					String returnStr = data.getStringExtra("returnStr");
					userNameText.setText(returnStr);
				}
				break;
			case RC_EDIT_BIRTHDATE:
				if (resultCode == RESULT_OK) {
					String returnStr = data.getStringExtra("returnStr");
					// A null result leaves birthdate, age and constellation unchanged; otherwise
					// all three are recomputed from the new date.
					if (returnStr != null) {
						birthdate = returnStr;
						int age = DateUtil.getAge(birthdate);
						ageText = String.valueOf(age);
						userAgeText.setText(ageText);
						Date date = DateUtil.parseDate(birthdate);
						if (date != null) {
							String astro = DensityUtils.getConstellation(date);
							userAstroText.setText(astro);
						} else {
							userAstroText.setText("星座");
						}
					}
				}
				break;
			case RC_EDIT_RESIDENCE:
				if (resultCode == RESULT_OK) {
					String cityName = data.getStringExtra("city_name");
					String cityId = data.getStringExtra("city_id");
					// A city is accepted only when both id and name come back; the values then
					// wait for submitProfile.
					if (cityId != null) {
						if (cityName != null) {
							this.userResidenceText.setText(cityName);
							this.cityId = cityId;
							this.cityName = cityName;
						}
					}
				}
				break;
			case RC_EDIT_VOICE:
				if (resultCode == RESULT_OK) {
					String returnStr = data.getStringExtra("returnStr");
					userVoiceText.setText(returnStr);
				}
				break;
			case RC_EDIT_SCHOOL:
				if (resultCode == RESULT_OK) {
					String returnStr = data.getStringExtra("returnStr");
					userSchoolText.setText(returnStr);
				}
				break;
			case RC_EDIT_JOB:
				if (resultCode == RESULT_OK) {
					String returnStr = data.getStringExtra("returnStr");
					userJobText.setText(returnStr);
				}
				break;
			case RC_EDIT_INTEREST:
				if (resultCode == RESULT_OK) {
					ArrayList<String> returnValue = data.getStringArrayListExtra("hobby_list");
					String interest = ValueUtil.join(returnValue, ",");
					userInterestText.setText(interest);
					// The list is stored for submission as well as shown.
					this.hobbyList = returnValue;
				}
				break;
			case RC_EDIT_DESC:
				if (resultCode == RESULT_OK) {
					String returnStr = data.getStringExtra("returnStr");
					userDescText.setText(returnStr);
				}
				break;
			case RC_PHOTO_PIC:
				// This branch runs for any result code: both lists become exactly the current
				// SelectionManager selection, so a pick that returns without OK still applies
				// whatever the manager holds.
				List<String> paths = SelectionManager.getSelectedPaths();
				smallPicList.clear();
				bigPicList.clear();
				bigPicList.addAll(paths);
				smallPicList.addAll(paths);
				Log.d("SpaceEditActivity", "相册选择完毕,图片路径：" + paths);
				photoAdapter.notifyDataSetChanged();
				if (addPicPopup != null && addPicPopup.isShowing()) {
					addPicPopup.dismiss();
					addPicPopup = null;
				}
				break;
			case RC_PHOTO_EDIT:
				if (resultCode == RESULT_OK) {
					// The photo editor returns its full list as imgBigList, and that list replaces
					// both lists.
					ArrayList<String> imgs = data.getStringArrayListExtra("imgBigList");
					AppLog.debug("SpaceEditActivity", "编辑图片后,imgs=" + imgs);
					smallPicList.clear();
					smallPicList.addAll(imgs);
					bigPicList.clear();
					bigPicList.addAll(imgs);
					photoAdapter.notifyDataSetChanged();
				}
				break;

		}
	}

	/**
	 * Builds the save request. Text rows are always sent, while city, hobbies and birthdate with
	 * age are sent only when set. Photos are sent only if every path is already remote; the save
	 * listeners decide what follows.
	 */
	private void submitProfile() {
		boolean uploadImage = false;

		DialogHelper.showDialog(loadingDialog);
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_name", userNameText.getText().toString());
		paramsMap.put("voice", userVoiceText.getText().toString());
		paramsMap.put("school", userSchoolText.getText().toString());
		paramsMap.put("job", userJobText.getText().toString());
		paramsMap.put("desc", userDescText.getText().toString());

		if (cityId != null) {
			paramsMap.put("city_id", cityId);
		}
		if (cityName != null) {
			paramsMap.put("city_name", cityName);
		}
		if (hobbyList != null) {
			paramsMap.put("hobby_list", hobbyList);
		}
		// Age is read from the row text, which the birthdate result keeps in step with the date.
		if (birthdate != null) {
			paramsMap.put("birthdate", birthdate);
			paramsMap.put("age", userAgeText.getText().toString());
		}

		// 已上传的网络图片只提交图片名
		List<String> imgs = new ArrayList<String>();
		int exist = 0;
		for(String path : bigPicList) {
			if (path.contains("http://")) {
				// Strips a remote path to its file name by dropping everything up to the last
				// slash and everything from ".jpg!" on. For example, a path ending
				// "/ab-12.jpg!thumb" gives "ab-12"; a path that does not match the pattern is kept
				// whole.
				String photo = path.replaceAll("^\\s*[\\w:/\\.]+/([\\w\\-]+)\\.jpg!.*$", "$1");
				imgs.add(photo);
				exist++;
			}
		}
		// For example, with 3 photos of which 2 are remote, exist is 2, not 3, so this request
		// carries no pics and uploadImage tells the response listener that local files remain. An
		// empty photo list counts as all remote and sends an empty pics list.
		if (exist == bigPicList.size()) {
			paramsMap.put("pics", imgs);
		} else {
			imgs.clear();
			uploadImage = true;
		}

		// The same paramsMap goes to the success listener, so it sees exactly the fields that were
		// sent.
		JSONObject obj = new JSONObject(paramsMap);
		String url = ApiUrls.userUpdateUrl(currentUserId);
		Map<String, String> params = ApiUrls.buildJsonParams(obj);
		AppLog.debug("SpaceEditActivity", "--请求url：" + url + ", params: " + params);
		JsonMapRequest request = new JsonMapRequest(url, params,
				new SpaceEditSaveResponseListener(this, uploadImage, paramsMap), new SpaceEditSaveErrorListener(this));
		this.app.addRequest(request);
	}


}
