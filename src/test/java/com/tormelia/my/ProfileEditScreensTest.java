/*
 * Opens each profile editor directly with MyScreens.open and the extras a caller would pass,
 * drives it, then reads what it returns through the shadow's result code and intent. Most editors
 * return one string under returnStr. The hobby and photo screens return string lists.
 */
package com.tormelia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelia.AppTest;
import com.tormelia.R;
import com.tormelia.common.choosephotos.SelectionManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The editors the profile edit opens: text input with its limits, birthdate, job, hobbies, photo preview. */
public class ProfileEditScreensTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		server.store().addUser("13900000002", "secret", "小芳", "女", "1992-06-07");
		login("13900000002", "secret");
	}

	/**
	 * Asserts RESULT_OK before reading the extra, so an unset or cancelled result fails here
	 * rather than as a null mismatch.
	 */
	private static String result(Activity screen, String key) {
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent().getStringExtra(key);
	}

	@Test
	public void nicknameInputReturnsTheTextAndKeepsThirtyCharacters() {
		EditInputActivity screen = MyScreens.open(phone, EditInputActivity.class, new Intent().putExtra("title", "昵称").putExtra("text", (CharSequence) "小芳"));
		EditText edit = (EditText) screen.findViewById(R.id.et_edit_input);
		assertEquals("小芳", edit.getText().toString());
		// The counter shows the current length: 2 prefilled characters plus 3 appended gives 5.
		edit.append("的旅行");
		assertEquals("5", ((TextView) screen.findViewById(R.id.tv_edit_input_count)).getText().toString());
		// Appending 30 more would make 35. The field keeps only 30 and toasts the limit, so the
		// returned text is the first 5 plus the first 25 of the appended run.
		edit.append("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		assertEquals(30, edit.length());
		assertEquals("昵称最多只能输入30个字", ShadowToast.getTextOfLatestToast());
		phone.click("lt_header_right");
		assertEquals("小芳的旅行一二三四五六七八九十一二三四五六七八九十一二三四五", result(screen, "returnStr"));
	}

	@Test
	public void birthdateJobAndHobbiesAreReturned() {
		BrithdatePickerActivity birth = MyScreens.open(phone, BrithdatePickerActivity.class, new Intent().putExtra("birthdate", "1992-06-07"));
		DatePicker picker = (DatePicker) birth.findViewById(R.id.dp_birthdate);
		assertEquals(1992, picker.getYear());
		// DatePicker months are zero-based, so month 0 shows as 1. The label and the result both
		// use unpadded month and day.
		picker.updateDate(1988, 0, 5);
		assertEquals("1988-1-5", ((TextView) birth.findViewById(R.id.tv_birthdate)).getText().toString());
		phone.click("lt_header_right");
		assertEquals("1988-1-5", result(birth, "returnStr"));

		JobPickerActivity job = MyScreens.open(phone, JobPickerActivity.class, null);
		// Row 8 of the job list returns its text with the bracketed key in front.
		phone.item("common_list", 8);
		assertEquals("[job9] 教育/培训", result(job, "returnStr"));

		// Starts with one prefilled hobby and taps rows 0, 1 and 6. The returned list must hold
		// exactly the two expected names, in that order.
		HobbyActivity hobby = MyScreens.open(phone, HobbyActivity.class,
				new Intent().putStringArrayListExtra("hobby_list", new ArrayList<String>(Arrays.asList("摄影"))));
		phone.item("job_list", 0);
		phone.item("job_list", 1);
		phone.item("job_list", 6);
		phone.click("lt_header_right");
		assertEquals(Arrays.asList("旅行", "电影"), shadowOf(hobby).getResultIntent().getStringArrayListExtra("hobby_list"));
	}

	@Test
	public void photoPreviewDeletesTheShownPhotoAndReturnsTheRest() {
		ArrayList<String> photos = new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
		// The shared selection is restored with the same paths, so the deletion can be checked on
		// it as well.
		SelectionManager.restore(photos, 8);
		PhotoFullEditActivity screen = MyScreens.open(phone, PhotoFullEditActivity.class, new Intent().putStringArrayListExtra("imgBigList", photos).putExtra("index", 0));
		// Moves the gallery to the third photo, so delete removes that one rather than the one at
		// the starting index.
		screen.appGallery.setCurrentItem(2);
		phone.click("tv_photo_delete");
		phone.click("tv_photo_close");
		// Closing returns the remaining paths and finishes the screen. The shared selection must
		// equal that list.
		ArrayList<String> rest = shadowOf(screen).getResultIntent().getStringArrayListExtra("imgBigList");
		assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), rest);
		assertEquals(rest, SelectionManager.getSelectedPaths());
		assertTrue(screen.isFinishing());
	}
}
