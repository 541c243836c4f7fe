/*
 * Draws one data-center bar chart from static daily series kept by DataCenterActivity; subclasses
 * override values and title to chart other series. onCreateView reads the series, bounds the chart
 * by its peak, configures a ChartService3 with the activity's first, middle and last dates, and
 * fills it with labels paired to values.
 */
package com.selvilix.page;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvilix.video.ChartService3;

import java.util.Collections;
import java.util.List;

/**
 * 数据中心第一页: 近30天每日消耗(千卡)柱状图. TabBFm/TabCFm 只换数据.
 */
public class TabAFm extends Fragment {

	protected List<Double> values() {
		return DataCenterActivity.dailyCalories;
	}

	protected String title() {
		return "千卡";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DataCenterActivity activity = (DataCenterActivity) getActivity();
		List<Double> y = values();
		// Collections.max throws on an empty list, so an empty series counts as a peak of 0.
		double max = y.isEmpty() ? 0 : Collections.max(y);
		ChartService3 chart = new ChartService3(activity);
		chart.setXYMultipleSeriesDataset(title());
		// The renderer gets the peak plus 20% (a peak of 250 gives 300), or 10 when no value is
		// positive, so an all-zero series still gets a nonzero bound.
		chart.setXYMultipleSeriesRenderer(31, max > 0 ? max * 1.2 : 10, "", "", title(), Color.WHITE,
				Color.WHITE, Color.parseColor("#2CC6E4"), Color.WHITE, Color.TRANSPARENT,
				activity.firstDate, activity.middleDate, activity.lastDate);
		View view = chart.getGraphicalBarView();
		// 日期与数值一一对应, 数据未取回时只画已有的天数
		List<Double> x = DataCenterActivity.dailyLabels;
		// Trimming the labels to the value count keeps both lists the same length; for example, 30
		// labels and 12 values chart 12 bars.
		chart.updateChart(x.subList(0, Math.min(x.size(), y.size())), y);
		return view;
	}
}
