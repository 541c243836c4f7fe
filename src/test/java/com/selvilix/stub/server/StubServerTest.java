package com.selvilix.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The backend stand-in over HttpURLConnection through the proxy settings that start() sets. */
public class StubServerTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@Test
	public void registeredAccountLogsIn() throws Exception {
		JsonObject reg = post("http://api.example/register", "accountName", "runner1", "accountPassword", "hash1", "userinforNickname", "Run");
		assertEquals("0", reg.get("ret").getAsString());
		JsonObject login = post("http://account.example/userlogin", "accountName", "runner1", "accountPassword", "hash1");
		assertEquals("0", login.get("ret").getAsString());
		JsonObject user = login.getAsJsonArray("allusers").get(0).getAsJsonObject();
		assertEquals(reg.get("userinforUserId").getAsString(), user.get("userinforUserId").getAsString());
		assertEquals("Run", user.get("userinforNickname").getAsString());
	}

	@Test
	public void wrongPasswordAndUnknownAccountAreRefused() throws Exception {
		server.addUser("runner2", "hash2");
		assertEquals("5", post("http://account.example/userlogin", "accountName", "runner2", "accountPassword", "bad").get("ret").getAsString());
		assertEquals("2", post("http://account.example/userlogin", "accountName", "nobody", "accountPassword", "hash2").get("ret").getAsString());
	}

	@Test
	public void httpsLoginGoesThroughTheTunnel() throws Exception {
		server.addUser("runner3", "hash3");
		assertEquals("0", post("https://accounts.example/userlogin", "accountName", "runner3", "accountPassword", "hash3").get("ret").getAsString());
	}

	@Test
	public void savedRecordComesBackInSearchAndWeekRanking() throws Exception {
		String uid = server.addUser("runner4", "hash4");
		long now = System.currentTimeMillis();
		JsonObject saved = post("http://api.example/insert", "userinforUserId", uid, "dataId", "d1", "begintime", now + "", "deviceType", "1",
				"deviceData1", "2.5", "deviceData2", "600.0", "deviceData3", "120.0", "deviceData4", "0");
		assertEquals("0", saved.get("ret").getAsString());

		JsonObject found = post("http://data.example/finddata", "userinforUserId", uid, "begintime", (now - 1000) + "",
				"endtime", (now + 1000) + "", "deviceType", "99");
		assertEquals("0", found.get("ret").getAsString());
		assertEquals("d1", found.getAsJsonArray("data:").get(0).getAsJsonObject().get("data_id").getAsString());
		assertEquals("4", post("http://data.example/finddata", "userinforUserId", uid, "begintime", "0",
				"endtime", (now - 1000) + "", "deviceType", "99").get("ret").getAsString());

		JsonObject week = post("http://rank.example/findHomeBank", "userid", uid, "flag", "1");
		assertEquals("0", week.get("ret").getAsString());
		JsonObject me = week.getAsJsonObject("user");
		assertTrue(me.get("rank").getAsInt() >= 1);
		assertEquals("600.0", me.get("ranktime").getAsString());
	}

	@Test
	public void activationIsRefused() throws Exception {
		assertEquals("2", post("http://api.vendor.example/active", "actcode", "abcd1234", "mcode", "m").get("ret").getAsString());
		assertEquals("4", post("http://service.example/active", "actcode", "LD000001", "mcode", "m").get("ret").getAsString());
	}

	@Test
	public void inbodyWithoutDataAnswersNoData() throws Exception {
		String uid = server.addUser("runner5", "hash5");
		assertEquals("4", post("http://inbody.example/downinbody", "userid", uid).get("ret").getAsString());
	}

	private static JsonObject post(String url, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				bytes.write(buf, 0, n);
			}
		}
		return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
