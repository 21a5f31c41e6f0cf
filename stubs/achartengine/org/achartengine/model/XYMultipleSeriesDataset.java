/*
 * Stand-in for the achartengine charting library, written for this app: only the members it calls.
 * The dataset holds the series of one chart; the renderer of the same index draws each one.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public synchronized List<XYSeries> getSeries() {
        return new ArrayList<XYSeries>(mSeries);
    }
}
