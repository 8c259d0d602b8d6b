/*
 * Checks what the share popup hands to each share SDK, whose stubs record the requests in static
 * lists that setUp clears. openPost and the companion test seed the store, log in and open a
 * detail screen. share taps a share button and a popup cell, then asserts that the popup is gone.
 * centre reads the middle pixel of a thumbnail, so the picture used can be told by its single
 * colour. The share managers are also called directly on a bare activity for the size limit and
 * the Weibo title.
 */
package com.tormelia.share;

import static com.tormelia.stub.server.BackendServer.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.l;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tormelia.AppTest;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.nearby.RemdTest;
import com.tormelia.nearby.company.CompanyDetailActivity;
import com.tormelia.nearby.remd.TagDetailActivity;
import com.tormelia.share.wechat.WeChatShareManager;
import com.tormelia.share.weibo.WeiboShareManager;
import com.tormelia.stub.device.Phone;
import com.tormelia.stub.server.BackendServer;
import com.tormelia.stub.server.RemdApi;
import com.tormelia.stub.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Sharing from a post's, a companion's and a destination's detail through the share popup to WeChat, Weibo and QQ. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		// The stubs keep sent requests in static lists, so these are cleared before each test.
		WXAPIFactory.sent.clear();
		l.sent.clear();
		Tencent.shared.clear();
	}

	/** A picture of one colour as the backend keeps it; returns its key. */
	public static String picture(Store store, String type, int color) {
		// A 40 by 30 single-colour PNG, stored by putImage under the given type. Any pixel, such
		// as the centre, gives the colour back.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return store.putImage(null, type, png.toByteArray());
	}

	/**
	 * Another user (安妮) posts 外滩的夜景 in 上海 with a picture of each colour; then from the start 鲍勃 logs in and
	 * opens the post from the nearby tab's list. Returns the post's picture keys.
	 */
	public static List<String> openPost(BackendServer server, Phone phone, int... colors) throws Exception {
		Store store = server.store();
		Store.User ann = store.addUser("13800000061", "secret", "安妮", "女", "1992-02-03");
		Store.User bob = store.addUser("13800000062", "secret", "鲍勃", "男", "1990-01-02");
		// The post is created through the stub API, and its pictures are attached afterwards in
		// the order of colors.
		String id = RemdApi.create(store, ann, obj("desc", "外滩的夜景", "type", 1, "city_name", "上海")).optString("_id");
		List<String> keys = new ArrayList<>();
		for (int color : colors) keys.add(picture(store, "remd", color));
		store.attachPics("remd", id, keys);
		RemdTest.loginAs(phone, bob);
		ListView list = ((PullToRefreshListView) phone.find("lv_remd_list")).getRefreshableView();
		// Header views come first, so their count is the position of the first post row.
		phone.item("list", list.getHeaderViewsCount());
		phone.waitIdle();
		assertEquals("RemdDetailActivity", phone.top().getClass().getSimpleName());
		return keys;
	}

	/** Taps the share button, then the popup's cell; the popup closes. */
	private void share(String button, int cell) {
		phone.click(button);
		phone.item("grid_share", cell);
		phone.waitIdle();
		// Once the popup is closed, the screen shown is the top activity's own window.
		assertEquals(phone.top().getWindow().getDecorView(), phone.screen());
	}

	private static int centre(byte[] image) {
		// Decodes the thumbnail and reads its centre pixel, which for a one-colour picture equals
		// that colour.
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void postSharedToEachTargetFromItsDetail() throws Exception {
		List<String> keys = openPost(server, phone, 0xFFCC2222, 0xFF2244CC);
		phone.install("com.tencent.mm");
		phone.install("com.sina.weibo");
		phone.install("com.tencent.mobileqq");
		// The expected share link is built from the post id, with type 1 for a post.
		String id = server.store().posts.get(0).optString("_id"), link = "http://share.example/share.action?type=1&id=" + id;

		// Cells 0 and 1 send to WeChat with scene 0 and 1. Both use the first picture, the red
		// one, as the thumbnail.
		for (int scene = 0; scene <= 1; scene++) {
			share("lt_remd_share", scene);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(scene);
			assertEquals(scene, req.scene);
			assertEquals("外滩的夜景", req.message.description);
			assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertEquals(0xFFCC2222, centre(req.message.thumbData));
		}
		String title = ((SendMessageToWX.Req) WXAPIFactory.sent.get(0)).message.title;
		assertTrue(title, title.startsWith("我分享了"));

		// Cell 2 sends to Weibo. The text must end with the post text, the image must be the first
		// picture, and the link must be the same. The toast comes from the authorisation callback.
		share("lt_remd_share", 2);
		f weibo = (f) l.sent.get(0);
		assertTrue(weibo.c.a.g, weibo.c.a.g.endsWith("的分享哦：外滩的夜景"));
		assertEquals(0xFFCC2222, centre(weibo.c.b.imageData));
		assertEquals(link, weibo.c.c.a);
		assertEquals(weibo.c.a.g, weibo.c.c.e);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onAuthorizeComplete token = "));

		// Cell 3 sends to QZone with one URL per picture, in order. Each URL starts with the image
		// domain, remd/, the key and .jpg!.
		share("lt_remd_share", 3);
		Bundle qzone = Tencent.shared.get(0);
		assertEquals(Arrays.asList(title, "外滩的夜景", link), Arrays.asList(qzone.getString("title"), qzone.getString("summary"), qzone.getString("targetUrl")));
		List<String> small = qzone.getStringArrayList("imageUrl");
		assertEquals(keys.size(), small.size());
		for (int i = 0; i < keys.size(); i++) assertTrue(small.get(i), small.get(i).startsWith(BackendServer.IMG_DOMAIN + "remd/" + keys.get(i) + ".jpg!"));
		assertEquals("分享成功 ", ShadowToast.getTextOfLatestToast());

		// Cell 4 sends to QQ with only the first of those URLs.
		share("lt_remd_share", 4);
		Bundle qq = Tencent.shared.get(1);
		assertEquals(Arrays.asList(title, "外滩的夜景", link, small.get(0)),
				Arrays.asList(qq.getString("title"), qq.getString("summary"), qq.getString("targetUrl"), qq.getString("imageUrl")));
	}

	@Test
	public void companionAndDestinationDetailsShareThroughThePopup() throws Exception {
		phone.install("com.tencent.mm");
		Store store = server.store();
		Store.User me = store.addUser("13900000071", "secret", "小游", "女", "1992-03-04");
		String companion;
		synchronized (store) {
			companion = store.nextId();
			// A companion post (obj_type 1, type 2) is put straight into the store with its route,
			// so its detail can be opened from the scope's list.
			store.posts.add(new JSONObject().put("_id", companion).put("obj_type", 1).put("type", 2).put("user", store.brief(me))
					.put("crt_time", Store.stamp(System.currentTimeMillis())).put("desc", "一起去吃火锅").put("visit_n", 0)
					.put("start_time", "2026-12-20").put("end_time", "2026-12-24").put("dests_text", "上海—成都")
					.put("dests", new JSONArray().put(new JSONObject().put("name", "上海")).put(new JSONObject().put("name", "成都"))));
		}
		store.attachPics("company", companion, Arrays.asList(picture(store, "company", 0xFF22AA22)));
		login("13900000071", "secret");
		// Opens the scope list for tag 27 directly; its comment button must lead to the companion
		// detail.
		TagDetailActivity.launchForTag(phone.top(), "27", "上海", "去国内", 1);
		phone.waitIdle();
		phone.click("lt_company_comment");
		phone.waitIdle();
		assertTrue(phone.top() instanceof CompanyDetailActivity);
		share("lt_comp_share", 0);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		// Companion links carry type 2 and the companion's id.
		assertEquals("http://share.example/share.action?type=2&id=" + companion, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("一起去吃火锅", req.message.description);
		assertEquals(0xFF22AA22, centre(req.message.thumbData));

		phone.back();
		phone.back();
		phone.tab("dest");
		// The destination tab's list fills asynchronously, so the test waits for more than one row
		// before opening row 1.
		phone.waitFor(() -> ((ListView) phone.find("list")).getCount() > 1);
		phone.item("list", 1);
		phone.waitIdle();
		share("lt_header_share", 0);
		req = (SendMessageToWX.Req) WXAPIFactory.sent.get(1);
		String link = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
		// Destination links carry type 3 and an id made of v followed by digits. The part of the
		// description before the colon must be on screen.
		assertTrue(link, link.matches("http://share\\.example/share\\.action\\?type=3&id=v\\d+"));
		assertTrue(req.message.description, phone.texts().contains(req.message.description.split(":")[0]));
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void tooLargeThumbnailIsRefused() {
		phone.install("com.tencent.mm");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// 300 by 300 pixels of random colour with a fixed seed, so every run is the same. Noise
		// compresses poorly, so the encoded thumbnail is large, and shareWebpage must refuse it
		// with a toast and send nothing.
		Bitmap noise = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Random random = new Random(7);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
			}
		}
		assertFalse(new WeChatShareManager(host).shareWebpage(1, "r42", "标题", "外滩的夜景", noise, 0));
		assertEquals("您分享的图片过大", ShadowToast.getTextOfLatestToast());
		assertTrue(WXAPIFactory.sent.isEmpty());
	}

	@Test
	public void weiboWebpageCarriesTheTitle() {
		phone.install("com.sina.weibo");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Shares with no picture; the title passed in must be the one read back from the sent
		// request.
		new WeiboShareManager(host).shareWeibo(2, "c42", "城迹--分享约伴", "一起去吃火锅", null);
		assertEquals("城迹--分享约伴", ((f) l.sent.get(0)).c.c.d);
	}

	@Test
	public void missingAppsAreAnsweredAsTheDetailHandlesThem() throws Exception {
		// No share app is installed in this test.
		openPost(server, phone, 0xFFCC2222);
		share("lt_remd_share", 0);
		assertEquals("分享失败，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
		// The Weibo cell adds no toast, so only two are shown in all: WeChat's and QQ's.
		share("lt_remd_share", 2);
		share("lt_remd_share", 4);
		assertEquals("onError: 未安装手机QQ", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(WXAPIFactory.sent.isEmpty() && l.sent.isEmpty() && Tencent.shared.isEmpty());
	}

	@Test
	public void socialCallbackKeepsWhatTheAppReports() {
		// A one-slot array, so the callback can hand its reply back to the test.
		final JSONObject[] reply = new JSONObject[1];
		Map<String, Object> param = new HashMap<>();
		param.put("platform", "weibo");
		param.put("id", "r42");
		// The request goes through the app's request queue to the stub server, and any error fails
		// the test.
		BaseApplication.getInstance().addRequest(ShareApiRequest.createShareRequest(param, new JSONCallBack<JSONObject>() {
			@Override
			public void response(JSONObject json) {
				reply[0] = json;
			}

			@Override
			public void error(Exception e) {
				throw new AssertionError(e);
			}
		}));
		phone.waitFor(() -> reply[0] != null);
		// The stub must answer status true with a count of 1, and must keep the platform that was
		// sent.
		assertTrue(reply[0].optBoolean("status"));
		assertEquals(1, reply[0].optJSONObject("map").optInt("count"));
		assertEquals("weibo", server.store().socials.get("").get(0).optString("platform"));
	}
}
