/*
 * Drives the phone build's start flow: FlashActivity routing by saved login and profile,
 * LoginActivity against accounts added to StubServer, RegisterActivity in register and reset
 * modes, CompleteInfoActivity's field checks, and StartActivity's device choice. Each test acts on
 * real screens, then reads the shared preferences through prefs and the server's user records.
 * Screens that wait on the network are polled with Await until a toast or a started activity shows
 * up. Register screens are kept in countdowns so their timers can be stopped after each test.
 */
package com.selvilix.activity.startpage.phone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;

import com.selvilix.activity.base.FlashActivity;
import com.selvilix.activity.mainpage.phone.MainActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone build: launcher routing, login, registration / password reset and profile completion against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStartPagesTest {
	private StubServer server;
	private DataStorageUtils prefs;

	@Before
	public void phoneBuild() {
		ConstantUrl.VERSION_CONFIGURATION = 1;
		server = StubServer.start();
		// The screens store through the same preferences, so values they save are read back here,
		// and values put here are what they read.
		prefs = new DataStorageUtils(Robolectric.buildActivity(Activity.class).get());
	}

	/** screens whose code button counts down on a timer thread */
	private final List<Activity> countdowns = new ArrayList<Activity>();

	@After
	public void tvBuild() {
		ConstantUrl.VERSION_CONFIGURATION = 0;
		for (Activity screen : countdowns) { // the window goes, and the button stops its timer with it
			screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
		}
	}

	/**
	 * Pops the next started intent, so each call consumes one; null means nothing was started.
	 */
	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static String awaitNext(final Activity activity) throws Exception {
		final String[] started = new String[1];
		// A lambda cannot assign a local, so the array carries the class name out; the poll that
		// sees the intent has already consumed it.
		Await.until(() -> (started[0] = next(activity)) != null);
		return started[0];
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static LoginActivity login(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With a null account the fields keep whatever the screen filled in itself, which the
		// remembered-login test relies on.
		if (account != null) {
			type(login, R.id.login_useraccount, account);
			type(login, R.id.login_userpassword, password);
		}
		login.findViewById(R.id.user_login).performClick();
		return login;
	}

	/** A login with the "remember" box (use_autoLogin) switched over before the tap. */
	private static LoginActivity loginRemembering(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_useraccount, account);
		type(login, R.id.login_userpassword, password);
		login.findViewById(R.id.use_autoLogin).performClick();
		login.findViewById(R.id.user_login).performClick();
		return login;
	}

	private static String flashRoute() {
		// Builds a fresh FlashActivity on each call, so the route follows the preferences as they
		// stand at that moment.
		return next(Robolectric.buildActivity(FlashActivity.class).setup().get());
	}

	@Test
	public void launcherRoutesByLoginAndProfile() {
		// No saved login routes to LoginActivity; a login without a profile routes to
		// CompleteInfoActivity; a login plus height, weight and birthday routes to StartActivity.
		assertEquals(LoginActivity.class.getName(), flashRoute());
		prefs.putInt("login", 1);
		assertEquals(CompleteInfoActivity.class.getName(), flashRoute());
		prefs.putString("height", "175");
		prefs.putString("weight", "70");
		prefs.putString("birthday", "1990-05-01");
		assertEquals(StartActivity.class.getName(), flashRoute());
	}

	@Test
	public void loginStoresTheProfileAndOpensCompleteInfo() throws Exception {
		String id = server.addUser("runner01", MiscUtils.md5("secret1"));
		LoginActivity login = login("runner01", "secret1");
		assertEquals(CompleteInfoActivity.class.getName(), awaitNext(login));
		assertEquals(1, prefs.getInt("login"));
		// The server returns the id as a string, while the screen stores it as an int.
		assertEquals(Integer.parseInt(id), prefs.getInt("userId"));
		assertEquals(1, prefs.getInt("sex"));
	}

	@Test
	public void rememberedPasswordLogsInAgainWithoutAutoLogin() throws Exception {
		server.addUser("runner02", MiscUtils.md5("secret2"));
		LoginActivity login = loginRemembering("runner02", "secret2");
		awaitNext(login);
		// With the box toggled, login stays 0, yet the account and the MD5 of the password are
		// saved together as account/hash.
		assertEquals(0, prefs.getInt("login"));
		assertEquals("runner02/" + MiscUtils.md5("secret2"), prefs.getString("personInfo"));

		// the next start fills both fields from the saved account and sends the stored hash as it is
		LoginActivity again = login(null, null);
		assertEquals("runner02", ((EditText) again.findViewById(R.id.login_useraccount)).getText().toString());
		assertEquals(CompleteInfoActivity.class.getName(), awaitNext(again));
	}

	@Test
	public void clearedSavedAccountIsRememberedAsAHash() throws Exception {
		server.addUser("runner05", MiscUtils.md5("secret5"));
		prefs.putString("personInfo", ""); // left by a login without remembering
		LoginActivity login = loginRemembering("runner05", "secret5");
		awaitNext(login);
		assertEquals("runner05/" + MiscUtils.md5("secret5"), prefs.getString("personInfo"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		server.addUser("runner03", MiscUtils.md5("secret3"));
		LoginActivity login = login("runner03", "wrong99");
		// A wrong password is known only after the server answers, so the toast is awaited; the
		// empty-field checks below toast at once, before any request.
		Await.until(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(login));

		login("", "");
		assertEquals("当前账号为空", ShadowToast.getTextOfLatestToast());
		login("runner03", "");
		assertEquals("当前密码为空", ShadowToast.getTextOfLatestToast());
	}

	private RegisterActivity register(int mark, String phone, String password) throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("mark", mark)).setup().get();
		// Tapping getAuthcode starts the code button's countdown, so the screen is registered for
		// cleanup before anything can fail.
		countdowns.add(register);
		type(register, R.id.register_userphone, phone);
		register.findViewById(R.id.getAuthcode).performClick();
		// The code is typed only after the sent toast, so the code request has been answered
		// before the form is submitted.
		Await.until(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.register_userauthcode, "2468");
		type(register, R.id.register_userpassword, password);
		type(register, R.id.register_userConfirmPassword, password);
		register.findViewById(R.id.user_register).performClick();
		return register;
	}

	@Test
	public void registrationByPhoneCreatesTheAccountAndOpensCompleteInfo() throws Exception {
		RegisterActivity register = register(1, "13800138000", "abc123");
		assertEquals(CompleteInfoActivity.class.getName(), awaitNext(register));
		assertEquals(1, prefs.getInt("login"));
		// String.valueOf on both sides lets a server value of any type be compared with the int
		// the screen stored.
		assertEquals(String.valueOf(server.user("13800138000").get("userinforUserId")),
				String.valueOf(prefs.getInt("userId")));
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		server.addUser("13900139000", MiscUtils.md5("oldpass1"));
		RegisterActivity reset = register(0, "13900139000", "newpass2");
		Await.until(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		// Resetting finishes the screen instead of opening another; logging in with the new
		// password then shows that the server record changed.
		assertTrue(reset.isFinishing());
		assertEquals(CompleteInfoActivity.class.getName(), awaitNext(login("13900139000", "newpass2")));
	}

	private CompleteInfoActivity completeInfo(String height, String weight, String birthday) {
		CompleteInfoActivity info = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
		type(info, R.id.completeInfo_height, height);
		type(info, R.id.completeInfo_weight, weight);
		type(info, R.id.completeInfo_birthday, birthday);
		info.findViewById(R.id.user_completeInfo).performClick();
		return info;
	}

	@Test
	public void completedProfileIsSavedAndOpensStart() throws Exception {
		String id = server.addUser("runner04", MiscUtils.md5("secret4"));
		// CompleteInfoActivity updates the user whose id is saved, so the server record read below
		// is this one.
		prefs.putInt("userId", Integer.parseInt(id));
		CompleteInfoActivity info = completeInfo("175", "70", "1990-05-01");
		assertEquals(StartActivity.class.getName(), awaitNext(info));
		assertEquals("175", prefs.getString("height"));
		assertEquals("1990-05-01", prefs.getString("birthday"));
		// The birthday typed as 1990-05-01 reaches the server without dashes.
		assertEquals("19900501", server.user(id).get("userinforBirth"));
		assertEquals("70", server.user(id).get("userinforWeight"));
	}

	@Test
	public void startChecksForAnUpdateOnceADayThenOpensMainForTheChosenDevice() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		final ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		final StartActivity start = controller.get();
		final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The update check saves the day of the month it ran under DATE_GAME, so waiting for
		// today's day shows the check has finished.
		Await.until(() -> start.getSharedPreferences("rensaRio_update.xml", 0).getInt("DATE_GAME", -1) == today);
		start.findViewById(R.id.choose_treadMill).performClick();
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("mark", -1));
		// a second tap before the main page shows opens nothing more
		start.findViewById(R.id.choose_treadMill).performClick();
		assertNull(shadowOf(start).getNextStartedActivity());

		// back from the main page
		controller.pause().resume();
		// Bluetooth off: it is switched on and the screen opens without a device
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		start.findViewById(R.id.choose_exerciseBike).performClick();
		assertEquals(0, shadowOf(start).getNextStartedActivity().getIntExtra("mark", -1));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void profileFieldsAreChecked() {
		// Each call builds a new screen, and its check toasts synchronously, so the latest toast
		// belongs to the value just changed: height 300, weight 30, then a birthday in the year
		// 2990.
		completeInfo("300", "70", "1990-05-01");
		assertEquals("身高不符合规范", ShadowToast.getTextOfLatestToast());
		completeInfo("175", "30", "1990-05-01");
		assertEquals("体重不符合规范", ShadowToast.getTextOfLatestToast());
		completeInfo("175", "70", "2990-05-01");
		assertEquals("当前生日不符合规范", ShadowToast.getTextOfLatestToast());
	}
}
