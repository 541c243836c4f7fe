/*
 * Checks how the month and total rank adapters format ranktime. The whole seconds become mm:ss, or
 * hh:mm:ss from an hour up, and the fraction after the point is kept. 125.4 gives 2 min 5 s, so
 * 02:05.4. 3725.0 gives 1 h 2 min 5 s, so 01:02:05.0.
 */
package com.selvilix.activity.mainpage.tv;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvilix.activity.adapter.MonthFragmentAdapter;
import com.selvilix.activity.adapter.TotalFragmentAdapter;
import com.selvilix.activity.adapter.entity.MonthBean;
import com.selvilix.activity.adapter.entity.TotalBean;
import com.selvilix.ledongym.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** 排行榜用时：整数部分按秒格式化，小数部分原样接在后面 */
@RunWith(RobolectricTestRunner.class)
public class TvRankTimeTest {

	/**
	 * One JSON reply is parsed into both MonthBean and TotalBean, whose rankData rows share these
	 * fields.
	 */
	private static final String REPLY = "{\"ret\":\"0\",\"rankData\":[{\"userNickname\":\"a\",\"wxHeadimgurl\":\"\",\"ranktime\":\"125.4\",\"calorie\":\"30\"},"
			+ "{\"userNickname\":\"b\",\"wxHeadimgurl\":\"\",\"ranktime\":\"3725.0\",\"calorie\":\"90\"}]}";

	private static String timeOf(RecyclerView.Adapter adapter, int row, int id) {
		// Binds one row without a RecyclerView: a throwaway FrameLayout parent and view type 0.
		// Then it returns the text of the given view in that row.
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
		adapter.onBindViewHolder(holder, row);
		return ((TextView) holder.itemView.findViewById(id)).getText().toString();
	}

	@Test
	public void rankTimeShowsMinutesSecondsAndFraction() {
		MonthBean month = new Gson().fromJson(REPLY, MonthBean.class);
		MonthFragmentAdapter adapter = new MonthFragmentAdapter(RuntimeEnvironment.getApplication(), month.getRankData());
		assertEquals("02:05.4", timeOf(adapter, 0, R.id.tv_month_time));
		assertEquals("01:02:05.0", timeOf(adapter, 1, R.id.tv_month_time));

		TotalBean total = new Gson().fromJson(REPLY, TotalBean.class);
		assertEquals("02:05.4", timeOf(new TotalFragmentAdapter(RuntimeEnvironment.getApplication(), total.getRankData()), 0, R.id.tv_total_time));
	}
}
