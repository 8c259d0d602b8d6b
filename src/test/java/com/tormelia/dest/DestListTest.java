/*
 * Tests the destinations tab against the stub server. openTab logs in a fresh user and waits until
 * DestActivity.dataList has rows, and each test then drives one mode. The modes are the near list,
 * sorted by parsed distance with a second page on pull-up and a cached copy; a city's hot list
 * with half stars; search by name; and the map screens. With the device placed overseas, the map
 * button leads to a web map whose markers arrive as javascript URLs.
 */
package com.tormelia.dest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.amap.api.maps.model.Marker;
import com.tormelia.AppTest;
import com.tormelia.common.BaseApplication;
import com.tormelia.main.MainActivity;
import com.tormelia.message.WebMapActivity;
import com.tormelia.storage.cache.DestinationCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The destinations tab: the list near the device or in a city, paging, cache, search, and the map screens. */
public class DestListTest extends AppTest {
	/** Logs in from the start and opens the destinations tab. */
	private DestActivity openTab() {
		server.store().addUser("13800000011", "secret", "小游", "男", "1990-01-02");
		login("13800000011", "secret");
		phone.waitFor(() -> phone.top() instanceof MainActivity);
		phone.tab("dest");
		DestActivity dest = (DestActivity) phone.shown();
		// Tests read dataList directly, so they must not start until the first page is in.
		phone.waitFor(() -> !dest.dataList.isEmpty());
		return dest;
	}

