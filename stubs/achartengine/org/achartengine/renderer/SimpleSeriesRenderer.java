/*
 * Stand-in for the achartengine charting library, written for this app: only the members it calls.
 * Holds the colour a series is drawn in.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private int mColor = Color.BLUE;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
