/*
 * Drives the data center, the video-choice pages, the options pages and the coach pages in
 * Robolectric, checking what each page shows and which activity each click starts, along with its
 * extras. Before every test, setUp binds the service through LdFixture. The start helper builds
 * and resumes an activity with at most one int extra. The card helper clicks one card in a
 * horizontal gallery and hands back the intent that the click started. The data-center test first
 * uploads two rides to a StubServer under a user set in SpinningActivity's static fields, then
 * checks that the page adds them up.
 */
package com.selvilix.ledongym;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvilix.ledongym.activity.SpinningActivity;
import com.selvilix.option.DeviceManageActivity;
import com.selvilix.option.DeviceSaleActivity;
import com.selvilix.option.InputBluetoothActivity;
import com.selvilix.option.MusicManageActivity;
import com.selvilix.option.SuggestionActivity;
import com.selvilix.page.DataCenterActivity;
import com.selvilix.page.ExpertActivity;
import com.selvilix.page.OptionActivity;
import com.selvilix.page.RecommendActivity;
import com.selvilix.page.TabAFm;
import com.selvilix.page.TabBFm;
import com.selvilix.page.VirtualRoaming2Activity;
import com.selvilix.page.VirtualRoamingActivity;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.video.PlayRomaingVideoDetail;
import com.selvilix.video.PlayVideoDetail;
import com.selvilix.video.TeachDetailActivity;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.selvilix.ledongym.LdFixture.idle;
import static com.selvilix.ledongym.LdFixture.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older data center, video choice pages, options and coach pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LdPagesTest {

	@Before
	public void setUp() {
		// Runs before every test, so each page is created with the fixture's service already
		// bound.
		LdFixture.bindService();
	}

	/**
	 * A null key means no extra is added and value is ignored. setup() takes the activity through
	 * create, start and resume, so its views are ready when it is returned.
	 */
	private static <T extends Activity> T start(Class<T> c, String key, int value) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), c);
		if (key != null) {
			in.putExtra(key, value);
		}
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/** clicks card i of a horizontal gallery and returns what it started */
	private static Intent card(Activity a, int gallery, int image, int i) throws Exception {
		((ViewGroup) a.findViewById(gallery)).getChildAt(i).findViewById(image).performClick();
		// Hands back whatever LdFixture.next reports as started by the click, so callers can check
		// its component and extras.
		return next(a);
	}

	@Test
	public void dataCenterSumsTodaysRecordsAndChartsThemOnThreeTabs() throws Exception {
		// Two rides are uploaded first: calories 30.25 and 10.0 add to the expected 40.25, and
		// durations 600 and 300 add to 900, shown as 15.00, which is 900 divided by 60.
		StubServer server = StubServer.start();
		String uid = server.addUser("13600136000", "x");
		// Uploads are filed under this static user id, so the server records for uid are the ones
		// the center later reads.
		SpinningActivity.userId = uid;
		SpinningActivity.userheadimagesURL = "1";
		// Both ride times lie one minute and half a minute before now, so both count as today's
		// records.
		long now = System.currentTimeMillis();
		PlayRomaingVideoDetail.upDateSportData(RuntimeEnvironment.getApplication(), now - 60000, 1.5, 600, 30.25);
		PlayRomaingVideoDetail.upDateSportData(RuntimeEnvironment.getApplication(), now - 30000, 0.5, 300, 10.0);
		// Uploads finish asynchronously, so the test waits until the server holds both records
		// before it opens the center.
		Await.until(() -> server.records(uid).size() == 2);

		DataCenterActivity center = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
		// The first tab's fragment is added after the data loads, so the test waits for it before
		// reading the totals.
		Await.until(() -> center.getSupportFragmentManager().getFragments().size() == 1);
		assertEquals("40.25", ((TextView) center.findViewById(R.id.datacenter_todaydeplete)).getText().toString());
		assertEquals("15.00", ((TextView) center.findViewById(R.id.datacenter_totalTime)).getText().toString());
		assertEquals("40.25", ((TextView) center.findViewById(R.id.datacenter_totaldeplete)).getText().toString());
		Fragment first = center.getSupportFragmentManager().getFragments().get(0);
		// The first tab must be TabAFm, and its whole view must be a chart.
		assertTrue(first instanceof TabAFm && first.getView() instanceof GraphicalView);

		((RadioButton) center.findViewById(R.id.tab_distance)).setChecked(true);
		// Lets the looper run the fragment switch that the checked radio button triggers.
		idle(10);
		Fragment shown = null;
		// The manager still holds the hidden first tab, so the loop keeps the last visible
		// fragment rather than taking one by index.
		for (Fragment f : center.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				shown = f;
			}
		}
		assertTrue(shown instanceof TabBFm && !(first.isVisible()));
		assertEquals(3, ((RadioGroup) center.findViewById(R.id.tabs_rg)).getChildCount());
	}

	@Test
	public void videoChoicePagesOpenThePlayersAndCoaches() throws Exception {
		// No extra is given here. The ranking button must open PlayVideoDetail with video 10, sub
		// 2.
		RecommendActivity recommend = start(RecommendActivity.class, null, 0);
		recommend.findViewById(R.id.ranking_number_th).performClick();
		Intent play = shadowOf(recommend).getNextStartedActivity();
		assertEquals(PlayVideoDetail.class.getName(), play.getComponent().getClassName());
		assertEquals(10, play.getIntExtra("videoId", -1));
		assertEquals(2, play.getIntExtra("subId", -1));

		// Extra id 0 fills the gallery with 13 scenery cards, and card 3 opens the scenery player
		// with videoId 3.
		VirtualRoamingActivity scenery = start(VirtualRoamingActivity.class, "id", 0);
		assertEquals(13, ((ViewGroup) scenery.findViewById(R.id.id_gallery)).getChildCount());
		play = card(scenery, R.id.id_gallery, R.id.item_cruiseteach_imageView, 3);
		assertEquals(PlayRomaingVideoDetail.class.getName(), play.getComponent().getClassName());
		assertEquals(3, play.getIntExtra("videoId", -1));

		// Extra id 1 gives five coach cards instead, and card 2 opens the coach page with typeId
		// 2.
		VirtualRoaming2Activity coaches = start(VirtualRoaming2Activity.class, "id", 1);
		assertEquals(5, ((ViewGroup) coaches.findViewById(R.id.id_gallery)).getChildCount());
		Intent coach = card(coaches, R.id.id_gallery, R.id.item_cruiseteach_imageView, 2);
		assertEquals(TeachDetailActivity.class.getName(), coach.getComponent().getClassName());
		assertEquals(2, coach.getIntExtra("typeId", -1));

		// The coach intent is passed straight in, so the page sees the same typeId the card sent.
		// Its lesson 5 then opens video 7, sub 5.
		TeachDetailActivity teach = Robolectric.buildActivity(TeachDetailActivity.class, coach).setup().get();
		assertEquals(14, ((ViewGroup) teach.findViewById(R.id.id_horizontalview)).getChildCount());
		((ViewGroup) teach.findViewById(R.id.id_horizontalview)).getChildAt(5).findViewById(R.id.toachteachvideo_image).performClick();
		play = shadowOf(teach).getNextStartedActivity();
		assertEquals(PlayVideoDetail.class.getName(), play.getComponent().getClassName());
		assertEquals(7, play.getIntExtra("videoId", -1));
		assertEquals(5, play.getIntExtra("subId", -1));

		// The expert page's back button must finish the activity.
		ExpertActivity expert = start(ExpertActivity.class, null, 0);
		expert.findViewById(R.id.expert_back).performClick();
		assertTrue(expert.isFinishing());
	}

	@Test
	public void olderCoachPageLessonOpensThePlayerWithItsExtras() {
		// This class shares its simple name with the imported TeachDetailActivity, so it is named
		// in full. Extras id 1 and itemId 1 select its lesson list.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), com.selvilix.cruiseteach.TeachDetailActivity.class)
				.putExtra("id", 1).putExtra("itemId", 1);
		Activity older = Robolectric.buildActivity(com.selvilix.cruiseteach.TeachDetailActivity.class, in).setup().get();
		// Five lessons are expected. Lesson 3 must send typeId 1, videoType 2, videoId 2 and subId
		// 3.
		assertEquals(5, ((ViewGroup) older.findViewById(R.id.id_horizontalview)).getChildCount());
		((ViewGroup) older.findViewById(R.id.id_horizontalview)).getChildAt(3).findViewById(R.id.toachteachvideo_image).performClick();
		Intent play = shadowOf(older).getNextStartedActivity();
		assertEquals(PlayVideoDetail.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("typeId", -1));
		assertEquals(2, play.getIntExtra("videoType", -1)); // the extras PlayVideoDetail reads, as the twin sends them
		assertEquals(2, play.getIntExtra("videoId", -1));
		assertEquals(3, play.getIntExtra("subId", -1));
	}

	@Test
	public void optionsManageTheSavedDeviceName() {
		OptionActivity option = start(OptionActivity.class, null, 0);
		// Only the end of the version text is fixed, so the checked value is the build suffix.
		assertTrue(((TextView) option.findViewById(R.id.version)).getText().toString().endsWith(" Build:050920"));
		option.findViewById(R.id.option_suggestion).performClick();
		assertEquals(SuggestionActivity.class.getName(), shadowOf(option).getNextStartedActivity().getComponent().getClassName());
		option.findViewById(R.id.option_devicemanage).performClick();
		assertEquals(DeviceManageActivity.class.getName(), shadowOf(option).getNextStartedActivity().getComponent().getClassName());

		// The keep button starts the name-entry page with backMark 0. That same intent is used to
		// build the page, so the page sees the extra as sent.
		DeviceManageActivity manage = start(DeviceManageActivity.class, null, 0);
		manage.findViewById(R.id.keepbluetooth).performClick();
		Intent input = shadowOf(manage).getNextStartedActivity();
		assertEquals(0, input.getIntExtra("backMark", -1));
		InputBluetoothActivity name = Robolectric.buildActivity(InputBluetoothActivity.class, input).setup().get();
		((EditText) name.findViewById(R.id.getBluetoothName)).setText("LD987654321");
		// Saving must set RESULT_OK and store the typed name under bluetoothName.
		name.findViewById(R.id.saveTheBluetooth).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
		// A DataStorageUtils built on the manage page reads the same stored name the entry page
		// wrote.
		DataStorageUtils prefs = new DataStorageUtils(manage);
		assertEquals("LD987654321", prefs.getString("bluetoothName"));

		// The bind button removes the stored name, so it reads back as null, and a toast confirms
		// the clearing.
		manage.findViewById(R.id.bindBikeTh).performClick();
		assertNull(prefs.getString("bluetoothName"));
		assertEquals("蓝牙设备名已成功清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void suggestionTilesToggleAndMusicKeepsOneMark() {
		SuggestionActivity suggestion = start(SuggestionActivity.class, null, 0);
		View tile = suggestion.findViewById(R.id.sItemT);
		// The first click tags the tile with 1 and the second click removes the tag, so the tag
		// records its selected state.
		tile.performClick();
		assertEquals(1, tile.getTag());
		tile.performClick();
		assertNull(tile.getTag());
		// The upload button must answer with its thank-you toast.
		suggestion.findViewById(R.id.suggestionupload).performClick();
		assertEquals("谢谢您的及时反馈，我们会努力改善这些不足的方面", ShadowToast.getTextOfLatestToast());

		MusicManageActivity music = start(MusicManageActivity.class, null, 0);
		ListView list = (ListView) music.findViewById(R.id.music_manage_listView);
		// The list must have one row per entry in the songName array.
		assertEquals(music.getResources().getStringArray(R.array.songName).length, list.getAdapter().getCount());
		View row0 = list.getAdapter().getView(0, null, list), row1 = list.getAdapter().getView(1, null, list);
		assertEquals("曲目1", ((TextView) row0.findViewById(R.id.musicmanage_rank)).getText().toString());
		// Row views are built with getView and then passed to the clicks, and the checks read
		// those same views. After row 0 and then row 1 are clicked, only row 1 keeps its mark.
		list.performItemClick(row0, 0, 0);
		list.performItemClick(row1, 1, 1);
		assertEquals(View.INVISIBLE, row0.findViewById(R.id.musicmanage_choosestate).getVisibility());
		assertEquals(View.VISIBLE, row1.findViewById(R.id.musicmanage_choosestate).getVisibility());

		// The sale page is only checked to open and show its window.
		assertTrue(start(DeviceSaleActivity.class, null, 0).getWindow().getDecorView().isShown());
	}
}