	/**
	 * Keeps the rows' order, so results can be compared with List.of in sequence.
	 */
	private static List<String> names(List<Map<String, Object>> rows) {
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> row : rows) names.add((String) row.get("name"));
		return names;
	}

	private static double km(Map<String, Object> row) {
		// Strips the "km" suffix and parses the rest, so "1.25km" gives 1.25; a missing "distance"
		// or a non-numeric value throws, failing the test.
		return Double.parseDouble(((String) row.get("distance")).replace("km", ""));
	}

	@Test
	public void nearListSortedByDistancePagesAndIsCached() {
		DestActivity dest = openTab();
		// The first page holds 5 rows, each no farther than the next.
		assertEquals(5, dest.dataList.size());
		for (int i = 1; i < dest.dataList.size(); i++) assertTrue(km(dest.dataList.get(i - 1)) <= km(dest.dataList.get(i)));
		assertEquals("豫园", dest.dataList.get(0).get("name"));
		assertTrue(phone.texts().contains("附近景点"));

		// Calling the pull-up handler directly loads the next page: 5 rows plus 3 more gives the 8
		// awaited below.
		dest.onPullUpToRefresh(dest.refreshView);
		phone.waitFor(() -> dest.dataList.size() == 8);
		assertEquals(8, dest.dataList.size());
		for (int i = 1; i < 8; i++) assertTrue(km(dest.dataList.get(i - 1)) <= km(dest.dataList.get(i)));
		// The cache entry read with 0 and null holds the local destinations but not the overseas
		// one seen in the Paris test.
		String cached = new DestinationCache(BaseApplication.getInstance()).readDestination(0, null);
		assertTrue(cached.contains("豫园") && !cached.contains("卢浮宫"));
	}

	@Test
	public void hotListKeepsTheCityByScoreWithHalfStars() {
		DestActivity dest = openTab();
		// Switching city replaces the near list with that city's hot list of 4 rows.
		phone.click("lt_header_switch_city");
		phone.waitFor(() -> dest.dataList.size() == 4);
		assertEquals(names(dest.dataList).toString(), 4, dest.dataList.size());
		assertEquals("外滩", dest.dataList.get(0).get("name"));
		// A total of 9 shows as 4.5 stars (9 / 2), which is why half stars are needed.
		assertEquals(9, dest.dataList.get(0).get("total"));
		ListView list = dest.refreshView.getRefreshableView();
		// A ListView with headers wraps its adapter so that header positions come first; the index
		// getHeaderViewsCount() is therefore the first data row.
		RatingBar stars = (RatingBar) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(com.tormelia.R.id.rb_dest_score);
		assertEquals(4.5f, stars.getRating(), 0.001);
		assertTrue(phone.texts().contains("热门景点"));
	}

	@Test
	public void searchFindsByNameAndToastsWhenNothingMatches() {
		DestActivity dest = openTab();
		phone.click("lt_header_right");
		phone.type("et_dest_search", "西湖");
		phone.ime("et_dest_search");
		// Searching for the name yields exactly one row.
		phone.waitFor(() -> dest.dataList.size() == 1);
		assertEquals(List.of("西湖"), names(dest.dataList));

		phone.click("lt_header_right");
		phone.type("et_dest_search", "月球基地");
		phone.ime("et_dest_search");
		// With no match the list is emptied and a toast asks for a new search.
		phone.waitFor(() -> dest.dataList.isEmpty());
		assertEquals("没有该景点，请重新搜索", ShadowToast.getTextOfLatestToast());
		assertTrue(dest.dataList.isEmpty());
	}

	@Test
	public void mapNearShowsNearbyDestinationsAndMe() {
		openTab();
		phone.click("lt_header_right2");
		MapNearDestActivity map = (MapNearDestActivity) phone.top();
		phone.waitFor(() -> !map.dataList.isEmpty());
		// Four destinations are listed, in this order.
		assertEquals(List.of("豫园", "外滩", "东方明珠", "朱家角古镇"), names(map.dataList));
		List<Marker> markers = map.aMap.getMapScreenMarkers();
		// There is one more marker than destinations; the first sits at latitude 31.2304, the same
		// point the single-destination test below measures distance from.
		assertEquals(5, markers.size());
		assertEquals(31.2304, markers.get(0).getPosition().latitude, 1e-6);
	}

	@Test
	public void mapListShowsTheCityAndDistancesFromMe() {
		DestActivity dest = openTab();
		phone.click("lt_header_switch_city");
		phone.waitFor(() -> dest.dataList.size() == 4);
		phone.click("lt_header_right2");
		MapListActivity map = (MapListActivity) phone.top();
		// The device position arrives after the screen opens, so the test waits for myLatLng
		// before counting markers.
		phone.waitFor(() -> map.myLatLng != null);
		assertEquals(4, map.dataList.size());
		assertTrue(map.aMap.getMapScreenMarkers().size() >= 4);
		assertNotNull(map.myLatLng);
		assertTrue(phone.texts().contains("外滩"));
	}

	@Test
	public void mapDestMarksTheDestinationAndItsDistance() {
		Intent intent = new Intent().putExtra("view_id", "v1001").putExtra("name", "外滩").putExtra("lat", 31.24).putExtra("lng", 121.49);
		// The screen is built directly from intent extras, without going through the tab.
		MapDestActivity map = Robolectric.buildActivity(MapDestActivity.class, intent).setup().get();
		phone.waitFor(() -> map.aMap.getMapScreenMarkers().size() == 2);
		assertEquals(2, map.aMap.getMapScreenMarkers().size());
		assertEquals("外滩", map.aMap.getMapScreenMarkers().get(0).getTitle());
		// The shown distance must equal GeoUtils.calculateDistance from the destination to
		// 31.2304, 121.4737 with "km" appended.
		assertEquals(com.tormelia.common.util.GeoUtils.calculateDistance(31.24, 121.49, 31.2304, 121.4737) + "km",
				map.distanceText.getText().toString());
	}

	@Test
	public void overseasListOpensTheWebMapWithMarkers() {
		// The location must be set before the tab opens, so the list is built for an overseas city
		// and the map button picks the web map.
		phone.setLocation(48.8566, 2.3522, "法国", "巴黎", "Rue de Rivoli");
		openTab();
		phone.click("lt_header_right2");
		WebMapNearActivity near = (WebMapNearActivity) phone.top();
		// Markers reach the web view as a loaded javascript: URL, so the test waits for the last
		// URL to become an addMarker call.
		phone.waitFor(() -> shadowOf(near.webView).getLastLoadedUrl().startsWith("javascript:addMarker"));
		String js = shadowOf(near.webView).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:addMarker('") && js.contains("卢浮宫") && js.contains("埃菲尔铁塔"));

		Intent intent = new Intent().putExtra("view_id", "v1007").putExtra("name", "埃菲尔铁塔").putExtra("lat", 48.8584).putExtra("lng", 2.2945);
		WebMapActivity one = Robolectric.buildActivity(WebMapActivity.class, intent).setup().get();
		// The web map loads its page asynchronously; settling first lets the URL carrying the
		// destination's JSON be loaded.
		phone.settle();
		assertTrue(shadowOf(one.webView).getLastLoadedUrl().contains("\"name\":\"埃菲尔铁塔\""));
	}
}
