/*
 * Stand-in for the achartengine charting library, written for this app: only the members it calls.
 * A GraphicalView draws its chart over the whole view (over the whole canvas while the view is not laid out, as when
 * it is drawn straight onto a bitmap). Dragging pans and pinching zooms the renderer's axis ranges, on the axes where
 * the renderer allows it; a click-enabled chart leaves touches to the view's click handling.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

    private final XYChart mChart;
    private float mLastX, mLastY, mLastSpan;

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        mChart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() > 0 ? getWidth() : canvas.getWidth();
        int height = getHeight() > 0 ? getHeight() : canvas.getHeight();
        mChart.draw(canvas, 0, 0, width, height, new Paint());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        XYMultipleSeriesRenderer r = mChart.getRenderer();
        if (r.isClickEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // The pointer that goes on after this event: the other one when the first is lifted.
        int pointer = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1) {
            float span = span(event);
            if (mLastSpan > 0 && span > 0) {
                zoom(r, mLastSpan / span);
            }
            mLastSpan = span;
        } else if (action == MotionEvent.ACTION_MOVE) {
            pan(r, event.getX() - mLastX, event.getY() - mLastY);
        } else {
            mLastSpan = action == MotionEvent.ACTION_POINTER_DOWN ? span(event) : 0;
        }
        mLastX = event.getX(pointer);
        mLastY = event.getY(pointer);
        invalidate();
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void pan(XYMultipleSeriesRenderer r, float dx, float dy) {
        int[] m = r.getMargins();
        if (r.isPanXEnabled()) {
            double shift = dx * (r.getXAxisMax() - r.getXAxisMin()) / (getWidth() - m[1] - m[3]);
            r.setXAxisMin(r.getXAxisMin() - shift);
            r.setXAxisMax(r.getXAxisMax() - shift);
        }
        if (r.isPanYEnabled()) {
            double shift = dy * (r.getYAxisMax() - r.getYAxisMin()) / (getHeight() - m[0] - m[2]);
            r.setYAxisMin(r.getYAxisMin() + shift);
            r.setYAxisMax(r.getYAxisMax() + shift);
        }
    }

    /** Scales the visible ranges about their centres: a factor above 1 shows more. */
    private static void zoom(XYMultipleSeriesRenderer r, float factor) {
        if (r.isZoomXEnabled()) {
            double centre = (r.getXAxisMin() + r.getXAxisMax()) / 2, half = (r.getXAxisMax() - r.getXAxisMin()) / 2;
            r.setXAxisMin(centre - half * factor);
            r.setXAxisMax(centre + half * factor);
        }
        if (r.isZoomYEnabled()) {
            double centre = (r.getYAxisMin() + r.getYAxisMax()) / 2, half = (r.getYAxisMax() - r.getYAxisMin()) / 2;
            r.setYAxisMin(centre - half * factor);
            r.setYAxisMax(centre + half * factor);
        }
    }
}
