/*
 * Drives a destination's detail screen end to end against the stub server on the simulated phone.
 * Each test begins with openDetail, which creates a user, logs in, opens the destinations tab,
 * taps the list row at position 1 and waits for the picture counter "1/2". The tests then check
 * the shown fields and score, the shares tied to view id v1002, the comment popup's two refusals
 * and its star-to-score conversion, and the native map screen.
 */
package com.tormelia.dest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;

import com.tormelia.AppTest;
import com.tormelia.main.MainActivity;
import com.tormelia.stub.server.DestApi;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * A destination's detail from the list: pictures, score, content, rating and commenting, and its map.
 */
public class DestDetailTest extends AppTest {
	/** Logs in, opens the destinations tab's screen near the device and the first row's detail (豫园). */
	private void openDetail() {
		// A fresh user is added to the stub store each time so the login below has an account to
		// match.
		server.store().addUser("13800000021", "secret", "小评", "女", "1991-02-03");
		login("13800000021", "secret");
		phone.waitFor(() -> phone.top() instanceof MainActivity);
		phone.tab("dest");
		DestActivity dest = (DestActivity) phone.shown();
		// The row tapped next exists only once the list has data, so this wait must come before
		// the tap.
		phone.waitFor(() -> !dest.dataList.isEmpty());
		phone.item("list", 1);
		// The counter "1/2" appears only when the detail has loaded, so the assertions that follow
		// see its content.
		phone.waitFor(() -> phone.texts().contains("1/2"));
	}

	@Test
	public void detailShowsPicturesScoreAndContent() {
		openDetail();
		assertEquals("DestDetailActivity", phone.top().getClass().getSimpleName());
		List<String> texts = phone.texts();
		assertTrue(texts.toString(), texts.contains("豫园") && texts.contains("上海市黄浦区安仁街") && texts.contains("8"));
		assertTrue(texts.toString(), texts.contains("明代园林，亭台楼阁与假山池塘相映。"));
		// The score text "8" shows as 4 stars: the ten-point score is halved for the bar, so 8 / 2
		// = 4.
		assertEquals(4f, ((RatingBar) phone.find("ratbar_dest_detail_score")).getRating(), 0.001);
	}

	@Test
	public void sharesMadeAtTheDestinationShowAsSimilar() throws Exception {
		com.tormelia.stub.server.Store.User author = server.store().addUser("13800000022", "secret", "小拍", "男", "1990-05-06");
		// The share is created before the detail opens, so the detail's list already holds it;
		// view_id v1002 is the same id that the comments below are stored under.
		com.tormelia.stub.server.RemdApi.create(server.store(), author, new JSONObject().put("desc", "豫园的九曲桥").put("view_id", "v1002"));
		openDetail();
		// "(1)" is the count of shares linked to this destination.
		phone.waitFor(() -> phone.texts().contains("(1)"));
		assertTrue(phone.texts().toString(), phone.texts().contains("豫园的九曲桥") && phone.texts().contains("来自 小拍"));
	}

	@Test
	public void ratingRefusesEmptyTextAndNoStarsThenSendsStarsTimesTwo() {
		openDetail();
		phone.click("lt_comm_detail_bottom");
		phone.click("tv_commm_send");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		phone.type("eet_detail_comms_write", "园子很精致");
		phone.click("tv_commm_send");
		assertEquals("请至少评级一颗星", ShadowToast.getTextOfLatestToast());
		// Neither refused send reaches the server, so the store holds no comment for v1002.
		assertTrue(DestApi.comments(server.store(), "v1002").isEmpty());

		// 3.5 stars must reach the server as 7, since the score is sent as stars times two.
		phone.stars("rb_dest_comm_write", 3.5f);
		phone.click("tv_commm_send");
		phone.waitFor(() -> !DestApi.comments(server.store(), "v1002").isEmpty());
		JSONObject comment = DestApi.comments(server.store(), "v1002").get(0);
		assertEquals("园子很精致", comment.optString("comment"));
		assertEquals(7, comment.optInt("score"));
		// the popup opens again with the comment and its score back in stars
		phone.click("lt_comm_detail_bottom");
		// Reopening the popup converts the stored 7 back into 3.5 stars, along with the text.
		assertEquals(3.5f, ((RatingBar) phone.find("rb_dest_comm_write")).getRating(), 0.001);
		assertEquals("园子很精致", ((android.widget.TextView) phone.find("eet_detail_comms_write")).getText().toString());
	}

	@Test
	public void mapOfADomesticDestinationIsTheNativeMap() {
		openDetail();
		phone.click("lt_header_map");
		assertEquals(MapDestActivity.class, phone.top().getClass());
		// The map adds its markers after opening, so the test waits for both before checking that
		// the first one is titled with the destination.
		phone.waitFor(() -> ((MapDestActivity) phone.top()).aMap.getMapScreenMarkers().size() == 2);
		assertEquals("豫园", ((MapDestActivity) phone.top()).aMap.getMapScreenMarkers().get(0).getTitle());
	}
}
