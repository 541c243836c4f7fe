/*
 * Tests WeixinLoginActivity by calling the JavaScript interface its WebView registers, as a
 * scanned page would. It follows a new user through BoundMobileActivity to GuideActivity and
 * checks that a second scan of the same user goes straight to the guide. It also checks which URLs
 * the WebViewClient lets load, the connection help screen, and the FreeRegisterActivity and
 * PhoneRegisterActivity registrations against StubServer.
 */
package com.selvilix.activity.startpage.tv;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvilix.activity.mainpage.tv.GuideActivity;
import com.selvilix.ledongym.R;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
import com.selvilix.utils.DataStorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.selvilix.activity.startpage.tv.TvStartTest.awaitNext;
import static com.selvilix.activity.startpage.tv.TvStartTest.click;
import static com.selvilix.activity.startpage.tv.TvStartTest.next;
import static com.selvilix.activity.startpage.tv.TvStartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login through the page's JS bridge, mobile binding, connection help, and the older registration screens. */
@RunWith(RobolectricTestRunner.class)
public class TvWeixinAndOldRegisterTest {
	private StubServer server;
	private DataStorageUtils prefs;

	@Before
	public void setUp() {
		server = StubServer.start();
		prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
	}

	/** opens the WeChat page and lets the page's script report a scanned user (or "error"), from a WebView thread */
	private static WeixinLoginActivity scan(final String unionid) throws Exception {
		WeixinLoginActivity weixin = Robolectric.buildActivity(WeixinLoginActivity.class).setup().get();
		// The bridge is the object the WebView registered under the name myInterfaceName, fetched
		// through its shadow.
		final WeixinLoginActivity.WeixinJsBridge bridge = (WeixinLoginActivity.WeixinJsBridge) shadowOf(
				(WebView) weixin.findViewById(R.id.weixin_webView)).getJavascriptInterface("myInterfaceName");
		// The call runs on its own thread, as a page script would, and join makes sure it has
		// returned before the test goes on; work it posts to the main thread is still awaited by
		// the caller.
		Thread page = new Thread(() -> bridge.showToast(unionid, "微信跑者", "2", "http://img.example/head.png"));
		page.start();
		page.join();
		return weixin;
	}

	@Test
	public void newWeixinUserBindsMobileThenLogsInDirectly() throws Exception {
		WeixinLoginActivity weixin = scan("union-new");
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
		// still read it with its extras.
		Await.until(() -> shadowOf(weixin).peekNextStartedActivity() != null);
		Intent intent = shadowOf(weixin).getNextStartedActivity();
		assertEquals(BoundMobileActivity.class.getName(), intent.getComponent().getClassName());
		// The scanned unionid travels to the binding screen as the uuid extra.
		assertEquals("union-new", intent.getStringExtra("uuid"));

		// Built from that very intent, so the binding screen gets the uuid.
		BoundMobileActivity bound = Robolectric.buildActivity(BoundMobileActivity.class, intent).setup().get();
		assertEquals(1, prefs.getInt("loginMark"));
		type(bound, R.id.sms_input_account, "13500135001");
		click(bound, R.id.bound_mobile);
		assertEquals(GuideActivity.class.getName(), awaitNext(bound));
		assertEquals("13500135001", prefs.getString("mobile"));
		// Binding saves the phone both locally and on a server user for that number, and tags the
		// saved person "wx:".
		assertEquals("13500135001", server.user("13500135001").get("userinforMobile"));
		assertEquals("wx:", DataStorageUtils.getPersonData(bound).get(0));

		// A second scan of the same unionid finds it bound and goes straight to the guide, keeping
		// the mobile.
		assertEquals(GuideActivity.class.getName(), awaitNext(scan("union-new")));
		assertEquals("13500135001", prefs.getString("mobile"));
	}

	@Test
	public void failedScanIsReported() throws Exception {
		// Passing "error" as the unionid leads to a failure toast and no started screen.
		WeixinLoginActivity weixin = scan("error");
		Await.until(() -> "微信登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(weixin));
	}

	/** the page, which gets the bridge, follows the WeChat pages and the login redirect only */
	@Test
	public void onlyTheLoginPagesAreFollowed() {
		WeixinLoginActivity weixin = Robolectric.buildActivity(WeixinLoginActivity.class).setup().get();
		WebView web = (WebView) weixin.findViewById(R.id.weixin_webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An unrelated URL does not become the last loaded page, which still points at the WeChat
		// open platform.
		client.shouldOverrideUrlLoading(web, "http://other.example/page");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://open.weixin.qq.com/"));
		// The ScancodeLogin2 redirect, with its code and state, is loaded exactly as given.
		client.shouldOverrideUrlLoading(web, "http://login.example/ScancodeLogin2?code=1&state=2");
		assertEquals("http://login.example/ScancodeLogin2?code=1&state=2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void helpButtonShowsConnectHelp() {
		WeixinLoginActivity weixin = Robolectric.buildActivity(WeixinLoginActivity.class).setup().get();
		click(weixin, R.id.basetitle_connnect_he);
		assertEquals(ConnectHelpActivity.class.getName(), next(weixin));
		ConnectHelpActivity help = Robolectric.buildActivity(ConnectHelpActivity.class).setup().get();
		// The help text is the help_step1 string when the screen opens, and help_ok closes the
		// screen.
		assertEquals(help.getString(R.string.help_step1), ((TextView) help.findViewById(R.id.tv_help)).getText().toString());
		click(help, R.id.help_ok);
		assertTrue(help.isFinishing());
	}

	@Test
	public void freeRegistrationCreatesAccount() throws Exception {
		FreeRegisterActivity free = Robolectric.buildActivity(FreeRegisterActivity.class).setup().get();
		type(free, R.id.free_input_account, "freeuser1");
		type(free, R.id.free_input_password, "abc123");
		type(free, R.id.free_input_password_again, "abc123");
		click(free, R.id.free_user_register);
		// Free registration uses only an account and two passwords, and finishes the screen on
		// success.
		Await.until(free::isFinishing);
		assertNotNull(server.user("freeuser1"));
		free = Robolectric.buildActivity(FreeRegisterActivity.class).setup().get();
		click(free, R.id.free_user_register_phone);
		assertEquals(PhoneRegisterActivity.class.getName(), next(free));
	}

	@Test
	public void phoneRegistrationChecksCodeThenCreatesAccount() throws Exception {
		PhoneRegisterActivity phone = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
		type(phone, R.id.phone_input_account, "13300133001");
		click(phone, R.id.phone_get_smscode);
		// The code is typed right after the tap, without waiting for the sent toast.
		type(phone, R.id.phone_input_smscode, "4321");
		type(phone, R.id.phone_input_password, "abc123");
		type(phone, R.id.phone_input_password_again, "abc123");
		click(phone, R.id.phone_user_register);
		Await.until(phone::isFinishing);
		assertNotNull(server.user("13300133001"));
		assertEquals(1, prefs.getInt("loginMark"));
	}
}
