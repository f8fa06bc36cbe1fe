package com.norrolix.common.chart.chart;

import java.awt.Color;
import java.awt.Paint;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * A line chart of values over time, one line per named series, showing a moving time window.
 */
public class TimeSeriesChart2 extends AbstractChart {

	private final TimeSeriesCollection dataset = new TimeSeriesCollection();

	private int seriesMaximumItemCount = Integer.MAX_VALUE;

	/** the width of the time window shown, in milliseconds; 0 for all */
	private int xRange;

	private int yAxisRangeMinimumSize;

	/** how many values each series keeps; older ones drop off */
	public void setSeriesMaximumItemCount(int count) {
		this.seriesMaximumItemCount = count;
	}

	/** the width of the time window shown, in milliseconds */
	public void setxRange(int range) {
		this.xRange = range;
	}

	/** the least span of the value axis, so small values do not fill the chart */
	public void setyAxisRangeMinimumSize(int size) {
		this.yAxisRangeMinimumSize = size;
	}

	public void createTimeSeriesChart() {
		chart = ChartFactory.createTimeSeriesChart(getTitle(), null, null, dataset, true, true, false);
		XYPlot plot = chart.getXYPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		ValueAxis domain = plot.getDomainAxis();
		domain.setAutoRange(true);
		if (xRange > 0) {
			domain.setFixedAutoRange(xRange);
		}
		ValueAxis range = plot.getRangeAxis();
		range.setAutoRangeMinimumSize(Math.max(1, yAxisRangeMinimumSize));
		range.setLowerBound(0);
		((NumberAxis) range).setAutoRangeIncludesZero(true);
		range.setAutoRange(true);
	}

	/** adds a series drawn in the color */
	public void addSeries(TimeSeries series, Paint paint) {
		onChartThread(() -> {
			series.setMaximumItemCount(seriesMaximumItemCount);
			dataset.addSeries(series);
			if (chart != null) {
				XYItemRenderer renderer = chart.getXYPlot().getRenderer();
				renderer.setSeriesPaint(dataset.indexOf(series), paint);
			}
		});
	}

	/** adds (or replaces) the value of the named series at the time */
	public void addValue(String seriesName, Date time, long value) {
		onChartThread(() -> {
			TimeSeries series = dataset.getSeries(seriesName);
			if (series == null) {
				throw new IllegalArgumentException("no series " + seriesName);
			}
			series.addOrUpdate(new Millisecond(time), value);
		});
	}

	/** removes all series */
	public void clear() {
		onChartThread(dataset::removeAllSeries);
	}
}
