/*
 * Robolectric tests of the setting screen and of the three ways a name reaches the bluetoothName
 * preference: typed into InputBluetoothActivity, scanned by CaptureActivity, or picked from
 * BluetoothDevListActivity's search. The scan and search flows are driven by hand. The child
 * screen's result intent is passed back to ConnectBluetoothActivity through receiveResult, which
 * must then save the name. nv21Frame draws the QR code as the camera frame the scanner decodes.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rensaRio.lib.rensaRioService;
import com.selvilix.ledongym.R;
import com.selvilix.testutil.FakeBleDevice;
import com.selvilix.utils.DataStorageUtils;
import com.tallalix.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设置页与蓝牙名的三种来源：输入、扫码、搜索 */
@RunWith(RobolectricTestRunner.class)
public class TvSettingBluetoothTest {

	private final DataStorageUtils prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());

	@Test
	public void settingSwitchesSpeedClearsAndBindsName() {
		// Starts with changeSpeed 1 and an old name, so each click's change can be seen.
		prefs.putInt("changeSpeed", 1);
		prefs.putString("bluetoothName", "OLD-01");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// set_sure starts checked because changeSpeed is 1, and set_refuse must set it to 0.
		assertTrue(((RadioButton) setting.findViewById(R.id.set_sure)).isChecked());
		setting.findViewById(R.id.set_refuse).performClick();
		assertEquals(0, prefs.getInt("changeSpeed"));

		setting.findViewById(R.id.set_bluetooth_clear).performClick();
		assertNull(prefs.getString("bluetoothName"));

		setting.findViewById(R.id.set_bluetooth_bind).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(InputBluetoothActivity.class.getName(), next.getComponent().getClassName());
		InputBluetoothActivity input = Robolectric.buildActivity(InputBluetoothActivity.class, next).setup().get();
		((android.widget.EditText) input.findViewById(R.id.getBluetoothName)).setText("TM-A1");
		input.findViewById(R.id.saveTheBluetooth).performClick();
		assertEquals("TM-A1", prefs.getString("bluetoothName"));
		// Saving the typed name also finishes the input screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
	}

	@Test
	public void scannedQrCodeBecomesBluetoothName() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Robolectric reports no camera until one is registered. Info for camera 0 lets the
		// capture screen open it.
		ShadowCamera.addCameraInfo(0, info);
		ConnectBluetoothActivity connect = Robolectric.buildActivity(ConnectBluetoothActivity.class).setup().get();
		connect.findViewById(R.id.scan_Bluetooth).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(connect).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		java.lang.reflect.Field opened = CaptureActivity.class.getDeclaredField("camera");
		opened.setAccessible(true);
		// The private camera field gives access to the Camera that was opened. Its preview size
		// sets the frame dimensions.
		Camera camera = (Camera) opened.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A single preview frame must be enough for the capture screen to decode the code and
		// finish with the text in its "result" extra.
		shadowOf(camera).invokePreviewCallback(nv21Frame("BIKE-QR7", size.width, size.height));
		assertTrue(capture.isFinishing());
		Intent data = shadowOf(capture).getResultIntent();
		assertEquals("BIKE-QR7", data.getStringExtra("result"));

		// Passing the capture result back to the connect screen must store the name and set
		// RESULT_OK there too.
		shadowOf(connect).receiveResult(scan.intent, shadowOf(capture).getResultCode(), data);
		assertEquals("BIKE-QR7", prefs.getString("bluetoothName"));
		assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
	}

	@Test
	public void searchedDeviceBecomesBluetoothName() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		rensaRioService service = Robolectric.setupService(rensaRioService.class);
		// The service is created directly and registered, so a bindService call for it receives
		// this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, rensaRioService.class), service.onBind(null));
		// Three advertised names, of which the list is expected to show two, with row 1 being
		// RENSARIO_7.
		FakeBleDevice device = new FakeBleDevice("LD123456789", "RENSARIO_7", "Headphones");

		ConnectBluetoothActivity connect = Robolectric.buildActivity(ConnectBluetoothActivity.class).setup().get();
		// 播放页连接时服务还没有蓝牙名，于是打开本页
		java.lang.reflect.Method connecting = com.rensaRio.lib.rensaRioBaseActivity.class.getDeclaredMethod("Connect");
		connecting.setAccessible(true);
		// setAccessible allows the reflective call to the declared Connect method on this screen,
		// whatever its access.
		connecting.invoke(connect);
		connect.findViewById(R.id.search_bluetooth).performClick();
		ShadowActivity.IntentForResult search = shadowOf(connect).getNextStartedActivityForResult();
		BluetoothDevListActivity list = Robolectric.buildActivity(BluetoothDevListActivity.class, search.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // 500 ms 后开始搜索
		final ListView listView = (ListView) list.findViewById(R.id.bluetooth_listView);
		// Serves the fake device until the search list holds two entries.
		device.serveUntil(() -> listView.getAdapter().getCount() == 2, 10000);
		// Clicking row 1 must finish the list with a result that names the device.
		shadowOf(listView).performItemClick(1);
		Intent data = shadowOf(list).getResultIntent();
		shadowOf(connect).receiveResult(search.intent, shadowOf(list).getResultCode(), data);
		assertEquals("RENSARIO_7", prefs.getString("bluetoothName"));
		// Destroys the service created directly above.
		service.onDestroy();
	}

	/** 把二维码画成 NV21 预览帧：亮度平面为黑白，色度平面为中性 */
	private static byte[] nv21Frame(String text, int width, int height) throws Exception {
		// The matrix is made at the frame's exact size, so each luma pixel maps to one cell.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 stores width×height luma bytes, then half as many interleaved chroma bytes. For
		// 640×480 that is 307200 + 153600 = 460800.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// A set cell becomes luma 0 (black) and an empty cell 255 (white).
				frame[y * width + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		// 128 is the zero point of the chroma samples, so every pixel stays grey-scale.
		java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
		return frame;
	}
}
