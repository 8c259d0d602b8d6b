package com.tormelia.nearby.remd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tormelia.AppState;
import com.tormelia.R;
import com.tormelia.account.GuideActivity;
import com.tormelia.common.choosephotos.ChoosePhotosActivity;
import com.tormelia.main.MainActivity;
import com.tormelia.nearby.remd.cropper.CropImageActivity;
import com.tormelia.stub.device.Phone;
import com.tormelia.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Writing a share from the type chooser: photos, text, tag, background and crop, and the writers' rules. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	private BackendServer server;
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		AppState.fresh();
		server = BackendServer.start().useAsProxy();
		phone = new Phone();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in, then opens the type chooser as the nearby header's write button does, and picks a kind. */
	private void write(String kind) {
		server.store().addUser("13800000001", "secret", "小明", "男", "1990-01-02");
		phone.launch();
		phone.waitIdle();
		if (phone.top() instanceof GuideActivity) phone.click("btn_guide_start");
		phone.type("et_phone", "13800000001");
		phone.type("et_password", "secret");
		phone.click("btn_login");
		phone.waitFor(() -> phone.top() instanceof MainActivity);
		phone.top().startActivity(new Intent(phone.top(), RemdTypeActivity.class));
		phone.settle();
		assertTrue(phone.top() instanceof RemdTypeActivity);
		phone.click(kind);
		phone.settle();
	}

	/** In the open chooser: all gallery photos tapped, then done. */
	private void pick(int count) {
		assertTrue(phone.top() instanceof ChoosePhotosActivity);
		phone.click("lt_header_title");
		phone.item("bucket_list", 1);
		GridView grid = (GridView) phone.find("gridview");
		for (int i = 0; i < count; i++) grid.getChildAt(i).findViewById(R.id.image).performClick();
		phone.click("lt_header_right");
		phone.settle();
	}

	@Test
	public void photoPostTakesUpToNinePhotosPreviewCameraTextAndTag() throws Exception {
		for (int i = 0; i < 10; i++) phone.gallery(Phone.photo("photo" + i, 0xff000000 | (i * 0x151515)));
		write("lt_remd_type_photo");
		pick(10);
		RemdBaseActivity writer = (RemdBaseActivity) phone.top();
		assertTrue(writer instanceof RemdWrite1Activity);
		assertEquals(9, writer.imagePaths.size());
		assertEquals(9, ((GridView) phone.find("gd_remd_write_pic")).getAdapter().getCount());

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
		assertEquals("5", ((TextView) phone.find("tv_remd_count")).getText().toString());
		phone.click("tv_remd_tag");
		phone.item("common_list", 1);
		assertTrue(phone.top() instanceof RemdWrite1Activity);
		assertEquals("美食诱惑", ((TextView) phone.find("tv_remd_tag")).getText().toString());
	}

	@Test
	public void textPostBackgroundFromPickerOrCroppedPhoto() throws Exception {
		phone.gallery(Phone.photo("bgphoto", 0xff3366cc));
		write("lt_remd_type_text");
		RemdBaseActivity writer = (RemdBaseActivity) phone.top();
		assertTrue(writer instanceof RemdWrite2Activity);
		assertNotNull(writer.defaultBgKey);

		phone.click("iv_remd_bg_change");
		assertTrue(phone.top() instanceof BgPickerActivity);
		phone.item("gridview", 3);
		assertEquals(RandomKeys.keys[3], writer.defaultBgKey);

		phone.click("iv_remd_bg_album");
		pick(1);
		assertTrue(phone.top() instanceof CropImageActivity);
		phone.click("tv_crop_confirm");
		phone.waitFor(() -> phone.top() == writer);
		assertNull(writer.defaultBgKey);
		assertEquals(1, writer.imagePaths.size());
		Bitmap cut = BitmapFactory.decodeFile(writer.imagePaths.get(0));
		assertEquals(Math.round(260 * writer.getResources().getDisplayMetrics().density), cut.getHeight());
	}

	@Test
	public void writersRefuseEmptyPostsAndCutTextAt140() throws Exception {
		write("lt_remd_type_photo");
		assertTrue(phone.top() instanceof ChoosePhotosActivity);
		phone.back();
		phone.settle();
		RemdBaseActivity writer = (RemdBaseActivity) phone.top();
		assertTrue(writer instanceof RemdWrite1Activity);
		phone.click("lt_header_right");
		assertEquals("请输入分享内容或添加照片", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() == writer);

		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 150; i++) text.append('字');
		EditText edit = (EditText) phone.find("et_remd_content");
		edit.setText(text.substring(0, 139));
		edit.setSelection(139);
		edit.append(text.substring(139));
		assertEquals(140, edit.getText().length());
		assertEquals("分享内容最多只能输入140个字", ShadowToast.getTextOfLatestToast());
	}
}
