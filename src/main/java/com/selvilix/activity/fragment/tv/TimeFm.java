/*
 * Draws a bar chart of daily time values, titled 时间曲线, from DataCentebean each time the fragment
 * starts. onCreateView inflates tab_c. onStart finds graphicView, builds a series, picks the Y
 * maximum and configures the chart with the first, middle and last dates. It then replaces any
 * earlier chart view and adds the daily labels and times.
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

import org.achartengine.GraphicalView;

/**
 * 柱状图
 */
public class TimeFm extends Fragment
{
	
	private LinearLayout chartContainer;
	
	private GraphicalView chart;
	private double[] sampleX =
	{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	private double[] sampleY =
	{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	
	
	
	
	public TimeFm()
	{
		
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		
		return inflater.inflate(R.layout.tab_c, container, false);
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		chartContainer = (LinearLayout) getView().findViewById(
				R.id.graphicView);
		
		BarChartBuilder builder = new BarChartBuilder(getActivity());
		
		
		// 創建數據集
		builder.createSeries("");
		
		
		
		 Double maxTime = 0.0;
		// Above 350 the maximum gains 100 of headroom, so 400 gives 500 and a last argument of
		// 250.
		if ( DataCentebean.maxtime> 350)
		{
			maxTime = DataCentebean.maxtime + 100;
		} else
		{
			maxTime = 350.0;
		}
		
		// The Y maximum passed here is maxTime, floored at 350. A maxtime of 200
		// gives 350 and a last argument of 175. The X axis spans 31 positions.
		builder.configureChart(30 + 1, maxTime, "时间曲线", "", "",-1,
				-1, getResources().getColor(R.color.bar_color), -1,
				getResources().getColor(R.color.bar_margion_color),
				DataCentebean.firstDate,
				DataCentebean.middleDate,
				DataCentebean.lastDate, (int) (maxTime / 2));
		
		// 生成图表
		if (chart != null)
		{
			// Removing the previous view first keeps repeated starts from stacking charts in the
			// container.
			chartContainer.removeView(chart);
		}
		chart = builder.createChartView();
		
		chartContainer.addView(chart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		builder.addData(
				DataCentebean.dailyLabels,
				DataCentebean.dailyTimes);
		
		Double totalTime = DataCentebean.totalTime;
		
		
	}
}
