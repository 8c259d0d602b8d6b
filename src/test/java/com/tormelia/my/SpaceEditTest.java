/*
 * Edits the whole profile through the real profile edit screen, each field through the editor it
 * opens, then adds and removes album photos and saves. It checks the stub server's user and the
 * "me" screen after a refresh. A second test taps the photo grid where no cell lies. Photos are
 * real files copied into the app's cache dir from a drawable in the source tree, so the path is
 * resolved from the module directory.
 */
package com.tormelia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tormelia.AppTest;
import com.tormelia.R;
import com.tormelia.common.choosephotos.ChoosePhotosActivity;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.common.view.DragGridView;
import com.tormelia.stub.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Editing my profile: nickname, birthdate, job, hobbies and album photos, saved with uploads. */
public class SpaceEditTest extends AppTest {
	/**
	 * Copies the drawable into a new cache file. Files.copy fails if the target already exists, so
	 * each name is used once per test.
	 */
	private String photo(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.copy(Paths.get("src/main/res/drawable/ic_space_addpic.png"), f.toPath());
		return f.getAbsolutePath();
	}

	@Test
	public void editsAreSavedWithPhotosAndShowInMySpace() throws Exception {
		Store.User me = server.store().addUser("13900000021", "secret", "阿梅", "女", "1991-04-05");
		login("13900000021", "secret");
		Activity space = MySpaceTest.openMe(phone);
		Activity edit = MyScreens.open(phone, "SpaceEditActivity");

		phone.click("user_name_edit");
		phone.type("et_edit_input", "梅子");
		phone.click("lt_header_right");
		// The nickname editor has returned, and the birthdate editor opens next. updateDate's
		// month 0 is January, which the store later holds zero-padded.
		phone.click("user_age_edit");
		((DatePicker) phone.find("dp_birthdate")).updateDate(1988, 0, 5);
		phone.click("lt_header_right");
		phone.click("user_job_edit");
		phone.item("common_list", 0);
		phone.click("user_interest_edit");
		phone.item("job_list", 0);
		phone.item("job_list", 2);
		phone.click("lt_header_right");
		// Job row 0 sets the job. Hobby rows 0 and 2 are shown joined by a comma.
		assertEquals("旅行,美食", ((TextView) edit.findViewById(R.id.space_user_interest)).getText().toString());

		DragGridView grid = (DragGridView) edit.findViewById(R.id.dragGridView);
		// Tapping cell 0 leads through my_addpic_pic to the photo chooser, where two paths are put
		// straight into SelectionManager before confirming. The grid then holds 3 cells for 2
		// photos.
		phone.item("dragGridView", 0);
		phone.click("my_addpic_pic");
		assertTrue(phone.top() instanceof ChoosePhotosActivity);
		SelectionManager.addPath(photo("a.png"));
		SelectionManager.addPath(photo("b.png"));
		phone.click("lt_header_right");
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping the first photo opens the preview. Deleting it leaves one photo, b.png, which is
		// now first.
		phone.item("dragGridView", 0);
		phone.click("tv_photo_delete");
		phone.click("tv_photo_close");
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("b.png"));

		phone.click("lt_header_right");
		// Saving works asynchronously, so this polls up to 10 idle rounds until the store's user
		// has pictures. One photo is left, so one picture is expected.
		for (int i = 0; i < 10 && me.pics.isEmpty(); i++) {
			phone.waitIdle();
		}
		assertEquals("梅子", me.name);
		// The stored birthdate is zero-padded, though the picker's label is not.
		assertEquals("1988-01-05", me.birthdate);
		assertEquals("[job1] 计算机/互联网/通讯", me.job);
		assertEquals(Arrays.asList("旅行", "美食"), me.hobbys);
		assertEquals(1, me.pics.size());

		// Saving closes the edit screen. The space screen's pull-down refresh is then called
		// directly to reload the profile from the server.
		assertTrue(phone.shown() == space);
		((PullToRefreshBase.OnRefreshListener2<?>) space).onPullDownToRefresh(null);
		phone.waitIdle();
		assertEquals("梅子", ((TextView) space.findViewById(R.id.my_space_name)).getText().toString());
	}

	/** A tap on the photo grid beside its cells (no cell under the finger) opens nothing. */
	@Test
	public void tapBesideTheGridCellsOpensNothing() throws Exception {
		server.store().addUser("13900000022", "secret", "阿梅", "女", "1991-04-05");
		login("13900000022", "secret");
		MySpaceTest.openMe(phone);
		Activity edit = MyScreens.open(phone, "SpaceEditActivity");

		DragGridView grid = (DragGridView) edit.findViewById(R.id.dragGridView);
		// x lies 2 px inside the right padding edge and y 2 px below the first cell's top. The
		// touch falls in the first row but beside its cells.
		float x = grid.getWidth() - grid.getPaddingRight() - 2, y = grid.getChildAt(0).getTop() + 2;
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down followed by an up 50 ms later at the same point forms a tap. The edit screen must
		// stay on top.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		phone.waitIdle();
		assertTrue(String.valueOf(phone.top()), phone.top() == edit);
	}
}
