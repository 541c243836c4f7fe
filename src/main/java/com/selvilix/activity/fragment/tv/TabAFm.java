/*
 * Draws the daily distance bar chart, titled 里程曲线, from DataCentebean each time the fragment
 * starts. onCreateView inflates tab_a. onStart finds graphicView, builds and configures the chart
 * with the first, middle and last dates, replaces the old view, then adds the daily labels and
 * distances. The container is also looked up in onActivityCreated, and onCreate builds a
 * DataStorageUtils from the activity.
 */
package com.selvilix.activity.fragment.tv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selvilix.activity.adapter.entity.DataCentebean;
import com.selvilix.ledongym.R;
import com.selvilix.logic.packaging.BarChartBuilder;
import com.selvilix.utils.DataStorageUtils;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;

/**
 * 柱状图
 */

public class TabAFm extends Fragment
{
	public static String[] LABLE_TEXT = {"", "A", "B", "C", "D"};

	private LinearLayout chartContainer;

	private DataStorageUtils dataStorage;

	private GraphicalView chart;
	private double[] sampleX =
	{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	private double[] sampleY =
	{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };

	private List<String> labels = new ArrayList<String>();

	public TabAFm()
	{

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		chartContainer = (LinearLayout) getView().findViewById(
				R.id.graphicView);

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		dataStorage = new DataStorageUtils(getActivity());
		
	

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.tab_a, container, false);

	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The layout tab_a must contain graphicView. Each onStart replaces the chart with one built
		// from the current DataCentebean values.
		chartContainer = (LinearLayout) getView().findViewById(
				R.id.graphicView);

		BarChartBuilder builder = new BarChartBuilder(getActivity());

		// 創建數據集
		builder.createSeries("");

		Double maxDistance = 0.0;
		// Strictly above 250 the maximum gets 100 added, so 300 gives 400 and a last argument of
		// 200; 250 itself stays 250 and gives 125.
		if (DataCentebean.maxdistance > 250)
		{
			maxDistance = DataCentebean.maxdistance + 100.0;
		} else
		{
			maxDistance = 250.0;
		}

		builder.configureChart(30 + 1, maxDistance, "里程曲线", "", "", -1,
				-1, 0, -1, getResources().getColor(R.color.bar_margion_color),
				DataCentebean.firstDate,
				DataCentebean.middleDate,
				DataCentebean.lastDate, (int) (maxDistance / 2));

		// 生成图表
		if (chart != null)
		{
			// Keeping the last view in chart lets a restart remove it before the rebuilt one is
			// added.
			chartContainer.removeView(chart);
		}
		chart = builder.createChartView();

		chartContainer.addView(chart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		builder.addData(
				DataCentebean.dailyLabels,
				DataCentebean.dailyDistances);

		Double totalDistance = DataCentebean.totalCalories;

	}
}
