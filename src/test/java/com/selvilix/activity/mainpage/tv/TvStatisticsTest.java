/*
 * Saves five records for a logged-in user, deletes the local sport database, and opens
 * StatisticsDataActivity, which must sync the records back before its figures are checked. The
 * summary fields and the per-day list rows are compared with sums of the four type "1" records,
 * and the type "2" record must be left out of all of them.
 */
package com.selvilix.activity.mainpage.tv;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvilix.database.SportDbHelper;
import com.selvilix.ledongym.R;
import com.selvilix.testutil.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static com.selvilix.activity.mainpage.tv.TvDataFixture.login;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.save;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.todayAt;
import static org.junit.Assert.assertEquals;

/** 数据统计：服务器记录同步进本地 sport 表，次数/卡路里/距离/平均值，按天的行与按月的表头 */
@RunWith(RobolectricTestRunner.class)
public class TvStatisticsTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 两个月前某日的中午 */
	private static long twoMonthsAgo(int day) {
		// Days 10 and 11 exist in every month, so both records land in the same month, two months
		// back.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -2);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, 12);
		return c.getTimeInMillis();
	}

	@Test
	public void serverRecordsAreSyncedSummedPerDayAndPerMonth() throws Exception {
		String uid = login("st");
		save(uid, todayAt(0.2), 3.0, 1800, 120, "1");
		save(uid, todayAt(0.6), 2.0, 600, 80, "1");
		save(uid, twoMonthsAgo(10), 4.0, 1200, 150, "1");
		save(uid, twoMonthsAgo(11), 1.5, 600, 60, "1");
		save(uid, todayAt(0.4), 10.0, 1800, 200, "2"); // 单车，不计入跑步机
		// 换一台电视：本地没有记录
		RuntimeEnvironment.getApplication().deleteDatabase("sport.db");

		Intent intent = new Intent().putExtra("datacentertag", 1);
		final StatisticsDataActivity st = Robolectric.buildActivity(StatisticsDataActivity.class, intent).setup().get();
		final View root = st.getWindow().getDecorView();
		// The sync is asynchronous, so this polls until the count shows the four type "1" records.
		Await.until(() -> text(root, R.id.tv_number).endsWith("4"));

		assertEquals(4, new SportDbHelper(st).loadSportsByType(uid, "0", System.currentTimeMillis() + "", "1").size());
		// 120 + 80 + 150 + 60 = 410.
		assertEquals("消耗卡路里:    410", text(root, R.id.tv_xiaohao));
		assertEquals("10.5km", text(root, R.id.tv_zong));
		assertEquals("3.5km", text(root, R.id.tv_pingjunjuli)); // 3 个有记录的日子
		// 10.5 km over 1800 + 600 + 1200 + 600 = 4200 s, which is 70 minutes, gives 9 km/h.
		assertEquals("9km/h", text(root, R.id.tv_pingjunsudu));

		RecyclerView list = (RecyclerView) st.findViewById(R.id.recyclerView_statisticsData);
		RecyclerView.Adapter adapter = list.getAdapter();
		assertEquals(3, adapter.getItemCount());
		View today = bind(adapter, 0);
		assertEquals(View.VISIBLE, today.findViewById(R.id.rela_head).getVisibility());
		assertEquals("5公里", text(today, R.id.tv_lucheng));
		assertEquals("5.00公里", text(today, R.id.tv_juli));
		View day11 = bind(adapter, 1);
		assertEquals(View.VISIBLE, day11.findViewById(R.id.rela_head).getVisibility());
		assertEquals("1.5公里", text(day11, R.id.tv_lucheng));
		// The header for the 10th and 11th sums 1.5 + 4 = 5.5 km over 600 + 1200 s, half an hour,
		// so 11 km/h.
		assertEquals("5.50公里", text(day11, R.id.tv_juli));
		assertEquals("11.00公里/小时", text(day11, R.id.tv_gonglisudu));
		View day10 = bind(adapter, 2);
		// The 10th is in the same month as the row above, so its header is hidden.
		assertEquals(View.GONE, day10.findViewById(R.id.rela_head).getVisibility());
		assertEquals("4公里", text(day10, R.id.tv_lucheng));
	}

	/**
	 * Binds a fresh holder for each position, so rows are checked without the RecyclerView laying
	 * them out.
	 */
	private static View bind(RecyclerView.Adapter adapter, int position) {
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
		adapter.onBindViewHolder(holder, position);
		return holder.itemView;
	}
}
