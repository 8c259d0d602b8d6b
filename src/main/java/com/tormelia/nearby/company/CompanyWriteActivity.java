/*
 * Lets the user compose a travel-companion post in a mode given by type, then either publish it or
 * store it as a local draft. onCreate reads the mode, an optional draft JSON and a draft id from
 * the intent. initViews wires each row to onClick, which opens pickers, popups or child
 * activities. Their answers come back through onActivityResult into fields such as images,
 * destsList, startTime and desc. buildResultMap gathers those fields into one map, which publish
 * sends through CompanyApi and saveDraft stores through DraftDao, while the photo picks are
 * mirrored in the shared SelectedPhotos selection that this activity seeds, restores and clears.
 */
package com.tormelia.nearby.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.api.CompanyApi;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.choosephotos.ChoosePhotosActivity;
import com.tormelia.common.choosephotos.SelectedPhotos;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.CameraUtils;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.FixedGridView;
import com.tormelia.location.PickLocationActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.my.EditInputActivity;
import com.tormelia.my.SaveDraftDialog;
import com.tormelia.storage.image.LruPhotoCache;
import com.tormelia.storage.draft.DraftDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode 1 works with a start and an end time picked as "MM-dd HH:mm". The other modes pick a start
 * date as "yyyy-MM-dd" plus a day count, and their end date is derived only when the map is built.
 */
