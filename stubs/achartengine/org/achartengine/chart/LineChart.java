/*
 * Stand-in for the achartengine charting library, written for this app: only the members it calls.
 * A LineChart draws each series as a line through its points in the series colour, after the fills its renderer asks
 * for. With a smoothness above 0 (ChartFactory's cube line chart) the line curves through the points.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends XYChart {

    private final float mSmoothness;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this(dataset, renderer, 0);
    }

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
        super(dataset, renderer);
        mSmoothness = smoothness;
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer seriesRenderer,
            float yAxisValue, int seriesIndex, int startIndex) {
        XYSeriesRenderer renderer = (XYSeriesRenderer) seriesRenderer;
        Rect area = canvas.getClipBounds();
        Path line = linePath(points);
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isFillBelowLine()) {
            fill(canvas, paint, line, points, area.bottom, renderer.getColor(), null);
        }
        for (XYSeriesRenderer.FillOutsideLine fill : renderer.getFillOutsideLines()) {
            switch (fill) {
                case BELOW:
                    fill(canvas, paint, line, points, area.bottom, fill.getColor(), null);
                    break;
                case BOUNDS_ABOVE:
                    fill(canvas, paint, line, points, yAxisValue, fill.getColor(),
                            new Rect(area.left, area.top, area.right, (int) yAxisValue));
                    break;
                case BOUNDS_BELOW:
                    fill(canvas, paint, line, points, yAxisValue, fill.getColor(),
                            new Rect(area.left, (int) yAxisValue, area.right, area.bottom));
                    break;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(renderer.getLineWidth());
        paint.setColor(renderer.getColor());
        canvas.drawPath(line, paint);
    }

    /** Fills between the line and the level baseY, within clip if given. */
    private static void fill(Canvas canvas, Paint paint, Path line, List<Float> points, float baseY, int color,
            Rect clip) {
        Path area = new Path(line);
        area.lineTo(points.get(points.size() - 2), baseY);
        area.lineTo(points.get(0), baseY);
        area.close();
        canvas.save();
        if (clip != null) {
            canvas.clipRect(clip);
        }
        paint.setColor(color);
        canvas.drawPath(area, paint);
        canvas.restore();
    }

    private Path linePath(List<Float> p) {
        Path path = new Path();
        path.moveTo(p.get(0), p.get(1));
        int n = p.size() / 2;
        // Each curved segment leaves a point along the direction between its neighbours, scaled by the smoothness.
        float k = mSmoothness / 2;
        for (int i = 1; i < n; i++) {
            float x0 = p.get(2 * i - 2), y0 = p.get(2 * i - 1), x1 = p.get(2 * i), y1 = p.get(2 * i + 1);
            if (k <= 0) {
                path.lineTo(x1, y1);
                continue;
            }
            int before = Math.max(i - 2, 0), after = Math.min(i + 1, n - 1);
            path.cubicTo(x0 + k * (x1 - p.get(2 * before)), y0 + k * (y1 - p.get(2 * before + 1)),
                    x1 - k * (p.get(2 * after) - x0), y1 - k * (p.get(2 * after + 1) - y0), x1, y1);
        }
        return path;
    }
}
