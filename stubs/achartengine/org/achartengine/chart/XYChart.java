/*
 * Stand-in for the achartengine charting library, written for this app: only the members it calls.
 * An XYChart draws a dataset as its renderer says: the axis ranges (an unset one spans the data) map the values into
 * the chart area inside the margins; margins, grid, axes, labels, y title and legend are drawn around the series, and
 * each series with a renderer of its index and at least one point goes to drawSeries as x,y pixel pairs.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class XYChart {

    /**
     * Fixed at five evenly spaced y labels in this stub; achartengine takes the count from the
     * renderer's getYLabels() and rounds label values.
     */
    private static final int Y_LABELS = 5;
    /**
     * A fixed text size in this stub; achartengine uses the renderer's labels text size.
     */
    private static final float TEXT_SIZE = 10;

    private XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;

    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        setDatasetRenderer(dataset, renderer);
    }

    protected void setDatasetRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * Draws one series. The canvas is clipped to the chart area.
     * @param points x,y pixel pairs, at least one pair
     * @param yAxisValue the pixel y of the value 0, kept inside the chart area
     * @param startIndex the index in the series of the first point
     */
    public abstract void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer,
            float yAxisValue, int seriesIndex, int startIndex);

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        XYMultipleSeriesRenderer r = mRenderer;
        List<XYSeries> series = mDataset.getSeries();
        List<XYSeriesRenderer> renderers = r.getSeriesRenderers();
        List<List<double[]>> values = new ArrayList<List<double[]>>();
        double[] range = { r.getXAxisMin(), r.getXAxisMax(), r.getYAxisMin(), r.getYAxisMax() };
        double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (XYSeries s : series) {
            List<double[]> points = s.getPoints();
            values.add(points);
            for (double[] p : points) {
                data[0] = Math.min(data[0], p[0]);
                data[1] = Math.max(data[1], p[0]);
                data[2] = Math.min(data[2], p[1]);
                data[3] = Math.max(data[3], p[1]);
            }
        }
        for (int i = 0; i < 4; i += 2) {
            if (Double.isNaN(range[i])) range[i] = data[i];
            if (Double.isNaN(range[i + 1])) range[i + 1] = data[i + 1];
            if (!(range[i + 1] > range[i]) || Double.isInfinite(range[i + 1] - range[i])) {
                // No data and no range, or a single value: show one unit from it.
                range[i] = range[i] == Double.MAX_VALUE ? 0 : range[i];
                range[i + 1] = range[i] + 1;
            }
        }
        int[] m = r.getMargins();
        float left = x + m[1], top = y + m[0], right = x + width - m[3], bottom = y + height - m[2];
        float xScale = (float) ((right - left) / (range[1] - range[0]));
        float yScale = (float) ((bottom - top) / (range[3] - range[2]));
        float zeroY = Math.max(top, Math.min(bottom, bottom + (float) (range[2] * yScale)));

        paint.setAntiAlias(r.isAntialiasing());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.getMarginsColor());
        canvas.drawRect(x, y, x + width, top, paint);
        canvas.drawRect(x, bottom, x + width, y + height, paint);
        canvas.drawRect(x, top, left, bottom, paint);
        canvas.drawRect(right, top, x + width, bottom, paint);

        paint.setTextSize(TEXT_SIZE);
        DecimalFormat format = new DecimalFormat("#.##");
        paint.setTextAlign(r.getYLabelsAlign());
        float yLabelX = r.getYLabelsAlign() == Paint.Align.RIGHT ? left - 3
                : r.getYLabelsAlign() == Paint.Align.LEFT ? x + TEXT_SIZE + 2 : (x + TEXT_SIZE + left) / 2;
        for (int i = 0; i < Y_LABELS; i++) {
            double value = range[2] + i * (range[3] - range[2]) / (Y_LABELS - 1);
            float py = bottom - (float) ((value - range[2]) * yScale);
            line(canvas, paint, r.isShowGrid(), r.getGridColor(), left, py, right, py);
            if (r.isShowLabels()) {
                paint.setColor(r.getYLabelsColor());
                canvas.drawText(format.format(value), yLabelX, py + TEXT_SIZE / 3, paint);
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < r.getXLabels(); i++) {
            double value = r.getXLabels() == 1 ? range[0] : range[0] + i * (range[1] - range[0]) / (r.getXLabels() - 1);
            float px = left + (float) ((value - range[0]) * xScale);
            line(canvas, paint, r.isShowGrid(), r.getGridColor(), px, top, px, bottom);
            xLabel(canvas, paint, r, format.format(value), px, bottom);
        }
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            if (label.getKey() < range[0] || label.getKey() > range[1]) continue;
            float px = left + (float) ((label.getKey() - range[0]) * xScale);
            line(canvas, paint, r.isShowCustomTextGrid(), r.getGridColor(), px, top, px, bottom);
            xLabel(canvas, paint, r, label.getValue(), px, bottom);
        }
        if (r.isShowLabels() && r.getYTitle().length() > 0) {
            paint.setColor(r.getLabelsColor());
            canvas.save();
            canvas.rotate(-90, x + TEXT_SIZE, (top + bottom) / 2);
            canvas.drawText(r.getYTitle(), x + TEXT_SIZE, (top + bottom) / 2, paint);
            canvas.restore();
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < values.size() && i < renderers.size(); i++) {
            List<double[]> points = values.get(i);
            if (points.isEmpty()) continue;
            List<Float> pixels = new ArrayList<Float>(points.size() * 2);
            for (double[] p : points) {
                pixels.add(left + (float) ((p[0] - range[0]) * xScale));
                pixels.add(bottom - (float) ((p[1] - range[2]) * yScale));
            }
            paint.setShader(null);
            drawSeries(canvas, paint, pixels, renderers.get(i), zeroY, i, 0);
        }
        canvas.restore();
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);

        line(canvas, paint, r.isShowAxes(), r.getAxesColor(), left, bottom, right, bottom);
        line(canvas, paint, r.isShowAxes(), r.getAxesColor(), left, top, left, bottom);
        if (r.isShowLegend()) {
            paint.setTextAlign(Paint.Align.LEFT);
            float legendX = left;
            for (int i = 0; i < series.size() && i < renderers.size(); i++) {
                paint.setColor(renderers.get(i).getColor());
                canvas.drawRect(legendX, y + height - TEXT_SIZE, legendX + TEXT_SIZE, y + height - 2, paint);
                paint.setColor(r.getLabelsColor());
                canvas.drawText(series.get(i).getTitle(), legendX + TEXT_SIZE + 3, y + height - 2, paint);
                legendX += TEXT_SIZE * 2 + paint.measureText(series.get(i).getTitle());
            }
        }
    }

    private static void line(Canvas canvas, Paint paint, boolean show, int color, float x1, float y1, float x2,
            float y2) {
        if (show) {
            paint.setColor(color);
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
    }

    /** An x label under the axis, with its tick mark; an empty text draws only the tick. */
    private static void xLabel(Canvas canvas, Paint paint, XYMultipleSeriesRenderer r, String text, float px,
            float bottom) {
        if (r.isShowLabels()) {
            line(canvas, paint, true, r.getAxesColor(), px, bottom, px, bottom + 4);
            paint.setColor(r.getXLabelsColor());
            canvas.drawText(text, px, bottom + 4 + TEXT_SIZE, paint);
        }
    }
}
