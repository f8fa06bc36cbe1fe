package com.norrolix.common.chart.chart;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;

import org.jfree.chart.ChartPanel;

/**
 * Shows charts in AWT frames (e.g. frames embedded in SWT composites with SWT_AWT).
 */
public class ChartPainter {

	private static final ChartPainter INSTANCE = new ChartPainter();

	private ChartPainter() {
	}

	public static ChartPainter getInstance() {
		return INSTANCE;
	}

	/**
	 * Puts a panel drawing the chart into the frame, filling it.
	 * @throws IllegalStateException when the chart has not been created yet
	 */
	public void paint(Frame frame, AbstractChart chart) {
		if (chart.getChart() == null) {
			throw new IllegalStateException("the chart is not created yet");
		}
		EventQueue.invokeLater(() -> {
			frame.setLayout(new BorderLayout());
			ChartPanel panel = new ChartPanel(chart.getChart());
			panel.setMouseWheelEnabled(false);
			frame.add(panel, BorderLayout.CENTER);
			frame.validate();
		});
	}
}
