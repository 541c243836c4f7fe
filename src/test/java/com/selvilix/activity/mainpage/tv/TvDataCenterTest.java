/*
 * Checks the data center screens against records saved through TvDataFixture; each record goes
 * through the app's save path and reaches the stub server before the screen is built. The screen
 * fills DataCentebean's static daily lists, where index 29 is today and index 0 is 29 days ago, as
 * the assertions show. It also shows totals and one chart per fragment. hasChart counts a chart as
 * drawn only when the graph container holds exactly one GraphicalView, which also catches charts
 * stacked on a return.
 */
package com.selvilix.activity.mainpage.tv;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvilix.activity.adapter.entity.DataCentebean;
import com.selvilix.ledongym.R;
import com.selvilix.testutil.Await;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static com.selvilix.activity.mainpage.tv.TvDataFixture.DAY;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.login;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.midnight;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.save;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 数据中心：30 天的每日合计（SEARCH_DATA）、总计与三张柱状图 */
@RunWith(RobolectricTestRunner.class)
public class TvDataCenterTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean hasChart(Fragment f) {
		// A fragment that has not created its view yet has no chart.
		if (f.getView() == null) {
			return false;
		}
		ViewGroup g = (ViewGroup) f.getView().findViewById(R.id.graphicView);
		return g.getChildCount() == 1 && g.getChildAt(0) instanceof GraphicalView;
	}

	@Test
	public void thirtyDaysAreBucketedPerDayAndCharted() throws Exception {
		String uid = login("dc");
		save(uid, todayAt(0.2), 3.0, 1800, 120, "1");
		save(uid, todayAt(0.6), 2.0, 600, 80, "2");
		save(uid, midnight(1) + DAY / 2, 4.0, 1200, 150, "1");
		save(uid, midnight(29) + DAY / 2, 1.0, 600, 40, "3");
		save(uid, midnight(35) + DAY / 2, 9.0, 900, 300, "1"); // 窗口之外

		final DataCenterActivity dc = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
		// Waits for both the 30 daily entries and the first chart, since they fill in after setup.
		Await.until(() -> DataCentebean.dailyDistances.size() == 30 && hasChart(dc.fragments.get(0)));

		// Today's two records give 3.0 + 2.0 km.
		assertEquals(5.0, DataCentebean.dailyDistances.get(29), 1e-9);
		// 120 + 80 kcal today.
		assertEquals(200.0, DataCentebean.dailyCalories.get(29), 1e-9);
		// 1800 + 600 s is 2400 s, which is 40 minutes.
		assertEquals(40.0, DataCentebean.dailyTimes.get(29), 1e-9); // 分钟
		assertEquals(4.0, DataCentebean.dailyDistances.get(28), 1e-9);
		assertEquals(1.0, DataCentebean.dailyDistances.get(0), 1e-9);
		double sum = 0;
		for (double d : DataCentebean.dailyDistances) {
			sum += d;
		}
		// The record from 35 days ago is left out, so the sum is 3 + 2 + 4 + 1.
		assertEquals(10.0, sum, 1e-9);
		// 1800 + 600 + 1200 + 600 s is 4200 s, which is 70 minutes; the 900 s record outside the
		// window is excluded.
		assertEquals("70", text(dc, R.id.datacenter_totalTime));
		assertEquals("200.00", text(dc, R.id.datacenter_todaydeplete));
		// 120 + 80 + 150 + 40 = 390; the 300 kcal record outside the window is excluded.
		assertEquals("390", text(dc, R.id.datacenter_totaldeplete));
		assertEquals("dc", text(dc, R.id.nice_name));

		dc.findViewById(R.id.tab_rb_b).performClick();
		Await.until(() -> hasChart(dc.fragments.get(1)));
		assertTrue(dc.fragments.get(1).isVisible());
		dc.findViewById(R.id.tab_rb_c).performClick();
		Await.until(() -> hasChart(dc.fragments.get(2)));
	}

	@Test
	public void chartsAreRedrawnNotStackedWhenTheScreenComesBack() throws Exception {
		login("dcr");
		ActivityController<DataCenterActivity> screen = Robolectric.buildActivity(DataCenterActivity.class).setup();
		final DataCenterActivity dc = screen.get();
		Await.until(() -> hasChart(dc.fragments.get(0)));
		dc.findViewById(R.id.tab_rb_b).performClick();
		dc.findViewById(R.id.tab_rb_c).performClick();
		Await.until(() -> hasChart(dc.fragments.get(1)) && hasChart(dc.fragments.get(2)));
		// A full leave-and-return cycle. Each container must still hold one chart afterwards, not
		// two.
		screen.pause().stop().restart().start().resume();
		for (int i = 0; i < 3; i++) {
			assertTrue(hasChart(dc.fragments.get(i)));
		}
	}

	@Test
	public void aLocaleWithADecimalCommaGetsTheSameTotals() throws Exception {
		Locale before = Locale.getDefault();
		// The German locale formats decimals with a comma.
		Locale.setDefault(Locale.GERMANY);
		try {
			String uid = login("dcde");
			save(uid, todayAt(0.5), 2.5, 600, 30.25, "1");
			final DataCenterActivity dc = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
			Await.until(() -> DataCentebean.dailyDistances.size() == 30);
			assertEquals(2.5, DataCentebean.dailyDistances.get(29), 1e-9);
			// The total must still show a decimal point.
			assertEquals("30.25", text(dc, R.id.datacenter_totaldeplete));
		} finally {
			// Restores the default so later tests format as before.
			Locale.setDefault(before);
		}
	}

	@Test
	public void subclassScreenShowsTheSameTotalsForBikeRecords() throws Exception {
		String uid = login("dcs");
		save(uid, todayAt(0.5), 6.0, 1200, 90, "2");
		save(uid, todayAt(0.7), 1.0, 600, 30, "1"); // 非单车
		// Tag 2 selects records of type "2" only: 1200 s is 20 minutes, with 90 kcal and 6.0 km.
		android.content.Intent intent = new android.content.Intent().putExtra("datacentertag", 2);
		final DataCenterSubclassActivity dc = Robolectric.buildActivity(DataCenterSubclassActivity.class, intent).setup().get();
		// Polls on the total because it is filled in after setup.
		Await.until(() -> "90".equals(text(dc, R.id.datacenter_totaldeplete)));
		assertEquals("20", text(dc, R.id.datacenter_totalTime));
		assertEquals(6.0, DataCentebean.dailyDistances.get(29), 1e-9);
	}

	@Test
	public void subclassScreenOpensForAGuest() {
		DataCenterSubclassActivity dc = Robolectric.buildActivity(DataCenterSubclassActivity.class,
				new android.content.Intent().putExtra("datacentertag", 1)).setup().get();
		// With no login, the name falls back to a default text.
		assertEquals("未知", text(dc, R.id.nice_name));
	}
}
