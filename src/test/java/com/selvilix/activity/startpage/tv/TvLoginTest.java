/*
 * Covers the TV account screens LedonLoginActivity, SMSLoginActivity, RegisterActivity and
 * ForgetPasswordActivity, driven with the package helpers from TvStartTest and checked against
 * StubServer users and saved preferences. Flows that wait on the server are polled with Await,
 * while checks made before any request toast at once and are asserted directly. Screens whose code
 * button started a countdown are collected so their windows can be removed after each test.
 */
package com.selvilix.activity.startpage.tv;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.selvilix.activity.mainpage.tv.GuideActivity;
import com.selvilix.ledongym.R;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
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

import java.util.ArrayList;
import java.util.List;

import static com.selvilix.activity.startpage.tv.TvStartTest.awaitNext;
import static com.selvilix.activity.startpage.tv.TvStartTest.click;
import static com.selvilix.activity.startpage.tv.TvStartTest.next;
import static com.selvilix.activity.startpage.tv.TvStartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** TV account login, SMS login, registration and forgotten password against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TvLoginTest {
	private StubServer server;
	private DataStorageUtils prefs;

	@Before
	public void setUp() {
		server = StubServer.start();
		// The application context reads the same preferences the screens write.
		prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
	}

	/** screens whose code button counts down on a timer thread */
	private static final List<Activity> countdowns = new ArrayList<Activity>();

	@After
	public void stopCountdowns() {
		for (Activity screen : countdowns) { // the window goes, and the button stops its timer with it
			screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
		}
		// Without clearing, the next test would try again to remove windows that are already gone.
		countdowns.clear();
	}

	private static LedonLoginActivity login(String account, String password) {
		LedonLoginActivity login = Robolectric.buildActivity(LedonLoginActivity.class).setup().get();
		type(login, R.id.tv_login_account, account);
		type(login, R.id.tv_login_password, password);
		// Types both fields before tapping, so an empty string exercises that field's own check.
		click(login, R.id.tv_user_login);
		return login;
	}

	private static void awaitToast(String text) throws Exception {
		Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** asks for an SMS code for the phone in the field and checks the countdown has started */
	private static void requestCode(Activity screen, int phoneField, int codeButton, String phone) throws Exception {
		type(screen, phoneField, phone);
		click(screen, codeButton);
		// Added before the asserts, so a failing assert still leaves the timer to be stopped after
		// the test.
		countdowns.add(screen);
		Button button = (Button) screen.findViewById(codeButton);
		// The button shows 60s and stops taking clicks as soon as the tap returns, before the
		// server answers.
		assertEquals("60s", button.getText().toString());
		assertFalse(button.isClickable());
		awaitToast("验证码已经发送");
	}

	@Test
	public void accountLoginStoresProfileAndOpensGuide() throws Exception {
		String userId = server.addUser("13800138002", MiscUtils.md5("abc123"));
		LedonLoginActivity login = login("13800138002", "abc123");
		assertEquals(GuideActivity.class.getName(), awaitNext(login));
		assertEquals(1, prefs.getInt("loginMark"));
		assertEquals(userId, prefs.getString("userinforUserId"));
		// Account login saves "account/MD5 of password", and the first entry of getPersonData is
		// tagged "ac:", the same tag TvStartTest saves for an account user.
		assertEquals("13800138002/" + MiscUtils.md5("abc123"), prefs.getString("personInfo"));
		assertEquals("ac:", DataStorageUtils.getPersonData(login).get(0));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		server.addUser("13800138003", MiscUtils.md5("abc123"));
		LedonLoginActivity login = login("13800138003", "wrong99");
		awaitToast("密码不正确");
		assertEquals(null, next(login));
		assertEquals(-1, prefs.getInt("loginMark"));
	}

	@Test
	public void emptyFieldsAreReported() {
		// The empty account is checked before the password, and both toasts come without a server
		// call.
		login("", "abc123");
		assertEquals("当前账号为空", ShadowToast.getTextOfLatestToast());
		login("13800138004", "");
		assertEquals("当前密码为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkIsReported() {
		LedonLoginActivity login = Robolectric.buildActivity(LedonLoginActivity.class).setup().get();
		// With no active network, the tap toasts at once.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(login, R.id.tv_user_login);
		assertEquals("当前网络不可用，请确保网络连接通畅", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksOpenSmsLoginRegistrationAndForgottenPassword() {
		LedonLoginActivity login = Robolectric.buildActivity(LedonLoginActivity.class).setup().get();
		// Each next pops one intent, so the three links are checked in click order on one screen.
		click(login, R.id.sms_login);
		assertEquals(SMSLoginActivity.class.getName(), next(login));
		click(login, R.id.tv_user_reg);
		assertEquals(RegisterActivity.class.getName(), next(login));
		click(login, R.id.tv_forget_ps);
		assertEquals(ForgetPasswordActivity.class.getName(), next(login));
	}

	@Test
	public void smsLoginOpensGuide() throws Exception {
		SMSLoginActivity sms = Robolectric.buildActivity(SMSLoginActivity.class).setup().get();
		// requestCode asserts the countdown and waits for the sent toast before the code is typed.
		requestCode(sms, R.id.sms_input_account, R.id.sms_get_smscode, "13700137001");
		type(sms, R.id.phone_input_smscode, "4321");
		click(sms, R.id.sms_user_login);
		assertEquals(GuideActivity.class.getName(), awaitNext(sms));
		assertEquals(1, prefs.getInt("loginMark"));
		assertEquals("13700137001", prefs.getString("mobile"));
	}

	@Test
	public void registeredAccountCanLogIn() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		requestCode(register, R.id.phone_input_account, R.id.phone_get_smscode, "13900139001");
		type(register, R.id.phone_input_smscode, "4321");
		type(register, R.id.phone_input_password, "abc123");
		type(register, R.id.phone_input_password_again, "abc123");
		click(register, R.id.phone_user_register);
		// Registration finishes the screen instead of opening one and already marks the device
		// logged in; the login afterwards shows that the password was stored.
		Await.until(register::isFinishing);
		assertNotNull(server.user("13900139001"));
		assertEquals(1, prefs.getInt("loginMark"));
		assertEquals(GuideActivity.class.getName(), awaitNext(login("13900139001", "abc123")));
	}

	@Test
	public void registrationNeedsMatchingPasswords() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		requestCode(register, R.id.phone_input_account, R.id.phone_get_smscode, "13900139002");
		type(register, R.id.phone_input_smscode, "4321");
		type(register, R.id.phone_input_password, "abc123");
		type(register, R.id.phone_input_password_again, "abc124");
		click(register, R.id.phone_user_register);
		awaitToast("两次输入的密码不一致，请核实后重新输入");
		// Mismatched passwords leave no server user for the phone.
		assertEquals(null, server.user("13900139002"));
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		server.addUser("13600136001", MiscUtils.md5("old111"));
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		requestCode(forget, R.id.phone_input_account, R.id.phone_get_smscode, "13600136001");
		type(forget, R.id.phone_input_smscode, "4321");
		type(forget, R.id.phone_input_password, "new222");
		type(forget, R.id.phone_input_password_again, "new222");
		click(forget, R.id.phone_user_register);
		// A reset also ends by finishing the screen, and logging in with the new password shows
		// that the server took it.
		Await.until(forget::isFinishing);
		assertEquals(GuideActivity.class.getName(), awaitNext(login("13600136001", "new222")));
	}
}
