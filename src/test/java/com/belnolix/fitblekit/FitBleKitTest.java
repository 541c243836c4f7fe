/*
 * Robolectric tests for the BLE kit's cadence parsing, hub message handling and device-type
 * switching. A shared recorder callback captures every parsed model and its result type in two
 * lists. parse builds a cadence notify characteristic from int arguments, runs it through a new
 * FBKProtocolCadence and returns the last model as a string map. JUnit creates a new instance for
 * each test method, so the lists start empty in every test.
 */
package com.belnolix.fitblekit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Manager.FBKManagerControllerCallBack;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Cadence.FBKProtocolCadence;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.HubConfig.FBKProtocolHubConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FitBleKitTest {

	private final List<Object> results = new ArrayList<Object>();
	private final List<Integer> types = new ArrayList<Integer>();

	/**
	 * Only analyticalBleData records anything; writes, notification toggles and status callbacks
	 * are ignored, so the tests observe parsing alone.
	 */
	private final FBKProtocolBaseCallBack recorder = new FBKProtocolBaseCallBack() {
		public void writeBleData(byte[] data, FBKProtocolBase p) {}
		public void writeCmdData(byte[] data, String uuid, FBKProtocolBase p) {}
		public void analyticalBleData(Object model, int type, FBKProtocolBase p) { results.add(model); types.add(type); }
		public void setCharacteristicNotification(String uuid, boolean on, FBKProtocolBase p) {}
		public void synchronizationStatus(FBKBleDeviceStatus s, FBKProtocolBase p) {}
	};

	@SuppressWarnings("unchecked")
	private Map<String, String> parse(int... bytes) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(FBKBleUuids.UUID_CADENCE_NOTIFY), 0, 0);
		byte[] v = new byte[bytes.length];
		// Each int is narrowed to a byte, so values above 0x7f can be written in hex; for example,
		// 0xfe becomes byte -2.
		for (int i = 0; i < v.length; i++) v[i] = (byte) bytes[i];
		c.setValue(v);
		new FBKProtocolCadence(recorder).receiveBleData(c);
		// The last recorded type must equal ResultCadence's ordinal, so a parse that reported
		// another type fails here before the cast.
		assertEquals(FBKResultType.ResultCadence.ordinal(), (int) types.get(types.size() - 1));
		return (Map<String, String>) results.get(results.size() - 1);
	}

	/** 车轮与曲柄都有（flags 3），小端、无符号：32 位车轮圈数过了 int 的上限 */
	@Test
	public void cadenceParseWithWheelAndCrankIsUnsigned() {
		Map<String, String> m = parse(0x03, 0x10, 0x27, 0x00, 0x80, 0x00, 0x84, 0x2c, 0x81, 0xfe, 0xff);
		// 2147493648 is above Integer.MAX_VALUE (2147483647), so this passes only when the wheel
		// count is read unsigned; a signed read would print a negative number.
		assertEquals("2147493648", m.get("wheelCount"));
		assertEquals("33792", m.get("wheelTime"));
		assertEquals("33068", m.get("cadenceCount"));
		assertEquals("65534", m.get("cadenceTime"));
	}

	/** 集线器报告协议版本（组 3、命令 0）后发对时命令，不把跟踪器的命令序号当成集线器命令 */
	@Test
	public void hubReportingItsVersionIsAnsweredWithoutACrash() {
		byte[] v = { (byte) 0xff, 0, 12, 0, 1, 3, 0, 0, 0, 1, 5, 0 };
		// Adds the first eleven bytes into the last one with byte arithmetic wrapping modulo 256,
		// so it ends as the low eight bits of their sum.
		for (int i = 0; i < 11; i++) v[11] += v[i];
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY), 0, 0);
		c.setValue(v);
		// No assertion follows, so the test passes as long as receiveBleData returns without
		// throwing.
		new FBKProtocolHubConfig(recorder).receiveBleData(c);
	}

	/** 先设为踏频器、再设为佛珠（这里没有它的协议）：佛珠发来的数据不再由踏频器的协议解析 */
	@Test
	public void aTypeWithNoProtocolLeavesItsDataUnparsed() {
		// Data from the controller callback goes into the same results list, which must still be
		// empty at the end.
		FBKManagerController controller = new FBKManagerController(RuntimeEnvironment.getApplication(), new FBKManagerControllerCallBack() {
			public void bleConnectError(String error, FBKManagerController c) {}
			public void bleConnectStatus(FBKBleDeviceStatus status, FBKManagerController c) {}
			public void bleConnectResult(Object data, int dataType, FBKManagerController c) { results.add(data); }
		});
		controller.setDeviceType(FBKBleDeviceType.BleCadence);
		controller.setDeviceType(FBKBleDeviceType.BleRosary);
		// Turns the Robolectric shadow adapter on before the controller connects.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice rosary = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		controller.connecBluetooth(rosary);
		// get(0) takes the GATT that connecBluetooth opened on the shadowed device and throws if
		// none was opened.
		BluetoothGatt gatt = shadowOf(rosary).getBluetoothGatts().get(0);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(FBKBleUuids.UUID_CADENCE_NOTIFY), 0, 0);
		c.setValue(new byte[] { 0x02, 0x10, 0x00, 0x20, 0x00 });
		// Drives the controller's own GATT callback with cadence data, as if the device had sent a
		// notification.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
		// An empty list shows that nothing parsed the data after the type was switched to rosary.
		assertTrue(results.isEmpty());
	}
}
