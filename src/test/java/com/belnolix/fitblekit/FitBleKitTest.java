package com.belnolix.fitblekit;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Cadence.FBKProtocolCadence;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FitBleKitTest {

	private final List<Object> results = new ArrayList<Object>();
	private final List<Integer> types = new ArrayList<Integer>();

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
		for (int i = 0; i < v.length; i++) v[i] = (byte) bytes[i];
		c.setValue(v);
		new FBKProtocolCadence(recorder).receiveBleData(c);
		assertEquals(FBKResultType.ResultCadence.ordinal(), (int) types.get(types.size() - 1));
		return (Map<String, String>) results.get(results.size() - 1);
	}

	@Test
	public void cadenceParseWithWheelAndCrank() {
		Map<String, String> m = parse(0x03, 0x10, 0x27, 0x00, 0x00, 0x00, 0x04, 0x2c, 0x01, 0x00, 0x08);
		assertEquals("10000", m.get("wheelCount"));
		assertEquals("1024", m.get("wheelTime"));
		assertEquals("300", m.get("cadenceCount"));
		assertEquals("2048", m.get("cadenceTime"));
	}

	@Test
	public void cadenceParseCrankOnly() {
		Map<String, String> m = parse(0x02, 0x05, 0x00, 0x00, 0x04);
		assertFalse(m.containsKey("wheelCount"));
		assertEquals("5", m.get("cadenceCount"));
		assertEquals("1024", m.get("cadenceTime"));
	}

	@Test
	public void cadenceParseCountersAtRolloverAreUnsigned() {
		Map<String, String> m = parse(0x03, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xfe, 0xff);
		assertEquals("4294967295", m.get("wheelCount"));
		assertEquals("65535", m.get("wheelTime"));
		assertEquals("65535", m.get("cadenceCount"));
		assertEquals("65534", m.get("cadenceTime"));
	}

	@Test
	public void batteryAndVersionCharacteristicsReachTheirResultTypes() {
		BluetoothGattCharacteristic power = new BluetoothGattCharacteristic(UUID.fromString(FBKBleUuids.UUID_COMMON_POWER), 0, 0);
		power.setValue(new byte[]{87});
		BluetoothGattCharacteristic firm = new BluetoothGattCharacteristic(UUID.fromString(FBKBleUuids.UUID_COMMON_FIRMVERSION), 0, 0);
		firm.setValue("1.2.3".getBytes());
		FBKProtocolCadence p = new FBKProtocolCadence(recorder);
		p.receiveBleData(power);
		p.receiveBleData(firm);
		assertEquals(87, results.get(0));
		assertEquals(FBKResultType.ResultPower.ordinal(), (int) types.get(0));
		assertEquals("1.2.3", results.get(1));
		assertEquals(FBKResultType.ResultFirmVersion.ordinal(), (int) types.get(1));
	}

	@Test
	public void spliceHelpers() {
		assertEquals("00ff1a", FBKSpliceBle.bytesToHexString(new byte[]{0, (byte) 0xff, 0x1a}));
		assertEquals("", FBKSpliceBle.bytesToHexString(null));
		assertEquals(0xA, FBKSpliceBle.getIntBit(0xA5, 4, 7));
		assertEquals(0x5, FBKSpliceBle.getIntBit(0xA5, 0, 3));
		assertTrue(FBKSpliceBle.compareByte(new byte[]{1, 2}, new byte[]{1, 2}));
		assertFalse(FBKSpliceBle.compareByte(new byte[]{1, 2}, new byte[]{1, 3}));
		assertFalse(FBKSpliceBle.compareByte(new byte[]{1}, null));
		assertEquals("AB", new String(FBKSpliceBle.stringToAscii("AB")));
	}
}
