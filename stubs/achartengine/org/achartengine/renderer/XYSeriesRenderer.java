/*
 * Stand-in for the achartengine charting library, written for this app: only the members it calls.
 * How one line series is drawn: its line width, whether the area under the line is filled in the series colour, and
 * the extra fills it asks for (see FillOutsideLine).
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    /**
     * A fill beside the line, in its own colour. BELOW fills from the line down to the bottom of the chart area;
     * BOUNDS_ABOVE fills between the line and the zero line where the line lies above zero, BOUNDS_BELOW where it
     * lies below zero.
     */
    public enum FillOutsideLine {
        BELOW, BOUNDS_ABOVE, BOUNDS_BELOW;

        private int mColor;

        public int getColor() {
            return mColor;
        }

        public void setColor(int color) {
            mColor = color;
        }
    }

    private boolean mFillBelowLine;
    private final List<FillOutsideLine> mFills = new ArrayList<FillOutsideLine>();

    public boolean isFillBelowLine() {
        return mFillBelowLine;
    }

    public void setFillBelowLine(boolean fill) {
        mFillBelowLine = fill;
    }

    public float getLineWidth() {
        return 1;
    }

    /** Gap between a point and its value label: this chart draws no value labels, so there is nothing to space. */
    public void setChartValuesSpacing(float spacing) {
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        mFills.add(fill);
    }

    public List<FillOutsideLine> getFillOutsideLines() {
        return mFills;
    }
}
