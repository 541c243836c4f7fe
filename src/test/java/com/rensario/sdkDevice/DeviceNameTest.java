/*
 * Tests BluetoothDevice4 directly, with IConnectResault implementations that only supply the
 * application context or collect discovery lists. The first test runs names through the
 * device-name rule: names the rule accepts, names that come close, and empty and null. The second
 * starts two discovery runs back to back and expects one reported list from each.
 */
package com.rensario.sdkDevice;

import android.content.Context;

import com.rensario.ldJavaSdk.IConnectResault;
import com.rensario.ldJavaSdk.IDeviceNameCallback;
import com.selvilix.testutil.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Only the maker's device names are connected or listed: "LD" + 9 characters, or "RENSARIO[_…]". */
@RunWith(RobolectricTestRunner.class)
public class DeviceNameTest {
	@Test
	public void deviceNames() {
		BluetoothDevice4 d = new BluetoothDevice4(new IConnectResault() {
			@Override public void onSuccess() { }
			@Override public void onFailed() { }
			@Override public void onDisconnect() { }
			@Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
			@Override public void onDiscoveryBluetoothDevices(ArrayList<String> list) { }
			@Override public void onGetDeviceName(IDeviceNameCallback callback) { }
			@Override public void onGetDeviceNameTimeout() { }
		});
		assertTrue(d.checkDeviceName("LD123456789"));
		assertTrue(d.checkDeviceName("RENSARIO_7"));
		// A bare RENSARIO with no suffix is accepted.
		assertTrue(d.checkDeviceName("RENSARIO"));
		// Ten characters, one short of LD followed by nine.
		assertFalse(d.checkDeviceName("LD12345678"));
		// The right length, but the prefix must be exactly LD.
		assertFalse(d.checkDeviceName("XD123456789"));
		// A suffix is accepted only after an underscore.
		assertFalse(d.checkDeviceName("RENSARIO7"));
		assertFalse(d.checkDeviceName("error"));
		// Empty and null both return false rather than throwing.
		assertFalse(d.checkDeviceName(""));
		assertFalse(d.checkDeviceName(null));
	}

	/** A second BLE search started while the first one's 3 s run also ends with its list. */
	@Test
	public void twoSearchesInARowBothReportTheirLists() throws Exception {
		// A thread-safe list, because a list can be added while Await polls its size.
		final List<ArrayList<String>> lists = new CopyOnWriteArrayList<>();
		// Called before any discovery starts, because this test runs BluetoothDevice4 with no
		// service around it.
		BluetoothDeviceBase.createHandler();
		BluetoothDevice4 d = new BluetoothDevice4(new IConnectResault() {
			@Override public void onSuccess() { }
			@Override public void onFailed() { }
			@Override public void onDisconnect() { }
			@Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
			@Override public void onDiscoveryBluetoothDevices(ArrayList<String> list) { lists.add(list); }
			@Override public void onGetDeviceName(IDeviceNameCallback callback) { }
			@Override public void onGetDeviceNameTimeout() { }
		});
		d.discoveryBluetooth();
		d.discoveryBluetooth();
		// Passes only if the second search does not swallow the first one's report, so that both
		// runs report a list.
		Await.until(() -> lists.size() == 2);
	}
}
