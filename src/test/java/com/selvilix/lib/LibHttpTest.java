/*
 * Checks HttpHelper against a com.sun HttpServer on a free loopback port. /form stores the posted
 * body, /broken always answers 500, and /video.mp4 serves a 50000-byte array, honouring a
 * "bytes=N-" Range with a 206 reply. Each test passes the shared callback, which writes the
 * outcome into result and sets result[0] last. The tests therefore wait on result[0] and then read
 * result[1] as the body, the error code or the file path.
 */
package com.selvilix.lib;

import com.selvilix.testutil.Await;
import com.selvilix.utils.HttpHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The xUtils stand-in as HttpHelper uses it, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class LibHttpTest {
	private HttpServer server;
	private String base;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile.
	 */
	private volatile String postedBody;
	private volatile String rangeHeader;
	private final byte[] video = new byte[50000];

	/**
	 * result[0] holds "success" or "failure". result[1] holds the body, the file path or the error
	 * code as text.
	 */
	private String[] result = new String[2];

	@Before
	public void startServer() throws Exception {
		// i × 31 cut to a byte gives varied content, so a wrongly placed range would not match the
		// array.
		for (int i = 0; i < video.length; i++)
			video[i] = (byte) (i * 31);
		// Port 0 lets the system pick a free port. base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/form", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				postedBody = read(ex.getRequestBody());
				reply(ex, 200, "{\"ret\":\"0\"}".getBytes("UTF-8"));
			}
		});
		server.createContext("/broken", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				reply(ex, 500, "oops".getBytes("UTF-8"));
			}
		});
		server.createContext("/video.mp4", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				rangeHeader = ex.getRequestHeaders().getFirst("Range");
				if (rangeHeader == null) {
					reply(ex, 200, video);
					return;
				}
				// Only the "bytes=N-" form is read. "bytes=20000-" gives 20000, the reply carries
				// "bytes 20000-49999/50000", and the remaining 30000 bytes follow.
				int from = Integer.parseInt(rangeHeader.replace("bytes=", "").replace("-", ""));
				ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (video.length - 1) + "/" + video.length);
				reply(ex, 206, Arrays.copyOfRange(video, from, video.length));
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postSendsFormFieldsAndDeliversBody() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// A space and an ampersand in the value check that fields are encoded and decode back
		// whole.
		params.put("nickname", "小明 &1");
		params.put("time", "1700000000");
		HttpHelper.send(base + "/form", params, callback());
		Await.until(() -> result[0] != null);
		assertEquals("success", result[0]);
		assertEquals("{\"ret\":\"0\"}", result[1]);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		// An encoded ampersand does not split a pair, and the limit of 2 keeps any later "=" in
		// the value.
		for (String pair : postedBody.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals("小明 &1", fields.get("nickname"));
		assertEquals("1700000000", fields.get("time"));
	}

	@Test
	public void serverErrorReachesOnFailureWithItsCode() throws Exception {
		// Null params are passed. The 500 must reach onFailure with its code as the error.
		HttpHelper.send(base + "/broken", null, callback());
		Await.until(() -> result[0] != null);
		assertEquals("failure", result[0]);
		assertEquals("500", result[1]);
	}

	@Test
	public void downloadResumesPartialFile() throws Exception {
		// The file starts with the first 20000 bytes, so a resumed download must ask for bytes
		// from 20000 on.
		File target = File.createTempFile("video", ".mp4");
		FileOutputStream out = new FileOutputStream(target);
		out.write(video, 0, 20000);
		out.close();
		HttpHelper.download2(base + "/video.mp4", target.getAbsolutePath(), true, false, callback());
		Await.until(() -> result[0] != null);
		assertEquals("success", result[0]);
		assertEquals(target.getAbsolutePath(), result[1]);
		assertEquals("bytes=20000-", rangeHeader);
		// The 20000 bytes already present plus the 30000 appended must equal the whole array.
		assertArrayEquals(video, Files.readAllBytes(target.toPath()));
	}

	private HttpHelper.Callback callback() {
		return new HttpHelper.Callback() {
			public void onStart(String url) {
			}

			public void onLoading(long total, long current, boolean isUploading) {
			}

			public void onSuccess(String body) {
				result[1] = body;
				// Set after result[1], so a waiter that sees result[0] finds the other slot
				// already filled.
				result[0] = "success";
			}

			public void onFailure(int error, String msg) {
				result[1] = String.valueOf(error);
				result[0] = "failure";
			}
		};
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// Reads until end of stream, then decodes the whole body as UTF-8.
		while ((n = in.read(b)) != -1)
			buf.write(b, 0, n);
		return buf.toString("UTF-8");
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws java.io.IOException {
		// Giving the length sends a fixed Content-Length, and closing the stream completes the
		// exchange.
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
