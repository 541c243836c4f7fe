/*
 * Drives the older home, mall, about, device-list and ride-mode screens under Robolectric, with
 * the device service bound before each test. Most checks click a tile through opens, which
 * advances the main looper and reads the next started intent, then compares its class and
 * optionally an int extra. user fills an intent with a logged-in user's extras. SpinningActivity's
 * static userId links the screens: the guide and index screens set it from the extras, and the
 * spinning screen's data tile starts nothing while it is "0".
 */
package com.selvilix.ledongym;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilix.activity.startpage.tv.ConnectHelpActivity;
import com.selvilix.ledongym.activity.AboutUsActivity;
import com.selvilix.ledongym.activity.BluetoothDevListActivity;
import com.selvilix.ledongym.activity.ChooselRomaingModeActivity;
import com.selvilix.ledongym.activity.GuideActivity;
import com.selvilix.ledongym.activity.IndexActivity;
import com.selvilix.ledongym.activity.LoginSelectActivity;
import com.selvilix.ledongym.activity.MainActivity;
import com.selvilix.ledongym.activity.MallActivity;
import com.selvilix.ledongym.activity.ProductDetailsActivity;
import com.selvilix.ledongym.activity.SpinningActivity;
import com.selvilix.ledongym.personcenter.EditPersonInfoActivity;
import com.selvilix.option.DeviceManageActivity;
import com.selvilix.page.DataCenterActivity;
import com.selvilix.page.ExpertActivity;
import com.selvilix.page.OptionActivity;
import com.selvilix.page.RecommendActivity;
import com.selvilix.page.VirtualRoaming2Activity;
import com.selvilix.page.VirtualRoamingActivity;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.video.TeachDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.selvilix.ledongym.LdFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older home screens' tiles, the mall, about, device list and ride-mode choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LdHomeTest {

	@Before
	public void setUp() {
		// Every screen here is built after the device service is bound, so binding from the
		// screens succeeds.
		LdFixture.bindService();
	}

	/** clicks the view and returns the activity it started, checking an int extra when given */
	private static Intent opens(Activity a, int id, Class<?> target, String key, int value) {
		a.findViewById(id).performClick();
		// Ten milliseconds of main-looper time let any work the click posted run before the
		// started intent is read.
		idle(10);
		Intent it = shadowOf(a).getNextStartedActivity();
		// The message is the clicked view's resource name, so a failure names the tile that went
		// to the wrong screen.
		assertEquals(a.getResources().getResourceEntryName(id), target.getName(), it.getComponent().getClassName());
		if (key != null) {
			// The default of -9 makes a missing extra fail with a value that no tile sends.
			assertEquals(value, it.getIntExtra(key, -9));
		}
		return it;
	}

	private static Intent user(Intent it) {
		// headimagesURL "3" is not an address, and sex "0" is the value that index shows as 女.
		return it.putExtra("userinforUserId", "10077").putExtra("nickname", "跑者").putExtra("sex", "0")
				.putExtra("birth", "1990/01/01").putExtra("headimagesURL", "3").putExtra("username", "13800000000");
	}

	@Test
	public void guideTilesOpenTheirScreens() {
		Intent in = user(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, in).setup().get();
		assertEquals("跑者", ((TextView) guide.findViewById(R.id.nice_name)).getText().toString());
		// Building the guide screen copies the user id from its extras into the static
		// SpinningActivity.userId.
		assertEquals("10077", SpinningActivity.userId);
		opens(guide, R.id.paging_datacenter, DataCenterActivity.class, null, 0);
		opens(guide, R.id.paging_cruise, SpinningActivity.class, null, 0);
		opens(guide, R.id.paging_paobuji, TeachDetailActivity.class, "typeId", 1);
		// The same roaming screen is opened with id 2 from this tile and id 1 from the next one,
		// so the id extra is what tells them apart.
		opens(guide, R.id.paging_nomachine, VirtualRoaming2Activity.class, "id", 2);
		opens(guide, R.id.paging_education, VirtualRoaming2Activity.class, "id", 1);
		opens(guide, R.id.hot_recommend, RecommendActivity.class, null, 0);
		opens(guide, R.id.shopping_mall, MallActivity.class, null, 0);
		opens(guide, R.id.paging_aboutus, AboutUsActivity.class, null, 0);
		opens(guide, R.id.paging_setting, DeviceManageActivity.class, null, 0);
		opens(guide, R.id.connnect_he, ConnectHelpActivity.class, null, 0);
	}

	@Test
	public void aSecureHeadImageAddressOpensTheProfileScreens() {
		Intent in = user(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class))
				.putExtra("headimagesURL", "https://img.example/head.png");
		Robolectric.buildActivity(GuideActivity.class, in).setup();
		// The intent is reused with its class changed, so index gets the same user extras.
		Robolectric.buildActivity(IndexActivity.class, in.setClass(RuntimeEnvironment.getApplication(), IndexActivity.class)).setup();
		Robolectric.buildActivity(EditPersonInfoActivity.class).setup();
	}

	@Test
	public void indexAndMainTilesOpenTheirScreensAndLogoutReturnsToLoginSelect() {
		// userId is set to "0" first, so the check below proves that index wrote 10077 itself.
		SpinningActivity.userId = "0";
		Intent in = user(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, in).setup().get();
		assertEquals("女", ((TextView) index.findViewById(R.id.sex)).getText().toString());
		assertEquals("10077", SpinningActivity.userId); // the data center and the rides read this login
		opens(index, R.id.paging_datacenter, DataCenterActivity.class, null, 0);
		opens(index, R.id.paging_personal, EditPersonInfoActivity.class, null, 0);
		opens(index, R.id.paging_cruise, MainActivity.class, null, 0);
		opens(index, R.id.personal_setting, OptionActivity.class, null, 0);
		opens(index, R.id.paging_paobuji, TeachDetailActivity.class, "videoId", 1);
		opens(index, R.id.paging_nomachine, VirtualRoaming2Activity.class, "id", 1);
		// Logging out passes back "1" to the login choice and finishes index.
		assertEquals("1", opens(index, R.id.logout, LoginSelectActivity.class, null, 0).getStringExtra("back"));
		assertTrue(index.isFinishing());

		// MainActivity is built without extras, so its tiles work without a user in the intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		opens(main, R.id.paging_cruise, VirtualRoamingActivity.class, "id", 0);
		opens(main, R.id.paging_teachmode, VirtualRoaming2Activity.class, "id", 1);
		opens(main, R.id.paging_datacenter, DataCenterActivity.class, null, 0);
		opens(main, R.id.personal_setting, OptionActivity.class, null, 0);
		opens(main, R.id.personal_center, EditPersonInfoActivity.class, null, 0);
	}

	@Test
	public void spinningTilesOpenTheirScreensAndTheDataCenterNeedsALogin() {
		// With userId "0", the data tile below starts nothing; after it is set to 10077, the same
		// tile opens the data center.
		SpinningActivity.userId = "0";
		SpinningActivity spinning = Robolectric.buildActivity(SpinningActivity.class).setup().get();
		opens(spinning, R.id.spinning_SceneryCruise, VirtualRoamingActivity.class, "id", 0);
		opens(spinning, R.id.spinning_teach, TeachDetailActivity.class, "typeId", 4);
		opens(spinning, R.id.spinning_rankOfExpert, ExpertActivity.class, null, 0);
		spinning.findViewById(R.id.spinning_dataCount).performClick();
		// Nothing was started, so the guard runs before any intent is made.
		assertEquals(null, shadowOf(spinning).getNextStartedActivity());
		SpinningActivity.userId = "10077";
		opens(spinning, R.id.spinning_dataCount, DataCenterActivity.class, null, 0);
	}

	@Test
	public void mallCategoryItemOpensItsProductDetail() {
		MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
		// Choosing this category fills the grid with a single product, whose click passes
		// product_id 4.
		mall.findViewById(R.id.paobujiProduct).performClick();
		GridView grid = (GridView) mall.findViewById(R.id.gradview);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(mall).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("product_id", -1));
		ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class, detail).setup().get();
		// The detail screen chooses its background from the product id it gets, and here that is
		// the treadmill drawable.
		assertEquals(R.drawable.paobuji_product_detail_bg,
				shadowOf(product.findViewById(R.id.product_detail).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aboutUsShowsTheVersion() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The version line is the label 版本信息： followed by the name OptionActivity reads from the
		// package.
		assertEquals("版本信息：" + OptionActivity.getAppVersionName(about),
				((TextView) about.findViewById(R.id.versionTx)).getText().toString());
	}

	@Test
	public void deviceListShowsFoundDevicesAndAPickIsSaved() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevListActivity list = Robolectric.buildActivity(BluetoothDevListActivity.class).setup().get();
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("LD123456789");
		// The found-device broadcast and then the end of discovery are what fill the list; the
		// idle lets the adapter update.
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle(10);
		ListView view = (ListView) list.findViewById(R.id.bluetooth_listView);
		assertEquals(1, view.getAdapter().getCount());
		// Picking the row returns RESULT_OK with the device name under result and also stores the
		// name under bluetoothName.
		view.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("LD123456789", shadowOf(list).getResultIntent().getStringExtra("result"));
		assertEquals("LD123456789", new DataStorageUtils(list).getString("bluetoothName"));
	}

	@Test
	public void rideModeChoiceReturnsMeasureOrFree() {
		ChooselRomaingModeActivity mode = Robolectric.buildActivity(ChooselRomaingModeActivity.class).setup().get();
		mode.findViewById(R.id.measure_mode).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(mode).getResultCode());
		// A fresh screen is built so that the second result isn't read from the screen that
		// already returned one.
		mode = Robolectric.buildActivity(ChooselRomaingModeActivity.class).setup().get();
		mode.findViewById(R.id.free_mode).performClick();
		// The free mode returns result code 1, while the measure mode returns RESULT_OK.
		assertEquals(1, shadowOf(mode).getResultCode());
	}
}
