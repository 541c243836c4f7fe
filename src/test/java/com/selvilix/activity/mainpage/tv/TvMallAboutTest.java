/*
 * Robolectric tests that start the mall, user list, Base2 and about screens directly. The mall
 * test picks the product tab, clicks the first grid item and builds the detail screen from the
 * intent that click started. The about test checks the version label, then taps the update check
 * and waits for today's date to be stored once the stub server answers.
 */
package com.selvilix.activity.mainpage.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.selvilix.ledongym.R;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 商城 → 商品详情，用户列表、Base2 与关于我们（直接启动） */
@RunWith(RobolectricTestRunner.class)
public class TvMallAboutTest {

	@Test
	public void mallTabOpensCommodityDetail() {
		MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
		mall.findViewById(R.id.paobujiProduct).performClick();
		GridView grid = (GridView) mall.findViewById(R.id.mall_gridview);
		assertTrue(grid.getAdapter().getCount() > 0);
		// populateItems creates the grid's child views, so performItemClick(0) has an item to
		// click.
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(0);
		Intent detail = shadowOf(mall).getNextStartedActivity();
		assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
		CommodityDetailActivity goods = Robolectric.buildActivity(CommodityDetailActivity.class, detail).setup().get();
		// The detail screen must show a non-empty name taken from the intent's data.
		assertFalse(((TextView) goods.findViewById(R.id.tv_good_name)).getText().toString().isEmpty());
	}

	@Test
	public void userListBase2AndAboutUsStart() throws Exception {
		UserListActivity users = Robolectric.buildActivity(UserListActivity.class).setup().get();
		// The user list must show exactly four rows.
		assertEquals(4, ((RecyclerView) users.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		// Base2Activity is only required to get through setup without throwing.
		Robolectric.buildActivity(Base2Activity.class).setup();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("版本信息：1.0", ((TextView) about.findViewById(R.id.company_version)).getText().toString());
		// 检查更新：后端替身回答后记下检查的日期
		StubServer.start();
		about.findViewById(R.id.check_update).performClick();
		final SharedPreferences sp = about.getSharedPreferences("rensaRio_update.xml", 0);
		// DATE_GAME in rensaRio_update.xml reads 0 when absent. It must become today's day of
		// month (1 to 31), so a missing answer makes the wait time out.
		Await.until(() -> sp.getInt("DATE_GAME", 0) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}
}
