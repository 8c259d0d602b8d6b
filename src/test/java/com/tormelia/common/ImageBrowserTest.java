/*
 * Tests the full-screen image browser reached in two ways. Opened from a post's picture via
 * ShareTest.openPost, the user swipes to the second picture and saves it. Opened through
 * ImageBrowserActivity.start with a starting index, no save button shows and tapping the current
 * photo finishes the screen. Native graphics mode gives bitmaps real pixels, which the check on
 * the saved file needs.
 */
package com.tormelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tormelia.AppTest;
import com.tormelia.share.ShareTest;
import com.tormelia.stub.server.BackendServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The full-screen image browser as the post screens open it: paging, saving the picture on screen, closing. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBrowserTest extends AppTest {
	/**
	 * One color per picture; the saved second picture must come out close to the middle one.
	 */
	private static final int[] COLORS = {0xFFCC2222, 0xFF22AA22, 0xFF2244CC};

	/** From the start: a post's picture in its detail opens full screen; the user pages on and saves the second one. */
	@Test
	public void postPictureOpensFullScreenPagesAndSaves() throws Exception {
		List<String> keys = ShareTest.openPost(server, phone, COLORS);
		phone.click("iv_remd_pic");
		phone.waitIdle();
		ImageBrowserActivity browser = (ImageBrowserActivity) phone.top();
		ViewPager pager = (ViewPager) phone.find("vp_imagebrowser");
		assertEquals(3, pager.getAdapter().getCount());
		// When opened from a post, the save button is shown.
		assertEquals(View.VISIBLE, browser.saveButton.getVisibility());

		phone.swipe("vp_imagebrowser");
		phone.waitIdle();
		assertEquals(1, pager.getCurrentItem());
		phone.click("btn_imagebrowser_save");
		assertEquals("图片保存成功：/examplecorp/exampleapp/", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStorageDirectory(), "examplecorp/exampleapp/" + keys.get(1) + ".jpg");
		// The file can appear after the toast, so it is polled up to 50 times at 100 ms, then
		// given 200 ms more to finish being written.
		for (int i = 0; i < 50 && !saved.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
		// The middle color has green 0xAA and red 0x22, so the centre pixel must have green within
		// 12 of 0xAA and red under 60, allowing for JPEG loss.
		assertTrue(Integer.toHexString(pixel), Math.abs(((pixel >> 8) & 0xFF) - 0xAA) < 12 && ((pixel >> 16) & 0xFF) < 60);
	}

	@Test
	public void startOpensAtTheGivenPictureWithoutSaveAndATapCloses() {
		ArrayList<String> big = new ArrayList<>(), small = new ArrayList<>();
		for (int color : COLORS) {
			String key = ShareTest.picture(server.store(), "remd", color);
			// Each key gets a full-size URL and a !small variant on the image domain.
			big.add(BackendServer.IMG_DOMAIN + "remd/" + key + ".jpg");
			small.add(BackendServer.IMG_DOMAIN + "remd/" + key + ".jpg!small");
		}
		phone.launch();
		phone.waitIdle();
		// Index 2 opens on the third picture.
		ImageBrowserActivity.start(phone.top(), big, small, 2);
		phone.waitIdle();
		ImageBrowserActivity browser = (ImageBrowserActivity) phone.top();
		ViewPager pager = (ViewPager) phone.find("vp_imagebrowser");
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, browser.saveButton.getVisibility());
		View page = null;
		// The pager's children need not follow page order, so the current page is found by its
		// photo's tag, which is the full-size URL.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View photo = pager.getChildAt(i).findViewById(com.tormelia.R.id.ptv_imagebrowser);
			if (big.get(2).equals(photo.getTag())) {
				page = photo;
			}
		}
		// A tap on the photo finishes the browser; settle lets that finish be processed before the
		// check.
		page.performClick();
		phone.settle();
		assertTrue(browser.isFinishing());
	}
}
