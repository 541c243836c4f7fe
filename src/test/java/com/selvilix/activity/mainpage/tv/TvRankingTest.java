/*
 * Robolectric tests of the ranking screen's week, month and total tabs, with the user's own rank
 * card, and of the expert list for a logged-in user and for a guest. Records are saved through
 * TvDataFixture for two users, and the later login is the current user. Every list check polls
 * with Await, because the lists fill asynchronously.
 */
package com.selvilix.activity.mainpage.tv;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilix.ledongym.R;
import com.selvilix.testutil.Await;
import com.selvilix.utils.DataStorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selvilix.activity.mainpage.tv.TvDataFixture.login;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.save;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 排行榜（周/月/总，自己的名次卡）与达人榜 */
@RunWith(RobolectricTestRunner.class)
public class TvRankingTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int rows(Fragment f, int listId) {
		// Returns 0 while the fragment, its view or its adapter does not exist yet, so it can be
		// polled before loading ends.
		if (f == null || f.getView() == null) {
			return 0;
		}
		RecyclerView.Adapter a = ((RecyclerView) f.getView().findViewById(listId)).getAdapter();
		return a == null ? 0 : a.getItemCount();
	}

	@Test
	public void weekMonthTotalTabsShowRanksAndOwnCard() throws Exception {
		String other = login("rk-other");
		save(other, todayAt(0.5), 20.0, 99999, 900, "1"); // 排第一
		String me = login("rk-me");
		// The 125.4 is shown on the card below as 02:05.4, and the 60 as 60.0 calories.
		save(me, todayAt(0.5), 3.0, 125.4, 60, "1");

		final RankingListActivity rank = Robolectric.buildActivity(RankingListActivity.class).setup().get();
		final Fragment week = rank.getFragmentManager().findFragmentById(R.id.person_content);
		Await.until(() -> rows(week, R.id.fragment_week_recyclerView) >= 2);
		View card = week.getView();
		assertEquals(View.VISIBLE, card.findViewById(R.id.rl_week).getVisibility());
		// The other user's far larger values rank first, so the own place must be 2 or lower.
		assertTrue(Integer.parseInt(text(card, R.id.tv_week_order)) >= 2);
		// Only the first five characters, the length of rk-me, are compared.
		assertEquals("rk-me", text(card, R.id.tv_week_name).substring(0, 5));
		assertEquals("02:05.4", text(card, R.id.tv_week_time));
		assertEquals("60.0", text(card, R.id.tv_week_cal));

		rank.findViewById(R.id.iv_month).performClick();
		// After a tab click, the month or total list is found through whichever fragment is now
		// shown.
		Await.until(() -> rows(visible(rank), R.id.fragment_month_recyclerView) >= 2);
		rank.findViewById(R.id.iv_total).performClick();
		Await.until(() -> rows(visible(rank), R.id.fragment_total_recyclerView) >= 2);
	}

	private static Fragment visible(RankingListActivity rank) {
		// Keeps the last fragment in the manager's list that is added and not hidden. It returns
		// null when there is none, which rows() counts as zero rows.
		Fragment shown = null;
		for (Fragment f : rank.getFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden()) {
				shown = f;
			}
		}
		return shown;
	}

	@Test
	public void expertListsTopByDistanceAndOwnPlaceWhenLoggedIn() throws Exception {
		String me = login("ex-me");
		save(me, todayAt(0.5), 7.5, 1200, 100, "1");
		final ExpertActivity logged = Robolectric.buildActivity(ExpertActivity.class).setup().get();
		final ListView lv = (ListView) logged.findViewById(R.id.lv);
		Await.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, logged.findViewById(R.id.rl_my_order).getVisibility());
		// tv_my_name is looked up from the window's decor view rather than the list.
		assertTrue(text(logged.getWindow().getDecorView(), R.id.tv_my_name).startsWith("ex-me"));

		DataStorageUtils prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
		prefs.putInt("loginMark", 0); // 退出登录后
		// Clearing the user id as well as the mark makes the new screen a guest's, which must hide
		// the own-place row.
		prefs.putString("userinforUserId", null);
		final ExpertActivity guest = Robolectric.buildActivity(ExpertActivity.class).setup().get();
		final ListView glv = (ListView) guest.findViewById(R.id.lv);
		Await.until(() -> glv.getAdapter() != null && glv.getAdapter().getCount() > 0);
		assertEquals(View.GONE, guest.findViewById(R.id.rl_my_order).getVisibility());
	}
}
