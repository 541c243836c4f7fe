/*
 * Robolectric tests of the players that work with a treadmill: the scenery ride
 * (PlayRomaingActivity), the coach video (PlayVideoActivity) and the variable-speed path
 * (PlayActivity). Each test gets a fresh stub server, bound device service and preference store
 * from setUp. A FakeBleDevice pushes notification frames, and serveUntil keeps serving it until a
 * condition on the screen holds or its timeout passes. Assertions then read TextViews, the local
 * SportDbHelper store, the server's records, or private player fields through reflection.
 * Preferences decide which path a screen takes: login mark, user id, saved device name and
 * changeSpeed.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rensaRio.lib.rensaRioService;
import com.rensario.andplayer.LDMediaPlayer;
import com.rensario.sdkDevice.TransportsTest;
import com.selvilix.activity.adapter.entity.DataCentebean;
import com.selvilix.database.SportDbHelper;
import com.selvilix.launch.Host;
import com.selvilix.ledongym.R;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
import com.selvilix.testutil.FakeBleDevice;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The players with the device: the service's readings shown, totals, the record; a coach video stored for later play;
 * the variable-speed video path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TvDevicePlayersTest {
	/**
	 * All three fields are made again for each test in setUp. The server holds the users and
	 * uploaded records that assertions read back, and the service is destroyed in tearDown.
	 */
	private StubServer server;
	private rensaRioService service;
	private DataStorageUtils prefs;

	@Before
	public void setUp() {
		server = StubServer.start();
		service = Host.bindDeviceService(RuntimeEnvironment.getApplication());
		prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
		DataCentebean.clearCruiseData();
	}

	@After
	public void tearDown() {
		service.onDestroy();
		// Both are statics that single tests change, DEBUG_MODE and speedM in the variable-speed
		// test. Resetting them here stops a value from reaching later tests in the same JVM.
		ConstantUrl.DEBUG_MODE = false;
		GuideActivity.speedM = 0;
	}

	private static <T extends Activity> T start(Class<T> c, Intent extras) {
		// Points the caller's intent at the activity class, then setup() runs create, start and
		// resume, so callers only supply extras.
		return Robolectric.buildActivity(c, extras.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static Intent scene(String url) {
		// Scenery extras: activityMark 2, the video url and dataType 1, plus a fixed image, name
		// and title. Tests add an "audio" extra where they need a sound track.
		return new Intent().putExtra("activityMark", 2).putExtra("url", url).putExtra("imgurl", "http://img.example/c.png")
				.putExtra("name", "城市").putExtra("title", "清晨").putExtra("dataType", 1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean connected() {
		// Serves as a serveUntil condition. It turns true once the latest toast equals the message
		// the player shows for a connected, saved device.
		return "设备连接成功,设备已经保存,请开始骑行".equals(ShadowToast.getTextOfLatestToast());
	}

	/** speed 0.01 km/h units, heart rate, as the treadmill sends them */
	private static void send(FakeBleDevice device, int speed100, int hr) {
		// Speed goes out little-endian in two bytes of a type-2 frame: 1200 gives 1200 & 0xff =
		// 0xB0 and 1200 >> 8 = 0x04. Heart rate goes out in its own type-3 frame.
		device.notifyFrame(FakeBleDevice.frame(2, 0, 0, 0, 0, 0, speed100 & 0xff, speed100 >> 8));
		device.notifyFrame(FakeBleDevice.frame(3, 0, 0, hr));
	}

	/** the user's scenery ride on the saved treadmill at 12 km/h and heart rate 95, until the clock shows the time */
	private PlayRomaingActivity ride(String uid, final String time) throws Exception {
		// A logged-in user with the saved name LD123456789, so the screen connects that device
		// instead of asking for one (compare withoutASavedNameTheScreenAsksForTheDevice).
		prefs.putInt("loginMark", 1);
		prefs.putString("userinforUserId", uid);
		prefs.putString("bluetoothName", "LD123456789");
		FakeBleDevice device = new FakeBleDevice("LD123456789");
		final PlayRomaingActivity play = start(PlayRomaingActivity.class, scene("http://vod.example/run_city.f0.mp4"));
		// Readings are sent only after the connection toast. The ride then runs until the
		// elapsed-time view shows the requested mm:ss text.
		device.serveUntil(TvDevicePlayersTest::connected, 10000);

		send(device, 1200, 95);
		device.serveUntil(() -> time.equals(text(play, R.id.roamingTime)), 20000);
		return play;
	}

	@Test
	public void sceneryRideConnectsTheSavedDeviceShowsItsReadingsAndSavesTheRecord() throws Exception {
		String uid = server.addUser("romaing_user", "pw");
		final PlayRomaingActivity play = ride(uid, "00:05");
		assertEquals("12.0", text(play, R.id.roamingSpeed));
		assertEquals("95.0", text(play, R.id.roaming_heartbeat));
		// Five seconds at 12 km/h, at 0.03 a second, give 5 × 0.03 = 0.15.
		assertEquals("0.15", text(play, R.id.roamingCalorie)); // 0.03 kcal a second at 10–15 km/h

		play.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the popup takes the totals on the next tick
		// Back opens a popup, which is given one tick to take the totals. Its finish button then
		// asks for confirmation, and the positive button ends the ride.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.finishSport).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued work so the local record exists before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// The 0 to 13-digit millisecond range covers any record time. Exactly one row is expected
		// for this user.
		assertEquals(1, new SportDbHelper(play).loadSportsInRange(uid, "0", "9999999999999").size());
		// The upload is awaited rather than checked at once, since it reaches the server
		// asynchronously.
		Await.until(() -> server.records(uid).size() == 1);
	}

	@Test
	public void sceneryRideEndedByALostNetworkKeepsItsRecordWithTheAverageHeartRate() throws Exception {
		String uid = server.addUser("romaing_user", "pw");
		final PlayRomaingActivity play = ride(uid, "00:03");
		// With no active network the player finishes by itself. The saved record's average must
		// equal 95, the only heart rate sent.
		shadowOf((ConnectivityManager) play.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Await.until(play::isFinishing);
		assertEquals("95.0", new SportDbHelper(play).loadSportsInRange(uid, "0", "9999999999999").get(0).averageghearbead);
	}

	@Test
	public void withoutASavedNameTheScreenAsksForTheDevice() throws Exception {
		FakeBleDevice device = new FakeBleDevice("LD123456789");
		final PlayRomaingActivity play = start(PlayRomaingActivity.class, scene("http://vod.example/run_city.f0.mp4"));
		// No bluetoothName is stored here. The wait peeks at the next started-for-result intent
		// without taking it, and the next line takes it. The screen must have opened
		// ConnectBluetoothActivity with request code 5.
		device.serveUntil(() -> shadowOf(play).peekNextStartedActivityForResult() != null, 10000);
		ShadowActivity.IntentForResult pick = shadowOf(play).getNextStartedActivityForResult();
		assertEquals(ConnectBluetoothActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(5, pick.requestCode);
	}

	@Test
	public void coachVideoShowsTheConnectedDevicesReadings() throws Exception {
		prefs.putString("bluetoothName", "LD123456789");
		FakeBleDevice device = new FakeBleDevice("LD123456789");
		// This short scenery session is used only to connect the saved device before the coach
		// video starts.
		PlayRomaingActivity connecting = start(PlayRomaingActivity.class, scene("http://vod.example/run_city.f0.mp4"));
		device.serveUntil(TvDevicePlayersTest::connected, 10000);
		connecting.onBackPressed(); // no seconds ridden: leaves at once, the device stays connected

		final PlayVideoActivity play = start(PlayVideoActivity.class,
				new Intent().putExtra("activityMark", 0).putExtra("videoId", 10).putExtra("subId", 0).putExtra("iswhere", 1));
		send(device, 2000, 88);
		device.serveUntil(() -> "00:03".equals(text(play, R.id.roamingTime)), 20000);
		assertEquals("20.0", text(play, R.id.roamingSpeed));
		assertEquals("88.0", text(play, R.id.roaming_heartbeat));

		// a logged-in rider ends the session: the record keeps the average heart rate
		String uid = server.addUser("coach_user", "pw");
		// Login happens only now, just before the session ends, yet the uploaded record must still
		// belong to this user.
		prefs.putInt("loginMark", 1);
		prefs.putString("userinforUserId", uid);
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(() -> server.records(uid).size() == 1);
		// Field index 2 of the comma-separated data_deviceData4 value must be 88.0, the only heart
		// rate sent.
		assertEquals("88.0", String.valueOf(server.records(uid).get(0).get("data_deviceData4")).split(",")[2]);
	}

	/** no device at login init: the screen connects the USB treadmill it finds, then shows and reads it */
	@Test
	@Config(shadows = TransportsTest.UsbLink.class)
	public void coachVideoConnectsAUsbTreadmillItFindsAndReadsIt() throws Exception {
		// The shadowed USB link offers a HID treadmill at this path with one bulk IN endpoint
		// (address 0x81, 64-byte packets). With no saved name, the screen has to find it over USB.
		// The wait passes once the data container is visible and speed reads 0.0, since no
		// readings are sent.
		TransportsTest.attachHidTreadmill("/dev/bus/usb/001/002", new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 1));
		final PlayVideoActivity play = start(PlayVideoActivity.class,
				new Intent().putExtra("videoId", 10).putExtra("subId", 0).putExtra("iswhere", 1));
		Await.until(() -> play.findViewById(R.id.cruisevitamiodata_container0).getVisibility() == View.VISIBLE
				&& "0.0".equals(text(play, R.id.roamingSpeed)));
	}

	@Test
	public void sceneryRideGoesOnWithVideoAndSoundWhenItsSurfaceIsMadeAgain() throws Exception {
		prefs.putString("bluetoothName", "LD123456789");
		// changeSpeed 1 selects speed-linked playback. mediaPlaysFor sets how long the shadow
		// media reports it can play.
		prefs.putInt("changeSpeed", 1);
		Host.mediaPlaysFor(600000);
		FakeBleDevice device = new FakeBleDevice("LD123456789");
		final PlayRomaingActivity play = start(PlayRomaingActivity.class,
				scene("http://vod.example/run_city.f0.mp4").putExtra("audio", "http://vod.example/run_city.mp3"));
		View surface = play.findViewById(R.id.video_SurfaceView);
		// The surface must exist before playback starts. It is created again below, after
		// surfaceDestroyed, to model leaving and returning.
		Host.createSurfaces(surface);
		device.serveUntil(TvDevicePlayersTest::connected, 10000);
		send(device, 1200, 95);
		// The private mediaPlayer field is read by reflection, so playback state and position can
		// be checked directly.
		final LDMediaPlayer video = (LDMediaPlayer) field(play, "mediaPlayer");
		device.serveUntil(video::IsPlaying, 20000);
		play.surfaceDestroyed(null); // e.g. the user leaves the page and returns
		Host.createSurfaces(surface);
		// The position is taken after the surface is remade. The wait passes only when the audio
		// player exists and plays and the video has moved on from this position, so both must have
		// resumed.
		final int at = video.GetCurPos();
		device.serveUntil(() -> field(play, "audioPlayer") != null && ((MediaPlayer) field(play, "audioPlayer")).isPlaying()
				&& video.GetCurPos() != at, 20000);
		// Closes the player so it does not run past the end of the test.
		video.CloseFile();
	}

	@Test
	public void sceneryRideLeftBeforeRidingReleasesItsVideoPlayer() throws Exception {
		prefs.putString("bluetoothName", "LD123456789");
		Host.mediaPlaysFor(600000);
		// Shared check from PlayActivityTest: leaving the screen must release the player held in
		// the named field.
		PlayActivityTest.assertLeavingReleasesTheVideoPlayer(
				start(PlayRomaingActivity.class, scene("http://vod.example/run_city.f0.mp4")), "mediaPlayer");
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class. A field inherited from a
		// superclass throws NoSuchFieldException here.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void aCoachVideoPlayedOnceIsStoredAndTheNextOpenOfTheLessonPlaysTheStoredCopy() throws Exception {
		Host.onWifiWithStorage(RuntimeEnvironment.getApplication());
		final List<DataSource> played = new ArrayList<DataSource>();
		// Every data source a player opens is recorded, so the test can tell a streamed URL from a
		// local file. Each source reports the same fixed duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
		Intent lesson = new Intent().putExtra("videoId", 2).putExtra("subId", 1).putExtra("iswhere", 1); // as the coach list sends it
		PlayVideoActivity first = start(PlayVideoActivity.class, lesson);
		Host.createSurfaces(first.findViewById(R.id.video_SurfaceView));
		// Waits until the preference keyed by the video name reads 1, the complete-download mark,
		// and one source has been played.
		Await.until(() -> prefs.getInt("video_4d23bef4e1bd11e58254834591d73573.f0") == 1 && played.size() == 1);
		File stored = new File(Environment.getExternalStorageDirectory(), "rensaRio/Gym/Video/video_4d23bef4e1bd11e58254834591d73573.f0.mp4");
		// The stored copy must have the full served length: 75 blocks of 4096 bytes, 307200 bytes.
		assertEquals(75 * 4096, stored.length());
		// The first open streams from the server URL built from the same name.
		assertEquals(DataSource.toDataSource("http://vod.example/video_4d23bef4e1bd11e58254834591d73573.f0.mp4"), played.get(0));
		first.finish();

		// Reopening the same lesson must play the stored file's path instead of the URL.
		PlayVideoActivity again = start(PlayVideoActivity.class, lesson);
		Host.createSurfaces(again.findViewById(R.id.video_SurfaceView));
		Await.until(() -> played.size() == 2);
		assertEquals(DataSource.toDataSource(stored.getPath()), played.get(1));
	}

	@Test
	public void variableSpeedPathPlaysTheCachedVideoAtTheRidersPace() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "rensaRio/Gym/Video");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "lake.mp4"));
		// The zero-filled file only has to exist at the cached path with the expected length.
		out.write(new byte[750 * 4096]); // 30 s at 25 fps
		out.close();
		prefs.putInt("lake", 1); // marks the cached file complete
		prefs.putInt("changeSpeed", 1);
		Host.mediaPlaysFor(600000);
		// DEBUG_MODE and speedM are statics that tearDown resets. speedM stands in for the rider's
		// speed that the screen reads.
		ConstantUrl.DEBUG_MODE = true;
		GuideActivity.speedM = 7; // dataType 1: 7 km/h plays at 1.1x
		PlayActivity play = start(PlayActivity.class, scene("http://vod.example/lake.mp4").putExtra("audio", "http://vod.example/lake.mp3"));
		Host.createSurfaces(play.findViewById(R.id.video_SurfaceView));
		// ldPlayer is private, so it is reached by reflection to read playback state and position.
		Field f = PlayActivity.class.getDeclaredField("ldPlayer");
		f.setAccessible(true);
		LDMediaPlayer player = (LDMediaPlayer) f.get(play);
		// Polls for up to ten seconds, idling the main looper in 100 ms steps, until playback
		// starts.
		long end = System.currentTimeMillis() + 10000;
		while (!player.IsPlaying() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(player.IsPlaying());
		assertEquals("当前以1.10倍速率运动", text(play, R.id.show_changeSpeed));

		GuideActivity.speedM = 11; // 1.5x
		// Two seconds of looper time let the screen pick up the new speed and relabel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("当前以1.50倍速率运动", text(play, R.id.show_changeSpeed));
		int from = player.GetCurPos();
		long t0 = System.currentTimeMillis();
		Thread.sleep(1000);
		// Position change over one second of wall time. At 1.5x about 1.5 position units pass per
		// millisecond, and 0.2 of drift is allowed.
		double rate = (player.GetCurPos() - from) / (double) (System.currentTimeMillis() - t0);
		assertEquals(1.5, rate, 0.2);
		// Closes the player so playback stops with the test.
		player.CloseFile();
	}
}
