/*
 * Exercises PlayActivity's once-a-second totals, its video and sound players and its
 * end-of-session popups, plus ExerciseResultPopup's pace text on its own. Tests feed cadence
 * through the static GuideActivity.speedM and sTP, advance the main looper one second at a time
 * with seconds, and read views with text. Every test begins from reset, which starts the stub
 * server, clears DataCentebean's cruise data and zeroes both statics, since statics outlive a
 * test. start builds the screen from one fixed set of extras and keeps its controller in screen,
 * so lifecycle steps can be driven later. finishSession walks back, result popup, confirm dialog
 * and summary popup, in that order.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rensario.andplayer.LDMediaPlayer;
import com.selvilix.activity.adapter.entity.DataCentebean;
import com.selvilix.activity.adapter.entity.SportsData;
import com.selvilix.database.SportDbHelper;
import com.selvilix.launch.Host;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.ExerciseResultPopup;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scenery playback: totals from the cadence statics each second, then result popup → confirm → record → summary with QR; a video error. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayActivityTest {

	/**
	 * The server's uid and records lookups are used by the save test.
	 */
	private StubServer server;

	@Before
	public void reset() {
		server = StubServer.start();
		// The cruise data is static, so an earlier session's totals would otherwise carry into
		// this one.
		DataCentebean.clearCruiseData();
		GuideActivity.speedM = 0;
		GuideActivity.sTP = 0;
	}

	private PlayActivity start() {
		return start("http://vod.example/run_city.f0.mp4");
	}

	/**
	 * The controller of the last screen built, used to pause, stop and resume it.
	 */
	private ActivityController<PlayActivity> screen;

	private PlayActivity start(String url) {
		return start(url, null);
	}

	/**
	 * A null audio still adds an audio extra, holding null.
	 */
	private PlayActivity start(String url, String audio) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("imgurl", "http://img.example/cover_city.png");
		intent.putExtra("name", "城市清晨");
		intent.putExtra("title", "清晨街道慢跑");
		intent.putExtra("dataType", 1);
		intent.putExtra("audio", audio);
		screen = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		return screen.get();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Idles in one-second steps so each per-second tick runs on its own rather than being merged
	 * into one jump.
	 */
	private static void seconds(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	private static String text(Object holder, int id) {
		// Popups are not part of the activity window, so their views are searched from the popup's
		// content view.
		View root = holder instanceof Activity ? ((Activity) holder).getWindow().getDecorView() : ((PopupWindow) holder).getContentView();
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void totalsGrowEachSecondFromTheCadenceSpeed() {
		PlayActivity play = start();
		GuideActivity.speedM = 12;
		GuideActivity.sTP = 34;
		seconds(10);
		assertEquals("00:10", text(play, R.id.roamingTime));
		assertEquals("0.03", text(play, R.id.roamingDistance)); // 10 s at 12 km/h = 33 m
		assertEquals("0.3", text(play, R.id.roamingCalorie)); // 0.03 kcal a second in the 10–15 band
		assertEquals("12.0", text(play, R.id.roamingSpeed));
		// The tp value is shown exactly as it was set.
		assertEquals("34", text(play, R.id.roamingTp));
	}

	@Test
	public void theTotalsGoOnAfterTheUserLeavesAndReturns() {
		PlayActivity play = start();
		GuideActivity.speedM = 12;
		seconds(2);
		// Pause and stop leave the activity without finishing it.
		screen.pause().stop();
		seconds(3); // nothing counts while away
		screen.restart().start().resume();
		seconds(3);
		// The test expects 2 s before leaving plus 3 s after returning, which is 5 s; the 3 s away
		// are not counted.
		assertEquals("00:05", text(play, R.id.roamingTime));
	}

	@Test
	public void aSurfaceMadeAgainPlaysTheVideoAndTheSoundOnInChangeSpeedMode() throws Exception {
		// Written before start so the setting is in place when the screen is built.
		new DataStorageUtils(RuntimeEnvironment.getApplication()).putInt("changeSpeed", 1);
		Host.mediaPlaysFor(600000);
		GuideActivity.speedM = 12;
		final PlayActivity play = start("http://vod.example/run_city.f0.mp4", "http://vod.example/run_city.mp3");
		View surface = play.findViewById(R.id.video_SurfaceView);
		Host.createSurfaces(surface);
		final LDMediaPlayer video = (LDMediaPlayer) field(play, "ldPlayer");
		Await.until(video::IsPlaying);
		// Called directly with a null holder, as the window would on losing its surface.
		play.surfaceDestroyed(null); // e.g. the app sent to the background and back
		Host.createSurfaces(surface);
		final int at = video.GetCurPos();
		// Passes only once the sound player exists and plays and the video position has moved past
		// the value read after the new surface.
		Await.until(() -> field(play, "audioPlayer") != null && ((MediaPlayer) field(play, "audioPlayer")).isPlaying() && video.GetCurPos() != at);
		video.CloseFile();
	}

	@Test
	public void leavingThePageReleasesItsVideoPlayer() throws Exception {
		Host.mediaPlaysFor(600000);
		assertLeavingReleasesTheVideoPlayer(start(), "ldPlayer");
	}

	/** a player page with its surface is left before any moving second: its sound-mode video player is released */
	static void assertLeavingReleasesTheVideoPlayer(Activity play, String playerField) throws Exception {
		Host.createSurfaces(play.findViewById(R.id.video_SurfaceView));
		// Reaches the platform MediaPlayer through two nested private fields of the video player.
		MediaPlayer video = (MediaPlayer) field(field(field(play, playerField), "_ldMediaDataTH"), "_medPlayer");
		play.onBackPressed(); // the page closes
		((SurfaceHolder.Callback) play).surfaceDestroyed(null); // the closing window takes its surface
		// END is the state a MediaPlayer enters after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(video).getState());
	}

	/**
	 * getDeclaredField searches only the runtime class's own fields, not inherited ones, so a
	 * field declared on a superclass throws NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void aVideoTheBackendDoesNotListIsReportedAsAnError() throws Exception {
		new DataStorageUtils(RuntimeEnvironment.getApplication()).putInt("changeSpeed", 1); // the variable-speed core
		// The server does not list this URL, so loading it is expected to fail.
		PlayActivity play = start("http://vod.example/run_nowhere.f0.mp4");
		Host.createSurfaces(play.findViewById(R.id.video_SurfaceView));
		Await.until(() -> ShadowToast.showedToast("视频播放出错，请检查您的网络环境是否存在问题"));
	}

	@Test
	public void calorieBandPerSecondFollowsSpeed() {
		PlayActivity play = start();
		// The speeds fall into separate bands; 40 and 80 both land in the top band of 0.09 a
		// second.
		int[] speeds = { 5, 12, 17, 21, 25, 29, 33, 40, 80 };
		double[] perSecond = { 0.02, 0.03, 0.04, 0.05, 0.06, 0.07, 0.08, 0.09, 0.09 };
		double before = 0;
		for (int i = 0; i < speeds.length; i++) {
			GuideActivity.speedM = speeds[i];
			seconds(1);
			double now = Double.parseDouble(text(play, R.id.roamingCalorie));
			// The shown total is cumulative, so each second's share is the difference from the
			// previous reading.
			assertEquals("speed " + speeds[i], perSecond[i], now - before, 1e-9);
			before = now;
		}
	}

	/** Back with time on the clock → result popup; finish → confirm → summary popup. */
	private PopupWindow finishSession(PlayActivity play) {
		play.findViewById(R.id.video_comeback).performClick();
		seconds(1); // the popup takes the running totals on the next tick
		PopupWindow result = latestPopup();
		// The result popup's finish button, which asks for confirmation before ending.
		result.getContentView().findViewById(R.id.finishSport).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow summary = latestPopup();
		// The summary must be a new popup, distinct from the result popup, and showing.
		assertTrue(summary != result && summary.isShowing());
		return summary;
	}

	@Test
	public void finishingWhenLoggedInSavesTheRecordAndShowsTheSummaryWithQr() throws Exception {
		// addUser returns the id the record is stored under.
		final String uid = server.addUser("play_user", "pw");
		DataStorageUtils prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
		prefs.putInt("loginMark", 1);
		prefs.putString("userinforUserId", uid);
		PlayActivity play = start();
		GuideActivity.speedM = 20;
		// The 5 s here plus the 1 s inside finishSession make 6 s. At 20 km/h that is 33 m, so
		// 0.03 km. At 0.05 kcal a second it comes to 0.3 kcal.
		seconds(5);
		PopupWindow summary = finishSession(play);

		// The range from 0 to a 13-digit bound covers any millisecond timestamp.
		List<SportsData> rows = new SportDbHelper(play).loadSportsInRange(uid, "0", "9999999999999");
		assertEquals(1, rows.size());
		assertEquals("6.0", rows.get(0).getSport_time());
		assertEquals("0.3", rows.get(0).getCalories());
		// The server receives the same record after the local save, so the test waits for it.
		Await.until(() -> server.records(uid).size() == 1); // and sent to SAVE_DATA

		assertEquals("00:06", text(summary, R.id.data_acount_time));
		assertEquals("0.03公里", text(summary, R.id.data_acount_distance));
		assertEquals("0.30卡路里", text(summary, R.id.data_acount_calories));
		// Reads the QR image's pixels and decodes them to check the encoded text.
		Bitmap qr = ((BitmapDrawable) ((ImageView) summary.getContentView().findViewById(R.id.imag_erweima)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// The regex removes CJK ideographs, so "0.30卡路里" becomes "0.30" before the share URL is
		// built.
		assertEquals(ConstantUrl.getWeixinShare("00:06", "0.03", "0.30卡路里".replaceAll("[\u4e00-\u9fa5]", "")), content);

		// Dismissing the summary popup must be what finishes the screen.
		summary.dismiss(); // closing the summary ends the session with RESULT_OK
		assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
		assertTrue(play.isFinishing());
	}

	@Test
	public void finishingAsGuestSavesNothing() {
		// A user id is set but no loginMark, so the session counts as a guest's.
		new DataStorageUtils(RuntimeEnvironment.getApplication()).putString("userinforUserId", "77");
		PlayActivity play = start();
		GuideActivity.speedM = 20;
		seconds(3);
		finishSession(play);
		assertTrue(new SportDbHelper(play).loadSportsInRange("77", "0", "9999999999999").isEmpty());
	}

	@Test
	public void paceIsSecondsPerKilometreInTheLargestUnits() {
		// Each case holds seconds, kilometres and the expected pace. For example, 1500 s over 4.2
		// km is 357.1 s, shown as 5 min 57 s. 4000 s is 1 h 6 min 40 s. Zero parts are dropped, as
		// the 60 and 3600 cases show.
		String[][] cases = { { "45", "1" , "45秒/公里" }, { "60", "1", "1分/公里" }, { "1500", "4.2", "5分57秒/公里" },
				{ "3600", "1", "1小时/公里" }, { "4000", "1", "1小时6分40秒/公里" } };
		for (String[] c : cases) {
			// A fresh host activity for each case, so no popup from an earlier case is picked up.
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			// Gives the window a content view, so the decor view exists and can anchor the popup.
			host.setContentView(new View(host));
			shadowOf(Looper.getMainLooper()).idle();
			ExerciseResultPopup popup = new ExerciseResultPopup(host, 1);
			// The first two arguments are the session's seconds and kilometres, from which the
			// pace text is derived.
			popup.setCruiseData(Integer.parseInt(c[0]), Double.parseDouble(c[1]), 10, System.currentTimeMillis(), 1, 0, 10, 0);
			popup.showAt(host.getWindow().getDecorView(), new ExerciseResultPopup.SportCallback() {
				public void onSportStopped() {
				}

				public void onSportAbrogated() {
				}
			});
			latestPopup().getContentView().findViewById(R.id.finishSport).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[2], text(latestPopup(), R.id.data_acount_aDistance));
		}
	}
}
