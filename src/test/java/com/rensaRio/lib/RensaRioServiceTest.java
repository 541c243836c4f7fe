/*
 * Runs TV-side activities against rensaRioService under Robolectric. Each test binds a Screen or
 * Game subclass to the binder that bindService registers. It then drives login, connection, device
 * readings, discovery, the stored user and the event registry through that binder. Screen and Game
 * write the callbacks they receive into event lists, and the tests assert both the contents and
 * the order of those lists. Device traffic comes from FakeBleDevice; its serveUntil is given a
 * condition and a limit in milliseconds. bindService runs before every test, and tearDown closes
 * any started Screen before it destroys the service.
 */
package com.rensaRio.lib;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.widget.TextView;

import com.selvilix.activity.mainpage.tv.GuideActivity;
import com.selvilix.activity.startpage.tv.LedonLoginActivity;
import com.selvilix.ledongym.R;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
import com.selvilix.testutil.FakeBleDevice;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.utils.MiscUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TV screens' service path: bind, connect by name, read the device, discovery, the user handed to the games, and a game's bridge. */
@RunWith(RobolectricTestRunner.class)
public class RensaRioServiceTest {

	/** A TV screen as the app's screens are: asked for the name, it answers with the saved one. */
	public static class Screen extends rensaRioBaseActivity {
		/**
		 * OnRequestBluetoothName hands this name back. Tests set it to a name that is not a device
		 * name, or to null so that the name request goes unanswered.
		 */
		String savedName = "LD123456789";
		/**
		 * Callback log in arrival order. Tests compare it with exact lists, so recording one more
		 * callback here would change those assertions.
		 */
		final List<String> events = new ArrayList<>();
		/**
		 * Stays null until a discovery result arrives, which discoveryListsTheDeviceNamesInRange
		 * polls for.
		 */
		String[] found;

		@Override protected void OnConnected(boolean ok, String hint) { events.add("connected " + ok); }
		@Override protected void OnConnectionInit(boolean ok, String code) { events.add("connectionInit " + ok); }
		@Override protected void OnDisconnected() { events.add("disconnected"); }
		@Override protected void onDiscoveryBluetoothDevices(String[] names) { found = names; }
		@Override protected void OnGetBluetoothNameTimeout() { events.add("timeout"); }
		@Override protected void OnLoginInit(boolean ok, String code) { events.add("loginInit " + ok); }
		@Override protected void OnRequestBluetoothName() {
			events.add("name requested");
			// With savedName null the request is left unanswered, so the connect keeps waiting for
			// a name while discovery is run.
			if (savedName != null) {
				SetBluetoothName(savedName);
			}
		}
	}

	/** A game's activity as a game writes it (rensaRioUnityActivity, over the Unity player activity). */
	public static class Game extends rensaRioUnityActivity {
		/**
		 * Only the login-init, connection-init and connect results are logged; the other callbacks
		 * are empty, so they never show up in the asserted lists.
		 */
		final List<String> events = new ArrayList<>();

		@Override protected void OnConnected(boolean isSuccess, String errCode) { events.add("connected " + isSuccess); }
		@Override protected void OnConnectionInit(boolean isSuccess, String errCode) { events.add("connectionInit " + isSuccess); }
		@Override protected void OnDisconnected() { }
		@Override protected void OnLoginInit(boolean isSuccess, String errCode) { events.add("loginInit " + isSuccess); }
		@Override protected void OnGetBluetoothNameTimeout() { }
		/**
		 * Answers every name request at once with the same name that the device in
		 * aGameBindsReadsTheSavedAccountAndTheDevice is created with.
		 */
		@Override protected void OnRequestBluetoothName() { SetBluetoothName("LD123456789"); }
		@Override protected void onDiscoveryBluetoothDevices(String[] devices) { }
	}

	private rensaRioService service;
	/**
	 * Set only by start(). A test that closes its Screen itself nulls this field, so tearDown does
	 * not run the lifecycle a second time.
	 */
	private ActivityController<Screen> controller;

