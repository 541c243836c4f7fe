/*
 * Runs the phone main screen with no device (mark 0) and with the treadmill and bike marks. It
 * checks the video list and player, and the prescription texts computed from height, weight,
 * birthday and sex kept in preferences. It also checks the attention notes, the personal info
 * saved to a stub server, the about page and the cruise scenes. Each test sets the phone build
 * flag first and resets it, with the user id, afterwards. The static helpers main, click, text and
 * play are shared with the treadmill and bike tests in this package.
 */
package com.selvilix.activity.mainpage.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvilix.application.MineApplication;
import com.selvilix.launch.Host;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.MediaLogic;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.MiscUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone main screen: its fragments, the cruise scenes and video playback (no device: mark 0). */
@RunWith(RobolectricTestRunner.class)
public class PhoneMainTest {
	/**
	 * Wrapper over the app's stored preferences. body() fills it before an activity is built, so
	 * the new activity sees those values.
	 */
	private DataStorageUtils prefs;

	@Before
	public void phoneBuild() {
		ConstantUrl.VERSION_CONFIGURATION = 1;
		prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
	}

	@After
	public void tvBuild() {
		ConstantUrl.VERSION_CONFIGURATION = 0;
		MineApplication.u_id = 0;
	}

	/**
	 * setup() takes the activity through create, start and resume. The mark chooses the device
	 * mode: 0 for none, 1 for treadmill, 2 for bike.
	 */
	static MainActivity main(int mark) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("mark", mark)).setup().get();
	}

	/**
	 * Idles the main looper after the click, so work the click posts has run before the caller
	 * checks the views.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** plays a started VideoActivity: its surface appears and the media source prepares */
	static MediaLogic play(Intent video) throws Exception {
		// Host is prepared before the activity is built, and its surfaces are created afterwards,
		// once the decor view exists. The await then blocks until the player exists and the
		// loading view is hidden.
		Host.mediaPlaysFor(600000);
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
		Host.createSurfaces(activity.getWindow().getDecorView());
		// mediaLogic is private, so it is read by reflection.
		final MediaLogic media = ReflectionHelpers.getField(activity, "mediaLogic");
		Await.until(() -> media.mediaPlayer != null && !media.mLoadingView.isShowing());
		return media;
	}

	@Test
	public void videoCategoryListsItsVideosAndPlaysTheChosenOne() throws Exception {
		MainActivity main = main(0);
		click(main, R.id.video_niceBody);
		ListView list = (ListView) main.findViewById(R.id.toachvideo_listView);
		// The category shows five videos. Picking position 2 must start VideoActivity with
		// intentId 0, itemId 2 and videoId 2.
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		Bundle extras = video.getExtras();
		assertEquals("0 2 2", extras.getInt("intentId") + " " + extras.getInt("itemId") + " " + extras.getInt("videoId"));

		final MediaLogic media = play(video);
		Await.until(() -> media.mediaPlayer.isPlaying());
		assertEquals("http://vod.example/1792_85f6d356730e11e5a98b830711eda894.f30.mp4", media.playUrl);
	}

	/**
	 * Stores the body data the prescriptions read: height, weight and birthday as strings, and sex
	 * as an int.
	 */
	private void body(String height, String weight, String birthday, int sex) {
		prefs.putString("height", height);
		prefs.putString("weight", weight);
		prefs.putString("birthday", birthday);
		prefs.putInt("sex", sex);
	}

	/**
	 * Height and birthday stay fixed, so only the weight moves the BMI. A fresh MainActivity is
	 * built on each call so that it sees the new weight.
	 */
	private String advice(String weight) {
		body("170", weight, "1990-01-01", 1);
		MainActivity main = main(0);
		click(main, R.id.main_myprescription);
		return text(main, R.id.prescription_describe);
	}

	@Test
	public void prescriptionAdviceFollowsTheBmiBand() {
		Activity a = main(0);
		// At 1.70 m, 50 kg gives a BMI of 50 / 2.89 ≈ 17.3, 65 kg gives ≈ 22.5 and 80 kg gives ≈
		// 27.7, one in each band the expected texts name. The first activity only supplies the
		// strings.
		assertEquals(a.getString(R.string.thin_describe), advice("50"));
		assertEquals(a.getString(R.string.normal_describe), advice("65"));
		assertEquals(a.getString(R.string.fat_describe), advice("80"));
	}

	@Test
	public void bikePrescriptionGivesTheHeartRateFromAge() {
		body("170", "65", "1990-01-01", 1);
		MainActivity main = main(2);
		click(main, R.id.main_myprescription);
		// Age is the current year minus the birth year only, so at age 35 the expected rate is 220
		// - 35 = 185.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		assertEquals((220 - age) + "次/分钟", text(main, R.id.normal_heartbeat));
		assertEquals("自由骑行法", text(main, R.id.normal_distance));
	}

	private MainActivity treadmillPlan(String weight, int sex) {
		// The birthday falls on 1 March, 35 years back, and the height is 175 cm.
		body("175", weight, (Calendar.getInstance().get(Calendar.YEAR) - 35) + "-03-01", sex);
		MainActivity main = main(1);
		click(main, R.id.main_myprescription);
		click(main, R.id.tprescription_middleRun);
		return main;
	}

	@Test
	public void treadmillPrescriptionFollowsAgeBmiAndSex() {
		MainActivity man = treadmillPlan("70", 1);
		// (220 - 35) * 0.75 = 138.75, which the int cast cuts to 138. The man's BMI is 70 / 1.75²
		// ≈ 22.9 and the woman's is 74 / 1.75² ≈ 24.2, and the two give different times and
		// distances.
		assertEquals((int) ((220 - 35) * 0.75) + "次/分钟", text(man, R.id.tprescription_heartbeat_data));
		assertEquals("25分钟 5000m以内", text(man, R.id.tprescription_time_data) + " " + text(man, R.id.tprescription_distance_data));
		MainActivity woman = treadmillPlan("74", 0);
		assertEquals("33分钟 5500m以内", text(woman, R.id.tprescription_time_data) + " " + text(woman, R.id.tprescription_distance_data));
	}

	@Test
	public void prescriptionsWorkWithADecimalComma() {
		Locale given = Locale.getDefault();
		// The German locale formats decimals with a comma. The expected texts check that both
		// prescriptions still come out right under it.
		Locale.setDefault(Locale.GERMANY);
		try {
			body("170", "80", "1990-01-01", 1);
			MainActivity bike = main(2);
			click(bike, R.id.main_myprescription);
			assertEquals("20KM/H左右", text(bike, R.id.normal_speed));
			body("175", "70", (Calendar.getInstance().get(Calendar.YEAR) - 25) + "-03-01", 1);
			MainActivity treadmill = main(1);
			click(treadmill, R.id.main_myprescription);
			assertTrue(text(treadmill, R.id.tprescription_describe).endsWith("总里程6300m"));
		} finally {
			// The locale is restored in finally, so a failed assertion does not leave the comma
			// locale in place for later tests.
			Locale.setDefault(given);
		}
	}

	@Test
	public void attentionNotesFollowTheDevice() {
		// With mark 1, the attention page is checked without a click and its fifth note is hidden.
		// With mark 0, the page is opened from its tab and shows the no-device fifth note.
		MainActivity treadmill = main(1);
		assertEquals(treadmill.getString(R.string.attention_treadmill_headline), text(treadmill, R.id.attention_headline));
		assertEquals(View.GONE, treadmill.findViewById(R.id.attention_five).getVisibility());
		MainActivity none = main(0);
		click(none, R.id.main_attention);
		assertEquals(none.getString(R.string.attention_nodevice_five), text(none, R.id.attention_five));
	}

	/**
	 * Opens the more popup, clicks one of its entries and idles, so the chosen page is shown
	 * before the caller reads it.
	 */
	private static void more(MainActivity main, int entry) {
		click(main, R.id.main_more);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(entry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void personalInfoEditIsSavedOnTheServer() throws Exception {
		// The stub server returns the new user's id as a string, and the app stores it as an int
		// under userId.
		String id = StubServer.start().addUser("runner05", MiscUtils.md5("secret5"));
		prefs.putInt("userId", Integer.parseInt(id));
		body("170", "65", "1990-01-01", 1);
		// Head image 3 must reach the server as userinforHeadImages.
		prefs.putInt("imgId", 3);
		MainActivity main = main(0);
		more(main, R.id.more_personCenter);
		assertEquals("1990-01-01", text(main, R.id.user_birthday));
		((EditText) main.findViewById(R.id.user_name)).setText("晨跑者");
		((EditText) main.findViewById(R.id.user_weight)).setText("63");
		((EditText) main.findViewById(R.id.user_email)).setText("runner05@mail.cn");
		click(main, R.id.user_infoSave);
		Await.until(() -> "修改信息成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("晨跑者", prefs.getString("nickname"));
		assertEquals("63", StubServer.start().user(id).get("userinforWeight"));
		// The server keeps the birthday without dashes, so 1990-01-01 becomes 19900101.
		assertEquals("19900101", StubServer.start().user(id).get("userinforBirth"));
		assertEquals("3", StubServer.start().user(id).get("userinforHeadImages"));
	}

	@Test
	public void aboutShowsTheVersion() {
		MainActivity main = main(0);
		more(main, R.id.more_aboutUs);
		assertEquals("版本号:Version1.0 Build 1001", text(main, R.id.theVersionName));
	}

	@Test
	public void cruiseOpensTheChosenScene() {
		CruiseActivity cruise = Robolectric.buildActivity(CruiseActivity.class, new Intent().putExtra("mark", 0)).setup().get();
		// The third scene tile sets the introduction text. Playing it sends intentId 1 and the
		// zero-based videoId 2.
		click(cruise, R.id.item_bg3);
		assertEquals(cruise.getString(R.string.my_video_file3), text(cruise, R.id.item_introduce));
		click(cruise, R.id.video_play);
		Intent video = shadowOf(cruise).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("1 2", video.getExtras().getInt("intentId") + " " + video.getExtras().getInt("videoId"));
	}
}
