/*
 * Builds a smoothed line or stacked bar chart of one series with AChartEngine on a transparent
 * background. Its x axis shows three text labels at fixed positions instead of numbers. Zoom, pan
 * and clicks are turned off, so the chart does not respond to touch. The dataset and renderer must
 * be set before a view is requested, and a view must exist before points are added or cleared.
 * Added points reach the dataset through the shared series object, and only the most recently
 * built view is repainted.
 */
package com.selvilix.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

//用来绘制曲线图,线形图
public class ChartService3 {
	private XYMultipleSeriesRenderer multipleSeriesRenderer;// 渲染器
	private XYSeriesRenderer mRenderer;// 曲线的渲染器
	private XYMultipleSeriesDataset multipleSeriesDataset;// 数据图集
	/**
	 * The one series inside the dataset; each update method writes to it.
	 */
	private XYSeries mSeries;// XY抽象数据序列类
	/**
	 * The view the update and clear methods repaint, set by whichever getter ran last.
	 */
	private GraphicalView mGraphicalView;
	private Context context;

	public ChartService3(Context context) {
		this.context = context;
	}

	/**
	 * Creates a new cubic line view with smoothness 0.1f and replaces the stored one; dataset and
	 * renderer must already be set.
	 */
	public GraphicalView getGraphicalView() {
		// Line Chart看上去还是比较好看的，就是锯齿状，不光滑，Cubic
		// Line会使得线条变得比较平滑，和曲线一样，具体应用哪种类型根据需要
		mGraphicalView = ChartFactory.getCubeLineChartView(context,
				multipleSeriesDataset, multipleSeriesRenderer, 0.1f);
		return mGraphicalView;

	}

	/**
	 * Creates a stacked bar view whose bars use the 0.5 spacing set in the renderer.
	 */
	public GraphicalView getGraphicalBarView() {
		mGraphicalView = ChartFactory.getBarChartView(context,
				multipleSeriesDataset, multipleSeriesRenderer, Type.STACKED);
		return mGraphicalView;

	}

	/**
	 * 设置数据图集
	 * 
	 * @param curveTitle
	 *            曲线名称图表以1为单位 0
	 */
	public void setXYMultipleSeriesDataset(String curveTitle) {
		// Replaces the dataset and series together, so points from earlier calls are gone and any
		// older view no longer sees updates.
		this.multipleSeriesDataset = new XYMultipleSeriesDataset();
		this.mSeries = new XYSeries(curveTitle);
		this.multipleSeriesDataset.addSeries(mSeries);
	}

