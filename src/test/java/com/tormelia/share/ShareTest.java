package com.tormelia.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.l;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tormelia.AppState;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.share.helper.QqShareManager;
import com.tormelia.share.wechat.WeChatShareManager;
import com.tormelia.share.weibo.WeiboShareManager;
import com.tormelia.stub.device.Phone;
import com.tormelia.stub.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** The share popup and the WeChat, Weibo and QQ managers, hosted by a plain activity as the post screens host them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
	private static final String TITLE = "我分享了城迹里的一条有趣的内容，速度围观！", DESC = "外滩的夜景", ID = "r42";
	private static final String LINK = "http://share.example/share.action?type=1&id=r42";
	private static final ArrayList<String> PICS = new ArrayList<>(Arrays.asList("http://img.sampleapp.example/remd/a.jpg!small",
			"http://img.sampleapp.example/remd/b.jpg!small"));

	private BackendServer server;
	private Phone phone;
	private Activity host;
	private Bitmap thumb;

	@Before
	public void setUp() throws Exception {
		AppState.fresh();
		server = BackendServer.start().useAsProxy();
		phone = new Phone();
		WXAPIFactory.sent.clear();
		l.sent.clear();
		Tencent.shared.clear();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		thumb = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		thumb.eraseColor(Color.RED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Shows the popup as the post screens do; its handler runs the share of the tapped cell, then closes the popup. */
	private PopupWindow showPopup(final Bitmap image) {
		SharePopupWindow share = new SharePopupWindow(host);
		final PopupWindow[] popup = {share.getPopupWindow()};
		share.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 <= 1) {
					new WeChatShareManager(host).shareWebpage(1, ID, TITLE, DESC, image, msg.arg1);
				} else if (msg.arg1 == 2) {
					new WeiboShareManager(host).shareWeibo(1, ID, TITLE, DESC, image);
				} else if (msg.arg1 == 3) {
					new QqShareManager(host).shareToQzoneWithImages(1, ID, TITLE, DESC, PICS);
				} else {
					new QqShareManager(host).shareToQq(1, ID, TITLE, DESC, PICS.get(0));
				}
				popup[0].dismiss();
			}
		});
		popup[0].showAtLocation(host.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		phone.settle();
		return popup[0];
	}

	private void tap(int position) {
		PopupWindow popup = showPopup(thumb);
		phone.item("grid_share", position);
		phone.settle();
		assertFalse(popup.isShowing());
	}

	@Test
	public void eachGridCellSharesToItsTarget() {
		phone.install("com.tencent.mm");
		phone.install("com.sina.weibo");
		phone.install("com.tencent.mobileqq");
		PopupWindow popup = showPopup(thumb);
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.grid_share);
		String[] names = new String[5];
		for (int i = 0; i < 5; i++) {
			names[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_filter_cell)).getText().toString();
		}
		assertArrayEquals(new String[]{"微信朋友", "微信朋友圈", "微博", "QQ空间", "QQ好友"}, names);
		popup.dismiss();

		for (int scene = 0; scene <= 1; scene++) {
			tap(scene);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(scene);
			assertEquals(scene, req.scene);
			assertEquals(TITLE, req.message.title);
			assertEquals(DESC, req.message.description);
			assertEquals(LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertTrue(req.message.thumbData.length > 0);
		}

		tap(2);
		f weibo = (f) l.sent.get(0);
		assertEquals(DESC, weibo.c.a.g);
		assertNotNull(weibo.c.b.imageData);
		assertEquals(LINK, weibo.c.c.a);
		assertEquals(DESC, weibo.c.c.e);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onAuthorizeComplete token = "));

		tap(3);
		Bundle qzone = Tencent.shared.get(0);
		assertEquals(TITLE, qzone.getString("title"));
		assertEquals(DESC, qzone.getString("summary"));
		assertEquals(LINK, qzone.getString("targetUrl"));
		assertEquals(PICS, qzone.getStringArrayList("imageUrl"));
		assertEquals("分享成功 ", ShadowToast.getTextOfLatestToast());

		tap(4);
		Bundle qq = Tencent.shared.get(1);
		assertEquals(LINK, qq.getString("targetUrl"));
		assertEquals(PICS.get(0), qq.getString("imageUrl"));
	}

	@Test
	public void tooLargeThumbnailIsRefused() {
		phone.install("com.tencent.mm");
		Bitmap noise = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Random random = new Random(7);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
			}
		}
		assertFalse(new WeChatShareManager(host).shareWebpage(1, ID, TITLE, DESC, noise, 0));
		assertEquals("您分享的图片过大", ShadowToast.getTextOfLatestToast());
		assertTrue(WXAPIFactory.sent.isEmpty());
	}

	@Test
	public void missingAppsAreAnsweredAsTheManagersHandleThem() {
		assertFalse(new WeChatShareManager(host).shareWebpage(1, ID, TITLE, DESC, thumb, 1));
		tap(2);
		tap(4);
		assertEquals("onError: 未安装手机QQ", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(WXAPIFactory.sent.isEmpty() && l.sent.isEmpty() && Tencent.shared.isEmpty());
	}

	@Test
	public void socialCallbackKeepsWhatTheAppReports() {
		final JSONObject[] reply = new JSONObject[1];
		Map<String, Object> param = new HashMap<>();
		param.put("platform", "weibo");
		param.put("id", ID);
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
		for (int i = 0; i < 10 && reply[0] == null; i++) {
			phone.waitIdle();
		}
		assertTrue(reply[0].optBoolean("status"));
		assertEquals(1, reply[0].optJSONObject("map").optInt("count"));
		assertEquals("weibo", server.store().socials.get("").get(0).optString("platform"));
	}
}
