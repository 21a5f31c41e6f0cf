/*
 * Stand-in for the achartengine charting library, written for this app: only the members it calls.
 * How a whole chart is drawn: the visible axis ranges (an unset one follows the data), margins, axes, labels, grid,
 * legend, colours, touch behaviour, and one series renderer for each series of the dataset, paired by index.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
    private double mXMin = Double.NaN, mXMax = Double.NaN, mYMin = Double.NaN, mYMax = Double.NaN;
    private int[] mMargins = { 20, 30, 15, 20 }; // top, left, bottom, right
    private boolean mAntialiasing = true;
    private boolean mShowAxes = true, mShowLabels = true, mShowLegend = true, mShowGrid, mShowCustomTextGrid;
    private int mMarginsColor = Color.TRANSPARENT, mAxesColor = Color.LTGRAY, mGridColor = Color.GRAY;
    private int mLabelsColor = Color.LTGRAY, mXLabelsColor = Color.LTGRAY, mYLabelsColor = Color.LTGRAY;
    private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
    private int mXLabels = 5;
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private String mYTitle = "";
    private boolean mPanX = true, mPanY = true, mZoomX = true, mZoomY = true, mClickEnabled;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void addSeriesRenderer(int index, XYSeriesRenderer renderer) {
        mRenderers.add(index, renderer);
    }

    public List<XYSeriesRenderer> getSeriesRenderers() {
        return mRenderers;
    }

    public double getXAxisMin() {
        return mXMin;
    }

    public void setXAxisMin(double min) {
        mXMin = min;
    }

    public double getXAxisMax() {
        return mXMax;
    }

    public void setXAxisMax(double max) {
        mXMax = max;
    }

    public double getYAxisMin() {
        return mYMin;
    }

    public void setYAxisMin(double min) {
        mYMin = min;
    }

    public double getYAxisMax() {
        return mYMax;
    }

    public void setYAxisMax(double max) {
        mYMax = max;
    }

    /** @return top, left, bottom and right margins in pixels */
    public int[] getMargins() {
        return mMargins;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public boolean isAntialiasing() {
        return mAntialiasing;
    }

    public void setAntialiasing(boolean antialiasing) {
        mAntialiasing = antialiasing;
    }

    public boolean isShowAxes() {
        return mShowAxes;
    }

    public void setShowAxes(boolean show) {
        mShowAxes = show;
    }

    public boolean isShowLabels() {
        return mShowLabels;
    }

    public void setShowLabels(boolean show) {
        mShowLabels = show;
    }

    public boolean isShowLegend() {
        return mShowLegend;
    }

    public void setShowLegend(boolean show) {
        mShowLegend = show;
    }

    public boolean isShowGrid() {
        return mShowGrid;
    }

    public void setShowGrid(boolean show) {
        mShowGrid = show;
    }

    /** Whether a grid line is drawn at each x text label. */
    public boolean isShowCustomTextGrid() {
        return mShowCustomTextGrid;
    }

    public void setShowCustomTextGrid(boolean show) {
        mShowCustomTextGrid = show;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getAxesColor() {
        return mAxesColor;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    /** The colour of the axis title and the legend. */
    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public int getYLabelsColor() {
        return mYLabelsColor;
    }

    /** This chart has one y scale, 0; the colour applies to its labels. */
    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor = color;
    }

    public Paint.Align getYLabelsAlign() {
        return mYLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    /** The number of numeric x labels, spread evenly over the x range; 0 leaves only the text labels. */
    public int getXLabels() {
        return mXLabels;
    }

    public void setXLabels(int count) {
        mXLabels = count;
    }

    /** Text labels by x value; an empty text draws only the tick mark. */
    public Map<Double, String> getXTextLabels() {
        return mXTextLabels;
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public String getYTitle() {
        return mYTitle;
    }

    public void setYTitle(String title) {
        mYTitle = title;
    }

    public boolean isPanXEnabled() {
        return mPanX;
    }

    public boolean isPanYEnabled() {
        return mPanY;
    }

    public void setPanEnabled(boolean x, boolean y) {
        mPanX = x;
        mPanY = y;
    }

    public boolean isZoomXEnabled() {
        return mZoomX;
    }

    public boolean isZoomYEnabled() {
        return mZoomY;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        mZoomX = x;
        mZoomY = y;
    }

    /** A click-enabled chart hands touches to the view's click handling instead of panning or zooming. */
    public boolean isClickEnabled() {
        return mClickEnabled;
    }

    public void setClickEnabled(boolean enabled) {
        mClickEnabled = enabled;
    }
}
