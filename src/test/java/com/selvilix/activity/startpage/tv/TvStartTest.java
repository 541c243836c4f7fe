/*
 * Tests the TV start screens: ActivationActivity refusing a code, and the guest, WeChat and
 * account tiles of LoginSelectActivity, including a login as the last saved user. Its
 * package-private helpers next, awaitNext, type and click are shared with the other TV start
 * tests. next pops the latest started intent, and awaitNext polls it with Await until one appears.
 */
package com.selvilix.activity.startpage.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.selvilix.activity.mainpage.tv.GuideActivity;
import com.selvilix.ledongym.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** TV start: activation (refused by the licence server), login select. */
@RunWith(RobolectricTestRunner.class)
public class TvStartTest {
	private StubServer server;
	private DataStorageUtils prefs;

	@Before
	public void setUp() {
		server = StubServer.start();
		prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
	}

	/**
	 * activationCodeIsRefused sets TV_VERSION_CONFIGURATION to 2, and this puts the shared static
	 * value back to 1 after every test.
	 */
	@After
	public void standardTv() {
		ConstantUrl.TV_VERSION_CONFIGURATION = 1;
	}

	static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Each call consumes one started intent and returns null when none is left.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static String awaitNext(final Activity activity) throws Exception {
		final String[] started = new String[1];
		// A lambda cannot assign a local, so a one-slot array carries the name out of the poll.
		Await.until(() -> (started[0] = next(activity)) != null);
		return started[0];
	}

	/**
	 * Casts to TextView, so it serves EditText fields and any other text view alike.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** the alert dialog shown with this message, or null */
	private static AlertDialog dialog(String message) {
		// String.valueOf turns the message CharSequence into a String, and a null message into
		// "null", before comparing; the first match wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void activationCodeIsRefused() throws Exception {
		ConstantUrl.TV_VERSION_CONFIGURATION = 2;
		ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
		type(activation, R.id.ed_shurukuang, "abcd1234");
		click(activation, R.id.but_jihuo);
		// The refusal arrives after the server call as a dialog rather than a toast, so the shown
		// dialogs are polled.
		Await.until(() -> null != dialog("激活码不存在，请重新验证填写激活码！"));
		assertEquals(-1, prefs.getInt("isactivation"));
		assertNull(next(activation));
	}

	@Test
	public void emptyActivationCodeAsksForOne() {
		ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
		click(activation, R.id.but_jihuo);
		// An empty field is caught before any request, so the toast is already there when the
		// click returns.
		assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestSkipsToGuide() {
		LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		click(select, R.id.login_skip);
		assertEquals(GuideActivity.class.getName(), next(select));
	}

	@Test
	public void tilesOpenWeixinAndAccountLogin() {
		LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		click(select, R.id.login_wx);
		assertEquals(WeixinLoginActivity.class.getName(), next(select));
		// A new screen is built for the second tile instead of tapping again on the first.
		select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		click(select, R.id.login_zh);
		assertEquals(LedonLoginActivity.class.getName(), next(select));
	}

	@Test
	public void lastAccountUserLogsInAgain() throws Exception {
		String userId = server.addUser("13800138001", MiscUtils.md5("abc123"));
		// With a saved "ac:" entry, the screen shows the saved name, and the login_wx tile logs
		// that account in instead of opening WeixinLoginActivity.
		DataStorageUtils.savePersonData(RuntimeEnvironment.getApplication(), "ac:", "13800138001/" + MiscUtils.md5("abc123"), "0", "跑者");
		LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		assertEquals("跑者", ((TextView) select.findViewById(R.id.wxTx)).getText().toString());
		click(select, R.id.login_wx);
		assertEquals(GuideActivity.class.getName(), awaitNext(select));
		assertEquals(1, prefs.getInt("loginMark"));
		assertEquals(userId, prefs.getString("userinforUserId"));
	}

	@Test
	public void lastWeixinUserLogsInAgain() throws Exception {
		// A "wx:" entry uses the same tile, and the saved name ends up as nickname after the
		// login.
		DataStorageUtils.savePersonData(RuntimeEnvironment.getApplication(), "wx:", "1/union-last", "0", "微信跑者");
		LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		click(select, R.id.login_wx);
		assertEquals(GuideActivity.class.getName(), awaitNext(select));
		assertEquals(1, prefs.getInt("loginMark"));
		assertEquals("微信跑者", prefs.getString("nickname"));
	}

	@Test
	public void lastUserWithoutNetworkIsTold() {
		DataStorageUtils.savePersonData(RuntimeEnvironment.getApplication(), "ac:", "13800138001/x", "0", "跑者");
		LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		// The saved user is logged in only with a network; here the tap just toasts and the screen
		// stays open.
		shadowOf((ConnectivityManager) select.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(select, R.id.login_wx);
		assertEquals("当前无网络,请检查您的连接设置", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
	}
}
