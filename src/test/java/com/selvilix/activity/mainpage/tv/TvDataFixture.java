/*
 * Supplies the data center tests with a logged-in user and saved records. login registers a unique
 * account on a stub server shared by the whole class and writes the preferences the screens read.
 * save pushes a record through SportDataHandler and blocks until the server's count for that user
 * grows by one. todayAt and midnight compute timestamps in the default time zone.
 */
package com.selvilix.activity.mainpage.tv;

import android.content.Context;

import com.selvilix.logic.packaging.SportDataHandler;
import com.selvilix.stub.server.StubServer;
import com.selvilix.testutil.Await;
import com.selvilix.utils.DataStorageUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Map;

/** 数据页测试的前提：在后端替身注册并登录（写入登录后的偏好），以及经由应用保存运动记录 */
final class TvDataFixture {

	/**
	 * Started once when the class loads and shared by every caller.
	 */
	static final StubServer SERVER = StubServer.start();
	static final long DAY = 86400000L;

	private TvDataFixture() {
	}

	/** 与 TV 登录成功后写入的偏好相同 */
	static String login(String account) {
		// The nanoTime suffix keeps account names unique when the same prefix is reused against
		// one server.
		String uid = SERVER.addUser(account + System.nanoTime(), "e10adc3949ba59abbe56e057f20f883e");
		Map<String, Object> u = SERVER.user(uid);
		DataStorageUtils prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());
		prefs.putInt("loginMark", 1);
		prefs.putString("userinforUserId", uid);
		prefs.putString("nickname", account);
		prefs.putString("sex", "1");
		prefs.putString("birth", "19900101");
		prefs.putString("userinforAge", "30");
		// The head image URL is copied from the server's record for this user.
		prefs.putString("headimagesURL", String.valueOf(u.get("userinforHeadImages")));
		return uid;
	}

	/** 经 SportDataHandler 保存（本地 SQLite + SAVE_DATA），等后端收到 */
	static void save(final String uid, long begin, double km, double seconds, double kcal, String type) throws Exception {
		final int before = SERVER.records(uid).size();
		// Two saves in the same millisecond would get the same id.
		Thread.sleep(2); // dataId 取当前毫秒
		Context app = RuntimeEnvironment.getApplication();
		SportDataHandler.saveSportRecord(app, begin, km, seconds, kcal, type, "10", "150", "120", "tv", "1");
		Await.until(() -> SERVER.records(uid).size() == before + 1);
	}

	/** 今天 0 点与现在之间，保证记录落在今天且不晚于现在 */
	static long todayAt(double fraction) {
		long midnight = midnight(0);
		// For example, a fraction of 0.5 at 18:00 gives 09:00.
		return midnight + (long) ((System.currentTimeMillis() - midnight) * fraction);
	}

	/** daysAgo 天前的 0 点 */
	static long midnight(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Calendar.add rolls back across month and year boundaries.
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return c.getTimeInMillis();
	}
}
