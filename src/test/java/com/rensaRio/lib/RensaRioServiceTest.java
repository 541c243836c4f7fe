package com.rensaRio.lib;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.selvilix.testutil.FakeBleDevice;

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

/** The TV screens' service path: bind, connect by name, read the device, discovery, login store. */
@RunWith(RobolectricTestRunner.class)
public class RensaRioServiceTest {

	/** A TV screen as the app's screens are: asked for the name, it answers with the saved one. */
	public static class Screen extends rensaRioBaseActivity {
		String savedName = "LD123456789";
		final List<String> events = new ArrayList<>();
		String[] found;

		@Override protected void OnConnected(boolean ok, String hint) { events.add("connected " + ok); }
		@Override protected void OnConnectionInit(boolean ok, String code) { events.add("connectionInit " + ok); }
		@Override protected void OnDisconnected() { events.add("disconnected"); }
		@Override protected void onDiscoveryBluetoothDevices(String[] names) { found = names; }
		@Override protected void OnGetBluetoothNameTimeout() { events.add("timeout"); }
		@Override protected void OnLoginInit(boolean ok, String code) { events.add("loginInit " + ok); }
		@Override protected void OnRequestBluetoothName() {
			events.add("name requested");
			if (savedName != null) {
				SetBluetoothName(savedName);
			}
		}
	}

	private rensaRioService service;
	private ActivityController<Screen> controller;

	/** The host's part of binding: every bindService gets the binder the service's onBind returns. */
	@Before
	public void bindService() {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(rensaRioService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, rensaRioService.class), service.onBind(null));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		service.onDestroy();
	}

	private Screen start() {
		controller = Robolectric.buildActivity(Screen.class).setup();
		return controller.get();
	}

	@Test
	public void bindingInitialisesLoginAndConnection() {
		Screen s = start();
		assertEquals(Arrays.asList("loginInit true", "connectionInit true"), s.events);
	}

	@Test
	public void connectAsksForTheNameThenReadsTheTreadmill() throws Exception {
		FakeBleDevice device = new FakeBleDevice("LD123456789");
		Screen s = start();

		s.Connect();
		device.serveUntil(() -> s.events.contains("connected true"), 10000);
		assertTrue(s.events.indexOf("name requested") < s.events.indexOf("connected true"));
		assertTrue(s.IsConnected());

		// normal frame: speed 0x0258 = 600 (6.00 km/h), distance 0x0145 = 325, time 0x0E10 = 3600 s
		device.notifyFrame(FakeBleDevice.frame(2, 0, 0, 0, 0, 0, 0x58, 0x02, 0, 0, 0, 0, 0, 0, 0x45, 0x01, 0x10, 0x0E));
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
		s.savedName = "error";

		s.Connect();
		device.serveUntil(() -> s.events.contains("connected false"), 10000);
		assertFalse(s.IsConnected());
	}

	@Test
	public void discoveryListsTheDeviceNamesInRange() throws Exception {
		FakeBleDevice device = new FakeBleDevice("LD123456789", "RENSARIO_7", "Headphones", "LD12345");
		Screen s = start();
		s.savedName = null; // the name is still being chosen (ConnectBluetooth → BluetoothDevList)

		s.Connect();
		device.serveUntil(() -> s.events.contains("name requested"), 5000);
		assertTrue(s.DiscoveryBluetooth());
		device.serveUntil(() -> s.found != null, 10000);
		assertEquals(Arrays.asList("LD123456789", "RENSARIO_7"), Arrays.asList(s.found));
	}

	@Test
	public void loginInfoIsKeptByTheService() {
		Screen s = start();
		assertEquals("null", s.GetAccount());
		assertEquals(0, s.GetAge());

		s.SaveAccount("13800000000");
		s.SavePassword("secret");
		s.SaveNickname("Runner");
		s.SaveHeadImgURL("http://img.example/a.png");
		s.SaveAge(30);
		s.SaveSex(1);

		assertEquals("13800000000", s.GetAccount());
		assertEquals("secret", s.GetPassword());
		assertEquals("Runner", s.GetNickname());
		assertEquals("http://img.example/a.png", s.GetHeadImgURL());
		assertEquals(30, s.GetAge());
		assertEquals(1, s.GetSex());
		SharedPreferences p = service.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		assertEquals("13800000000", p.getString("account", null));
	}

	@Test
	public void eventsReachEveryRegisteredMarkerOnce() throws Exception {
		rensaRioSDKRoot root = (rensaRioSDKRoot) IiLodoSDKRoot.Stub.asInterface(service.onBind(null));
		List<String> calls = new ArrayList<>();
		IiLodoEvent a = marker("A", calls), a2 = marker("A", calls), b = marker("B", calls);
		root.RegisterEvent(a);
		root.RegisterEvent(a2); // same marker: already registered
		root.RegisterEvent(b);

		root.GetConnection().Init();
		assertEquals(Arrays.asList("A", "B"), calls);

		calls.clear();
		root.UnRegisterEvent(a2); // removed by marker
		root.GetLogin().Init();
		assertEquals(Arrays.asList("B"), calls);
	}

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
