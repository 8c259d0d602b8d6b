/*
 * Tests the request layer that all screens use, against the backend server. A signed-in JSON call
 * must show its effect in the server's store and deliver its envelope to the response callback. A
 * non-JSON body must arrive as a volley ParseError, and a DbObject must survive Java
 * serialization. reply and failure capture whichever callback ran; JUnit builds a new instance per
 * test, so both start null.
 */
package com.tormelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.ParseError;
import com.tormelia.AppTest;
import com.tormelia.account.LoginPreference;
import com.tormelia.common.request.DbObject;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.request.RdAccountApiRequest;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.stub.server.BackendServer;
import com.tormelia.stub.server.Store;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import org.junit.Test;

/** The request layer every screen stands on: common params, the JSON envelope, errors. */
public class RequestLayerTest extends AppTest {
	private JSONObject reply;
	private Exception failure;
	private final JSONCallBack<JSONObject> callBack = new JSONCallBack<JSONObject>() {
		@Override
		public void response(JSONObject json) {
			reply = json;
		}

		@Override
		public void error(Exception e) {
			failure = e;
		}
	};

	/**
	 * Seeds the user on the server, writes its id, name and token where the app reads them, then
	 * calls loadAccount so the account is loaded before any request.
	 */
	private Store.User signIn() {
		Store.User user = server.store().addUser("13900000001", "pw", "阿杰", "男", "1990-1-1");
		BaseApplication app = BaseApplication.getInstance();
		LoginPreference.getInstance(app).setUserId(user.id);
		LoginPreference.getInstance(app).setUserName(user.name);
		PrefsUtil.putString2(app, "token", user.token);
		app.loadAccount();
		return user;
	}

	@Test
	public void jsonCallCarriesUidTokenAndJsonAndDeliversTheEnvelope() {
		Store.User user = signIn();
		// Longitude comes before latitude: 121.5 and 31.2 land as user.lng and user.lat.
		BaseApplication.getInstance().addRequest(RdAccountApiRequest.updateLocTime("x", 121.5, 31.2, callBack));
		phone.waitIdle();
		assertNull(failure);
		assertEquals(true, reply.optBoolean("status"));
		assertEquals(31.2, user.lat, 1e-9);
		assertEquals(121.5, user.lng, 1e-9);
	}

	@Test
	public void bodyThatIsNotJsonReachesTheErrorCallback() {
		// The route pattern escapes the dot; the reply is HTML with status 200, so only the body
		// is wrong.
		server.route("/mobile/page\\.html", r -> new BackendServer.Raw(200, "text/html; charset=UTF-8", "<html>".getBytes()));
		BaseApplication.getInstance().addRequest(new JsonMapRequest("http://app.sampleapp.example/mobile/page.html",
				new HashMap<String, Object>(), json -> reply = json, error -> failure = error));
		phone.waitIdle();
		assertNull(reply);
		// The error must be exactly a ParseError, not just any volley error.
		assertEquals(ParseError.class, failure.getClass());
	}

	@Test
	public void dbObjectKeepsItsFieldsThroughSerialization() throws Exception {
		DbObject sent = new DbObject();
		// put returns the object, so the chain stores both fields.
		sent.put("name", "阿杰").put("age", 36);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(sent);
		// A full round trip through bytes, after which both a string value and an int value must
		// read back.
		DbObject read = (DbObject) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("阿杰", read.getString("name"));
		assertEquals(36, read.getInt("age"));
	}
}
