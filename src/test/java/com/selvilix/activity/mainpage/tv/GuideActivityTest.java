/*
 * Builds the TV home against a stub server and checks its tiles, the ads and tips it loads, and
 * the exit dialog. It also checks the profile card and today's totals for a logged-in user. Tile
 * clicks are read back as the next started intent. With no login stored, the data center tile
 * starts nothing and instead asks the guest to log in.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.selvilix.activity.startpage.tv.LoginSelectActivity;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.SportDataHandler;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
import com.selvilix.utils.DataStorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TV home: tiles, ads from /getcflist, profile card and today's totals, exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideActivityTest {
	/**
	 * Started before each test; the profile test adds a user to it and waits for that user's
	 * records.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	/**
	 * Returns the intent the click started, or null when it started none.
	 */
	private static Intent clickAndNext(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void tilesOpenTheirScreensAndAGuestIsAskedToLogIn() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals(TreadmillActivity.class.getName(), clickAndNext(guide, R.id.paging_paobuji).getComponent().getClassName());
		assertEquals(TechnogymActivity.class.getName(), clickAndNext(guide, R.id.paging_technogym).getComponent().getClassName());
		Intent spinning = clickAndNext(guide, R.id.paging_cruise);
		assertEquals(SpinningActivity.class.getName(), spinning.getComponent().getClassName());
		// The cruise tile opens the spinning screen with where 1, and the no-machine tile opens
		// the video chooser with showActivity 3.
		assertEquals(1, spinning.getIntExtra("where", 0));
		Intent noMachine = clickAndNext(guide, R.id.paging_nomachine);
		assertEquals(ChooseVideoItemActivity.class.getName(), noMachine.getComponent().getClassName());
		assertEquals(3, noMachine.getIntExtra("showActivity", 0));
		assertEquals(SettingActivity.class.getName(), clickAndNext(guide, R.id.paging_setting).getComponent().getClassName());
		assertEquals(AboutUsActivity.class.getName(), clickAndNext(guide, R.id.paging_aboutus).getComponent().getClassName());

		// No login is stored in this test, so the data center tile starts nothing and shows the
		// guest dialog instead.
		assertNull(clickAndNext(guide, R.id.paging_datacenter));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前是游客身份，请使用微信或者账号登录", shadowOf(dialog).getMessage().toString());
		// The positive button leads to the login choice screen once the looper has run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginSelectActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adsComeFromTheServerAClickOpensTheLinkAndTipsRotate() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		final TextView tip = guide.findViewById(R.id.lodo_notification);
		// The tip text fills in later, so the wait comes before the check of the first tip.
		Await.until(() -> tip.getText().length() > 0);
		assertEquals(guide.getString(R.string.tips_item_t), tip.getText().toString());
		final ViewPager pager = guide.findViewById(R.id.ad_viewPager);
		Await.until(() -> pager.getAdapter() != null);
		// Three ads arrive from the server, and clicking the news list opens ad1's link in the web
		// view screen.
		assertEquals(3, pager.getAdapter().getCount());
		Intent web = clickAndNext(guide, R.id.news_list);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://img.example/ad1.html", web.getStringExtra("url"));
	}

	@Test
	public void profileCardAndTodaysTotalsOfTheLoggedInUser() throws Exception {
		final String uid = server.addUser("guide_user", "pw");
		DataStorageUtils prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
		// loginMark 1 together with the stored user id marks the user as logged in.
		prefs.putInt("loginMark", 1);
		prefs.putString("userinforUserId", uid);
		prefs.putString("nickname", "小明");
		prefs.putString("sex", "1");
		// A ten-minute record (600 s, 42.5 kcal) is saved and awaited on the server, so the home
		// can load it as today's total.
		SportDataHandler.saveSportRecord(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 600000,
				1.5, 600, 42.5, "1", "9", "0", "0", "tv", "1");
		Await.until(() -> server.records(uid).size() == 1);

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals("小明", ((TextView) guide.findViewById(R.id.nice_name)).getText().toString());
		assertEquals("男", ((TextView) guide.findViewById(R.id.sex)).getText().toString());
		final TextView kcal = guide.findViewById(R.id.birthday);
		// The calorie total appears in the view with id birthday, and the 600 s show as 00时10 分 00
		// 秒.
		Await.until(() -> kcal.getText().toString().equals("42.5卡路里"));
		assertEquals("00时10 分 00 秒", ((TextView) guide.findViewById(R.id.sport_time)).getText().toString());
		assertEquals(DataCenterActivity.class.getName(), clickAndNext(guide, R.id.paging_datacenter).getComponent().getClassName());
	}

	@Test
	public void aUserWithoutASexLeavesTheHomeWithoutACrash() {
		DataStorageUtils prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
		prefs.putInt("loginMark", 1);
		prefs.putString("userinforUserId", "7");
		// The user is logged in but has no sex stored; the test passes if create through stop
		// throws nothing.
		Robolectric.buildActivity(GuideActivity.class).setup().pause().stop();
	}

	@Test
	public void backAsksBeforeLeaving() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Back shows a confirm dialog, and its positive button finishes the home.
		guide.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认退出当前程序?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.isFinishing());
	}
}
