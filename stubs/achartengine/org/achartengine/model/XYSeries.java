/*
 * Stand-in for the achartengine charting library, written for this app: only the members it calls.
 * An XYSeries is a titled list of x,y values, kept in the order they are added.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String mTitle;
    private final List<double[]> mPoints = new ArrayList<double[]>();

    public XYSeries(String title) {
        mTitle = title;
    }

    public synchronized void add(double x, double y) {
        mPoints.add(new double[] { x, y });
    }

    public synchronized void clear() {
        mPoints.clear();
    }

    public String getTitle() {
        return mTitle;
    }

    /** A copy of the x,y pairs, so a chart can draw while the app refills the series. */
    public synchronized List<double[]> getPoints() {
        return new ArrayList<double[]>(mPoints);
    }
}