	/** The host's part of binding: every bindService gets the binder the service's onBind returns. */
	@Before
	public void bindService() {
		Application app = RuntimeEnvironment.getApplication();
		// One service instance per test: every bind made in the test reaches it, and tearDown
		// destroys it.
		service = Robolectric.setupService(rensaRioService.class);
		// Maps the service's component to the binder its onBind returns. As a result, each
		// bindService made by an activity in these tests receives this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, rensaRioService.class), service.onBind(null));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Runs the Screen through stop before the service is destroyed; stop is where a screen
			// unbinds, as aBindingOutlivesTheServiceDyingAndEndsAtStop shows.
			controller.pause().stop().destroy();
		}
		service.onDestroy();
	}

	private Screen start() {
		// setup() drives create, start and resume, so the screen has bound and its init callbacks
		// are in events by the time the caller reads them.
		controller = Robolectric.buildActivity(Screen.class).setup();
		return controller.get();
	}

	@Test
	public void bindingInitialisesLoginAndConnection() {
		Screen s = start();
		// Login init must come before connection init; the order is part of the assertion.
		assertEquals(Arrays.asList("loginInit true", "connectionInit true"), s.events);
	}

	@Test
	public void connectAsksForTheNameThenReadsTheTreadmill() throws Exception {
		FakeBleDevice device = new FakeBleDevice("LD123456789");
		Screen s = start();

		s.Connect();
		device.serveUntil(() -> s.events.contains("connected true"), 10000);
		// The name request must be logged before the successful connect, so the connect completes
		// only after the screen has supplied a name.
		assertTrue(s.events.indexOf("name requested") < s.events.indexOf("connected true"));
		assertTrue(s.IsConnected());

		// normal frame: speed 0x0258 = 600 (6.00 km/h), distance 0x0145 = 325, time 0x0E10 = 3600 s
		device.notifyFrame(FakeBleDevice.frame(2, 0, 0, 0, 0, 0, 0x58, 0x02, 0, 0, 0, 0, 0, 0, 0x45, 0x01, 0x10, 0x0E));
		// The kind-3 frame carries the heart rate, 95. It is sent after the kind-2 frame, so
		// waiting for 95 is expected to mean speed, distance and time have been decoded too.
		device.notifyFrame(FakeBleDevice.frame(3, 0, 0, 95));
		device.serveUntil(() -> s.ReadHeartBeat() == 95, 5000);
		assertEquals(600, s.ReadSpeed());
		assertEquals(325, s.ReadDistance());
		assertEquals(3600, s.ReadTime());
	}

	@Test
	public void aNameThatIsNoDeviceNameFailsTheConnect() throws Exception {
		FakeBleDevice device = new FakeBleDevice("LD123456789");
		Screen s = start();
		// "error" fails the device-name rule in DeviceNameTest, so the connect ends with
		// OnConnected(false).
		s.savedName = "error";

		s.Connect();
		device.serveUntil(() -> s.events.contains("connected false"), 10000);
		assertFalse(s.IsConnected());
	}

	@Test
	public void discoveryListsTheDeviceNamesInRange() throws Exception {
		// Four names are in range, and only the two that pass the device-name rule are expected in
		// the list.
		FakeBleDevice device = new FakeBleDevice("LD123456789", "RENSARIO_7", "Headphones", "LD12345");
		Screen s = start();
		s.savedName = null; // the name is still being chosen (ConnectBluetooth → BluetoothDevList)

		s.Connect();
		// Discovery starts only once the name has been requested, while the connect is still
		// waiting for an answer.
		device.serveUntil(() -> s.events.contains("name requested"), 5000);
		assertTrue(s.DiscoveryBluetooth());
		device.serveUntil(() -> s.found != null, 10000);
		// Headphones and LD12345 are left out; LD12345 has five characters after LD where nine are
		// needed.
		assertEquals(Arrays.asList("LD123456789", "RENSARIO_7"), Arrays.asList(s.found));
	}

	/** The TV home hands the logged-in user to the service when it stops (the games read it there). */
	@Test
	public void homeHandsTheLoggedInUserToTheService() {
		StubServer.start();
		DataStorageUtils prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
		// These keys are what the assertions expect back through the service: userinforUserId as
		// the account, nickname as the nickname, and sex "1" as the integer 1.
		prefs.putInt("loginMark", 1);
		prefs.putString("userinforUserId", "42");
		prefs.putString("nickname", "Runner");
		prefs.putString("sex", "1");
		// The whole lifecycle runs so that the stop step hands the user over. The Screen starts
		// only afterwards and reads the user from the service.
		Robolectric.buildActivity(GuideActivity.class).setup().pause().stop().destroy();
		Screen s = start();
		assertEquals("42", s.GetAccount());
		assertEquals("Runner", s.GetNickname());
		assertEquals(1, s.GetSex());
	}

	/** A game binds, reads the account the TV home saved after the login, connects the device and reads it. */
	@Test
	public void aGameBindsReadsTheSavedAccountAndTheDevice() throws Exception {
		// Registers a user whose password is stored as its MD5 and returns that user's id, which
		// the login must then store.
		String uid = StubServer.start().addUser("13800138009", MiscUtils.md5("abc123"));
		LedonLoginActivity login = Robolectric.buildActivity(LedonLoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.tv_login_account)).setText("13800138009");
		((TextView) login.findViewById(R.id.tv_login_password)).setText("abc123");
		// The login finishes asynchronously, so the stored user id is awaited rather than read
		// straight after the click.
		login.findViewById(R.id.tv_user_login).performClick();
		DataStorageUtils prefs = new DataStorageUtils(login);
		Await.until(() -> uid.equals(prefs.getString("userinforUserId")));
		// As in homeHandsTheLoggedInUserToTheService, stopping the home screen passes the stored
		// user to the service, where the game reads it.
		Robolectric.buildActivity(GuideActivity.class).setup().pause().stop().destroy();

		FakeBleDevice device = new FakeBleDevice("LD123456789");
		ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
		Game g = game.get();
		// The game's base class binds the same way the screens do and gets the same init order.
		assertEquals(Arrays.asList("loginInit true", "connectionInit true"), g.events);
		assertEquals(uid, g.GetAccount());

		g.Connect();
		device.serveUntil(() -> g.events.contains("connected true"), 10000);
		device.notifyFrame(FakeBleDevice.frame(2, 0, 0, 0, 0, 80)); // normal frame: cadence 80
		device.serveUntil(() -> g.Readcadence() == 80, 5000);
		// Closing the game here unbinds it before tearDown destroys the service.
		game.pause().stop().destroy();
	}

	/** The service dies while a screen and a game are bound: each still unbinds when it stops. */
	@Test
	public void aBindingOutlivesTheServiceDyingAndEndsAtStop() {
		Application app = RuntimeEnvironment.getApplication();
		// Both a game and a screen are bound, so the loop below delivers the disconnect to two
		// connections.
		ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
		start();
		// Walks a copy of the list, so an unbind made during a callback cannot change the list
		// being iterated.
		for (ServiceConnection c : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
			// onServiceDisconnected is the callback Android makes when a bound service's process
			// dies; the bindings stay registered afterwards.
			c.onServiceDisconnected(new ComponentName(app, rensaRioService.class));
		}
		controller.pause().stop().destroy();
		// Cleared so that tearDown does not run the lifecycle on a screen that is already
		// destroyed.
		controller = null;
		game.pause().stop().destroy();
		// The list is empty only if each activity still unbound at stop after it had seen the
		// disconnect.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void eventsReachEveryRegisteredMarkerOnce() throws Exception {
		// Talks to the root binder directly, with no activity. asInterface on a local binder
		// returns the service's own object, which is why the cast works.
		rensaRioSDKRoot root = (rensaRioSDKRoot) IiLodoSDKRoot.Stub.asInterface(service.onBind(null));
		List<String> calls = new ArrayList<>();
		IiLodoEvent a = marker("A", calls), a2 = marker("A", calls), b = marker("B", calls);
		root.RegisterEvent(a);
		root.RegisterEvent(a2); // same marker: already registered
		root.RegisterEvent(b);

		root.GetConnection().Init();
		// Each marker gets exactly one call, so the a2 registration added no second A.
		assertEquals(Arrays.asList("A", "B"), calls);

		calls.clear();
		root.UnRegisterEvent(a2); // removed by marker
		root.GetLogin().Init();
		// Unregistering a2 removed the entry that was registered as a, because entries are matched
		// by marker and not by object.
		assertEquals(Arrays.asList("B"), calls);
	}

	/**
	 * Builds an event binder whose getMarker returns name and which logs name on both init
	 * callbacks. One list then shows which markers each broadcast reached, and how many times.
	 */
	private static IiLodoEvent marker(final String name, final List<String> calls) {
		return new IiLodoEvent.Stub() {
			@Override public void OnConnected(boolean ok, String hint) { }
			@Override public void OnConnectionInit(boolean ok, String code) { calls.add(name); }
			@Override public void OnDisconnected() { }
			@Override public void onDiscoveryBluetoothDevices(String[] names) { }
			@Override public void OnGetBluetoothNameTimeout() { }
			@Override public String getMarker() { return name; }
			@Override public void OnLoginInit(boolean ok, String code) { calls.add(name); }
			@Override public void OnRequestBluetoothName() { }
		};
	}
}
