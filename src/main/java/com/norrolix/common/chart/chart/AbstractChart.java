package com.norrolix.common.chart.chart;

import java.awt.EventQueue;

import org.jfree.chart.JFreeChart;

/**
 * A chart with a title, made by its subclass's create method and shown by {@link ChartPainter}.
 * Data changes run on the AWT event thread, where the chart is drawn.
 */
public abstract class AbstractChart {

	private String title;

	protected JFreeChart chart;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** the chart made by the subclass's create method, or null before */
	public JFreeChart getChart() {
		return chart;
	}

	/** runs a data change on the AWT event thread */
	protected static void onChartThread(Runnable change) {
		if (EventQueue.isDispatchThread()) {
			change.run();
		} else {
			EventQueue.invokeLater(change);
		}
	}
}
