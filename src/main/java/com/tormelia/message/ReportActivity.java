/*
 * Screen for reporting another user, whose id arrives as the user_id intent extra. Tapping one of
 * four rows picks a reason string, which also decides which row shows the selected icon. An
 * optional description is edited in EditInputActivity and comes back through onActivityResult
 * under request code 5013. The header's right action validates the input, then queues a request
 * carrying user_id, reason and, when present, desc, with ReportCallback receiving the reply.
 */
package com.tormelia.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.api.UserApi;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.main.HeaderLayout;
import com.tormelia.my.EditInputActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报
 */
public class ReportActivity extends SwipeBackActivity implements View.OnClickListener {
	Context context;
	private HeaderLayout header;
	private String selfId;
	private BaseApplication app;

	private LinearLayout pornLayout;
	private ImageView pornIcon;
	private LinearLayout advertLayout;
	private ImageView advertIcon;
	private LinearLayout botherLayout;
	private ImageView botherIcon;
	private LinearLayout polityLayout;
	private ImageView polityIcon;

	private String reason; // 举报原因
	private String desc; // 举报补充内容
	private LinearLayout descLayout;
	private TextView descText;
	private String userId = null;

	/**
	 * ctx must be an Activity, because the cast for the slide-in transition throws otherwise. The
	 * transition is set after startActivity so that it applies to this launch.
	 */
	public static void start(Context ctx, String UserId) {
		Intent in = new Intent(ctx, ReportActivity.class);
		in.putExtra("user_id", UserId);
		ctx.startActivity(in);
		((Activity) ctx).overridePendingTransition(
				R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_report);
		app = (BaseApplication) getApplication();
		selfId = app.getCurrentUserId();
		context = this;
		// This is null if the caller gave no user_id extra, and checkInput then blocks submission.
		userId = getIntent().getStringExtra("user_id");
		initViews();
	}

	private void initViews() {
		header = (HeaderLayout) findViewById(R.id.msg_report_header);
		header.showRightText("举报", "提交");
		header.leftLayout.setOnClickListener(this);
		header.rightLayout.setOnClickListener(this);
		pornLayout = (LinearLayout) findViewById(R.id.lt_porn);
		pornIcon = (ImageView) findViewById(R.id.iv_porn);
		pornLayout.setOnClickListener(this);
		advertLayout = (LinearLayout) findViewById(R.id.lt_advert);
		advertIcon = (ImageView) findViewById(R.id.iv_advert);
		advertLayout.setOnClickListener(this);
		botherLayout = (LinearLayout) findViewById(R.id.lt_bother);
		botherIcon = (ImageView) findViewById(R.id.iv_bother);
		botherLayout.setOnClickListener(this);
		polityLayout = (LinearLayout) findViewById(R.id.lt_polity);
		polityIcon = (ImageView) findViewById(R.id.iv_polity);
		polityLayout.setOnClickListener(this);
		descLayout = (LinearLayout) findViewById(R.id.lt_desc);
		descLayout.setOnClickListener(this);
		descText = (TextView) findViewById(R.id.tv_has_desc);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// Each reason row overwrites reason and refreshes the icons, so the last tapped row wins
		// and only one reason is ever sent.
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		case R.id.lt_header_right:
			submit();
			break;
		case R.id.lt_porn:
			reason = "色情";
			updateReasonIcons();
			break;
		case R.id.lt_advert:
			reason = "垃圾广告";
			updateReasonIcons();
			break;
		case R.id.lt_bother:
			reason = "骚扰消息";
			updateReasonIcons();
			break;
		case R.id.lt_polity:
			reason = "政治";
			updateReasonIcons();
			break;
		case R.id.lt_desc:
			Intent intent = new Intent(context, EditInputActivity.class);
			intent.putExtra("title", "举报说明");
			// The current description is passed in so the editor opens prefilled. The request code
			// 5013 must match the case in onActivityResult.
			intent.putExtra("text", desc);
			startActivityForResult(intent, 5013);
			break;
		}
	}

	/**
	 * Compares reason against the same literals onClick assigns, so only the matching row shows
	 * the select drawable. A null reason leaves all four rows white.
	 */
	private void updateReasonIcons() {
		if ("色情".equals(reason)) {
			pornIcon.setImageResource(R.drawable.icon_image_select);
		} else {
			pornIcon.setImageResource(R.color.white);
		}
		if ("垃圾广告".equals(reason)) {
			advertIcon.setImageResource(R.drawable.icon_image_select);
		} else {
			advertIcon.setImageResource(R.color.white);
		}
		if ("骚扰消息".equals(reason)) {
			botherIcon.setImageResource(R.drawable.icon_image_select);
		} else {
			botherIcon.setImageResource(R.color.white);
		}
		if ("政治".equals(reason)) {
			polityIcon.setImageResource(R.drawable.icon_image_select);
		} else {
			polityIcon.setImageResource(R.color.white);
		}
	}

	private void submit() {
		if (checkInput()) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", userId);
			params.put("reason", reason);
			// A null or empty description is left out of the map rather than sent as an empty
			// value.
			if (!TextUtils.isEmpty(desc)) {
				params.put("desc", desc);
			}
			JsonMapRequest req = UserApi.requestWithHashParams(params,
					new ReportCallback(this));
			// The application runs the queued request, and its reply goes to ReportCallback, which
			// is built with this activity.
			app.addRequest(req);
		}
	}

	private boolean checkInput() {
		// The reason is checked before the user id, so when both are missing only the reason
		// prompt appears.
		if (TextUtils.isEmpty(reason)) {
			ToastUtil.showToast(context, "请选择举报原因");
		} else if (TextUtils.isEmpty(userId)) {
			ToastUtil.showToast(context, "获取不到用户信息，请重试");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5013:
			// data is read only on RESULT_OK. On cancel, desc keeps its earlier value, and the
			// label below still reflects it.
			if (resultCode == RESULT_OK) {
				desc = data.getStringExtra("returnStr");
			}
			// The label is refreshed on every return. For example, saving empty text sets desc to
			// "" and shows 未填写.
			if (!TextUtils.isEmpty(desc)) {
				descText.setText("已填写");
			} else {
				descText.setText("未填写");
			}
			break;
		}
	}
}
