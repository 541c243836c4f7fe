/*
 * Draws a bar chart of daily calories from the static fields of DataCentebean each time the
 * fragment starts. onCreateView inflates tab_b. onStart then finds the graphicView container,
 * builds a series, picks the Y maximum and configures the chart. It swaps the previous chart view
 * for a new one, then adds the daily labels and calorie values.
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
public class CalorieFm extends Fragment
{
	
	private LinearLayout chartContainer;
	
	private GraphicalView chart;
	private double[] sampleX =
	{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	private double[] sampleY =
	{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };

	
	

	public CalorieFm()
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
		
		return inflater.inflate(R.layout.tab_b, container, false);	
		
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
		
		 Double maxcolorle = 0.0;
		// The Y maximum has a floor of 2000 and otherwise adds 150 of headroom. 2300 gives 2450
		// and a last argument of 1225, while 1800 gives 2000 and 1000.
		if ( DataCentebean.maxcolorle> 2000)
		{
			maxcolorle = DataCentebean.maxcolorle + 150.0;   
		} else
		{
			maxcolorle = 2000.0;
		}
		
		builder.configureChart(30 + 1, maxcolorle, "", "", "", -1,
				-1, getResources().getColor(R.color.bar_color), -1,
				getResources().getColor(R.color.bar_margion_color),
				DataCentebean.firstDate,
				DataCentebean.middleDate,
				DataCentebean.lastDate, (int) (maxcolorle / 2));
		// 生成图表
		if (chart != null)
		{
			// The chart field keeps the last view, so a restart removes it before adding the new
			// one and charts do not stack in the container.
			chartContainer.removeView(chart);
		}
		chart = builder.createChartView();
		
		chartContainer.addView(chart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		builder.addData(
				DataCentebean.dailyLabels,
				DataCentebean.dailyCalories);
		
		Double totalCalories = DataCentebean.totalCalories;
		
		
	}
}
