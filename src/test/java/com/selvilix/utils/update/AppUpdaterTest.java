/*
 * Drives UpdateUtils.UpdateChecker end to end and checks what a user sees (alert dialogs, toasts,
 * the progress dialog), what the callback reports, and which file reaches the installer. Most
 * tests rely on the backend stub's answers for the app codes they use. The others call serve,
 * which starts a local HttpServer and points the http.proxyPort property at it; tearDown stops it
 * and restores the port. Results arrive asynchronously, so tests wait through Await on the main
 * looper, and UpdateManager is disposed after each test.
 */
package com.selvilix.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateClient;
import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.selvilix.ledongym.R;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
import com.selvilix.utils.MiscUtils;
import com.selvilix.utils.UpdateUtils;
import com.selvilix.utils.apk.PathUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.sigpipe.jbsdiff.Diff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
	private Application app;
	private Activity activity;
	/**
	 * Callbacks may land on another thread while the test thread polls, hence a copy-on-write
	 * list.
	 */
	private final List<String> results = new CopyOnWriteArrayList<String>();
	private HttpServer fixture;
	private String savedProxyPort;
	/** the fixture answers a Range request with the whole file, as a server without Range support does */
	private boolean ignoreRange;

	/**
	 * Records each result as one string, "error <code>" or "<hasNew> <versionCode>", and drops the
	 * other fields.
	 */
	private final UpdateClient.UpdateCallback record = new UpdateClient.UpdateCallback() {
		public void onError(int code) { results.add("error " + code); }
		public void onResult(boolean hasNew, long versionCode, String versionName, String message, int max) { results.add(hasNew + " " + versionCode); }
	};

	@Before
	public void setUp() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted external storage with registered block counts, for the patch folder that
		// downloads go to.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		UpdateManager.dispose();
		if (fixture != null) {
			fixture.stop(0);
			System.setProperty("http.proxyPort", savedProxyPort);
		}
	}

	private AlertDialog awaitDialog() throws Exception {
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void checkWithUpdateAvailableOffersTheDownload() throws Exception {
		// Nothing under the bike package is installed here, so the stub's version 6 counts as new:
		// the dialog shows 6.0 and the callback records "true 6".
		new UpdateUtils.UpdateChecker(activity, "PAC_TP_G1", "com.rensaRio.rensaRioBike").checkUpdate(record);
		AlertDialog dialog = awaitDialog();
		assertEquals(app.getString(R.string.game_update_notice), shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("6.0"));
		assertEquals("true 6", results.get(0));
	}

	@Test
	public void checkWhenUpToDateSaysSo() throws Exception {
		// The app's own package under MPA_L is current, so the result carries version -1 and the
		// user gets a toast.
		new UpdateUtils.UpdateChecker(activity, "MPA_L", app.getPackageName()).checkUpdate(record);
		Await.until(() -> !results.isEmpty());
		assertEquals("false -1", results.get(0));
		assertEquals(app.getString(R.string.noUpdateNecessary), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkRefusedByTheServerReportsItsCode() throws Exception {
		// An unknown app code makes the server refuse with code 2, which the checker passes on and
		// shows as the parameter-error toast.
		new UpdateUtils.UpdateChecker(activity, "NO_SUCH_APP", "com.example.none").checkUpdate(record);
		Await.until(() -> !results.isEmpty());
		assertEquals("error 2", results.get(0));
		assertEquals(app.getString(R.string.parameterError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alreadyDownloadedLatestVersionIsOfferedForInstall() throws Exception {
		storeDownloadedLatestVersion();
		new UpdateUtils.UpdateChecker(activity, "PAC_TP_G1", "com.rensaRio.rensaRioBike").checkUpdate(record);
		assertEquals(app.getString(R.string.lastVersionHasFound), shadowOf(awaitDialog()).getMessage().toString());
	}

	@Test
	public void withoutAnSdCardTheDownloadedVersionStillGoesToTheInstaller() throws Exception {
		String apk = storeDownloadedLatestVersion();
		// Storage is unmounted after the file is written, and the installer is still reached
		// through the stored path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		new UpdateUtils.UpdateChecker(activity, "PAC_TP_G1", "com.rensaRio.rensaRioBike").checkUpdate(record);
		awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Peek leaves the intent queued for the getNextStartedActivity call below.
		Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("file://" + apk, shadowOf(app).getNextStartedActivity().getData().toString());
	}

	/** The bike's latest version (6), already downloaded to the patch folder. */
	private String storeDownloadedLatestVersion() throws Exception {
		// The file's bytes do not matter here, because the package manager shadow answers for this
		// path with the archive info registered below.
		String apk = PathUtils.getPatchDir() + "rensaRio_PAC_TP_G1.apk";
		Files.write(new File(apk).toPath(), new byte[]{1});
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.rensaRio.rensaRioBike";
		archive.versionCode = 6;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);
		return apk;
	}

	/** Plays download.example: the version reply given, and the file with Range support. */
	private Map<String, String> serve(final String versionReply, final byte[] file, final List<String> ranges) throws Exception {
		final Map<String, String> params = new HashMap<String, String>();
		// Port 0 lets the system pick a free loopback port, which is read back below for the proxy
		// property.
		fixture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixture.createContext("/updateVersion", ex -> {
			// The form body is split into fields at the first '=' of each pair, and the values are
			// kept undecoded.
			for (String pair : new String(readAll(ex.getRequestBody()), "UTF-8").split("&")) {
				params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			reply(ex, 200, versionReply.getBytes("UTF-8"));
		});
		fixture.createContext("/apk/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// String.valueOf records a missing header as "null", so tests can see requests made
			// without a Range.
			ranges.add(String.valueOf(range));
			// A Range of "bytes=10-" loses its non-digits and gives 10, so bytes 10 to the end
			// come back as 206. No header, or ignoreRange, gives offset 0 and the whole file as
			// 200.
			int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			reply(ex, from == 0 ? 200 : 206, Arrays.copyOfRange(file, from, file.length));
		});
		fixture.start();
		// Kept for tearDown, which puts it back after stopping the fixture.
		savedProxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(fixture.getAddress().getPort()));
		return params;
	}

	private static void reply(com.sun.net.httpserver.HttpExchange ex, int code, byte[] body) throws java.io.IOException {
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void checkRequestIsSignedWithMd5OfItsFields() throws Exception {
		// The reply is beside the point; the test checks only the fields the checker posted.
		Map<String, String> params = serve("{\"ret\":\"5\"}", new byte[0], new CopyOnWriteArrayList<String>());
		new UpdateUtils.UpdateChecker(activity, "MPA_L", app.getPackageName()).checkUpdate(record);
		Await.until(() -> !results.isEmpty());
		assertEquals("1", params.get("verNo"));
		// The signature is the MD5 of the app code, two "1" values and the posted time, followed
		// by the key. Reading time from params keeps the clock out of the test.
		assertEquals(MiscUtils.md5("MPA_L" + "1" + "1" + params.get("time") + "YOUR_SIGN_KEY"), params.get("sign"));
	}

	@Test
	public void aReplyMissingItsFieldsIsAFailureNotUpToDate() throws Exception {
		// ret 0 alone, with no version or url fields, must end as error -1, not as an up-to-date
		// result.
		serve("{\"ret\":\"0\"}", new byte[0], new CopyOnWriteArrayList<String>());
		new UpdateUtils.UpdateChecker(activity, "PAC_TP", app.getPackageName()).checkUpdate(record);
		Await.until(() -> !results.isEmpty());
		assertEquals("error -1", results.get(0));
	}

	@Test
	public void aServerWithoutRangeSupportGivesTheWholeFileOnce() throws Exception {
		byte[] game = "PK the bike game, version six".getBytes("UTF-8");
		String apk = PathUtils.getPatchDir() + "rensaRio_PAC_TP_G1.apk";
		Files.write(new File(apk).toPath(), Arrays.copyOf(game, 10)); // an earlier download stopped after 10 bytes
		ignoreRange = true;
		serve("{\"ret\":\"0\",\"url\":[\"http://download.example/apk/game.apk\"],\"type\":0,\"Filesize\":" + game.length
				+ ",\"bak\":\"game\",\"verName\":\"6.0\",\"currentVer\":6}", game, new CopyOnWriteArrayList<String>());
		new UpdateUtils.UpdateChecker(activity, "PAC_TP_G1", "com.rensaRio.rensaRioBike").checkUpdate(record);
		awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The game is 29 bytes and 10 are already on disk. Appending the 200 reply to them would
		// give 39 bytes, so an exact match shows the partial file was replaced.
		assertArrayEquals(game, Files.readAllBytes(new File(apk).toPath()));
	}

	@Test
	public void patchUpdateResumesDownloadPatchesComparesSignatureAndStartsInstaller() throws Exception {
		byte[] oldApk = "PK old application bytes, version one, with some shared content".getBytes("UTF-8");
		byte[] newApk = "PK new application bytes, version two, with some shared content and more".getBytes("UTF-8");
		ByteArrayOutputStream patchOut = new ByteArrayOutputStream();
		// jbsdiff builds a bsdiff patch from the old bytes to the new; the updater must apply it
		// to the installed APK to get newApk.
		Diff.diff(oldApk, newApk, patchOut);
		byte[] patch = patchOut.toByteArray();

		// the installed app: its APK, version 1, signature
		File installedApk = File.createTempFile("installed", ".apk");
		Files.write(installedApk.toPath(), oldApk);
		// Edits the package manager's entry for this app: sourceDir points at the old bytes and
		// the signature is set.
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.applicationInfo.sourceDir = installedApk.getPath();
		installed.signatures = new Signature[]{new Signature("0a0b0c")};
		// the new APK the patch gives, as the package parser would read it
		String dir = PathUtils.getPatchDir();
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.versionCode = 2;
		// Same signature as the installed app, so the signature comparison after patching finds
		// them equal.
		archive.signatures = new Signature[]{new Signature("0a0b0c")};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(dir + "rensaRio_PAC_TP.apk", archive);
		// an earlier download stopped after 10 bytes
		try (FileOutputStream part = new FileOutputStream(dir + "rensaRio_app.patch")) {
			part.write(patch, 0, 10);
		}
		List<String> ranges = new CopyOnWriteArrayList<String>();
		// Filesize is the full patch length, while 10 bytes already sit on disk.
		serve("{\"ret\":\"0\",\"url\":[\"http://download.example/apk/app.patch\"],\"type\":1,\"Filesize\":" + patch.length
				+ ",\"bak\":\"fixes\",\"verName\":\"2.0\",\"currentVer\":2}", patch, ranges);

		new UpdateUtils.UpdateChecker(activity, "PAC_TP", app.getPackageName()).checkUpdate(record);
		awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + dir + "rensaRio_PAC_TP.apk", install.getData().toString());
		// The file at the install path holds exactly newApk, so the patch was applied to the
		// installed APK's bytes.
		assertArrayEquals(newApk, Files.readAllBytes(new File(dir + "rensaRio_PAC_TP.apk").toPath()));
		// One request for the patch, resuming at byte 10 where the partial file ends.
		assertEquals("[bytes=10-]", ranges.toString());
		int progress = -1;
		// The last progress dialog with max 100 gives the reading, which must have reached 100.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 100) progress = ((ProgressDialog) d).getProgress();
		}
		assertEquals(100, progress);
	}
}
