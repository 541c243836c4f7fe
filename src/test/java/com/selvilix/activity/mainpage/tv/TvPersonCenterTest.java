package com.selvilix.activity.mainpage.tv;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvilix.activity.startpage.tv.LoginSelectActivity;
import com.selvilix.ledongym.R;
import com.selvilix.testutil.Await;
import com.selvilix.utils.ConstantUrl;
import com.selvilix.utils.DataStorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import static com.selvilix.activity.mainpage.tv.TvDataFixture.SERVER;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.login;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.save;
import static com.selvilix.activity.mainpage.tv.TvDataFixture.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 个人中心：资料、今日数据（广播 "1"）、修改资料、退出登录；企业版的 InBody 体测 */
@RunWith(RobolectricTestRunner.class)
public class TvPersonCenterTest {

	private final DataStorageUtils prefs = new DataStorageUtils(RuntimeEnvironment.getApplication());

	@After
	public void standardBuild() {
		ConstantUrl.TV_VERSION_CONFIGURATION = 1;
	}

	private static String text(PersonCenterActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileStatsEditAndLogout() throws Exception {
		final String uid = login("pc");
		save(uid, todayAt(0.5), 3.0, 1800, 120, "1");
		ActivityController<PersonCenterActivity> controller = Robolectric.buildActivity(PersonCenterActivity.class).setup();
		final PersonCenterActivity pc = controller.get();
		assertEquals("pc", text(pc, R.id.tv_username));
		Await.until(() -> text(pc, R.id.person_juli).endsWith("3km"));
		assertEquals("本月总消耗   120卡路里", text(pc, R.id.person_caluli));

		pc.findViewById(R.id.switch_user).performClick();
		Intent edit = shadowOf(pc).getNextStartedActivity();
		assertEquals(EditUserInfoActivity.class.getName(), edit.getComponent().getClassName());
		EditUserInfoActivity editor = Robolectric.buildActivity(EditUserInfoActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.edit_nickname)).setText("runner");
		((EditText) editor.findViewById(R.id.edit_height)).setText("176");
		editor.findViewById(R.id.edit_submit).performClick();
		Await.until(() -> "runner".equals(prefs.getString("nickname")));
		assertEquals("runner", SERVER.user(uid).get("userinforNickname"));
		assertEquals("176", SERVER.user(uid).get("userinforHeight"));
		controller.pause().resume();
		assertEquals("runner", text(pc, R.id.tv_username));

		DataStorageUtils.savePersonData(pc, "ac:", "pc/x", "0", "pc");
		pc.findViewById(R.id.exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(LoginSelectActivity.class.getName(), shadowOf(pc).getNextStartedActivity().getComponent().getClassName());
		assertNull(DataStorageUtils.getPersonData(pc)); // 退出后不再记得上次的账号
	}

	@Test
	public void inbodyMeasurementIsShownOrNoData() throws Exception {
		ConstantUrl.TV_VERSION_CONFIGURATION = 2;
		String uid = login("ib");
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("equipmentId", "IB-770");
		m.put("bmi", 22.5);
		m.put("fscore", 81.0);
		m.put("weight", 70.2);
		m.put("smmass", 31.4);
		m.put("bfmass", 15.3);
		m.put("tbwater", 40.1);
		m.put("ffmass", 54.9);
		m.put("sllarm", 3.0);
		m.put("slrleg", 9.5);
		SERVER.putInbody(uid, m);
		final PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		Await.until(() -> text(pc, R.id.tv_person_bmi).equals("BMI指数：22.5"));
		assertEquals("健康评分：81.0", text(pc, R.id.tv_person_heathy));
		assertEquals("70.2KG", text(pc, R.id.tv_weight));
		assertEquals(70, ((android.widget.ProgressBar) pc.findViewById(R.id.pb)).getProgress());
		assertEquals("左上肢\r\n3.0KG", text(pc, R.id.tv_left_weight));
		assertEquals("右下肢\r\n9.5KG", text(pc, R.id.right_weight));
		assertEquals("(数据来源于IB-770)", text(pc, R.id.tv_laiyuan));

		login("ib-none");
		final PersonCenterActivity none = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		Await.until(() -> none.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.rl_contianer).getVisibility());
	}
}