	/***
	 * 设置渲染器
	 * 
	 * @param xMax
	 *            x轴最大刻度
	 * @param yMax
	 *            y轴最大刻度
	 * @param chartTitle
	 *            图表的名称
	 * @param xTitle
	 *            x轴的名称 0
	 * @param yTitle
	 *            y轴的名称 0
	 * @param axeColor
	 *            坐标轴颜色 0
	 * @param labelColor
	 *            标签颜色（刻度颜色）
	 * @param curveColor
	 *            曲线颜色 0
	 * @param gridColor
	 *            网格边框颜色（外框颜色）
	 * @param margeColor
	 *            图表边距区域的颜色
	 * @param xLabel1
	 *            X轴1处的刻度文字
	 * @param xLabel2
	 *            X轴15处的刻度文字
	 * @param xLabel3
	 *            X轴30处的刻度文字
	 */
	public void setXYMultipleSeriesRenderer(double xMax, double yMax,
			String chartTitle, String xTitle, String yTitle, int axeColor,
			int labelColor, int curveColor, int gridColor, int margeColor,
			String xLabel1, String xLabel2, String xLabel3) {
		// A new renderer on each call; views built before keep their old renderer.
		this.multipleSeriesRenderer = new XYMultipleSeriesRenderer();
		this.multipleSeriesRenderer.setZoomEnabled(false);
		this.multipleSeriesRenderer.setClickEnabled(false);
		this.multipleSeriesRenderer.setPanEnabled(false);
		this.multipleSeriesRenderer.setXTitle(xTitle);// 设置X轴标题
		this.multipleSeriesRenderer.setYTitle(yTitle);// 设置Y轴标题
		// Fixed axes: xMax 30 and yMax 100 give x from 0 to 30 and y from 0 to 100.
		this.multipleSeriesRenderer.setRange(new double[] { 0, xMax, 0, yMax });// 以数组的形式来设置范围[X轴最小值，X轴最大值，Y轴最小值，Y轴最大值]
		this.multipleSeriesRenderer.setLabelsColor(labelColor);
		// Zero numeric x labels, so the only x-axis text is the three labels added below.
		this.multipleSeriesRenderer.setXLabels(0);// 设置X轴刻度个数
		this.multipleSeriesRenderer.setYLabels(5);// 设置Y轴刻度个数
		this.multipleSeriesRenderer.setXLabelsAlign(Align.CENTER); // X轴刻度的对齐方式居中
		this.multipleSeriesRenderer.setYLabelsAlign(Align.LEFT);// Y轴刻度的对齐方式居左
		this.multipleSeriesRenderer.setAxisTitleTextSize(20);// 设置坐标轴标题文字大小
		this.multipleSeriesRenderer.setChartTitleTextSize(20);// 设置整个图表的标题文字大小
		this.multipleSeriesRenderer.setLabelsTextSize(20);// 设置刻度标识(坐标轴值)字体大小
		this.multipleSeriesRenderer.setPointSize(10);// 设置曲线点的大小
		this.multipleSeriesRenderer.setFitLegend(false);
		this.multipleSeriesRenderer.setMargins(new int[] { 0, 0, 0, 0 });
		this.multipleSeriesRenderer.setZoomEnabled(false, false);// X、Y轴都不可放大或缩小
		this.multipleSeriesRenderer.setAxesColor(axeColor);// 设置坐标轴颜色
		// A transparent background lets whatever sits behind the view show through the plot area.
		this.multipleSeriesRenderer.setBackgroundColor(Color.TRANSPARENT);
		this.multipleSeriesRenderer.setMarginsColor(margeColor);
		this.multipleSeriesRenderer.setShowLegend(false);
		this.multipleSeriesRenderer.setBarSpacing(0.5);

		this.mRenderer = new XYSeriesRenderer();
		this.mRenderer.setColor(curveColor);
		this.mRenderer.setFillPoints(true);// 是否填充点
		this.mRenderer.setPointStyle(PointStyle.POINT);// 设置点的样式
		this.mRenderer.setLineWidth(5);// 设置曲线宽度
		this.multipleSeriesRenderer.addSeriesRenderer(this.mRenderer);
		// The labels sit at x values 1, 15 and 30 whatever xMax is; with xMax 30 the last one
		// falls on the right end of the axis.
		this.multipleSeriesRenderer.addXTextLabel(1, xLabel1);
		this.multipleSeriesRenderer.addXTextLabel(15, xLabel2);
		this.multipleSeriesRenderer.addXTextLabel(30, xLabel3);

	}

	/**
	 * 更新折线图
	 * 
	 * @param x
	 * @param y
	 */
	public void updateChart(double x, double y) {
		// Appends the point, then redraws the stored view.
		mSeries.add(x, y);
		mGraphicalView.repaint();
	}

	/**
	 * 更新折线图
	 * 
	 * @param x
	 * @param y
	 */
	public void updateChart(List<Double> x, List<Double> y) {
		// Bounded by x.size(), so y needs at least that many entries.
		for (int i = 0; i < x.size(); i++) {
			mSeries.add(x.get(i), y.get(i));
		}

		mGraphicalView.repaint();

	}

	/**
	 * 更新折线图
	 * 
	 * @param x
	 * @param y
	 */
	public void updateCharts(double[] x, double[] y) {
		// Bounded by x.length, so y needs at least that many values; a single repaint follows the
		// loop.
		for (int i = 0; i < x.length; i++) {
			mSeries.add(x[i], y[i]);
		}
		mGraphicalView.repaint();
	}

	/**
	 * 清空集合数据
	 */
	public void clearChart() {
		// Empties the series but keeps the dataset, renderer and view, so new points go onto the
		// same chart.
		mSeries.clear();
		mGraphicalView.repaint();
	}
}