public class CompanyWriteActivity extends SwipeBackActivity implements
		View.OnClickListener, View.OnTouchListener, SaveDraftDialog.SaveDraftCallback {

	protected BaseApplication app;

	Context context;

	private HeaderLayout header;

	PopupWindow addPicPopup;

	private LinearLayout addPicLayout;

	private GridView picGrid;

	private int screenWidth;

	private int screenHeight;

	private PhotoGridAdapter picAdapter;

	/**
	 * Route stops as maps with a "name" key and, when known, "lat" and "lng". initViews seeds it
	 * with one entry named after the app's current city, so a size of 1 is treated as no route
	 * set.
	 */
	private ArrayList<Map<String, Object>> destsList;

	private String cityId;
	private String cityName;

	private RelativeLayout startTimeLayout;
	private RelativeLayout endTimeLayout;
	private RelativeLayout daysLayout;
	private RelativeLayout destsLayout;
	private RelativeLayout descLayout;

	private Button sendButton;

	TextView startTimeText;

	TextView endTimeText;

	TextView daysText;

	private TextView destsText;

	String startTime;

	String endTime;

	/**
	 * Day count text as shown in daysText. buildResultMap strips the "天" suffix in place before
	 * parsing it, so after a send or a draft save it holds digits only.
	 */
	String daysValue;

	private String desc;

	private TextView descText;

	/**
	 * Target file for the camera shot. It is set when the camera is launched and read once by
	 * result code 1, which resets it to null whatever the outcome.
	 */
	private String cameraPhotoPath;

	private TextView snippetText;

	private ImageView locationIcon;

	/**
	 * Position picked via PickLocationActivity (request 1010) or loaded from the draft's dest_loc.
	 * A 0.0 in either coordinate means unset, and buildResultMap then falls back to the app's
	 * stored location.
	 */
	private double destLat;
	private double destLng;
	/**
	 * Filled only by the 1204 result; buildResultMap sends go_loc only when both are non-zero.
	 */
	private double goLat;
	private double goLng;

	/**
	 * Ordered local paths of the picked photos, backing both the grid adapter and the imgBigList
	 * entry. The 5011, 5012 and camera results keep it in step with SelectedPhotos.
	 */
	final List<String> images = new ArrayList<String>();

	/**
	 * Serialized draft passed in by the caller. When present, fillDraft restores the form from it
	 * and the intent's city extras are ignored.
	 */
	private String draftJson = null;

	/**
	 * Non-empty when an existing draft is being edited: send then publishes without returning a
	 * result, and saveDraft stores it as draft_id.
	 */
	private String draftId = null;

	private LinearLayout locationDeleteLayout;

	// 1 周边, 2 国内, 3 国外
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_company_write);
		app = (BaseApplication) getApplication();
		context = CompanyWriteActivity.this;
		// Defaults to mode 1 when the extra is absent; a draft may overwrite this in fillDraft.
		type = getIntent().getIntExtra("type", 1);
		draftJson = getIntent().getStringExtra("draftJson");
		draftId = getIntent().getStringExtra("draftId");
		if (TextUtils.isEmpty(draftJson)) {
			cityId = getIntent().getStringExtra("city_id");
			cityName = getIntent().getStringExtra("city_name");
		}
		initViews();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Binds views and listeners, seeds the route, and restores a draft if there is one. Only after
	 * that does it apply the mode's visibility and header text, so a draft's own type decides
	 * whether the end-time row or the days row is shown.
	 */
	private void initViews() {
		header = (HeaderLayout) findViewById(R.id.company_write_header);
		header.leftLayout.setOnClickListener(this);
		header.rightLayout.setOnClickListener(this);
		addPicLayout = (LinearLayout) findViewById(R.id.lt_add_comp_pic);
		addPicLayout.setOnClickListener(this);

		picGrid = (GridView) findViewById(R.id.grid_write_pic);

		locationIcon = (ImageView) findViewById(R.id.iv_location);
		locationDeleteLayout = (LinearLayout) findViewById(R.id.lt_location_delete);
		snippetText = (TextView)findViewById(R.id.tv_snippet);
		snippetText.setText(app.getSnippet());
		snippetText.setOnClickListener(this);
		locationIcon.setOnClickListener(this);
		locationDeleteLayout.setOnClickListener(this);

		picAdapter = new PhotoGridAdapter();
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(new PhotoGridClickListener(this));

		startTimeLayout = (RelativeLayout) findViewById(R.id.rlt_company_write_start_t);
		startTimeText = (TextView) findViewById(R.id.tv_company_start_t);

		startTimeLayout.setOnClickListener(this);
		endTimeLayout = (RelativeLayout) findViewById(R.id.rlt_company_write_end_t);
		endTimeText = (TextView) findViewById(R.id.tv_company_end_t);
		endTimeLayout.setOnClickListener(this);

		daysLayout = (RelativeLayout) findViewById(R.id.rlt_company_write_days);
		daysText = (TextView) findViewById(R.id.tv_company_days);
		daysLayout.setOnClickListener(this);

		destsLayout = (RelativeLayout) findViewById(R.id.rlt_company_write_dests);
		destsText = (TextView) findViewById(R.id.tv_company_dests);
		destsLayout.setOnClickListener(this);

		descLayout = (RelativeLayout) findViewById(R.id.rlt_company_write_desc);
		descText = (TextView) findViewById(R.id.tv_company_desc);
		descLayout.setOnClickListener(this);

		destsList = new ArrayList<Map<String, Object>>();
		Map<String, Object> dest = new HashMap<String, Object>();
		dest.put("name", app.getCityName());
		destsList.add(dest);

		sendButton = (Button) findViewById(R.id.company_write_send);
		sendButton.setOnClickListener(this);
		// Runs before the type checks below because fillDraft can replace type. A draft lacking
		// "type" yields 0, which shows the days row and leaves the header text empty.
		if (draftJson != null && !"".equals(draftJson)) {
			fillDraft();
		}

		if (type == 1) {
			daysLayout.setVisibility(View.GONE);
			endTimeLayout.setVisibility(View.VISIBLE);
		} else {
			daysLayout.setVisibility(View.VISIBLE);
			endTimeLayout.setVisibility(View.GONE);
		}

		String text = "";
		if(type == 1){
			text = "发周边约伴";
		}else if(type == 2){
			text = "发国内约伴";
		}else if(type == 3){
			text = "发国外约伴";
		}
		header.showRightText(text, "");
	}

	/**
	 * Reverses saveDraft. It reads the JSON built by CompanyApi.toCompanyJson plus the imgBigList
	 * array of path objects, and pushes each value into both fields and views. A JSONException
	 * stops the restore at the failing point, and fields read before it stay filled.
	 */
	private void fillDraft() {
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(draftJson);
			cityId = json.optString("city_id");
			cityName = json.optString("city_name");
			desc = json.optString("desc");
			descText.setText(desc);
			snippetText.setText(json.optString("dest_n"));
			JSONObject destLoc = json.optJSONObject("dest_loc");
			if (destLoc != null) {
				destLat = destLoc.optDouble("lat");
				destLng = destLoc.optDouble("lng");
			}
			JSONArray imgBigList = json.optJSONArray("imgBigList");
			if (imgBigList != null && imgBigList.length() > 0) {
				for (int i = 0; i < imgBigList.length(); i++) {
					JSONObject imgObj = imgBigList.optJSONObject(i);
					if (imgObj != null) {
						String path = imgObj.optString("path");
						if (!TextUtils.isEmpty(path)) {
							SelectedPhotos.addPath(path);
						}
					}
				}
			}
			// Paths go into SelectedPhotos first and are then copied out of it, so the shared
			// selection and the grid start identical.
			images.addAll(SelectedPhotos.getSelectedPaths());
			Log.d("CompanyWriteActivity", " renderDraftUI imgBigList=" + images);
			refreshPicGrid();

			JSONArray destsJson = json.optJSONArray("dests");
			if (destsJson != null) {
				destsList.clear();
				String destStr = "";
				for (int i = 0; i < destsJson.length(); i++) {
					JSONObject destObj = destsJson.optJSONObject(i);
					Map<String, Object> dest = new HashMap<String, Object>();
					destStr += destObj.optString("name") + "—";
					dest.put("name", destObj.optString("name"));
					JSONObject locObj = destObj.optJSONObject("loc");
					if (locObj != null) {
						dest.put("lat", locObj.optDouble("lat"));
						dest.put("lng", locObj.optDouble("lng"));
					}

					destsList.add(dest);
				}
				// The separator is one character, so dropping the last character removes the
				// trailing dash: stops A and B build "A—B—" and end as "A—B".
				if (destStr.length() > 0) {
					destStr = destStr.substring(0, destStr.length() - 1);
				}
				destsText.setText(destStr);
			}
			// optInt returns 0 when the key is missing.
			type = json.optInt("type");

			startTime = json.optString("start_time");
			endTime = json.optString("end_time");
			startTimeText.setText(startTime);
			if (type == 1) {
				endTimeText.setText(endTime);
			} else {
				// For date modes the draft holds an end date rather than a day count, so the count
				// is rebuilt from the start and end dates.
				daysValue = ValueUtil.toTrimmedString(DateUtil.daysBetween(
						startTime, endTime));
				daysText.setText(daysValue);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches by view id to the header, the photo popup entries, location, route, times, days,
	 * description and send. Each popup is shown anchored at the bottom of popup_layout.
	 */
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {

		case R.id.lt_header_left:
		case R.id.ib_header_left:
			// Clears the shared photo selection before leaving via onBackPressed, which may still
			// open the draft dialog.
			SelectedPhotos.clear();
			onBackPressed();
			break;

		case R.id.my_addpic_pic:
			// Caps the shared selection at three photos, matching the adapter's three-cell limit,
			// before either photo source opens. The popup is then dismissed and dropped, so the
			// next tap builds a fresh one.
			SelectedPhotos.setMaxCount(3);
			ChoosePhotosActivity.launch(this, 5011);
			if (addPicPopup != null && addPicPopup.isShowing()) {
				addPicPopup.dismiss();
				addPicPopup = null;
			}
			break;

		case R.id.my_addpic_camera:
			SelectedPhotos.setMaxCount(3);
			// CameraUtils returns the file path the shot is meant for; the result arrives under
			// request code 1.
			cameraPhotoPath = CameraUtils.takePhoto(this);
			if (addPicPopup != null && addPicPopup.isShowing()) {
				addPicPopup.dismiss();
				addPicPopup = null;
			}
			break;

		case R.id.iv_location:
		case R.id.tv_snippet:
			Intent goWrite = new Intent(CompanyWriteActivity.this,
					PickLocationActivity.class);
			startActivityForResult(goWrite, 1010);
			break;

		case R.id.lt_add_comp_pic:
			// showAddPicPopup must run first, because it creates the addPicPopup that the next
			// call shows.
			showAddPicPopup();
			addPicPopup
					.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.lt_location_delete:
			// Resets the label to the placeholder, which buildResultMap recognises and leaves out
			// of dest_n. destLat and destLng are not cleared here.
			snippetText.setText("显示位置");
			locationDeleteLayout.setVisibility(View.GONE);
			break;

		case R.id.rlt_company_write_dests:
			if(type == 1){
				Intent goPickLocation = new Intent(CompanyWriteActivity.this,
						DestSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("destsList", destsList);
				bundle.putInt("type", type);
				goPickLocation.putExtras(bundle);
				startActivityForResult(goPickLocation, 1202);
			}else{
				Intent goDestSetting = new Intent(CompanyWriteActivity.this,
						DestSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("destsList", destsList);
				bundle.putInt("type", type);
				goDestSetting.putExtras(bundle);
				startActivityForResult(goDestSetting, 1202);
			}
			break;

		case R.id.rlt_company_write_start_t:
			// The current label seeds the picker only if it contains a dash, meaning it already
			// holds a picked value; otherwise the picker opens at the current time.
			String curStartTime = (String) startTimeText.getText();
			PopupWindow startTimePopup;
			if (type == 1) {
				if (curStartTime == null || curStartTime.indexOf("-") < 0) {
					curStartTime = DateUtil.formatDate(new Date(),
							"MM-dd HH:mm");
				}
				startTimePopup = new TimePickWindow(
						CompanyWriteActivity.this, curStartTime);
				((TimePickWindow) startTimePopup)
						.setOnTimeSelectedListener(new TitlePickCallBack(this));
			} else {
				if (curStartTime == null || curStartTime.indexOf("-") < 0) {
					curStartTime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
				}
				startTimePopup = new DatePickWindow(
						CompanyWriteActivity.this, curStartTime);
				((DatePickWindow) startTimePopup)
						.setOnDateSelectedListener(new TitleChangeCallBack(this));
			}
			startTimePopup.setAnimationStyle(R.style.Popup_Animation_bottomPush);
			startTimePopup.showAtLocation((View) findViewById(R.id.popup_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.rlt_company_write_end_t:
			String curEndTime = (String) endTimeText.getText();
			PopupWindow datePopup;
			if (type == 1) {
				if (curEndTime == null || curEndTime.indexOf("-") < 0) {
					// Without a picked end label, the picker starts from the chosen start time, or
					// else from now formatted as month-day and time.
					if (startTime != null && !"".equals(startTime)) {
						curEndTime = startTime;
					} else {
						curEndTime = DateUtil.formatDate(new Date(), "MM-dd HH:mm");
					}
				}
				datePopup = new TimePickWindow(
						CompanyWriteActivity.this, curEndTime);
				((TimePickWindow) datePopup)
						.setOnTimeSelectedListener(new ContentPickCallBack(this));
			} else {
				if (curEndTime == null || curEndTime.indexOf("-") < 0) {
					if (startTime != null && !"".equals(startTime)) {
						curEndTime = startTime;
					} else {
						curEndTime = DateUtil.formatDate(new Date(), "MM-dd HH:mm");
					}
				}
				datePopup = new DatePickWindow(
						CompanyWriteActivity.this, curEndTime);
				((DatePickWindow) datePopup)
						.setOnDateSelectedListener(new ContentChangeCallBack(this));
			}
			datePopup.setAnimationStyle(R.style.Popup_Animation_bottomPush);
			datePopup.showAtLocation((View) findViewById(R.id.popup_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.rlt_company_write_days:
			// The picker opens with the current days label, and the listener object receives the
			// choice.
			DaysPickWindow daysPopup = new DaysPickWindow(
					CompanyWriteActivity.this, (String) daysText.getText());
			daysPopup.setOnDaysSelectedListener(new AddressChangeCallBack(this));
			daysPopup.setAnimationStyle(R.style.Popup_Animation_bottomPush);
			daysPopup.showAtLocation((View) findViewById(R.id.popup_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.rlt_company_write_desc:
			Intent editInput = new Intent(context, EditInputActivity.class);
			editInput.putExtra("title", "约伴说明");
			editInput.putExtra("text", desc);
			startActivityForResult(editInput, 1203);
			break;

		case R.id.company_write_send:
			try {
				// Each check shows a toast and breaks out of the switch at the first missing
				// field. Nothing is published until images, route, start time and the mode's end
				// time or day count are all set.
				if (images.size() < 1) {
					ToastUtil.showToast(context, "请至少添加一张图片");
					break;
				}

				// The route starts with the seeded city entry, so at least two entries are needed:
				// one added stop gives size 2 and passes.
				if (destsList == null || destsList.size() <= 1) {
					ToastUtil.showToast(context, "请设置路线");
					break;
				}

				if (startTime == null || "".equals(startTime)) {
					ToastUtil.showToast(context, "请设置出发时间");
					break;
				}

				if ((endTime == null || "".equals(endTime)) && type == 1) {
					ToastUtil.showToast(context, "请设置结束时间");
					break;
				}

				if ((daysValue == null || "".equals(daysValue)) && type != 1) {
					ToastUtil.showToast(context, "请设置天数");
					break;
				}

				// Both branches leave through super.onBackPressed, which skips the draft dialog
				// that this class's onBackPressed would open.
				if (!TextUtils.isEmpty(draftId)) {
					// 已经是草稿的，直接发布
					publish(buildResultMap());
					super.onBackPressed();
				} else {
					// Clearing the shared selection does not touch images, which buildResultMap
					// reads next.
					SelectedPhotos.clear();
					HashMap<String, Object> resultMap = buildResultMap();
					publish(resultMap);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("resultMap", resultMap);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					// Disabling the button stops a second tap from queuing a duplicate request
					// while the activity closes.
					view.setClickable(false);
					super.onBackPressed();
				}
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		default:
			break;
		}
	}

	/**
	 * Builds a full-screen popup whose two entries call back into onClick with the gallery and
	 * camera ids. It only builds the window; the caller shows it.
	 */
	public void showAddPicPopup() {
		Log.d("initPopupWindow", "initFilterWindow执行了");
		View mContentView = getLayoutInflater().inflate(
				R.layout.my_addpic_popup, null, false);
		int w = ViewGroup.LayoutParams.FILL_PARENT;
		int h = ViewGroup.LayoutParams.FILL_PARENT;
		addPicPopup = new PopupWindow(mContentView, w, h);
		// 设置动画效果
		addPicPopup.setAnimationStyle(R.style.Popup_Animation_bottomPush);
		// 设置点击popupwindow外屏幕其它地方消失
		addPicPopup.setFocusable(true);
		mContentView.setOnTouchListener(new TouchDismissListener(this));
		TextView picText = (TextView) mContentView
				.findViewById(R.id.my_addpic_pic);
		picText.setOnClickListener(this);
		TextView cameraText = (TextView) mContentView
				.findViewById(R.id.my_addpic_camera);
		cameraText.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closed unsent (back, a draft kept or dropped): the picks do not leak into the next chooser
		SelectedPhotos.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1204: // 出发地
			if (resultCode == RESULT_OK) {
				String goAddress = data.getStringExtra("snippet");

				goLat = data.getDoubleExtra("destLat", 0.0);
				goLng = data.getDoubleExtra("destLng", 0.0);
			}
			break;

		case 1202: // 计划行程
			if (resultCode == RESULT_OK) {
				// The route screen returns the whole list. It replaces destsList and is joined
				// with dashes for display, the same way fillDraft does it.
				destsList = (ArrayList<Map<String, Object>>) data
						.getSerializableExtra("destsList");
				Iterator iterator = destsList.iterator();
				String destStr = "";
				while (iterator.hasNext()) {
					Map item = (Map) iterator.next();
					destStr += item.get("name") + "—";
				}
				if (destStr.length() > 0) {
					destStr = destStr.substring(0, destStr.length() - 1);
				}
				destsText.setText(destStr);
			}
			break;

		case 1203: // 约伴说明
			if (resultCode == RESULT_OK) {
				desc = data.getStringExtra("returnStr");
				descText.setText(ValueUtil.toTrimmedString((Object) desc));
			}
			break;

		case 5011: // 相册选择
			// Handled regardless of resultCode: the chooser edits SelectedPhotos directly, so the
			// grid is rebuilt from it even after a cancel.
			images.clear();
			images.addAll(SelectedPhotos.getSelectedPaths());
			Log.d("CompanyWriteActivity", "相册选择完毕,图片路径：" + images);
			refreshPicGrid();
			break;

		case 5012: // 相册预览
			if (resultCode == RESULT_OK) {
				ArrayList<String> images1 = data
						.getStringArrayListExtra("imgBigList");
				images.clear();
				images.addAll(images1);
				// Pushes the preview's edited list back into the shared selection, so a later
				// chooser starts from it.
				SelectedPhotos.restore(images, null);
				picAdapter.notifyDataSetChanged();
			}
			break;

		case 1: // 相机拍摄
			if (resultCode == RESULT_OK && cameraPhotoPath != null) {
				// The path joins images only when SelectedPhotos.addPath returns true, which keeps
				// the grid and the shared selection in step.
				if (SelectedPhotos.addPath(cameraPhotoPath)) {
					images.add(cameraPhotoPath);
					refreshPicGrid();
				}
			}
			cameraPhotoPath = null;
			break;
			
		case 1010:
			if (resultCode == RESULT_OK) {
				String snippet = data.getStringExtra("snippet");
				// Coordinates default to 0.0 when absent, which buildResultMap treats as unset.
				// The delete row appears only with a non-empty snippet.
				destLat = data.getDoubleExtra("destLat", 0.0);
				destLng = data.getDoubleExtra("destLng", 0.0);
				if (!TextUtils.isEmpty(snippet)) {
					snippetText.setText(snippet);
					locationDeleteLayout.setVisibility(View.VISIBLE);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Swaps between the empty-state add row and the grid; the adapter is notified only when there
	 * are photos to show.
	 */
	private void refreshPicGrid() {
		if (images.size() == 0) {
			picGrid.setVisibility(View.GONE);
			addPicLayout.setVisibility(View.VISIBLE);
		} else {
			picGrid.setVisibility(View.VISIBLE);
			addPicLayout.setVisibility(View.GONE);
			picAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Reads images directly, so each change to that list must be followed by a notify for the grid
	 * to match it.
	 */
	public class PhotoGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int selectedPosition = -1;

		public PhotoGridAdapter() {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Adds a trailing add-photo cell until three photos exist. Two photos give three cells
		 * with the add cell at position 2; three photos give three cells and no add cell.
		 */
		public int getCount() {
			if (images.size() == 3) {
				return 3;
			} else {
				return images.size() + 1;
			}
		}

		public Object getItem(int position) {
			// The add cell has no item, so its position returns null.
			if (position >= 0 && position < images.size()) {
				return images.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			GridItemHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.nearby_remd_grid_item,
						parent, false);
				holder = new GridItemHolder();
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.iv_grid_cell);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}

			// While the FixedGridView is measuring itself, binding is skipped, so no images load
			// during measure passes.
			if (!((FixedGridView) picGrid).isOnMeasure) {
				ImageView thumbnail = holder.thumbnail;

				if (thumbnail != null) {
					// The cell right after the last photo is the add cell; it is hidden when its
					// index equals the selection's max count.
					if (position == images.size()) {
						thumbnail.setImageResource(R.drawable.ic_space_addpic);
						if (position == SelectedPhotos.getMaxCount()) {
							AppLog.debug(
									"CompanyWriteActivity",
									"----getView:img [" + position
											+ "]: is full!");
							thumbnail.setVisibility(View.GONE);
						} else {
							AppLog.debug("CompanyWriteActivity",
									"----getView:img [" + position
											+ "]: can add more!");
						}
					} else {
						String path = images.get(position);
						// The view is tagged with its path and handed, with that path, to
						// BitmapTagCallback, while DefaultImageCallback gets the view alone.
						// Photos load at 300 by 300.
						thumbnail.setTag(path);
						AppLog.debug("CompanyWriteActivity", "----getView:img ["
								+ position + "]: load pic : " + path);
						LruPhotoCache.loadPhoto(
								path,
								300,
								300,
								null,
								new BitmapTagCallback(this, thumbnail, path),
								new DefaultImageCallback(this, thumbnail));
					}
				}
			}
			return convertView;
		}

		public class GridItemHolder {
			public ImageView thumbnail;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		NBSEventTrace.onTouchEvent(view, motionevent);
		return false;
	}

	/**
	 * Offers the draft dialog when there is a description or an added route stop. Photos and times
	 * alone do not count, so they are dropped without asking. This class answers the dialog's save
	 * choice through onSaveDraft.
	 */
	@Override
	public void onBackPressed() {
		// 数据没有改动，直接返回
		if (!TextUtils.isEmpty(desc) || destsList.size() > 1) {
			SaveDraftDialog dialog = new SaveDraftDialog();
			dialog.show(getFragmentManager(), "");
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Gathers the form into the map that publish and saveDraft both use. It also writes back to
	 * fields (daysValue, endTime and possibly destLat and destLng), so later calls see the derived
	 * values.
	 */
	private HashMap<String, Object> buildResultMap() {

		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		resultMap.put("city_id", cityId);
		resultMap.put("city_name", cityName);

		resultMap.put("imgBigList", images);

		resultMap.put("destsList", destsList);

		resultMap.put("start_time", startTime);
		// For a label "3天", the suffix is stripped to "3" and endTime becomes startTime plus three
		// days via DateUtil.addDays.
		if (type != 1 && !TextUtils.isEmpty(daysValue)) {
			// 根据日期和天数计算结束时间
			daysValue = daysValue.replace("天", "");
			endTime = DateUtil.addDays(startTime, Integer.parseInt(daysValue));
		}
		resultMap.put("end_time", endTime);
		// The description comes from the label text, not from the desc field.
		resultMap.put("desc", descText.getText());
		HashMap<String, Object> destLocMap = new HashMap<String, Object>();
		// Either coordinate being exactly 0.0 counts as no pick.
		if (destLat == 0.0 || destLng == 0.0) {
			// 用户当前地点
			destLat = app.getLongitude();
			destLng = app.getLatitude();
		}
		destLocMap.put("lat", destLat);
		destLocMap.put("lng", destLng);
		resultMap.put("dest_loc", destLocMap);
		
		String snippet = ValueUtil.toTrimmedString(snippetText.getText());
		// The placeholder put back by the delete row is not sent as a place name.
		if (snippet != null && !"".equals(snippet) && !"显示位置".equals(snippet)) {
			resultMap.put("dest_n",  snippet);
		}
		if (!(goLat == 0.0 || goLng == 0.0)) {
			HashMap<String, Object> goLocMap = new HashMap<String, Object>();
			goLocMap.put("lat", goLat);
			goLocMap.put("lng", goLng);
			resultMap.put("go_loc", goLocMap);

		}

		resultMap.put("type", type);

		return resultMap;
	}

	@Override
	public void onSaveDraft() {
		saveDraft((String) null);
	}

	/**
	 * Stores the form as a DraftDao record for the current user, with draft_type 2 and status 0,
	 * and then finishes; onDestroy then clears the shared selection. On a JSONException nothing is
	 * saved and the screen stays open.
	 */
	public void saveDraft(String id) {
		try {
			DraftDao draftDao = new DraftDao(
					app.getCurrentUserId());
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("draft_id", draftId);
			item.put("obj_id", id);
			item.put("draft_type", 2);
			item.put("desc", ValueUtil.toTrimmedString(descText.getText()));
			AppLog.debug("CompanyWriteActivity", "saveToDraft cityid=" + cityId
					+ ",name=" + cityName);
			HashMap<String, Object> resultMap = buildResultMap();
			List<String> imgBigList = (List<String>) resultMap.get("imgBigList");
			
			JSONArray array = new JSONArray();
			if (imgBigList != null) {
				for (int i = 0; i < imgBigList.size(); i++) {
					Log.d("CompanyWriteActivity", "图片路径, "+imgBigList.get(i));
					JSONObject obj = new JSONObject();
					obj.put("path", imgBigList.get(i));
					array.put(obj);
				}
			}
			
			
			// Images are taken out before toCompanyJson and put back as an array of objects with a
			// "path" key, the exact shape fillDraft reads back.
			resultMap.remove("imgBigList");
			JSONObject json = CompanyApi.toCompanyJson(resultMap);
			json.put("imgBigList", array);
			item.put("json", json);
			item.put("status", 0);
			draftDao.saveDraft(item);

			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a create request on the app's request queue and returns at once. The map and a copied
	 * path list go to SendCompanyCallback, so later changes to images do not reach that copy.
	 */
	public void publish(HashMap<String, Object> resultMap) {

		ArrayList<String> selectedPathlist = new ArrayList<String>();
		selectedPathlist.addAll((List<String>) resultMap.get("imgBigList"));
		JsonMapRequest request = CompanyApi.createCompany(resultMap, new SendCompanyCallback(
				this, resultMap, selectedPathlist));
		app.addRequest(request);
	}
}
