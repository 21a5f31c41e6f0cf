package com.garmin.android.apps.outdoor.views.widget.elevationplot;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.util.List;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The elevation plot class that can draw a plot of data
 */
public class ElevationPlot extends LineChart {
    /**
     * The past series is drawn from values before the infinity marker in setPlotData, the future
     * series from values after it.
     */
    private XYSeries mPastSeries = null;
    private XYSeries mFutureSeries = null;
    private XYSeriesRenderer mPastSeriesRenderer = null;
    private XYSeriesRenderer mFutureSeriesRenderer = null;

    // colors
    private int mPastFillStartColor = 0xff00FF00;
    /**
     * Colors are ARGB ints. Each pair runs from the top of the fill down to the bottom of the
     * canvas.
     */
    private int mPastFillEndColor = 0xff000000;
    private int mFutureFillStartColor = 0xff0000FF;
    private int mFutureFillEndColor = 0xff000000;

    /**
     * ElevationPlot constructor. This will set up all the chart data and
     * rendering from the default options
     */
    public ElevationPlot() {
        // setup dataset and renderer objects
        super(new XYMultipleSeriesDataset(), new XYMultipleSeriesRenderer());
        mRenderer = getRenderer();
        mRenderer.setAntialiasing(false);
        // With zero margins and no axes, labels, legend or grid, the line uses the whole view.
        mRenderer.setMargins(new int[] {
                0, 0, 0, 0
        });
        mRenderer.setShowAxes(false);
        mRenderer.setShowLabels(false);
        mRenderer.setShowLegend(false);
        mRenderer.setShowGrid(false);
        // The visible range starts at 0..1 on both axes. The center, width and height setters all
        // move or resize this range.
        mRenderer.setXAxisMin(0);
        mRenderer.setXAxisMax(1);
        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(1);

        // setup the series renderers
        mPastSeriesRenderer = new XYSeriesRenderer();
        mFutureSeriesRenderer = new XYSeriesRenderer();
        mPastSeriesRenderer.setFillBelowLine(true);
        mFutureSeriesRenderer.setFillBelowLine(true);
        // Renderers are paired with series by index, so this order must match the order the series
        // are added below.
        mRenderer.addSeriesRenderer(mPastSeriesRenderer);
        mRenderer.addSeriesRenderer(mFutureSeriesRenderer);

        // setup the dataset for the view
        XYMultipleSeriesDataset dataset = getDataset();
        setDatasetRenderer(dataset, mRenderer);
        mPastSeries = new XYSeries("PastSeries");
        mFutureSeries = new XYSeries("FutureSeries");
        dataset.addSeries(mPastSeries);
        dataset.addSeries(mFutureSeries);
    }

