/*
 * Drives the share writers reached from the nearby tab's write button, on the emulated phone
 * against the stub backend. write logs in and opens the writer for one kind. pick works inside the
 * photo chooser that the photo writer opens first. shownToAll checks the stored post from the
 * author's side and then, after switching accounts, from a second user's. Sent posts are checked
 * in the stub store's post and picture lists, and unsent ones through the draft box and DraftDao.
 */
package com.tormelia.nearby.remd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tormelia.AppTest;
import com.tormelia.R;
import com.tormelia.common.choosephotos.ChoosePhotosActivity;
import com.tormelia.main.MainActivity;
import com.tormelia.my.DraftActivity;
import com.tormelia.nearby.RemdTest;
import com.tormelia.nearby.remd.cropper.CropImageActivity;
import com.tormelia.storage.draft.DraftDao;
import com.tormelia.stub.device.Phone;
import com.tormelia.stub.server.Store;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Publishing from the nearby tab's write button: photos, text, tag, background and crop, the text limit, and the sent post seen by all. */
public class PublishTest extends AppTest {
	/**
	 * Two users, so a sent post can be checked as seen by someone other than its author.
	 */
	private Store.User me, other;

	@Before
	public void setUp() throws Exception {
		me = server.store().addUser("13800000001", "secret", "小明", "男", "1990-01-02");
		other = server.store().addUser("13800000002", "secret", "小红", "女", "1991-03-04");
	}

	/** Logs in, taps the nearby tab header's write button (the type chooser) and picks a kind. */
	private void write(String kind) {
		// After the kind is tapped, settle waits for the screen it opens; for photos that is the
		// chooser that pick expects.
		RemdTest.loginAs(phone, me);
		phone.click("lt_header_right2");
		assertTrue(phone.top() instanceof RemdTypeActivity);
		phone.click(kind);
		phone.settle();
	}

	/** The sent post shows in the nearby list and its detail, for its author and then for another user. */
	private void shownToAll(String desc) {
		for (Store.User who : new Store.User[] {me, other}) {
			// For the second user it first backs out to MainActivity, then logs out and logs in as
			// that user.
			if (who == other) {
				while (!(phone.top() instanceof MainActivity)) phone.back();
				logout();
				RemdTest.loginAs(phone, other);
			}
			// Exactly one occurrence: the post must be listed once, not doubled. It must then open
			// from the first row and show its text in the detail.
			assertEquals(1, java.util.Collections.frequency(phone.texts(), desc));
			RemdTest.openFirstPost(phone);
			assertTrue(phone.texts().contains(desc));
		}
	}

	/** In the open chooser: all gallery photos tapped, then done. */
	private void pick(int count) {
		assertTrue(phone.top() instanceof ChoosePhotosActivity);
		// The title opens the album list, and row 1 of that list is opened.
		phone.click("lt_header_title");
		phone.item("bucket_list", 1);
		GridView grid = (GridView) phone.find("gridview");
		// Taps the image in each of the first count cells. A count above the grid's child count
		// would reach a null child.
		for (int i = 0; i < count; i++) grid.getChildAt(i).findViewById(R.id.image).performClick();
		phone.click("lt_header_right");
		phone.settle();
	}

	@Test
	public void photoPostIsSentWithItsPhotoAndShownToOthers() throws Exception {
		// One gallery photo, so that pick(1) takes it.
		phone.gallery(Phone.photo("sea", 0xff2266aa));
		write("lt_remd_type_photo");
		pick(1);
		phone.type("et_remd_content", "海边的早晨");
		phone.click("lt_header_right");
		phone.waitIdle();
		assertTrue(phone.top() instanceof TagDetailActivity);
		// The first stored post is the one just sent; its pictures are counted under the remd type
		// by post id.
		JSONObject post = server.store().posts.get(0);
		assertEquals("海边的早晨", post.optString("desc"));
		assertEquals(1, server.store().pics("remd", post.optString("_id")).size());
		shownToAll("海边的早晨");
	}

	@Test
	public void textPostOnAPickedBackgroundIsShownToOthers() throws Exception {
		write("lt_remd_type_text");
		phone.click("iv_remd_bg_change");
		// Background cell 3 is picked, so default_bg must equal RandomKeys.keys[3].
		phone.item("gridview", 3);
		phone.type("et_remd_content", "慢慢走");
		phone.click("lt_header_right");
		phone.waitIdle();
		JSONObject post = server.store().posts.get(0);
		// Type 2 marks the text share.
		assertEquals(2, post.optInt("type"));
		assertEquals(RandomKeys.keys[3], post.optString("default_bg"));
		assertTrue(phone.find("tv_remd_pic_n").isShown());
		shownToAll("慢慢走");
	}

