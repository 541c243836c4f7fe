/*
 * Plays the older video players against a FakeBleDevice whose frames reach the screens through the
 * bound rensaRioService. The tests check the shown readings, the calories added per second in each
 * speed band, the lap score dialog, and whether a ride is uploaded or kept in the local database.
 * setUp resets the players' static database helper, starts a StubServer, fakes a connected wifi
 * network, gives every clip a 600000 ms duration and stores the device name the fake device uses.
 * start records the player's controller so tearDown can wind it down. ride sends one reading and
 * polls until it shows, and lap idles until the result dialog appears.
 */
package com.selvilix.ledongym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.rensaRio.lib.rensaRioService;
import com.selvilix.ledongym.activity.ChooselRomaingModeActivity;
import com.selvilix.ledongym.activity.SpinningActivity;
import com.selvilix.activity.adapter.entity.SportsData;
import com.selvilix.ledongym.db.DBOpenHelper;
import com.selvilix.launch.Host;
import com.selvilix.testutil.Await;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.FakeBleDevice;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.video.PlayRomaingVideoDetail;
import com.selvilix.video.PlayVideoDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import static com.selvilix.ledongym.LdFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older players: device readings through the service, speed chart and score, the ride record. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LdPlayerTest {
	private StubServer server;
	private rensaRioService service;
	private FakeBleDevice device;
	/**
	 * Holds the last started player so tearDown can stop it. Tests that stop the player themselves
	 * set this to null, so it is not stopped twice.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		// the players keep one static database helper; each test has its own application
		java.lang.reflect.Field db = PlayRomaingVideoDetail.class.getDeclaredField("myHelper");
		// Clearing the static helper makes the player open a new one on this test's application.
		db.setAccessible(true);
		// Static field, so the target object is null.
		db.set(null, null);
		server = StubServer.start();
		service = LdFixture.bindService();
		Context app = RuntimeEnvironment.getApplication();
		// The players check connectivity before uploading, so a connected wifi network is faked
		// here. The offline test later sets it to null.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Every data source reports 600000 ms, ten minutes, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The stored name and the fake device's name are kept equal. The bike test changes both
		// together.
		new DataStorageUtils(app).putString("bluetoothName", "LD123456789");
		device = new FakeBleDevice("LD123456789");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Pause, stop and destroy run in lifecycle order before the service itself is
			// destroyed.
			controller.pause().stop().destroy();
		}
		service.onDestroy();
	}

	/**
	 * speed100 and distance100 are hundredths, and each value is split into a low and a high byte.
	 * For example, 1234 becomes 210 and 4 (4×256 + 210), and 3725 seconds becomes 141 and 14. The
	 * split holds only for values below 65536. The other positions stay zero.
	 */
	static byte[] reading(int speed100, int distance100, int seconds) {
		return FakeBleDevice.frame(2, 0, 0, 0, 0, 0, speed100 & 0xff, speed100 >> 8, 0, 0, 0, 0, 0, 0,
				distance100 & 0xff, distance100 >> 8, seconds & 0xff, seconds >> 8);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * All three extras are always sent. The controller is kept in the field for tearDown.
	 */
	private <T extends Activity> T start(Class<T> c, int videoId, int typeId, int videoType) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), c)
				.putExtra("videoId", videoId).putExtra("typeId", typeId).putExtra("videoType", videoType);
		ActivityController<T> ctl = Robolectric.buildActivity(c, in).setup();
		controller = ctl;
		return ctl.get();
	}

	/** sends a reading and polls until the screen shows it */
	private void ride(Activity play, int speed100, int distance100, int seconds, int id, String shown) {
		// Polls up to ten times, one second of looper time each. The final assert reports the last
		// text shown if the value never arrived.
		device.notifyFrame(reading(speed100, distance100, seconds));
		for (int i = 0; i < 10 && !shown.equals(text(play, id)); i++) {
			idle(1000);
		}
		assertEquals(shown, text(play, id));
	}

	@Test
	public void sceneryRideShowsTheDeviceReadingsAndCountsCaloriesBySpeedBand() throws Exception {
		// videoId 0 gives the plain ride with no mode choice. The device is served until the ride
		// time reads zero, with 20000 as the limit.
		final PlayRomaingVideoDetail play = start(PlayRomaingVideoDetail.class, 0, 0, 1);
		device.serveUntil(() -> "00:00:00".equals(text(play, R.id.roamingTime)), 20000);
		// The measure-mode panel stays hidden in this plain ride.
		assertEquals(View.GONE, play.findViewById(R.id.cruisevitamiodata_container1).getVisibility());

		// The frame carrying 95 must appear as the heartbeat.
		device.notifyFrame(FakeBleDevice.frame(3, 0, 0, 95));
		// 1234 shows as 12.34 and 567 as 5.67. 3725 seconds is 1 h 2 min 5 s, so the time shows
		// 01:02:05.
		ride(play, 1234, 567, 3725, R.id.roamingSpeed, "12.34");
		assertEquals("5.67", text(play, R.id.roamingDistance));
		assertEquals("01:02:05", text(play, R.id.roamingTime));
		assertEquals("95", text(play, R.id.roaming_heartbeat));

		// Each speed is paired with the calories expected per second. For example, 1200 (12 km/h)
		// must add 0.03 in one second.
		int[] speeds = { 0, 500, 1000, 1200, 1700, 2100, 2500, 2900, 3300, 4000, 8000 };
		double[] perSecond = { 0, 0.02, 0.02, 0.03, 0.04, 0.05, 0.06, 0.07, 0.08, 0.09, 0.09 };
		for (int i = 0; i < speeds.length; i++) {
			// Distance and seconds stay fixed, so only the speed changes. The expected text is the
			// speed in km/h capped at 50, so 500 must show "5.0".
			ride(play, speeds[i], 600, 3726, R.id.roamingSpeed, String.valueOf(Math.min(speeds[i] / 100.0, 50.0)));
			// Calories are read before and after one idle second, and the difference must match
			// the band rate within 0.0001.
			double before = Double.parseDouble(text(play, R.id.roamingCalorie));
			idle(1000);
			double after = Double.parseDouble(text(play, R.id.roamingCalorie));
			assertEquals("speed " + speeds[i], perSecond[i], after - before, 0.0001);
		}
		// 80 km/h is shown and counted as the video's top speed, 50
	}

	/** rides one lap at the speed last sent; returns the result dialog */
	private Dialog lap() {
		// Idles up to 400 seconds until the latest dialog is showing and holds a result_score
		// view. It returns the latest dialog even if that never happens, so the caller's lookup
		// then fails.
		for (int i = 0; i < 400 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.result_score) != null); i++) {
			idle(1000);
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void measureModeChartsTheLapAndScoresTheTicksInsideEachWindowsBand() throws Exception {
		// videoId 10 makes the player start the mode-choice page. Here its RESULT_OK is handed
		// back directly, and the measure panel must then show.
		final PlayRomaingVideoDetail play = start(PlayRomaingVideoDetail.class, 10, 0, 1);
		final Intent[] mode = new Intent[1];
		device.serveUntil(() -> (mode[0] = shadowOf(play).getNextStartedActivity()) != null, 20000);
		assertEquals(ChooselRomaingModeActivity.class.getName(), mode[0].getComponent().getClassName());
		shadowOf(play).receiveResult(mode[0], Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, play.findViewById(R.id.cruisevitamiodata_container1).getVisibility());

		// 25 km/h lies in the band of windows 15-39, 88-99 and 104-148, plus the 14 free ticks: 96 of 148
		device.notifyFrame(reading(2500, 800, 60));
		Dialog result = lap();
		TextView score = (TextView) result.findViewById(R.id.result_score);
		// 96 of 148 ticks is 64.86 %, shown rounded as 65.
		assertEquals("65", score.getText().toString());
		// The result also shows the 148 ticks counted in the lap.
		assertEquals("148", ((TextView) result.findViewById(R.id.result_times)).getText().toString());
		assertEquals(play.getResources().getColor(R.color.result_color_c), score.getCurrentTextColor());

		// retry: 15 km/h scores windows 1-10 and 88-99 plus the free ticks: 36 of 148
		device.notifyFrame(reading(1500, 800, 60));
		idle(2000); // the result is read before a retry
		// Retry starts a new lap at the 15 km/h reading sent just before.
		result.findViewById(R.id.retry).performClick();
		result = lap();
		score = (TextView) result.findViewById(R.id.result_score);
		// 36 of 148 is 24.32 %, so 24 is shown, in colour a rather than c.
		assertEquals("24", score.getText().toString());
		assertEquals(play.getResources().getColor(R.color.result_color_a), score.getCurrentTextColor());
		// Exit must finish the player.
		result.findViewById(R.id.exit).performClick();
		assertTrue(play.isFinishing());
	}

	@Test
	public void bikeRideWithThePlayingClipEndsItsLapScoresItAndUploadsIt() throws Exception {
		// the clip lasts the lap: Robolectric's looping player doubles its pending events at each loop
		Host.mediaPlaysFor(150000);
		String uid = server.addUser("13500135002", "x");
		SpinningActivity.userId = uid;
		// Both the stored name and the fake device switch to another name, so this ride uses that
		// device.
		new DataStorageUtils(RuntimeEnvironment.getApplication()).putString("bluetoothName", "RENSARIO_01");
		device = new FakeBleDevice("RENSARIO_01");
		final PlayRomaingVideoDetail play = start(PlayRomaingVideoDetail.class, 10, 0, 1);
		Host.createSurfaces(play.getWindow().getDecorView());
		final Intent[] mode = new Intent[1];
		device.serveUntil(() -> (mode[0] = shadowOf(play).getNextStartedActivity()) != null, 20000);
		// Unlike the previous test, the real mode page is built from the player's intent, and the
		// result code set by its measure button is passed back.
		ChooselRomaingModeActivity choose = Robolectric.buildActivity(ChooselRomaingModeActivity.class, mode[0]).setup().get();
		choose.findViewById(R.id.measure_mode).performClick();
		shadowOf(play).receiveResult(mode[0], shadowOf(choose).getResultCode(), null);

		// 28 km/h lies in the band of windows 15-39 and 104-148, plus the 14 free ticks: 84 of 148
		device.notifyFrame(reading(2800, 800, 60));
		Dialog result = lap();
		// 84 of 148 is 56.76 %, so 57 is shown.
		assertEquals("57", ((TextView) result.findViewById(R.id.result_score)).getText().toString());
		result.findViewById(R.id.exit).performClick();
		// Stopping the player is what sends the ride. The controller is cleared so tearDown does
		// not stop it again.
		controller.pause().stop();
		controller = null;
		Await.until(() -> server.records(uid).size() == 1);
		Map<String, Object> ride = server.records(uid).get(0);
		// 800 hundredths give 8.0 for the first field.
		assertEquals(8.0, Double.parseDouble(ride.get("data_deviceData1").toString()), 0.001);
		// The second field holds 147 and the third 147 × 0.07 = 10.29. 0.07 is the per-second rate
		// the calorie test expects at 2900.
		assertEquals(147, Double.parseDouble(ride.get("data_deviceData2").toString()), 0.001);
		assertEquals(147 * 0.07, Double.parseDouble(ride.get("data_deviceData3").toString()), 0.001);
	}

	@Test
	public void teachingVideoReadsTheDeviceAndUploadsTheRideWhenClosed() throws Exception {
		String uid = server.addUser("13500135000", "x");
		SpinningActivity.userId = uid;
		final PlayVideoDetail play = start(PlayVideoDetail.class, 1, 0, 1);
		// The device is served until the teaching player shows a zero ride time.
		device.serveUntil(() -> "00:00:00".equals(text(play, R.id.roamingTime)), 20000);
		// 150 and 250 hundredths show as 1.50 and 2.50.
		ride(play, 2000, 150, 10, R.id.roamingDistance, "1.50");
		ride(play, 2000, 250, 20, R.id.roamingDistance, "2.50");
		// Stopping the player sends the ride. Clearing the controller keeps tearDown from stopping
		// it twice.
		controller.pause().stop();
		controller = null;
		Await.until(() -> server.records(uid).size() == 1);
		assertTrue(Double.parseDouble(server.records(uid).get(0).get("data_deviceData1").toString()) > 0);
		Await.until(() -> PlayRomaingVideoDetail.isUploadSuccess); // the reply is in: nothing kept
		// After a successful reply, the local database must hold no ride.
		assertTrue(new DBOpenHelper(play).getAllSportsData().isEmpty());
	}

	@Test
	public void aRecordIsKeptOnTheDeviceOnlyWhenTheUploadFails() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DBOpenHelper db = new DBOpenHelper(app);
		String uid = server.addUser("13500135001", "x");
		SpinningActivity.userId = "0"; // a guest's ride is refused by the server and kept
		PlayRomaingVideoDetail.upDateSportData(app, System.currentTimeMillis(), 0.5, 100, 3);
		// The refusal comes back asynchronously, so the test waits for the kept row.
		Await.until(() -> db.getCount() == 1);

		SpinningActivity.userId = uid; // offline: kept at once
		// With no active network, the next ride is never sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PlayRomaingVideoDetail.upDateSportData(app, System.currentTimeMillis(), 0.7, 120, 4);
		assertEquals(2, db.getCount());
		assertTrue(server.records(uid).isEmpty());
		// Index 1 is the second kept ride. Its first field is stored as the text "0.7", and it
		// keeps a non-null id.
		SportsData kept = db.getAllSportsData().get(1); // read back for a later upload, data and id whole
		assertEquals("0.7", kept.deviceData1);
		assertTrue(kept.dataId != null);
	}
}
