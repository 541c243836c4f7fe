/*
 * Builds an AChartEngine stacked bar chart with one series drawn in a green-to-red gradient, and
 * labels its x axis from the dates in DataCentebean.LDate. The calls must come in order.
 * configureChart and createSeries fill the renderer and dataSet fields, and createChartView hands
 * both to ChartFactory. addData then fills the series and repaints that view. Calling createSeries
 * again after the view exists replaces the dataSet field, but the view keeps the dataset it was
 * created with.
 */
package com.selvilix.logic.packaging;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.selvilix.activity.adapter.entity.DataCentebean;

import java.text.SimpleDateFormat;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 描述：封装创建简单的柱状图
 */
public class BarChartBuilder {

	private Context context;

	/**
	 * Set only by createChartView; addData repaints it, so createChartView must run before
	 * addData.
	 */
	private GraphicalView chartView;
	private XYMultipleSeriesRenderer renderer;
	/**
	 * The one series renderer, added first to the renderer so it pairs with the single series that
	 * createSeries puts in the dataset.
	 */
	private XYSeriesRenderer seriesRenderer;

	private XYMultipleSeriesDataset dataSet;
	private XYSeries series;

	public BarChartBuilder(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 创建ChartView
	 * 
	 * @return 创建出来的GraphicalView
	 */
	public GraphicalView createChartView() {
		// STACKED draws the values of different series on top of each other; with the one series
		// here each x gets a single bar. It reads renderer and dataSet as they are now, so
		// configureChart and createSeries must have run.
		this.chartView = ChartFactory.getBarChartView(context, dataSet, renderer, BarChart.Type.STACKED);
		return this.chartView;
	}

	/**
	 * 配置Chart
	 * 
	 * @param xMax
	 *            X轴的最大值
	 * @param yMax
	 *            Y轴的最大值
	 * @param chartTitle
	 *            图表标题
	 * @param xTitle
	 *            X轴标题
	 * @param yTitle
	 *            Y轴标题
	 * @param axesColor
	 *            标签颜色
	 * @param barSpacing
	 *            柱间距
	 */
	public void configureChart(double xMax, double yMax, String chartTitle, String xTitle, String yTitle, int margin,
			int axesColor, int lablesColor, int currentTab, int barSpacing, String barColor1, String barColor2,
			String textColor, int foregroundColor) {

		// 创建XYMultipleSeriesRenderer
		renderer = new XYMultipleSeriesRenderer();

		renderer.setZoomEnabled(false);// 是否允许zoom
		renderer.setClickEnabled(false);// 是否允许点击操作
		renderer.setPanEnabled(false);// 是否允许移动

		renderer.setXTitle(xTitle);// X轴标题
		renderer.setYTitle(yTitle);// Y轴标题
		// The array order is xMin, xMax, yMin, yMax, so both axes start at 0; the date labels
		// below sit at x = 1 up to the number of dates.
		renderer.setRange(new double[] { 0, xMax, 0, yMax });// X,Y轴的最大和最小值
		renderer.setLabelsColor(axesColor);// 设置标签颜色
		// No numeric x labels, so the only x labels are the text labels added in the loop below.
		renderer.setXLabels(0);
		renderer.setYLabels(10);

		renderer.setShowGrid(true);// 显示网格
		renderer.setShowAxes(true);// 是否显示坐标轴
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.LEFT);

		renderer.setAxisTitleTextSize(20f);
		renderer.setChartTitleTextSize(20f);
		renderer.setLabelsTextSize(15f);
		renderer.setPointSize(10f);

		renderer.setFitLegend(false);
		renderer.setMargins(new int[4]);
		renderer.setZoomEnabled(false, false);
		renderer.setAxesColor(android.graphics.Color.WHITE);// 设置xy轴颜色
		renderer.setBackgroundColor(0x00000000); // 设置背景颜色

		renderer.setMarginsColor(barSpacing);
		renderer.setShowLegend(false);// 是否显示图例
		renderer.setBarSpacing(0.5);

		seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setFillPoints(true);
		seriesRenderer.setPointStyle(PointStyle.POINT);// 点的样式
		seriesRenderer.setLineWidth(5f);
		seriesRenderer.setDisplayChartValues(true);
		seriesRenderer.setColor(Color.WHITE);
		seriesRenderer.setChartValuesTextSize(15f);
		seriesRenderer.setGradientEnabled(true);

		seriesRenderer.setGradientStart(0.0, Color.GREEN);
		// The stop position is the foregroundColor argument used as a y value, so bars shade from
		// green at 0 toward red at that value.
		seriesRenderer.setGradientStop(foregroundColor, Color.RED);

		renderer.addSeriesRenderer(seriesRenderer);
		// Overrides the 15f label size set earlier; the later call wins.
		renderer.setLabelsTextSize(18f);

		// "MM月" gives the two-digit month followed by the month character, such as "04月"; format2
		// and format3 both give the two-digit day.
		SimpleDateFormat format1 = new SimpleDateFormat("MM月");
		SimpleDateFormat format2 = new SimpleDateFormat("dd");
		SimpleDateFormat format3 = new SimpleDateFormat("dd");
		// X轴标签：月份与前一天相同时只显示日期，否则同时显示日期和月份
			for (int i = 0; i < DataCentebean.LDate.size(); i++) {
				System.out.println("i：" + i);
				// Each date after the first compares its month with the date before it; the first
				// date always shows both day and month.
				if (i != 0) {
					String str1 = format1.format(DataCentebean.LDate.get(i));
					String str2 = format1.format(DataCentebean.LDate.get(i - 1));
					// substring(0, 2) keeps the two month digits; both strings have length 2, so
					// endsWith works as an equality test. Example: a month-03 date followed by a
					// month-04 date with day 01 gives "03" and "04", so the label is "01\n04月";
					// two month-04 dates give "04" twice, so the second label is only its day.
					String str3 = str1.substring(0, 2);
					System.out.println("str2：" + str2);
					String str4 = str2.substring(0, 2);
					System.out.println("str3：" + str4);
					if (str3.endsWith(str4)) {
						// Labels go at x = i + 1, so the first date sits at x = 1; an empty LDate
						// adds no labels at all.
						renderer.addXTextLabel((i + 1), format3.format(DataCentebean.LDate.get(i)));
						System.out.println("h" + format3.format(DataCentebean.LDate.get(i)));
					} else {
						renderer.addXTextLabel((i + 1), format2.format(DataCentebean.LDate.get(i)) + "\n"
								+ format1.format(DataCentebean.LDate.get(i)));
						System.out.println("hh" + format1.format(DataCentebean.LDate.get(i)));
					}
				} else {
					renderer.addXTextLabel((i + 1), format2.format(DataCentebean.LDate.get(i)) + "\n"
							+ format1.format(DataCentebean.LDate.get(i)));
					System.out.println("hhh" + format1.format(DataCentebean.LDate.get(i)));
				}

			}
	}


	/**
	 * 创建数据集
	 * 
	 * @param seriesTitle
	 *            序列标题
	 */
	public void createSeries(String seriesTitle) {
		// Every call starts a fresh dataset and series, so earlier data is dropped.
		dataSet = new XYMultipleSeriesDataset();
		series = new XYSeries(seriesTitle);
		dataSet.addSeries(series);
	}

	/**
	 * 添加柱状图数据
	 * 
	 * @param x
	 *            X轴数据
	 * @param y
	 *            Y轴数据
	 */
	public void addData(List<Double> x, List<Double> y) {

		// Pairs x and y by index, so y needs at least as many elements as x; the series must come
		// from createSeries.
		for (int i = 0; i < x.size(); i++) {
			series.add(x.get(i), y.get(i));
		}

		// Redraws the view so the new points appear.
		chartView.repaint();
	}

}
