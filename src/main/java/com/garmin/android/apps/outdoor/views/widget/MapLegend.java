package com.garmin.android.apps.outdoor.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.gal.objs.MapState;

import java.text.DecimalFormat;

/**
 * Map scale: a bar under a label such as "200 ft", in the user's distance units. The bar stands
 * for the largest 1, 2 or 5 times a power of ten that fits in MAX_BAR_DP at the map's meters per
 * pixel.
 */
public class MapLegend extends TextView {

    private static final float MAX_BAR_DP = 100f;
    private static final float BAR_THICKNESS_DP = 2f;
    private static final float BAR_SPACE_DP = 8f;
    private static final float[] STEPS = { 5f, 2f, 1f };

    private final Paint mBarPaint = new Paint();
    private final float mDensity;
    private int mBarLength = 0;

    public MapLegend(Context context) {
        this(context, null);
    }

    public MapLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mBarPaint.setStrokeWidth(BAR_THICKNESS_DP * mDensity);
    }

    /**
     * Shows the scale for the map's zoom and meters per pixel; an invalid or automatic zoom, or
     * no meters per pixel, shows nothing.
     */
    public void setMapZoom(MapState.MapZoom zoom, float metersPerPixel) {
        if (zoom == null || zoom.ordinal() < MapState.MapZoom.MAP_R20MU.ordinal()
                || zoom == MapState.MapZoom.MAP_NUM_ZOOMS || !(metersPerPixel > 0)) {
            mBarLength = 0;
            setText(null);
        } else {
            float maxMeters = MAX_BAR_DP * mDensity * metersPerPixel;
            UnitSettings.UnitValuePair max = UnitSettings.getDistanceInUnits(getContext(),
                    maxMeters, UnitSettings.UnitStyle.AutoUnits);
            // The largest step times a power of ten that is not above the maximum; 730 ft gives
            // 500 ft and 0.37 mi gives 0.2 mi.
            float power = (float) Math.pow(10, Math.floor(Math.log10(max.value)));
            float value = power;
            for (float step : STEPS) {
                if (step * power <= max.value) {
                    value = step * power;
                    break;
                }
            }
            mBarLength = Math.round(MAX_BAR_DP * mDensity * value / max.value);
            setText(new DecimalFormat("0.###").format(value) + " "
                    + getContext().getString(UnitSettings.Units.getResourceId(getContext(), max.units)));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = Math.max(getMeasuredWidth(), mBarLength + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(getMeasuredHeight() + Math.round(BAR_SPACE_DP * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBarLength > 0) {
            mBarPaint.setColor(getCurrentTextColor());
            float left = getPaddingLeft();
            float right = left + mBarLength;
            float y = getHeight() - BAR_SPACE_DP * mDensity / 2;
            float tick = BAR_SPACE_DP * mDensity / 2;
            canvas.drawLine(left, y, right, y, mBarPaint);
            canvas.drawLine(left, y - tick, left, y, mBarPaint);
            canvas.drawLine(right, y - tick, right, y, mBarPaint);
        }
    }
}
