/*
 * Shows the current user's QR card. onCreate encodes "user_id:" plus the user id into a 500×500
 * bitmap with createQRCode and shows it next to the user's name. When the user id is null or
 * empty, neither the image nor the name is set.
 */
package com.tormelia.my;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.main.HeaderLayout;

import java.util.Hashtable;

/**
 * 我的二维码
 */
public class MyQRCodeActivity extends SwipeBackActivity implements
		OnClickListener {

	private HeaderLayout header;
	private BaseApplication app;
	private Context context;
	private ImageView qrCodeView;
	private String userId;
	private TextView userNameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_qrcode);
		header = (HeaderLayout) findViewById(R.id.my_qrcode_header);
		header.showRightText("我的名片", "");
		this.header.leftLayout.setOnClickListener(this);
		this.context = this;
		this.app = (BaseApplication) this.getApplication();
		this.userId = BaseApplication.getCurrentUser().getUserId();
		qrCodeView = (ImageView) findViewById(R.id.iv_my_qrcode);
		userNameView = (TextView) findViewById(R.id.tv_qrcode_user_name);
		if (userId != null && !"".equals(userId)) {
			Bitmap bitmap = createQRCode("user_id:" + userId, 500, 500);
			qrCodeView.setImageBitmap(bitmap);
			userNameView.setText(BaseApplication.getCurrentUser().getName());
		}
	}

	// 根据文字生成二维码图片
	public Bitmap createQRCode(String text, int width, int height) {
		// Returns null for empty text or when encoding throws WriterException. Otherwise it
		// returns an opaque black-on-white ARGB_8888 bitmap of exactly width by height.
		try {
			if (text == null || "".equals(text) || text.length() < 1) {
				return null;
			}
			Hashtable<com.google.zxing.EncodeHintType, String> hst = new Hashtable<com.google.zxing.EncodeHintType, String>();
			// Declares UTF-8 as the character set for the encoded text.
			hst.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
			// 生成二维矩阵,编码时指定大小
			com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
					com.google.zxing.BarcodeFormat.QR_CODE, width, height, hst);
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];
			// The layout is row-major: pixel (x, y) lands at y*width+x, so with a width of 500,
			// (3, 2) is index 1003, and the array holds width*height entries (250000 here).
			for (int y = 0; y < height; y++) {// height
				for (int x = 0; x < width; x++) {// width
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			// The stride equals width because pixels packs the rows with no padding between them.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (com.google.zxing.WriterException e) {
			e.printStackTrace();
		}
		return null;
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
}