	@Test
	public void photoPostTakesUpToNinePhotosPreviewCameraTextAndTag() throws Exception {
		// Ten distinct greys. i times 0x151515 for i up to 9 reaches 0xBDBDBD, so no channel
		// carries into the next, and OR-ing 0xff000000 makes each one opaque.
		for (int i = 0; i < 10; i++) phone.gallery(Phone.photo("photo" + i, 0xff000000 | (i * 0x151515)));
		write("lt_remd_type_photo");
		// Ten are picked but only nine are kept, and the grid then has nine cells, all of them
		// photos.
		pick(10);
		RemdBaseActivity writer = (RemdBaseActivity) phone.top();
		assertTrue(writer instanceof RemdWrite1Activity);
		assertEquals(9, writer.imagePaths.size());
		assertEquals(9, ((GridView) phone.find("gd_remd_write_pic")).getAdapter().getCount());

		// Deleting one in the preview leaves eight paths while the grid keeps nine cells. The
		// ninth, at index 8, is the add cell, which is then used to open the camera.
		phone.item("gd_remd_write_pic", 0);
		phone.click("tv_photo_delete");
		phone.click("tv_photo_close");
		phone.settle();
		assertTrue(phone.top() == writer);
		assertEquals(8, writer.imagePaths.size());
		assertEquals(9, ((GridView) phone.find("gd_remd_write_pic")).getAdapter().getCount());
		phone.camera(Phone.photo("camera", 0xff33aa66));
		phone.item("gd_remd_write_pic", 8);
		phone.click("my_addpic_camera");
		phone.settle();
		assertEquals(9, writer.imagePaths.size());

		phone.type("et_remd_content", "外滩的夜景");
		// The counter shows the number of characters typed: 外滩的夜景 is five.
		assertEquals("5", ((TextView) phone.find("tv_remd_count")).getText().toString());
		phone.click("tv_remd_tag");
		// Row 1 of the tag list gives 美食诱惑, and choosing it returns to the writer.
		phone.item("common_list", 1);
		assertTrue(phone.top() instanceof RemdWrite1Activity);
		assertEquals("美食诱惑", ((TextView) phone.find("tv_remd_tag")).getText().toString());
	}

	@Test
	public void textPostBackgroundFromACroppedPhoto() throws Exception {
		phone.gallery(Phone.photo("bgphoto", 0xff3366cc));
		write("lt_remd_type_text");
		RemdBaseActivity writer = (RemdBaseActivity) phone.top();
		assertTrue(writer instanceof RemdWrite2Activity);
		// A text writer starts with a default background key. Picking a cropped photo must clear
		// the key and add the crop as the single image path.
		assertNotNull(writer.defaultBgKey);

		phone.click("iv_remd_bg_album");
		pick(1);
		assertTrue(phone.top() instanceof CropImageActivity);
		phone.click("tv_crop_confirm");
		// The crop is written in the background, so this waits until the writer is on top again.
		phone.waitFor(() -> phone.top() == writer);
		assertNull(writer.defaultBgKey);
		assertEquals(1, writer.imagePaths.size());
		Bitmap cut = BitmapFactory.decodeFile(writer.imagePaths.get(0));
		// The crop's height is 260 dp in pixels: a density of 1.5 gives 390 and a density of 2
		// gives 520.
		assertEquals(Math.round(260 * writer.getResources().getDisplayMetrics().density), cut.getHeight());
	}

	/** In the open draft box, opens the draft with this text in its writer. */
	private RemdBaseActivity openDraft(String desc) {
		// Finds the draft's row by its desc in the box's own list. If none matches, nothing opens
		// and the text assertion fails.
		List<Map<String, Object>> drafts = ((DraftActivity) phone.top()).drafts;
		for (int i = 0; i < drafts.size(); i++) {
			if (desc.equals(drafts.get(i).get("desc"))) phone.item("common_list", i);
		}
		assertEquals(desc, ((TextView) phone.find("et_remd_content")).getText().toString());
		return (RemdBaseActivity) phone.top();
	}

