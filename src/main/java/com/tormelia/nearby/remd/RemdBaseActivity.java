/*
 * Shared base for the post writers: onCreate reads the draft extras, then the subclass builds its
 * views with initViews, and refreshContent redraws after a draft loads or the photos change. Photo
 * picks live in the static SelectionManager, limited by writeType, and come back through
 * onActivityResult by request code. send turns the fields into one map and hands it to
 * TagDetailActivity.launchWithMap, then clears the picks and closes with RESULT_OK, while back
 * clears the picks and closes unsent.
 */
package com.tormelia.nearby.remd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.choosephotos.ChoosePhotosActivity;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.common.util.CameraUtils;
import com.tormelia.main.HeaderLayout;
import com.tormelia.storage.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 发表分享的公共部分: text with its counter, tag, photo sources, draft and send. Subclasses set
 * writeType and their layout before super.onCreate, then call initViews.
 */
public abstract class RemdBaseActivity extends Activity implements View.OnClickListener {
	/** The bar under the text: its bottomBar shows while typing. */
	static class BottomPanel {
		View bottomBar;
	}

	/**
	 * 1 for a photo post and 2 for a text post with a background; it picks the header title and
	 * the photo limit, and it decides whether the selection is cleared before a pick.
	 */
	int writeType;
	boolean choosePhoto, isEdit, contentChanged;
	String draftId, draftJson, tag, title, defaultBgKey, cameraPhotoPath;
	List<String> imagePaths = new ArrayList<String>();
	/**
	 * The same list object as imagePaths, not a copy, so either name sees every change.
	 */
	List<String> photoList = imagePaths;
	Context context;
	BaseApplication app;
	PopupWindow popupWindow;
	LinearLayout addPicLayout, picGridLayout, albumLayout, cameraLayout, changeLayout;
	GridView gridView;
	AddPicGridAdapter picAdapter;
	HeaderLayout header;
	TextView textView, countView, tagView;
	EditText contentEditText;
	BottomPanel bottomPanel = new BottomPanel();
	View toolbarView, inputLayout, emojiView;
	int layoutMode;
	int[] location = new int[2];
	ScrollView scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		app = (BaseApplication) getApplication();
		draftJson = getIntent().getStringExtra("draftJson");
		draftId = getIntent().getStringExtra("draftId");
		// A non-empty draftJson means editing a draft, and draftId stays null when that extra is
		// absent.
		isEdit = !TextUtils.isEmpty(draftJson);
	}

	protected void initViews() {
		header = (HeaderLayout) findViewById(R.id.remd_write_header);
		header.showRightText(writeType == 1 ? "照片分享" : "文字分享", "发送");
		header.leftLayout.setOnClickListener(this);
		header.rightLayout.setOnClickListener(this);
		contentEditText = (EditText) findViewById(R.id.et_remd_content);
		// textView is the same view as contentEditText.
		textView = contentEditText;
		contentEditText.addTextChangedListener(new CharLimitTextWatcher(this));
		countView = (TextView) findViewById(R.id.tv_remd_count);
		tagView = (TextView) findViewById(R.id.tv_remd_tag);
		tagView.setOnClickListener(this);
		bottomPanel.bottomBar = findViewById(R.id.lt_remd_bottom);
		toolbarView = findViewById(R.id.lt_remd_toolbar);
		emojiView = findViewById(R.id.lt_remd_emote);
		inputLayout = findViewById(R.id.lt_remd_input);
		scrollView = (ScrollView) findViewById(R.id.sv_remd_write);
		View root = findViewById(R.id.popup_layout);
		// A touch on the root closes any popup that is open.
		root.setOnTouchListener(new PopupDismissTouchListener(this));
		// The listener runs on every layout pass of the root view.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, root));
	}

	/**
	 * Called after a draft loads and after each photo result that changes the selection.
	 */
	protected abstract void refreshContent();

	/** Restores text, tag, background and photos from the draft's JSON. */
	void loadDraft() {
		try {
			JSONObject json = new JSONObject(draftJson);
			contentEditText.setText(json.optString("desc"));
			// An absent "tags" leaves tag null, and the tag view then keeps its current text.
			tag = json.optString("tags", null);
			if (!TextUtils.isEmpty(tag)) tagView.setText(tag);
			// Set only when the draft has one, and send then uses it in place of the photos as the
			// post's picture.
			if (json.has("defaultBg")) defaultBgKey = json.optString("defaultBg");
			JSONArray images = json.optJSONArray("images");
			// Paths are appended to whatever imagePaths already holds, and a missing "images"
			// array adds none.
			for (int i = 0; images != null && i < images.length(); i++) imagePaths.add(images.optString(i));
			// a photo post rebuilds its photos from the selection; a text post's photo is its background
			if (writeType == 1) SelectionManager.restore(new ArrayList<String>(imagePaths), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the draft could not be parsed, so the screen is always redrawn.
		refreshContent();
	}

	/** Builds the photo source popup (album or camera) that callers then show. */
	void prepareAddPhoto() {
		View content = getLayoutInflater().inflate(R.layout.my_addpic_popup, null, false);
		// Full-screen, so a touch anywhere in it reaches the content's dismiss listener.
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.Popup_Animation_bottomPush);
		popupWindow.setFocusable(true);
		content.setOnTouchListener(new PopupDismissTouchListener(this));
		content.findViewById(R.id.my_addpic_pic).setOnClickListener(this);
		content.findViewById(R.id.my_addpic_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lt_header_left:
			onBackPressed();
			break;
		case R.id.lt_header_right:
			send();
			break;
		case R.id.tv_remd_tag:
			startActivityForResult(new Intent(this, TagPickerActivity.class).putExtra("tag", tag), 1006);
			break;
		case R.id.lt_add_remd_pic:
			prepareAddPhoto();
			popupWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.my_addpic_pic:
		case R.id.iv_remd_bg_album:
		case R.id.my_addpic_camera:
		case R.id.iv_remd_bg_camera:
			// Up to 9 photos for a photo post; a background is one photo, replacing the last.
			if (writeType == 2) SelectionManager.clear();
			SelectionManager.setMaxCount(writeType == 1 ? 9 : 1);
			// Album buttons open the chooser under 5011. Camera buttons keep the returned path for
			// the result under request code 1.
			if (v.getId() == R.id.my_addpic_pic || v.getId() == R.id.iv_remd_bg_album) {
				ChoosePhotosActivity.launch(this, 5011);
			} else {
				cameraPhotoPath = CameraUtils.takePhoto(this);
			}
			// The popup closes after the launch, whichever button opened it.
			dismissPopup();
			break;
		case R.id.iv_remd_bg_change:
			startActivityForResult(new Intent(this, BgPickerActivity.class).putExtra("selectKey", defaultBgKey), 1005);
			break;
		}
	}

	void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
		// Null afterwards, so a second call does nothing.
		popupWindow = null;
	}

	/** The post goes to the nearby list, which sends it (RemdListFmt.setSendMap). */
	void send() {
		// Leading and trailing spaces are dropped from the text.
		String desc = contentEditText.getText().toString().trim();
		HashMap<String, Object> sendMap = new HashMap<String, Object>();
		User user = BaseApplication.getCurrentUser();
		// the author and photos as the list shows them until the list reloads
		user.putAuthor(sendMap);
		// a preset background is no path: its address is the post's picture, as after a reload
		List<String> pics = defaultBgKey != null ? Collections.singletonList(RandomKeys.hashKey(defaultBgKey)) : imagePaths;
		// Separate copies go into the small and big lists, so a change to one leaves the other as
		// it was.
		sendMap.put("imgSmallList", new ArrayList<String>(pics));
		sendMap.put("imgBigList", new ArrayList<String>(pics));
		sendMap.put("desc", desc);
		HashMap<String, Object> loc = new HashMap<String, Object>();
		// BaseApplication's getLatitude holds the longitude and getLongitude the latitude
		loc.put("lat", app.getLongitude());
		loc.put("lng", app.getLatitude());
		sendMap.put("loc", loc);
		sendMap.put("city_name", app.getCityName());
		sendMap.put("tags", tag);
		sendMap.put("type", writeType);
		if (defaultBgKey != null) sendMap.put("defaultBg", defaultBgKey);
		// The photo paths go as "images" even when a preset background supplies the picture lists.
		sendMap.put("images", new ArrayList<String>(imagePaths));
		// Null when the writer was not opened from a draft.
		sendMap.put("draft_id", draftId);
		TagDetailActivity.launchWithMap(this, sendMap, 0);
		// Cleared before finishing so the next writer starts with no picks.
		SelectionManager.clear();
		setResult(RESULT_OK);
		finish();
	}

	/** Closed unsent: the picks stay with this writer, not the next chooser. */
	@Override
	public void onBackPressed() {
		SelectionManager.clear();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The chooser's result code is not checked, and the content is redrawn either way.
		case 5011: // 相册
			refreshContent();
			break;
		case 5012: // 预览删除
			if (resultCode == RESULT_OK) {
				// The preview returns the remaining photos as "imgBigList", and they are restored
				// into SelectionManager before the redraw.
				SelectionManager.restore(data.getStringArrayListExtra("imgBigList"), null);
				refreshContent();
			}
			break;
		case 1: // 相机
			// The content is redrawn only when the result is OK, a path was kept, and
			// SelectionManager.addPath accepts it.
			if (resultCode == RESULT_OK && cameraPhotoPath != null && SelectionManager.addPath(cameraPhotoPath)) {
				refreshContent();
			}
			// Cleared whatever the result, so each camera launch works with its own path.
			cameraPhotoPath = null;
			break;
		case 1006: // 标签
			if (resultCode == RESULT_OK) {
				tag = data.getStringExtra("returnStr");
				tagView.setText(tag);
			}
			break;
		}
	}
}
