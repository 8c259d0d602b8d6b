/*
 * Logs in a new user and opens MyQRCodeActivity through MyScreens.open, then checks the name shown
 * and decodes the code image with ZXing; it must read as "user_id:" followed by the user's id.
 */
package com.tormelia.my;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tormelia.AppTest;
import com.tormelia.R;
import com.tormelia.stub.server.Store;

import org.junit.Test;

/** My QR card: the name and a code that reads back as the user's id. */
public class MyQRCodeTest extends AppTest {
	@Test
	public void cardShowsNameAndACodeOfTheUserId() throws Exception {
		Store.User me = server.store().addUser("13900000003", "secret", "大卫", "男", "1989-02-03");
		login("13900000003", "secret");
		MyQRCodeActivity screen = MyScreens.open(phone, MyQRCodeActivity.class, null);
		assertEquals("大卫", ((TextView) screen.findViewById(R.id.tv_qrcode_user_name)).getText().toString());
		Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_my_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		// Copies the bitmap's ARGB pixels row by row, with the width as stride, into the array the
		// luminance source expects.
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		// decode throws when no QR code is found, which fails the test as well.
		assertEquals("user_id:" + me.id, new QRCodeReader().decode(image).getText());
	}
}
