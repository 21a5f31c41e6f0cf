/*
 * Stand-in for the achartengine charting library, written for this app: only the members it calls.
 * Makes chart views.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /** A line chart view whose lines curve through the points; smoothness 0 draws straight segments. */
    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, new LineChart(dataset, renderer, smoothness));
    }
}