    /**
     * The series render function override. This will do the same thing as the
     * parent functionality and then it will also handle the elevation chart
     * specific rendering.
     * 
     * @see org.achartengine.chart.AbstractChart#drawSeries(android.graphics.Canvas,
     *      android.graphics.Paint, java.util.List,
     *      org.achartengine.renderer.SimpleSeriesRenderer, float, int, int)
     */
    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer,
            float yAxisValue, int seriesIndex, int startIndex) {
        XYSeriesRenderer renderer = (XYSeriesRenderer) seriesRenderer;
        // The paint is shared, so its stroke width is saved here and put back at the end of the
        // method.
        float lineWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(renderer.getLineWidth());
        // this block is the added code for doing the fill-below-the-line stuff.
        if (renderer.isFillBelowLine()) {
            paint.setDither(true);
            // The shader supplies the fill color. The opaque white keeps the fill at full alpha.
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // determine the y value for the gradient start
            float gradientStart = canvas.getHeight();
            // Points are flat x,y pixel pairs, so odd indexes are y values. The smallest y is the
            // highest point on screen, and clamping it to 0 keeps the gradient start inside the
            // view.
            for (int i = 1; i < points.size(); i += 2) {
                gradientStart = Math.min(gradientStart, points.get(i));
            }
            gradientStart = Math.max(gradientStart, 0);

            // determine which colors to use
            int gradientStartColor = 0xFFFFFFFF;
            int gradientEndColor = 0xFF000000;
            // Renderers are matched by identity. Any other renderer gets a white-to-black fill.
            if (seriesRenderer == mPastSeriesRenderer) {
                gradientStartColor = mPastFillStartColor;
                gradientEndColor = mPastFillEndColor;
            } else if (seriesRenderer == mFutureSeriesRenderer) {
                gradientStartColor = mFutureFillStartColor;
                gradientEndColor = mFutureFillEndColor;
            }

            Shader shader = new LinearGradient(0, gradientStart, 0, canvas.getHeight(),
                gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR);
            paint.setShader(shader);

            Path path = new Path();
            // Points must hold at least one x,y pair, or these reads fail.
            path.moveTo(points.get(0), points.get(1));
            for (int i = 2; i < points.size(); i += 2) {
                path.lineTo(points.get(i), points.get(i + 1));
            }
            // Drops from the last point to the canvas bottom and returns to the first x, closing
            // the area under the line.
            path.lineTo(points.get(points.size()-2), canvas.getHeight());
            path.lineTo(points.get(0), canvas.getHeight());
            path.close();
            canvas.drawPath(path, paint);
            paint.setShader(null);
        }
        paint.setColor(renderer.getColor());
        paint.setStyle(Paint.Style.STROKE);

        Path path = new Path();
        path.moveTo(points.get(0), points.get(1));
        for (int i = 2; i < points.size(); i += 2) {
            path.lineTo(points.get(i), points.get(i + 1));
        }
        canvas.drawPath(path, paint);
        paint.setStrokeWidth(lineWidth);
    }

    /**
     * sets the data for all plot series
     * 
     * @param plotData
     *            the data to use for the chart
     */
    public void setPlotData(double[] plotData) {
        mPastSeries.clear();
        mFutureSeries.clear();

        if (plotData != null) {
            boolean writeToFutureData = false;
            // plotData holds x,y pairs and must have an even length. A repeated x is skipped, and
            // an x of positive infinity switches to the future series without being added itself.
            // Example: {0,10, 1,12, 1,13, INF,0, 2,14} gives past (0,10),(1,12) and future (2,14).
            for (int i = 0; i < plotData.length; i += 2) {
                if ((i > 0) && (plotData[i] == plotData[i - 2])) {
                    // repeat X value, we can ignore
                } else if (plotData[i] == Double.POSITIVE_INFINITY) {
                    // Start writing to future data series
                    writeToFutureData = true;
                } else if (!writeToFutureData) {
                    mPastSeries.add(plotData[i], plotData[i + 1]);
                } else {
                    mFutureSeries.add(plotData[i], plotData[i + 1]);
                }
            }
        }
    }

    /**
     * Set the color for the plot data line
     * 
     * @param color
     *            The color to use
     */
    public void setDataLineColor(int color) {
        mPastSeriesRenderer.setColor(color);
        mFutureSeriesRenderer.setColor(color);
    }

    /**
     * Set the color for the past series fill color gradient
     * 
     * @param startColor
     *            This is the color at the top of the gradient
     * @param endColor
     *            This is the color at the bottom of the gradient
     */
    public void setPastFillColors(int startColor, int endColor) {
        mPastFillStartColor = startColor;
        mPastFillEndColor = endColor;
    }

    /**
     * Set the color for the future series fill color gradient
     * 
     * @param startColor
     *            This is the color at the top of the gradient
     * @param endColor
     *            This is the color at the bottom of the gradient
     */
    public void setFutureFillColors(int startColor, int endColor) {
        mFutureFillStartColor = startColor;
        mFutureFillEndColor = endColor;
    }

    /**
     * Get the point that represents the center of the plot
     * 
     * @return the point representing the center of the plot
     */
    public double[] getCenterPoint() {
        double xMin = mRenderer.getXAxisMin();
        double xMax = mRenderer.getXAxisMax();
        double yMin = mRenderer.getYAxisMin();
        double yMax = mRenderer.getYAxisMax();

        double xAvg = (xMin + xMax) / 2;
        double yAvg = (yMin + yMax) / 2;

        return new double[] {
                xAvg, yAvg
        };
    }

    /**
     * Set the point that represents the center of the plot
     * 
     * @param centerPoint
     *            the new center point in graph-space
     */
    public void setCenterPoint(double[] centerPoint) {
        // Keeps the current width and height and moves the range. Example: x range 0..10 with
        // center x 20 becomes 15..25.
        if (centerPoint != null) {
            double xMin = mRenderer.getXAxisMin();
            double xMax = mRenderer.getXAxisMax();
            double yMin = mRenderer.getYAxisMin();
            double yMax = mRenderer.getYAxisMax();
            double xHalf = (xMax - xMin) / 2;
            double yHalf = (yMax - yMin) / 2;
            double newXmin = centerPoint[0] - xHalf;
            double newXmax = centerPoint[0] + xHalf;
            double newYmin = centerPoint[1] - yHalf;
            double newYmax = centerPoint[1] + yHalf;
            mRenderer.setXAxisMin(newXmin);
            mRenderer.setXAxisMax(newXmax);
            mRenderer.setYAxisMin(newYmin);
            mRenderer.setYAxisMax(newYmax);
        }
    }

    /**
     * Get the graph's width (how many X units the plot is displaying)
     * 
     * @return the number of X units the plot shows horizontally
     */
    public double getGraphWidth() {
        return mRenderer.getXAxisMax() - mRenderer.getXAxisMin();
    }

    /**
     * Set the graph width, or how many X units to show horizontally
     * 
     * @param graphWidth
     *            the new width for the graph
     */
    public void setGraphWidth(double graphWidth) {
        // Zooms about the current center. Example: range 0..10 with width 4 becomes 3..7.
        double xMin = mRenderer.getXAxisMin();
        double xMax = mRenderer.getXAxisMax();
        double xAvg = (xMin + xMax) / 2;

        double xHalf = graphWidth / 2;

        mRenderer.setXAxisMin(xAvg - xHalf);
        mRenderer.setXAxisMax(xAvg + xHalf);
    }

    /**
     * Get the graph's height (how many Y units the plot is displaying)
     * 
     * @return the number of Y units the plot shows vertically
     */
    public double getGraphHeight() {
        return mRenderer.getYAxisMax() - mRenderer.getYAxisMin();
    }

    /**
     * Set the graph height, or how many Y units to show vertically
     * 
     * @param graphHeight
     *            the new height for the graph
     */
    public void setGraphHeight(double graphHeight) {
        double yMin = mRenderer.getYAxisMin();
        double yMax = mRenderer.getYAxisMax();
        double yAvg = (yMin + yMax) / 2;

        double yHalf = graphHeight / 2;

        mRenderer.setYAxisMin(yAvg - yHalf);
        mRenderer.setYAxisMax(yAvg + yHalf);
    }

    /**
     * Convert a point in view space to graph space
     * 
     * @param viewWidth
     *            the view width in pixels
     * @param viewHeight
     *            the view height in pixels
     * @param viewPoint
     *            the pixel point to convert to graph space
     * @return a graph point
     */
    public double[] convertPointToGraphSpace(double viewWidth, double viewHeight, double[] viewPoint) {
        double xMin = mRenderer.getXAxisMin();
        double xMax = mRenderer.getXAxisMax();
        double yMin = mRenderer.getYAxisMin();
        double yMax = mRenderer.getYAxisMax();
        double xRange = xMax - xMin; // should be positive
        double yRange = yMax - yMin; // should be positive

        double graphXoffset = xMin;
        double graphYoffset = yMin;

        // View y grows downward and graph y grows upward, hence the 1 minus the fraction. Example:
        // a 100x200 view, x 0..10, y 0..100 and point (50,50) gives (5,75). A zero view size gives
        // non-finite results.
        double x = ((viewPoint[0] / viewWidth) * xRange) + graphXoffset;
        double y = ((1 - (viewPoint[1] / viewHeight)) * yRange) + graphYoffset;

        return new double[] {
                x, y
        };
    }

    /**
     * Convert a point in graph space to view space
     * 
     * @param viewWidth
     *            the view width in pixels
     * @param viewHeight
     *            the view height in pixels
     * @param graphPoint
     *            the graph point to convert to pixel space
     * @return a pixel point
     */
    public double[] convertPointToViewSpace(double viewWidth, double viewHeight, double[] graphPoint) {
        double xMin = mRenderer.getXAxisMin();
        double xMax = mRenderer.getXAxisMax();
        double yMin = mRenderer.getYAxisMin();
        double yMax = mRenderer.getYAxisMax();
        double xRange = xMax - xMin; // should be positive
        double yRange = yMax - yMin; // should be positive

        double graphXoffset = xMin;
        double graphYoffset = yMin;

        // This is the inverse of convertPointToGraphSpace. Example: graph (5,75) in that same view
        // gives (50,50). A zero axis range gives non-finite results.
        double x = (viewWidth / xRange) * (graphPoint[0] - graphXoffset);
        double y = -viewHeight * (((graphPoint[1] - graphYoffset) / yRange) - 1);

        return new double[] {
                x, y
        };
    }

}
