/*
 * Robolectric tests of the personal center: profile name, this month's totals from a saved record,
 * switching user, editing the profile, logging out, the offline case, and avatar taps for a member
 * and a guest. TvDataFixture supplies login, save, todayAt and the shared SERVER. prefs reads the
 * same DataStorageUtils store the screens use. The @After method puts the static
 * TV_VERSION_CONFIGURATION back to 1 after every test.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selvilix.activity.startpage.tv.LoginSelectActivity;
import com.selvilix.database.SportDbHelper;
import com.selvilix.ledongym.R;
import com.selvilix.testutil.Await;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static com.selvilix.activity.mainpage.tv.TvDataFixture.SERVER;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.login;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.save;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 个人中心：资料、今日数据（广播 "1"）、修改资料、退出登录；企业版的 InBody 体测 */
@RunWith(RobolectricTestRunner.class)
public class TvPersonCenterTest {

	private final DataStorageUtils prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());

	@After
	public void standardBuild() {
		ConstantUrl.TV_VERSION_CONFIGURATION = 1;
	}

	private static String text(PersonCenterActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileStatsEditAndLogout() throws Exception {
		final String uid = login("pc");
		// The 3.0 and 120 values show up below as the 3km distance and the 120-calorie month
		// total.
		save(uid, todayAt(0.5), 3.0, 1800, 120, "1");
		ActivityController<PersonCenterActivity> controller = Robolectric.buildActivity(PersonCenterActivity.class).setup();
		final PersonCenterActivity pc = controller.get();
		assertEquals("pc", text(pc, R.id.tv_username));
		// The distance is awaited because it fills in asynchronously. The calorie line is checked
		// only after it appears.
		Await.until(() -> text(pc, R.id.person_juli).endsWith("3km"));
		assertEquals("本月总消耗   120卡路里", text(pc, R.id.person_caluli));

		pc.findViewById(R.id.switch_user).performClick();
		// Switching user opens the login selection screen.
		assertEquals(LoginSelectActivity.class.getName(), shadowOf(pc).getNextStartedActivity().getComponent().getClassName());
		pc.findViewById(R.id.personal_imageView).performClick();
		Intent edit = shadowOf(pc).getNextStartedActivity();
		assertEquals(EditUserInfoActivity.class.getName(), edit.getComponent().getClassName());
		// The editor is built from the intent the avatar tap started. Its submit must update both
		// the local nickname and the server's user fields.
		EditUserInfoActivity editor = Robolectric.buildActivity(EditUserInfoActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.edit_nickname)).setText("runner");
		((EditText) editor.findViewById(R.id.edit_height)).setText("176");
		editor.findViewById(R.id.edit_submit).performClick();
		// The local nickname is awaited first, and only then are the server's fields read.
		Await.until(() -> "runner".equals(prefs.getString("nickname")));
		assertEquals("runner", SERVER.user(uid).get("userinforNickname"));
		assertEquals("176", SERVER.user(uid).get("userinforHeight"));
		// A pause and resume makes the center show the edited name without being rebuilt.
		controller.pause().resume();
		assertEquals("runner", text(pc, R.id.tv_username));

		// Stores a remembered account first, so its removal on logout can be seen.
		DataStorageUtils.savePersonData(pc, "ac:", "pc/x", "0", "pc");
		pc.findViewById(R.id.exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the logout work queued by the confirmation click before its results are
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(LoginSelectActivity.class.getName(), shadowOf(pc).getNextStartedActivity().getComponent().getClassName());
		assertNull(DataStorageUtils.getPersonData(pc)); // 退出后不再记得上次的账号
	}

	@Test
	public void offlineTheStoredRecordsOfTodayStay() throws Exception {
		final String uid = login("off");
		save(uid, todayAt(0.5), 3.0, 1800, 120, "1");
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, today's locally stored record must still be there after the
		// center loads. The upper bound is the current time in milliseconds.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, new SportDbHelper(pc).loadSportsInRange(uid, "0", System.currentTimeMillis() + "").size());
	}

	@Test
	public void avatarOpensTheEditorWhenLoggedInAndToastsForAGuest() {
		login("av");
		PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		pc.findViewById(R.id.personal_imageView).performClick();
		assertEquals(EditUserInfoActivity.class.getName(), shadowOf(pc).getNextStartedActivity().getComponent().getClassName());

		// loginMark 0 makes the next center a guest's. The avatar tap starts nothing and shows a
		// toast instead.
		prefs.putInt("loginMark", 0);
		pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		pc.findViewById(R.id.personal_imageView).performClick();
		assertNull(shadowOf(pc).getNextStartedActivity());
		assertEquals("对不起请先登录，才能修改个人信息", ShadowToast.getTextOfLatestToast());
	}
}
