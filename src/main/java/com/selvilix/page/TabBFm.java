/*
 * Same chart as TabAFm, drawn from DataCenterActivity.dailyDistances and titled with the kilometre
 * unit.
 */
package com.selvilix.page;

import java.util.List;

/**
 * 数据中心第二页: 近30天每日距离(公里).
 */
public class TabBFm extends TabAFm {

	@Override
	protected List<Double> values() {
		return DataCenterActivity.dailyDistances;
	}

	@Override
	protected String title() {
		return "公里";
	}
}
