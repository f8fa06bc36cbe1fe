package com.norrolix.common.chart.chart;

import java.awt.Color;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

import com.norrolix.common.chart.model.PieChartData;

/**
 * A pie chart of named values.
 */
public class PieChart2 extends AbstractChart {

	private final DefaultPieDataset<String> dataset = new DefaultPieDataset<String>();

	public void createPieChart() {
		chart = ChartFactory.createPieChart(getTitle(), dataset, true, true, false);
		PiePlot<?> plot = (PiePlot<?>) chart.getPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.setOutlineVisible(false);
	}

	/** shows the slices, replacing the ones shown */
	@SuppressWarnings("unchecked")
	public void setValues(List<PieChartData> values) {
		onChartThread(() -> {
			dataset.clear();
			for (PieChartData data : values) {
				dataset.setValue(data.getName(), data.getValue());
				if (chart != null && data.getPaint() != null) {
					((PiePlot<String>) chart.getPlot()).setSectionPaint(data.getName(), data.getPaint());
				}
			}
		});
	}

	/** removes all slices */
	public void clear() {
		onChartThread(dataset::clear);
	}
}
