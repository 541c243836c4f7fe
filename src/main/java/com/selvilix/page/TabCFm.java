/*
 * Same chart as TabAFm, drawn from DataCenterActivity.dailyTimes and titled in minutes.
 */
package com.selvilix.page;

import java.util.List;

/**
 * 数据中心第三页: 近30天每日运动时间(分钟).
 */
public class TabCFm extends TabAFm {

	@Override
	protected List<Double> values() {
		return DataCenterActivity.dailyTimes;
	}

	@Override
	protected String title() {
		return "分钟";
	}
}
