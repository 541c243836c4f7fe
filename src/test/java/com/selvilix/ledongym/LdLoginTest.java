package com.selvilix.ledongym;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selvilix.ledongym.activity.CompletePersonInfoActivity;
import com.selvilix.ledongym.activity.GuideActivity;
import com.selvilix.ledongym.activity.IndexActivity;
import com.selvilix.ledongym.activity.Login2Activity;
import com.selvilix.ledongym.activity.LoginActivity;
import com.selvilix.ledongym.activity.LoginSelectActivity;
import com.selvilix.ledongym.activity.RegisterActivity;
import com.selvilix.ledongym.activity.SpinningActivity;
import com.selvilix.ledongym.activity.StartActivity;
import com.selvilix.ledongym.activity.StartTestActivity;
import com.selvilix.ledongym.activity.WeixinLoginActivity;
import com.selvilix.ledongym.personcenter.EditPersonInfoActivity;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
import com.selvilix.utils.MiscUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.selvilix.ledongym.LdFixture.idle;
import static com.selvilix.ledongym.LdFixture.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Older start, login, registration and profile screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LdLoginTest {
	/**
	 * Set again before each test, so users added in one test are never seen by another.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		LdFixture.bindService();
		// Screens read and write this static, so each test starts from the guest value "0".
		SpinningActivity.userId = "0";
	}

	/**
	 * A null active network makes the screens see the device as offline.
	 */
	private static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void startOpensLogin() throws Exception {
		// Offline, the start screen still moves on to the login screen.
		offline();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), next(start).getComponent().getClassName());
	}

	@Test
	public void startTestOpensLoginSelectOnceTheLogoClipEnds() throws Exception {
		offline();
		// Every clip plays for 1000 ms, so the logo screen's wait ends one second into playback.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		StartTestActivity logo = Robolectric.buildActivity(StartTestActivity.class).setup().get();
		idle(600); // the waiting thread starts while the clip plays
		Thread.sleep(300);
		// At 600 ms of looper time plus 300 ms of real sleep, the clip hasn't ended yet, so no
		// screen has been started.
		assertNull(shadowOf(logo).getNextStartedActivity());
		// A further 500 ms brings looper time to 1100 ms, past the clip's 1000 ms end, so the
		// login choice is started.
		idle(500);
		assertEquals(LoginSelectActivity.class.getName(), next(logo).getComponent().getClassName());
	}

	@Test
	public void loginSelectSkipsAsGuestOrOpensAccountAndWeixinLogin() {
		LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class,
				new Intent().putExtra("back", "1")).setup().get();
		// Setting 42 before the skip shows that skipping as a guest resets the user to "0".
		SpinningActivity.userId = "42";
		select.findViewById(R.id.login_skip).performClick();
		assertEquals(GuideActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", SpinningActivity.userId);
		select.findViewById(R.id.login_zh).performClick();
		Intent zh = shadowOf(select).getNextStartedActivity();
		assertEquals(Login2Activity.class.getName(), zh.getComponent().getClassName());
		// The back extra that the login choice received is passed on to the account login.
		assertEquals("1", zh.getStringExtra("back"));
		select.findViewById(R.id.login_wx).performClick();
		assertEquals(WeixinLoginActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginOpensIndexAndOffersTheSavedAccountNextTime() throws Exception {
		// The server stores the md5 of the password, which the screen has to match after hashing
		// the typed one.
		String uid = server.addUser("13800138000", MiscUtils.md5("123456"));
		org.robolectric.android.controller.ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup().windowFocusChanged(true);
		LoginActivity login = first.get();
		type(login, R.id.login_account, "13800138000");
		type(login, R.id.login_password, "123456");
		// Remember-password is ticked, which is what makes the account list kept for the next
		// login screen.
		login.findViewById(R.id.login_rememberPassword).performClick();
		login.findViewById(R.id.user_login1).performClick();
		Intent index = next(login);
		assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
		assertEquals(uid, index.getStringExtra("userinforUserId"));
		assertEquals("13800138000", index.getStringExtra("username"));
		// The login_info preferences hold the text pwd under password, not the password that was
		// typed.
		assertEquals("pwd", RuntimeEnvironment.getApplication().getSharedPreferences("login_info", 0).getString("password", null));

		// the account list is written when the screen stops; the next login screen offers it
		first.pause().stop();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().windowFocusChanged(true).get();
		again.findViewById(R.id.btn_select).performClick();
		PopupWindow drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) drop.getContentView().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		list.measure(0, 0);
		// The list is measured and laid out, then its first row's view is built and clicked
		// directly.
		list.layout(0, 0, 400, 400);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_text).performClick();
		idle(10);
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.login_account)).getText().toString());
		// Choosing the saved account fills in the phone number and the md5 of the password, not
		// the password as typed.
		assertEquals(MiscUtils.md5("123456"), ((EditText) again.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		server.addUser("13800138001", MiscUtils.md5("123456"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().windowFocusChanged(true).get();
		type(login, R.id.login_account, "13800138001");
		type(login, R.id.login_password, "654321");
		login.findViewById(R.id.user_login1).performClick();
		// The refusal is shown as a toast; the wait covers the server's reply, and afterwards
		// nothing has been started.
		Await.until(() -> "帐号或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void login2OpensGuide() throws Exception {
		String uid = server.addUser("13800138002", MiscUtils.md5("abcdef"));
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().windowFocusChanged(true).get();
		type(login, R.id.login_account, "13800138002");
		type(login, R.id.login_password, "abcdef");
		login.findViewById(R.id.user_login1).performClick();
		Intent guide = next(login);
		// Login2 goes to the guide screen, whereas LoginActivity goes to index.
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(uid, guide.getStringExtra("userinforUserId"));
	}

	@Test
	public void registerThenCompleteTheProfileCreatesTheAccount() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_account, "13900139000");
		type(register, R.id.register_verifyCode, "1234");
		type(register, R.id.register_password, "pass99");
		type(register, R.id.register_confirmPassword, "pass99");
		// The next step opens profile completion; the account isn't created until the profile is
		// sent.
		register.findViewById(R.id.register_nextstep).performClick();
		Intent complete = next(register);
		assertEquals(CompletePersonInfoActivity.class.getName(), complete.getComponent().getClassName());

		CompletePersonInfoActivity info = Robolectric.buildActivity(CompletePersonInfoActivity.class, complete).setup().get();
		type(info, R.id.register_name, "小明");
		type(info, R.id.register_height, "175");
		type(info, R.id.register_weight, "65");
		info.findViewById(R.id.user_register).performClick();
		Intent guide = next(info);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// server.user finds the account by phone number here and by user id later in this class.
		Map<String, Object> user = server.user("13900139000");
		assertEquals("小明", user.get("userinforNickname"));
		// The id that the guide screen receives is the one the server gave the new account.
		assertEquals(String.valueOf(user.get("userinforUserId")), guide.getStringExtra("userinforUserId"));
	}

	@Test
	public void weixinBridgeAuthorisesAndOpensGuide() throws Exception {
		System.setProperty("ledongym.weixin.redirect", "http://login.example/ScancodeLogin2");
		WeixinLoginActivity wx = Robolectric.buildActivity(WeixinLoginActivity.class).setup().get();
		WebView web = (WebView) wx.findViewById(R.id.webView1);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page"); // not followed
		// An address outside the login flow isn't followed, so the last page loaded is still the
		// WeChat authorisation page.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://open.weixin.qq.com/"));
		Object bridge = shadowOf(web).getJavascriptInterface("myInterfaceName");
		// The bridge is reached through reflection because the shadow hands it over as a plain
		// Object. Its four strings are the union id, the nickname, the sex and the image address.
		bridge.getClass().getMethod("showToast", String.class, String.class, String.class, String.class)
				.invoke(bridge, "union-7", "微信用户", "2", "http://img.example/wx.png");
		Intent guide = next(wx);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("微信用户", guide.getStringExtra("nickname"));
		// The sex value "2" from the bridge reaches the guide screen as "0".
		assertEquals("0", guide.getStringExtra("sex"));
	}

	@Test
	public void editPersonInfoUpdatesTheProfileAndOpensIndex() throws Exception {
		String uid = server.addUser("13700137000", MiscUtils.md5("123456"));
		// The edit screen fills its fields from these statics, as the name check below shows.
		SpinningActivity.userId = uid;
		SpinningActivity.userAccount = "13700137000";
		SpinningActivity.userNickName = "旧名";
		SpinningActivity.userHeight = "170";
		SpinningActivity.userWeight = "60";
		SpinningActivity.userSex = "1";
		SpinningActivity.userheadimagesURL = "2";
		SpinningActivity.userbirth = "19900101";
		EditPersonInfoActivity edit = Robolectric.buildActivity(EditPersonInfoActivity.class).setup().get();
		assertEquals("旧名", ((EditText) edit.findViewById(R.id.register_name)).getText().toString());
		type(edit, R.id.register_name, "新名");
		type(edit, R.id.register_weight, "58");
		edit.findViewById(R.id.user_register).performClick();
		Intent index = next(edit);
		assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
		assertEquals("新名", server.user(uid).get("userinforNickname"));
		// The weight is compared as text because the server may hold it as a number or as a
		// string.
		assertEquals("58", String.valueOf(server.user(uid).get("userinforWeight")));
	}
}
