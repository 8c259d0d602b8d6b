/*
 * Second registration step: collects user name, sex, birth date and an avatar, then posts them
 * with the phone and password from the previous step to the registration endpoint. Those earlier
 * values arrive as intent extras written by start(). All clicks go through one onClick switch, and
 * each input change calls updateSubmitState to toggle the done button. The avatar comes from the
 * album picker or the camera, and onActivityResult reads both back through SelectionManager.
 * submitRegistration runs only after validateInput passes.
 */
package com.tormelia.account.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.account.SHAEncrypt;
import com.tormelia.api.UserApi;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseActivity;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.choosephotos.ChoosePhotosActivity;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.CameraUtils;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.MessageUtils;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.util.dialog.DialogHelper;
import com.tormelia.main.HeaderLayout;
import com.tormelia.storage.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegistCompleteActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
	protected BaseApplication app;
	private HeaderLayout header;
	private ImageView avatarView;
	private EditText usernameInput;
	private String countryCode;
	private String phone;
	private String password;
	
	private LinearLayout femaleLayout;
	private LinearLayout maleLayout;
	private ImageView femaleRadio;
	private ImageView maleRadio;
	private ImageView femaleIcon;
	private ImageView maleIcon;
	private TextView femaleLabel;
	private TextView maleLabel;
	
	//生日
	private LinearLayout birthdateLayout;
	TextView birthdateText;
	String birthdate;
	
	//头像上传
	private LinearLayout avatarContainer;
	private ImageLoader imageLoader;
	PopupWindow avatarPopup;
	String avatarPath;
	private String cameraPhotoPath;
	
	//性别 女 / 男
	private String sex;
	
	
	
	//提交按钮
	private Button submitButton;
	Dialog loadingDialog;
	private Context context;
	/**
	 * The extra keys "code", "phone" and "password" must match what onCreate reads. "code" carries
	 * the country code, which may start with "+".
	 */
	public static void start(Context context, String code, String phone, String password) {
		Intent starter = new Intent(context, RegistCompleteActivity.class);
		starter.putExtra("code", code);
		starter.putExtra("phone", phone);
		starter.putExtra("password", password);
		context.startActivity(starter);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_regist_complete);
		countryCode = getIntent().getStringExtra("code");
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		this.app = (BaseApplication) this.getApplication();
		context =this;
		// The loader shares the application's request queue and shows the chosen avatar.
		imageLoader = ImageLoader.create(app.getRequestQueue());
		initViews();
	}
	
	private void initViews() {
		loadingDialog = DialogHelper.createDialog(this);
		header = (HeaderLayout) findViewById(R.id.regist_complete_header);
		header.showRightText("完善个人资料", "");
		header.leftLayout.setOnClickListener(this);
		header.rightLayout.setOnClickListener(this);
		
		avatarContainer = (LinearLayout) findViewById(R.id.lt_add_avatar);
		
		avatarView = (ImageView) findViewById(R.id.iv_regist_avatar);
		usernameInput = (EditText) findViewById(R.id.et_user_name);
		femaleLayout = (LinearLayout) findViewById(R.id.lt_regist_female);
		maleLayout = (LinearLayout) findViewById(R.id.lt_regist_male);
		femaleRadio = (ImageView) findViewById(R.id.iv_radio_female);
		maleRadio = (ImageView) findViewById(R.id.iv_radio_male);
		
		femaleIcon = (ImageView) findViewById(R.id.iv_regist_female);
		maleIcon = (ImageView) findViewById(R.id.iv_regist_male);
		femaleLabel = (TextView) findViewById(R.id.tv_regist_female);
		maleLabel = (TextView) findViewById(R.id.tv_regist_male);
		
		birthdateLayout = (LinearLayout) findViewById(R.id.lt_regist_birthdate);
		birthdateText = (TextView) findViewById(R.id.tv_regist_birthdate);
		
		LinearLayout root = (LinearLayout) findViewById(R.id.lt_regist_root);
		// Touches on the root that no child consumes reach onTouch, which hides the keyboard.
		root.setOnTouchListener(this);
		
		submitButton = (Button) findViewById(R.id.btn_complete);
		// The button starts disabled, and updateSubmitState enables it once name, password, sex
		// and birth date are set.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);
		
		avatarContainer.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		maleLayout.setOnClickListener(this);
		birthdateLayout.setOnClickListener(this);
		usernameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitState();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialog(loadingDialog);
		// Closes the loading dialog and hides the keyboard when the screen is destroyed.
		KeyboardUtils.hideSoftKeyboard(usernameInput, context);
	}
	/**
	 * 校验合法性
	 * @return
	 */
	private boolean validateInput() {
		// 校验用户名不能为空
		String username = usernameInput.getText().toString().trim();
		// Checks run in this order and stop at the first failure with a toast: blank trimmed name,
		// empty password, name over 10 characters, no sex, no birth date, no avatar. The avatar is
		// required here but not in updateSubmitState, so an enabled button can still report a
		// missing avatar.
		if (username.equals("")) {
			MessageUtils.showMessage(this, "请输入用户名！", false);
			return false;
		}
		// 校验密码不能为空
		if (password.equals("")) {
			MessageUtils.showMessage(this, "请输入密码！", false);
			return false;
		}
		if(username.length()>10){
			MessageUtils.showMessage(this, "用户名过长！", false);
			return false;
		}
		if(TextUtils.isEmpty(sex)) {
			MessageUtils.showMessage(this, "请选择性别！", false);
			return false;
		}
		if(TextUtils.isEmpty(birthdate)) {
			MessageUtils.showMessage(this, "请设置生日！", false);
			return false;
		}
		if(TextUtils.isEmpty(avatarPath)) {
			MessageUtils.showMessage(this, "请上传头像！", false);
			return false;
		}
		return true;
	}
	
	/**
	 * 更新 完成 按钮
	 */
	final void updateSubmitState() {
		String username = usernameInput.getText().toString().trim();
		// A trimmed-blank name or an empty sex or birthdate keeps the button disabled and greyed.
		// The avatar plays no part in this check.
		boolean enabled = !username.equals("") && !password.equals("") && !TextUtils.isEmpty(sex) && !TextUtils.isEmpty(birthdate);
		if (enabled) {
			submitButton.setEnabled(true);
			submitButton.setBackgroundResource(R.drawable.next_btn_enable);
		} else {
			submitButton.setEnabled(false);
			submitButton.setBackgroundResource(R.drawable.next_btn_disenable);
		}
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
			case R.id.lt_add_avatar:
				KeyboardUtils.hideSoftKeyboard(usernameInput, getActivity());
				showAvatarPopup();
				// showAvatarPopup builds a fresh popup on every tap, and the popup is anchored at
				// the bottom of popup_layout.
				avatarPopup.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.lt_regist_female:
				KeyboardUtils.hideSoftKeyboard(usernameInput, context);
				selectSex(1);
				break;
			case R.id.lt_regist_male:
				KeyboardUtils.hideSoftKeyboard(usernameInput, context);
				selectSex(2);
				break;
			case R.id.lt_regist_birthdate:
				KeyboardUtils.hideSoftKeyboard(usernameInput, context);
				// Seeds the picker with "1995-01-01" until a birth date has been chosen. A new
				// popup is created on each tap, and RegistResultCallback receives its date
				// changes.
				String seldate = birthdate == null ? "1995-01-01" : birthdate;
				BirthdatePickerPopup popup = new BirthdatePickerPopup(this, seldate);
				popup.setOnDateChangedListener(new RegistResultCallback(this));
				popup.setAnimationStyle(R.style.Popup_Animation_bottomPush);
				popup.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.btn_complete:
				if (validateInput()) {
					submitRegistration();
				}
				// This log runs whether or not validation passed.
				AppLog.debug("RegistCompleteActivity" , "完成code=" + countryCode + ",phone=" + phone);
				break;
			case R.id.lt_header_left:
				super.onBackPressed();
				break;
			// The album and camera rows live in the avatar popup. Both close it and limit
			// selection to one image. The album is launched with request code 5011, and the camera
			// path is kept so onActivityResult can find the photo.
			case R.id.my_addpic_pic:
				dismissAvatarPopup();
				SelectionManager.setMaxCount(1);
				ChoosePhotosActivity.launch(this, 5011);
				break;
			case R.id.my_addpic_camera:
				dismissAvatarPopup();
				SelectionManager.setMaxCount(1);
				cameraPhotoPath = CameraUtils.takePhoto(this);
				break;
		}
	}
	/**
	 * 选择性别
	 * @param index 1:女 2.男
	 */
	private void selectSex(int index) {
		// 1 selects female ("女") and 2 selects male ("男"), swapping the radio, icon and label
		// colour of both options. Any other value changes nothing but still refreshes the button.
		if (index == 1) {
			sex = "女";
			femaleRadio.setImageResource(R.drawable.icon_regist_sex_sel);
			maleRadio.setImageResource(R.drawable.icon_regist_sex);
			femaleIcon.setImageResource(R.drawable.icon_regist_female_sel);
			maleIcon.setImageResource(R.drawable.icon_regist_male);
			femaleLabel.setTextColor(getResources().getColor(R.color.tv_content));
			maleLabel.setTextColor(getResources().getColor(R.color.tv_light_grey));
		} else if(index == 2){
			sex = "男";
			femaleRadio.setImageResource(R.drawable.icon_regist_sex);
			maleRadio.setImageResource(R.drawable.icon_regist_sex_sel);
			femaleIcon.setImageResource(R.drawable.icon_regist_female);
			maleIcon.setImageResource(R.drawable.icon_regist_male_sel);
			femaleLabel.setTextColor(getResources().getColor(R.color.tv_light_grey));
			maleLabel.setTextColor(getResources().getColor(R.color.tv_content));
		}
		updateSubmitState();
	}
	
	public void showAvatarPopup() {
		LayoutInflater inflater = (LayoutInflater)
		getLayoutInflater();
		View popupView = inflater.inflate(R.layout.my_addpic_popup, null, false);
		avatarPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		avatarPopup.setAnimationStyle(R.style.Popup_Animation_bottomPush);
		avatarPopup.setFocusable(true);
		
		// Touches that reach the popup's root, outside its clickable rows, close it. Returning
		// false leaves the event unconsumed.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissAvatarPopup();
				return false;
			}
		});
		
		TextView fromAlbum = (TextView) popupView.findViewById(R.id.my_addpic_pic);
		TextView toTakePhoto = (TextView) popupView.findViewById(R.id.my_addpic_camera);
		fromAlbum.setOnClickListener(this);
		toTakePhoto.setOnClickListener(this);
	}
	
	private void dismissAvatarPopup() {
		// Only a popup that is showing is dismissed and released. A hidden one keeps its
		// reference.
		if (avatarPopup != null && avatarPopup.isShowing()) {
			avatarPopup.dismiss();
			avatarPopup = null;
		}
	}
	
	/**
	 * 发送请求
	 */
	public void submitRegistration() {
		String url = ApiUrls.registUrl();
		Map<String,Object> map = new HashMap<String,Object>();
		// Strips one leading "+", so "+86" becomes "86". The field itself is rewritten, so a
		// second submit sends the same value.
		if (countryCode != null && countryCode.startsWith("+")) {
			countryCode = countryCode.substring(1);
		}
		map.put("cn", countryCode);
		map.put("phone", phone);
		// The password is trimmed before SHAEncrypt.encrypt, and the user name is trimmed as well.
		map.put("password", SHAEncrypt.encrypt(ValueUtil.toTrimmedString((Object) password)));
		map.put("user_name", ValueUtil.toTrimmedString(usernameInput.getText()));
		map.put("sex", sex);
		map.put("birthdate", birthdate);
		UserApi.putDeviceInfo(getActivity(), map);
		DialogHelper.showDialog(loadingDialog);
		//将map转换成json对象
		JSONObject obj = new JSONObject(map);
		Map<String, String> cryptoParams = ApiUrls.buildJsonParams(obj);
		JsonMapRequest request = new JsonMapRequest(url, cryptoParams, new RegistResponseListener(this, url), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				DialogHelper.dismissDialog(loadingDialog);
				MessageUtils.showMessage(RegistCompleteActivity.this, getResources().getString(R.string.network_excpetion), false);
			}
		});
		BaseApplication.getInstance().addRequest(request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 5011:
				// Album result: resultCode is not checked. The first path in SelectionManager
				// becomes the avatar, and the shared selection is cleared for the next pick.
				if (SelectionManager.getSelectedPaths() != null && SelectionManager.getSelectedPaths().size() > 0) {
					avatarPath = (String) SelectionManager.getSelectedPaths().get(0);
					SelectionManager.clear();
					Log.d("RegistCompleteActivity", "相册选择完毕,图片路径：" + avatarPath);
					onAvatarSelected();
				}
				break;
			// Request code 1 is handled as the camera result, and only RESULT_OK with a saved path
			// counts. The photo is added to SelectionManager and read back as the first selected
			// path. cameraPhotoPath is cleared afterwards in every case.
			case 1:
				if (resultCode == Activity.RESULT_OK && cameraPhotoPath != null) {
					if (SelectionManager.addPath(cameraPhotoPath)) {
						if (SelectionManager.getSelectedPaths() != null && SelectionManager.getSelectedPaths().size() > 0) {
							avatarPath = (String) SelectionManager.getSelectedPaths().get(0);
							SelectionManager.clear();
							onAvatarSelected();
						}
					} else {
						Log.d("RegistCompleteActivity", "拍照相片没选中");
					}
				}
				cameraPhotoPath = null;
				break;
		}
		AppLog.debug("RegistCompleteActivity", "----onActivityResult done");
	}
	/**
	 * 图片选择后的回调
	 */
	private void onAvatarSelected() {
		// Shows the new avatar, then rechecks the button state.
		imageLoader.display(avatarPath, avatarView, 0, 0);
		updateSubmitState();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NBSEventTrace.onTouchEvent(v, event);
		// Hides the keyboard for any touch not on the user name field. Returning false lets the
		// touch carry on.
		if (v.getId() != R.id.et_user_name) {
			KeyboardUtils.hideSoftKeyboard(usernameInput, context);
		}
		return false;
	}
}