	/** Shares sent with no network are kept (我 → 草稿箱), open in their writer as written, and once online are published from there and their drafts go. */
	@Test
	public void sharesSentOfflineAreKeptAsDraftsAndPublishedFromTheDraftBox() throws Exception {
		phone.gallery(Phone.photo("sea", 0xff2266aa));
		write("lt_remd_type_photo");
		pick(1);
		phone.type("et_remd_content", "没网时拍的");
		// The network goes off only after the text is typed, so the send itself fails and the
		// share is saved, as the toast says.
		phone.network(false);
		phone.click("lt_header_right");
		phone.waitIdle();
		assertEquals("网络不给力,发布不成功,已保存到草稿箱~", ShadowToast.getTextOfLatestToast());
		assertFalse(phone.texts().contains("没网时拍的"));
		phone.back();
		// The text share is also written and sent offline, with background 3 and tag row 1.
		phone.click("lt_header_right2");
		phone.click("lt_remd_type_text");
		phone.click("iv_remd_bg_change");
		phone.item("gridview", 3);
		phone.type("et_remd_content", "没网时写的");
		phone.click("tv_remd_tag");
		phone.item("common_list", 1);
		phone.click("lt_header_right");
		phone.waitIdle();
		phone.network(true);
		phone.back();
		phone.tab("my");
		phone.waitIdle();
		// Row 7 of the my list is the draft box. Both drafts must be there while the server still
		// holds no post.
		phone.item("list", 7);
		assertTrue(phone.texts().containsAll(Arrays.asList("没网时拍的", "没网时写的")));
		assertTrue(server.store().posts.isEmpty());

		assertEquals(1, openDraft("没网时拍的").imagePaths.size());
		phone.click("lt_header_right");
		// Publishing from a draft waits for both the post and its picture, since the picture
		// arrives after the post.
		phone.waitFor(() -> server.store().posts.size() == 1 && server.store().pics("remd", server.store().posts.get(0).optString("_id")).size() == 1);
		assertEquals("没网时拍的", server.store().posts.get(0).optString("desc"));
		phone.back();
		// The text draft must come back with its tag and background key, and must send that key as
		// default_bg.
		RemdBaseActivity writer = openDraft("没网时写的");
		assertEquals("美食诱惑", writer.tag);
		assertEquals(RandomKeys.keys[3], writer.defaultBgKey);
		phone.click("lt_header_right");
		phone.waitFor(() -> server.store().posts.size() == 2);
		assertEquals(RandomKeys.keys[3], server.store().posts.get(1).optString("default_bg"));
		phone.back();
		// The box's empty text shows that no row is displayed. The DraftDao lookups below then
		// check that the stored drafts were deleted too.
		assertTrue(phone.texts().contains("还没有发送的内容都在这儿呢~"));
		// gone, not only hidden (the box hides a sent share's row for ten minutes)
		for (JSONObject post : server.store().posts) assertNull(new DraftDao(me.id).getDraftByObj(1, post.optString("_id")));
	}

	@Test
	public void emptyGalleryListsNoAlbums() {
		write("lt_remd_type_photo");
		phone.click("lt_header_title");
		// With no gallery photos, the chooser's album list has no rows.
		assertEquals(0, ((android.widget.ListView) phone.find("bucket_list")).getCount());
	}

	/** The photo writer closed unsent leaves no pick behind: a new user's avatar (one photo) then takes one. */
	@Test
	public void writerClosedUnsentLeavesNoPickForTheNextChooser() throws Exception {
		phone.gallery(Phone.photo("sea", 0xff2266aa));
		write("lt_remd_type_photo");
		pick(1);
		// Backs out of the writer without sending. The registration avatar picker must then count
		// only its own single tap, shown as 完成(1).
		phone.back();
		logout();
		com.tormelia.account.register.RegistTest.fillRegistration(phone, "13800000003", "小新");
		phone.click("lt_add_avatar");
		phone.click("my_addpic_pic");
		phone.waitIdle();
		phone.click("image");
		assertTrue(phone.texts().toString(), phone.texts().contains("完成(1)"));
	}

	@Test
	public void writerCutsTextAt140() throws Exception {
		// The photo writer opens the chooser first; backing out of the chooser leaves the writer
		// ready for typing.
		write("lt_remd_type_photo");
		assertTrue(phone.top() instanceof ChoosePhotosActivity);
		phone.back();
		phone.settle();
		assertTrue(phone.top() instanceof RemdWrite1Activity);
		StringBuilder text = new StringBuilder();
		// 150 characters of the digits 0 to 9 repeated, ten over the limit.
		for (int i = 0; i < 150; i++) text.append(i % 10);
		phone.type("et_remd_content", text.toString());
		// Only the first 140 are kept, the counter reads 140, and the limit toast is shown.
		assertEquals(text.substring(0, 140), ((EditText) phone.find("et_remd_content")).getText().toString());
		assertEquals("140", ((TextView) phone.find("tv_remd_count")).getText().toString());
		assertEquals("分享内容最多只能输入140个字", ShadowToast.getTextOfLatestToast());
	}
}
