package com.garmin.android.apps.outdoor.views.widget.elevationplot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.AltimeterSettings;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.Time;
import com.garmin.android.gal.objs.PlotPoint;

import org.achartengine.GraphicalView;

/**
 * GraphicalView for rendering elevation data. Uses a software layer so that
 * path effects for dashes/dots are drawn properly.
 */
public class ElevationPlotView extends GraphicalView {
    /**
     * ID identifying the current track or route.
     */
    public static final int CURRENT_TRACK_OR_ROUTE_ID = -1;

    /**
     * Defines various plot views that can be shown in this view.
     */
    public enum PlotViewMode {
        ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV,   //Graphs elevation and distance data for the current track and nav route.
        ELEVATION_DISTANCE_CURRENT_TRACK,           //Graphs elevation and distance data for the current track.
        ELEVATION_DISTANCE_SAVED_TRACK,             //Graphs elevation and distance data for a saved track.
        ELEVATION_DISTANCE_SAVED_ROUTE,             //Graphs elevation and distance data for a saved route.
        ELEVATION_TIME_CURRENT_TRACK,               //Graphs elevation and time data for the current track.
        ELEVATION_TIME_SAVED_TRACK,                 //Graphs elevation and time data for a saved track.
        PRESSURE_AMBIENT,                           //Graphs ambient pressure and time data.
        PRESSURE_BAROMETRIC,                        //Graphs barometric pressure and time data.
    }

    /**
     * Listens for selected plot points.
     */
    public interface OnPointSelectedListener {
        public void onPlotPointSelected(ElevationPlotView plotView, PlotPoint selectedPoint);
    }

    /**
     * Listens for changes to the plot's per-cell horizontal or vertical scale.
     */
    public interface OnPlotScaleChangedListener {
        public void onPlotScaleChanged(double horizontalScale, double verticalScale);
    }

    /**
     * Defines the style of this view.
     */
    private enum PlotStyle {
        SUMMARY_PLOT,   //Shows the entire data set and can show a "detail window" overlay. Touches select points directly.
        DETAIL_PLOT,    //Shows a selected point with a draggable handle; scrollable and zoomable.
        DASHBOARD_PLOT, //Shows the per-cell scale labels for its axes.
    }

    /**
     * Listener for when a new plot point has been selected.
     */
    private OnPointSelectedListener mOnPointSelectedListener = null;

    /**
     * Listener for when the plot's horizontal or vertical scale has changed.
     */
    private OnPlotScaleChangedListener mOnPlotScaleChangedListener = null;

    /**
     * Glues together this view and the underlying plot (graph) model.
     */
    private ElevationPlot mElevationPlot;

    /**
     * Style of plot (summary, detail or dashboard - affects several things).
     */
    private PlotStyle mPlotStyle;

    /**
     * View mode to be shown (also determines data to be plotted).
     */
    private PlotViewMode mPlotViewMode = null;

    /**
     * Number of horizontal grid cells to draw if relevant.
     */
    private int mNumCellsHorizontal;

    /**
     * Number of vertical grid cells to draw if relevant.
     */
    private int mNumCellsVertical;

    /**
     * Bitmap used for representing a plotted point.
     */
    private Bitmap mDotBitmap;

    /**
     * Bitmap used for representing the "handle" on a selected point (if applicable).
     */
    private Bitmap mHandleBitmap;

    /**
     * All set points to plot.  Null data points represent breaks in contiguity.
     */
    private PlotPoint[] mPlotData = null;

    /**
     * Stores plot points (if any) and used to determine value of all intermediate points for convenience.
     */
    private PlotPoint mFirstPastPoint = null, mLastPastPoint = null, mFirstFuturePoint = null, mLastFuturePoint = null;

    /**
     * The selected point, if applicable.
     */
    private PlotPoint mSelectedPoint = null;

    /**
     * The grid line color and labels color, respectively.
     */
    private int mGridLineColor, mLabelsColor;

    /**
     * The view background color.
     */
    private int mBackgroundColor;

    /**
     * Whether or not the press was initiated on this view.
     */
    private boolean mIsPressEvent = false;

    /**
     * Whether or not this was a "move handle" event.
     */
    private boolean mIsHandleEvent = false;

    /**
     * Left and right edges of the detail window (if only a detail window is represented).  The time,
     * distance, etc must match the current view mode.
     */
    private double mDetailWindowLeftEdge, mDetailWindowRightEdge;

    /**
     * Click listener set through usual means via setOnClickListener(OnClickListener).
     */
    private OnClickListener mOnClickListener = null;

    /**
     * Keys for storing instance state.
     */
    private static final String SAVED_STATE_PARCELABLE = "parcelable";
    private static final String SAVED_STATE_VIEW_MODE = "viewMode";
    private static final String SAVED_STATE_CENTER_X = "centerX";
    private static final String SAVED_STATE_CENTER_Y = "centerY";
    private static final String SAVED_STATE_HORIZONTAL_SCALE = "horizontalScale";
    private static final String SAVED_STATE_VERTICAL_SCALE = "verticalScale";
    private static final String SAVED_STATE_SELECTED_TIME = "selectedTime";
    private static final String SAVED_STATE_SELECTED_DISTANCE = "selectedDistance";
    private static final String SAVED_STATE_SELECTED_ELEVATION = "selectedElevation";
    private static final String SAVED_STATE_SELECTED_PRESSURE = "selectedPressure";
    private static final String SAVED_STATE_SELECTED_LAT = "selectedLat";
    private static final String SAVED_STATE_SELECTED_LON = "selectedLon";

    /**
     * Constructor meant specifically for XML inflation.
     * @param context Context to use.
     * @param attrs AttributeSet to consume.
     */
    public ElevationPlotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor used when creating an instance outside of XML inflation.
     * @param context Context to use.
     */
    public ElevationPlotView(Context context) {
        this(context, null, 0);
    }

    /**
     * Constructor reading the view's customization from the given attributes.
     * @param context Context to use.
     * @param attrs AttributeSet to consume.
     * @param defStyle Default style (unused).
     */
    public ElevationPlotView(Context context, AttributeSet attrs, int defStyle) {
        // The model is created here and handed to the superclass. The private constructor then
        // stores it, so mElevationPlot is set before any attribute is applied.
        this(context, new ElevationPlot());

        // Use a software layer type for this view, for dash and dot effects to appear properly.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Get the ID attribute separately.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.id });
        setId(ta.getResourceId(0, View.NO_ID));
        ta.recycle();

        ta = context.obtainStyledAttributes(attrs, R.styleable.ElevationPlotViewArguments);

        // The attribute indices are positional within the styleable, so they must match the
        // styleable's declaration order. Both cell counts default to 1, which keeps the divisions
        // in onDraw valid.
        mNumCellsHorizontal = ta.getInt(1, 1);
        mNumCellsVertical = ta.getInt(2, 1);
        mGridLineColor = ta.getColor(4, getResources().getColor(R.color.elevation_plot_grid_color));
        mLabelsColor = ta.getColor(5, getResources().getColor(R.color.elevation_plot_labels_color));
        int dataLineColor = ta.getColor(7, getResources().getColor(R.color.elevation_plot_line_color));
        int pastFillStartColor = ta.getColor(8, getResources().getColor(R.color.elevation_plot_past_fill_start_color));
        int pastFillEndColor = ta.getColor(9, getResources().getColor(R.color.elevation_plot_past_fill_end_color));
        int futureFillStartColor = ta.getColor(10, getResources().getColor(R.color.elevation_plot_future_fill_start_color));
        int futureFillEndColor = ta.getColor(11, getResources().getColor(R.color.elevation_plot_future_fill_end_color));
        mBackgroundColor = ta.getColor(6, getResources().getColor(R.color.elevation_plot_background));

        // An absent or unknown style value falls back to the dashboard style.
        switch (ta.getInt(0, 2)) {
            case 0:
                mPlotStyle = PlotStyle.SUMMARY_PLOT;
                break;
            case 1:
                mPlotStyle = PlotStyle.DETAIL_PLOT;
                break;
            case 2:
            default:
                mPlotStyle = PlotStyle.DASHBOARD_PLOT;
                break;
        }

        ta.recycle();

        mElevationPlot.setDataLineColor(dataLineColor);
        mElevationPlot.setPastFillColors(pastFillStartColor, pastFillEndColor);
        mElevationPlot.setFutureFillColors(futureFillStartColor, futureFillEndColor);

        mDotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.elevation_dot);
        mHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.elevation_handle);

        // Only dashboard plots enable clicks on the renderer, and the other styles handle touches
        // themselves in onTouchEvent.
        if (mPlotStyle == PlotStyle.DASHBOARD_PLOT) {
            mElevationPlot.getRenderer().setClickEnabled(true);
        }
    }

    /**
     * Constructor to bolster the others.
     * @param context Context to use.
     * @param elevationPlot Plot model to use.
     */
    private ElevationPlotView(Context context, ElevationPlot elevationPlot) {
        super(context, elevationPlot);

        // These defaults serve the inflating constructor, which overwrites most of them from
        // attributes right after.
        mPlotStyle = PlotStyle.DASHBOARD_PLOT;
        mNumCellsHorizontal = 1;
        mNumCellsVertical = 1;
        mDotBitmap = null;
        mHandleBitmap = null;
        // Double.MIN_VALUE is the smallest positive double, not the most negative one. Together
        // with MAX_VALUE it acts as a sentinel meaning "no detail window". onDraw compares against
        // both by exact equality, so passing these values to setDetailWindowEdges hides the
        // window.
        mDetailWindowLeftEdge = Double.MIN_VALUE;
        mDetailWindowRightEdge = Double.MAX_VALUE;
        mGridLineColor = Color.BLACK;
        mLabelsColor = Color.BLACK;
        mBackgroundColor = Color.WHITE;
        mElevationPlot = elevationPlot;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state is expected to be the Bundle built by onSaveInstanceState, and any other
        // Parcelable fails this cast.
        Bundle bundle = (Bundle) state;
        if (bundle != null) {
            if (bundle.containsKey(SAVED_STATE_PARCELABLE))
                super.onRestoreInstanceState(bundle.getParcelable(SAVED_STATE_PARCELABLE));
            // The mode is stored by ordinal, so reordering PlotViewMode changes what a saved state
            // restores to. The mode is restored before the selected point because converting
            // points to XY depends on it.
            if (bundle.containsKey(SAVED_STATE_VIEW_MODE))
                mPlotViewMode = PlotViewMode.values()[bundle.getInt(SAVED_STATE_VIEW_MODE)];
            // The center and scales are written together on every save, so they are restored as a
            // group. The scales are multiplied by the cell counts in effect at restore time.
            if (bundle.containsKey(SAVED_STATE_CENTER_X) && bundle.containsKey(SAVED_STATE_CENTER_Y) && bundle.containsKey(SAVED_STATE_HORIZONTAL_SCALE) && bundle.containsKey(SAVED_STATE_VERTICAL_SCALE)) {
                double centerX = bundle.getDouble(SAVED_STATE_CENTER_X);
                double centerY = bundle.getDouble(SAVED_STATE_CENTER_Y);
                setCenterPoint(new double[] { centerX, centerY });

                double horizontalScale = bundle.getDouble(SAVED_STATE_HORIZONTAL_SCALE);
                double verticalScale = bundle.getDouble(SAVED_STATE_VERTICAL_SCALE);
                setHorizontalScale(horizontalScale);
                setVerticalScale(verticalScale);
            }
            // The selected point is restored only if all six fields were saved, which happens only
            // when a selection existed.
            if (bundle.containsKey(SAVED_STATE_SELECTED_TIME) && bundle.containsKey(SAVED_STATE_SELECTED_DISTANCE) && bundle.containsKey(SAVED_STATE_SELECTED_ELEVATION) && bundle.containsKey(SAVED_STATE_SELECTED_PRESSURE) && bundle.containsKey(SAVED_STATE_SELECTED_LAT) && bundle.containsKey(SAVED_STATE_SELECTED_LON)) {
                long time = bundle.getLong(SAVED_STATE_SELECTED_TIME);
                double dist = bundle.getDouble(SAVED_STATE_SELECTED_DISTANCE);
                double elev = bundle.getDouble(SAVED_STATE_SELECTED_ELEVATION);
                double pres = bundle.getDouble(SAVED_STATE_SELECTED_PRESSURE);
                int lat = bundle.getInt(SAVED_STATE_SELECTED_LAT);
                int lon = bundle.getInt(SAVED_STATE_SELECTED_LON);
                setSelectedPoint(new PlotPoint(time, dist, elev, pres, lat, lon));
            }
            postInvalidate();
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key, because this method returns a Bundle
        // in its place.
        Parcelable parcelable = super.onSaveInstanceState();
        if (parcelable != null)
            bundle.putParcelable(SAVED_STATE_PARCELABLE, parcelable);
        if (mPlotViewMode != null)
            bundle.putInt(SAVED_STATE_VIEW_MODE, mPlotViewMode.ordinal());
        // Center and scales are always written, even before any data has been set.
        bundle.putDouble(SAVED_STATE_CENTER_X, getCenterPoint()[0]);
        bundle.putDouble(SAVED_STATE_CENTER_Y, getCenterPoint()[1]);
        bundle.putDouble(SAVED_STATE_HORIZONTAL_SCALE, getHorizontalScale());
        bundle.putDouble(SAVED_STATE_VERTICAL_SCALE, getVerticalScale());
        PlotPoint selectedPoint = getSelectedPoint();
        if (selectedPoint != null) {
            bundle.putLong(SAVED_STATE_SELECTED_TIME, selectedPoint.getTime());
            bundle.putDouble(SAVED_STATE_SELECTED_DISTANCE, selectedPoint.getDistance());
            bundle.putDouble(SAVED_STATE_SELECTED_ELEVATION, selectedPoint.getElevation());
            bundle.putDouble(SAVED_STATE_SELECTED_PRESSURE, selectedPoint.getPressure());
            bundle.putInt(SAVED_STATE_SELECTED_LAT, selectedPoint.getLatitude());
            bundle.putInt(SAVED_STATE_SELECTED_LON, selectedPoint.getLongitude());
        }
        return bundle;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Render graph background.
        canvas.drawColor(mBackgroundColor);

        // Render the graph.
        super.onDraw(canvas);

        // Render markings representing the detail window.
        if (mPlotViewMode != null && mPlotStyle == PlotStyle.SUMMARY_PLOT && mDetailWindowLeftEdge != Double.MIN_VALUE && mDetailWindowRightEdge != Double.MAX_VALUE) {
            // The detail window is shown by dimming everything outside it with translucent black
            // (alpha 0x33), then outlining its edges.
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            // An alpha of 0x33 gives about 20% opacity, so the plot still shows through.
            paint.setColor(0x33000000);
            double[] plotPoint = mElevationPlot.convertPointToViewSpace(canvas.getWidth(), canvas.getHeight(), new double[] { mDetailWindowLeftEdge, 0 });
            double detailWindowLeftEdgeViewSpace = plotPoint[0];
            plotPoint = mElevationPlot.convertPointToViewSpace(canvas.getWidth(), canvas.getHeight(), new double[] { mDetailWindowRightEdge, 0 });
            double detailWindowRightEdgeViewSpace = plotPoint[0];

            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo((float) detailWindowLeftEdgeViewSpace, 0);
            path.lineTo((float) detailWindowLeftEdgeViewSpace, canvas.getHeight());
            path.lineTo(0, canvas.getHeight());
            path.close();
            canvas.drawPath(path, paint);

            path = new Path();
            path.moveTo((float) detailWindowRightEdgeViewSpace, 0);
            path.lineTo(canvas.getWidth(), 0);
            path.lineTo(canvas.getWidth(), canvas.getHeight());
            path.lineTo((float) detailWindowRightEdgeViewSpace, canvas.getHeight());
            path.close();
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);
            paint.setColor(Color.BLACK);

            canvas.drawLine((float) detailWindowLeftEdgeViewSpace, 0, (float) detailWindowLeftEdgeViewSpace, canvas.getHeight(), paint);
            canvas.drawLine((float) detailWindowRightEdgeViewSpace, 0, (float) detailWindowRightEdgeViewSpace, canvas.getHeight(), paint);
        }

        // Render supplementary and axes labels.
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //Graph grid.
        paint.setColor(mGridLineColor);
        for (int i = 0; i < mNumCellsHorizontal; i++) {
            // The product and quotient are int arithmetic before the result becomes a float.
            // Example: width 100 over 3 cells draws lines at 0, 33 and 66. Index 0 draws the left
            // or top border.
            float x = canvas.getWidth() * i / mNumCellsHorizontal;
            canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
        }
        for (int i = 0; i < mNumCellsVertical; i++) {
            float y = canvas.getHeight() * i / mNumCellsVertical;
            canvas.drawLine(0, y, canvas.getWidth(), y, paint);
        }
        // The right and bottom borders are drawn one pixel inside the canvas, because a line at
        // the full width or height would fall off it.
        canvas.drawLine(canvas.getWidth() - 1, 0, canvas.getWidth() - 1, canvas.getHeight(), paint);
        canvas.drawLine(0, canvas.getHeight() - 1, canvas.getWidth(), canvas.getHeight() - 1, paint);

        // Draw selected point.
        if (mSelectedPoint != null) {
            // The selected point is placed using the canvas size, like the grid and labels.
            double[] selectedPoint = mElevationPlot.convertPointToViewSpace(canvas.getWidth(), canvas.getHeight(), getPlotPointAsXY(getSelectedPoint()));
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(mDotBitmap, (float) (selectedPoint[0] - mDotBitmap.getWidth() / 2f), (float) (selectedPoint[1] - mDotBitmap.getHeight() / 2f), paint);
            if (mPlotStyle == PlotStyle.DETAIL_PLOT) {
                canvas.drawBitmap(mHandleBitmap, (float) (selectedPoint[0] - mHandleBitmap.getWidth() / 2f), (float) (selectedPoint[1] + mDotBitmap.getHeight() / 2f), paint);
            }
        }

        // Draw the axes markings on top of the drawn plot data.
        if (mPlotViewMode != null) {
            if (mPlotStyle == PlotStyle.SUMMARY_PLOT) {
                // Draw horizontal axis labels only.
                float labelY = canvas.getHeight();
                double xRange = mElevationPlot.getGraphWidth();
                if (xRange != Double.POSITIVE_INFINITY && xRange != Double.NEGATIVE_INFINITY && xRange != Double.NaN) {
                    // This is int division before widening, and a cell count of 0 throws
                    // ArithmeticException here. Example: width 1000 over 3 cells gives 333.
                    double xCell = canvas.getWidth() / mNumCellsHorizontal;
                    double xRangeCell = xRange / mNumCellsHorizontal;
                    // Labels start at 1, so no label sits on the left edge and the last one sits
                    // on the final interior grid line.
                    for (int i = 1; i < mNumCellsHorizontal; i++) {
                        String s = "";
                        switch (mPlotViewMode) {
                            case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
                            case ELEVATION_DISTANCE_CURRENT_TRACK:
                            case ELEVATION_DISTANCE_SAVED_TRACK:
                            case ELEVATION_DISTANCE_SAVED_ROUTE: {
                                s = UnitSettings.toDistanceString(getContext(), (float) (i * xRangeCell));
                                break;
                            }
                            case ELEVATION_TIME_CURRENT_TRACK:
                            case ELEVATION_TIME_SAVED_TRACK: {
                                double millis = i * xRangeCell;
                                // Spans above 90 minutes (5,400,000 ms) are shown in decimal
                                // hours, and shorter ones in decimal minutes.
                                if (millis > 90 * 60 * 1000)
                                    s = Time.formatDecimalHours((long) millis);
                                else
                                    s = Time.formatDecimalMinutes((long) millis);
                                break;
                            }
                            case PRESSURE_AMBIENT:
                            case PRESSURE_BAROMETRIC:
                                double millis = i * xRangeCell;
                                // This uses the same 90-minute cutoff as the time modes above.
                                if (millis > 90 * 60 * 1000)
                                    s = Time.formatDecimalHours((long) millis);
                                else
                                    s = Time.formatDecimalMinutes((long) millis);
                                break;
                        }
                        paint.setColor(mLabelsColor);
                        paint.setTextSize(14);
                        float labelX = (float) (i * xCell - paint.measureText(s) / 2);
                        canvas.drawText(s, labelX, labelY - 4, paint);
                    }
                } else {
                    // Draw "no data available" if there is no data to plot.
                    String noData = getResources().getString(R.string.elevation_no_data_available);
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(18);
                    float labelX = paint.measureText(noData) / 2f;
                    // The text is centered horizontally, and its baseline is placed midway between
                    // the text size and the canvas height.
                    canvas.drawText(noData, canvas.getWidth() / 2f - labelX, (paint.getTextSize() + labelY) / 2f, paint);
                }
            } else {
                // Double-headed arrow along vertical axis.
                paint.setColor(mLabelsColor);
                paint.setStyle(Paint.Style.FILL);
                // The vertical arrow spans exactly the bottom cell, so it shows the extent the
                // vertical scale label refers to. Example: height 300 over 3 cells runs from 200
                // to 300.
                canvas.drawLine(5, canvas.getHeight(), 5, canvas.getHeight() * (1 - 1f / mNumCellsVertical), paint);
                Path path = new Path();
                path.moveTo(5, canvas.getHeight() * (1 - 1f / mNumCellsVertical));
                path.lineTo(10, canvas.getHeight() * (1 - 1f / mNumCellsVertical) + 10);
                path.lineTo(0, canvas.getHeight() * (1 - 1f / mNumCellsVertical) + 10);
                path.close();
                canvas.drawPath(path, paint);
                path = new Path();
                path.moveTo(5, canvas.getHeight());
                path.lineTo(10, canvas.getHeight() - 10);
                path.lineTo(0, canvas.getHeight() - 10);
                path.close();
                canvas.drawPath(path, paint);

                // Double-headed arrow along horizontal axis.
                canvas.drawLine(canvas.getWidth() * (1 - 1f / mNumCellsHorizontal), canvas.getHeight() - 5, canvas.getWidth(), canvas.getHeight() - 5, paint);
                // The horizontal arrow likewise spans the rightmost cell, 5 pixels above the
                // bottom edge.
                path = new Path();
                path.moveTo(canvas.getWidth() * (1 - 1f / mNumCellsHorizontal), canvas.getHeight() - 5);
                path.lineTo(canvas.getWidth() * (1 - 1f / mNumCellsHorizontal) + 10, canvas.getHeight() - 10);
                path.lineTo(canvas.getWidth() * (1 - 1f / mNumCellsHorizontal) + 10, canvas.getHeight());
                path.close();
                canvas.drawPath(path, paint);
                path = new Path();
                path.moveTo(canvas.getWidth(), canvas.getHeight() - 5);
                path.lineTo(canvas.getWidth() - 10, canvas.getHeight() - 10);
                path.lineTo(canvas.getWidth() - 10, canvas.getHeight());
                path.close();
                canvas.drawPath(path, paint);
            }

            // Draw graph axes scale labels for dashboard plots only.
            if (mPlotStyle == PlotStyle.DASHBOARD_PLOT) {
                String x = "", y = "";
                switch (mPlotViewMode) {
                    case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
                    case ELEVATION_DISTANCE_CURRENT_TRACK:
                    case ELEVATION_DISTANCE_SAVED_TRACK:
                    case ELEVATION_DISTANCE_SAVED_ROUTE: {
                        x = UnitSettings.toDistanceString(getContext(), (float) getHorizontalScale());
                        y = UnitSettings.toElevationString(getContext(), (float) getVerticalScale());
                        break;
                    }
                    case ELEVATION_TIME_CURRENT_TRACK:
                    case ELEVATION_TIME_SAVED_TRACK: {
                        long millis = (long) getHorizontalScale();
                        // This applies the 90-minute cutoff to one cell's span, not to the whole
                        // graph.
                        if (getHorizontalScale() > 90 * 60 * 1000)
                            x = Time.formatDecimalHours(millis);
                        else
                            x = Time.formatDecimalMinutes(millis);
                        y = UnitSettings.toElevationString(getContext(), (float) getVerticalScale());
                        break;
                    }
                    case PRESSURE_AMBIENT:
                    case PRESSURE_BAROMETRIC:
                        long millis = (long) getHorizontalScale();
                        if (getHorizontalScale() > 90 * 60 * 1000)
                            x = Time.formatDecimalHours(millis);
                        else
                            x = Time.formatDecimalMinutes(millis);
                        // The formatter receives the per-cell vertical value divided by 1000.
                        y = UnitSettings.toPressureString(getContext(), (float) getVerticalScale() / 1000);
                        break;
                }
                paint.setColor(mLabelsColor);
                paint.setTextSize(18);
                // The horizontal label is right-aligned with a 2-pixel margin, and the vertical
                // label starts 12 pixels from the left, clear of the arrow. Both baselines sit 10
                // pixels above the bottom.
                canvas.drawText(x, canvas.getWidth() - (paint.measureText(x) + 2), canvas.getHeight() - 10, paint);
                canvas.drawText(y, 12, canvas.getHeight() - 10, paint);
            }
        }
    }

    /**
     * @see View#setOnClickListener
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        mOnClickListener = onClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Summary and dashboard plots consume every event. Only detail plots hand events to the
        // superclass below.
        boolean eat = true;

        // Summary plots select points on any press or move; detail plots only track moves that start on the handle.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Summary plots select on press. Detail plots only record whether the press landed on
            // the handle, and that decides whether later moves drag the selection.
            if (mPlotStyle == PlotStyle.SUMMARY_PLOT) {
                handleTouchEvent(new double[] { event.getX(), event.getY()});
            } else if (mPlotStyle == PlotStyle.DETAIL_PLOT && mSelectedPoint != null) {
                double[] selectedPoint = mElevationPlot.convertPointToViewSpace(getWidth(), getHeight(), getPlotPointAsXY(getSelectedPoint()));
                // The hit area is padded by one handle width on every side. It extends from above
                // the dot center to below the handle's bottom.
                double handleTouchSpace = (double) mHandleBitmap.getWidth(); //Make the area slightly larger for fudging.
                Rect handleRect = new Rect((int) (selectedPoint[0] - handleTouchSpace), (int) (selectedPoint[1] - handleTouchSpace), (int) (selectedPoint[0] + handleTouchSpace), (int) (selectedPoint[1] + mHandleBitmap.getHeight() + handleTouchSpace));
                if (handleRect.contains((int) event.getX(), (int) event.getY())) {
                    mIsHandleEvent = true;
                }
            }

            mIsPressEvent = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP && mIsPressEvent) {
            //Defer to the click listener if one was set.
            if (mOnClickListener != null) {
                // When a click listener is set, the release is handed to performClick and no point
                // is selected.
                mIsPressEvent = false;
                mIsHandleEvent = false;
                return performClick();
            }

            handleTouchEvent(new double[] { event.getX(), event.getY()});
            mIsPressEvent = false;
            mIsHandleEvent = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && (mPlotStyle == PlotStyle.SUMMARY_PLOT || mIsHandleEvent)) {
            // Moves select points on summary plots, or on detail plots once the press started on
            // the handle.
            handleTouchEvent(new double[] { event.getX(), event.getY()});
        } else {
            // Any other action, such as cancel or a pointer action, ends the press and the handle
            // drag.
            mIsPressEvent = false;
            mIsHandleEvent = false;
        }

        // Detail plots pass non-handle events on to the underlying graphical view for scrolling and zooming.
        if (mPlotStyle != PlotStyle.SUMMARY_PLOT && mPlotStyle != PlotStyle.DASHBOARD_PLOT && !mIsHandleEvent) {
            // Only detail plots not dragging the handle reach here. The scale listener is called
            // after every such event, whether or not the scale actually changed.
            eat = super.onTouchEvent(event);

            // Call scale change listener if set.
            if (mOnPlotScaleChangedListener != null)
                mOnPlotScaleChangedListener.onPlotScaleChanged(mElevationPlot.getGraphWidth() / mNumCellsHorizontal, mElevationPlot.getGraphHeight() / mNumCellsVertical);
        }

        return eat;
    }

    /**
     * Sets the plot point listener to be notified when a point is selected.
     * @param listener Listener to use.
     */
    public void setOnPointSelectedListener(OnPointSelectedListener listener) {
        mOnPointSelectedListener = listener;
    }

    /**
     * Sets the plot scale change listener to be notified when the scale changes.
     * @param listener Listener to use.
     */
    public void setOnPlotScaleChangedListener(OnPlotScaleChangedListener listener) {
        mOnPlotScaleChangedListener = listener;
    }

    /**
     * @return Returns the view mode for this plot view.
     */
    public PlotViewMode getPlotViewMode() {
        return mPlotViewMode;
    }

    /**
     * Sets the plot view mode (elevation plot range, pressure plot range, etc) to use for this plot view.
     * This clears any existing data. Any data the user wishes to show should be re-set after calling this method.
     * @param plotViewMode Plot view mode to set.
     */
    public void setPlotViewMode(PlotViewMode plotViewMode) {
        // Setting the same mode again keeps the current data. A change clears the data, so the
        // next setPlotData also re-centers.
        if (plotViewMode != mPlotViewMode) {
            mPlotViewMode = plotViewMode;

            // Clear data for the user.
            mPlotData = null;
            // The model's data is cleared as well, so nothing from the old mode is drawn in the
            // new one's units.
            mElevationPlot.setPlotData(null);

            postInvalidate();
        }
    }

    /**
     * Sets the left and right edges of the detail window to display. This is only relevant
     * if this is being used as a summary view.
     * @param leftEdge Left edge of the detail window in graph units matching the view mode.
     * @param rightEdge Right edge of the detail window in graph units matching the view mode.
     */
    public void setDetailWindowEdges(double leftEdge, double rightEdge) {
        mDetailWindowLeftEdge = leftEdge;
        mDetailWindowRightEdge = rightEdge;
        postInvalidate();
    }

    /**
     * @return Returns the currently selected point or null if none is selected.
     */
    public PlotPoint getSelectedPoint() {
        return mSelectedPoint;
    }

    /**
     * @return Returns the currently selected point in XY space, or null if none is selected.
     */
    public double[] getSelectedPointAsXY() {
        return getPlotPointAsXY(mSelectedPoint);
    }

    /**
     * Sets the currently selected point for plotting purposes.
     * @param selectedPoint Selected point to set or null to remove a selection.
     */
    public void setSelectedPoint(PlotPoint selectedPoint) {
        mSelectedPoint = selectedPoint;
        postInvalidate();
    }

    /**
     * @return Returns the center point of the plot.
     */
    public double[] getCenterPoint() {
        return mElevationPlot.getCenterPoint();
    }

    /**
     * Sets the center point of the plot. This "snaps" the view to the specified point and does NOT perform any
     * scrolling animation. If null is passed as an argument, the end the plot is centered
     * on is dependent upon the view mode.
     * @param centerPoint Center point to set the plot to or null.
     */
    public void setCenterPoint(double[] centerPoint) {
        // A null or wrongly sized array both select the default, mode-dependent centering.
        if (centerPoint == null || centerPoint.length != 2) {
            // Default behavior - set the center based on the plot view mode so the graph starts off in a sane position.
            double halfWidth = mElevationPlot.getGraphWidth() / 2;
            // leftX is half the graph width minus half a cell. Example: width 400 over 4 cells
            // gives halfWidth 200 and a scale of 100, so leftX is 150. Centering at last - 150
            // puts the last point half a cell in from the right edge. Centering at first + 150
            // puts the first point half a cell in from the left edge.
            double leftX = halfWidth - getHorizontalScale() / 2;

            centerPoint = null;
            if (mPlotViewMode != null) {
                // Saved distance and time graphs show their first point; current track and pressure graphs show their last point.
                switch (mPlotViewMode) {
                    case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
                        // When future points exist, the last past point is centered so the route
                        // ahead stays visible.
                        if (mLastFuturePoint != null)
                            leftX = 0;
                        if (mLastPastPoint != null)
                            centerPoint = new double[] { mLastPastPoint.getDistance() - leftX, mLastPastPoint.getElevation() };
                        break;
                    case ELEVATION_DISTANCE_CURRENT_TRACK:
                        if (mLastPastPoint != null)
                            centerPoint = new double[] { mLastPastPoint.getDistance() - leftX, mLastPastPoint.getElevation() };
                        break;
                    case ELEVATION_DISTANCE_SAVED_TRACK:
                        if (mFirstPastPoint != null)
                            centerPoint = new double[] { mFirstPastPoint.getDistance() + leftX, mFirstPastPoint.getElevation() };
                        break;
                    case ELEVATION_DISTANCE_SAVED_ROUTE:
                        if (mFirstPastPoint != null)
                            centerPoint = new double[] { mFirstPastPoint.getDistance() + leftX, mFirstPastPoint.getElevation() };
                        break;
                    case ELEVATION_TIME_CURRENT_TRACK:
                        if (mLastPastPoint != null)
                            centerPoint = new double[] { mLastPastPoint.getTime() - leftX, mLastPastPoint.getElevation() };
                        break;
                    case ELEVATION_TIME_SAVED_TRACK:
                        if (mFirstPastPoint != null)
                            centerPoint = new double[] { mFirstPastPoint.getTime() + leftX, mFirstPastPoint.getElevation() };
                        break;
                    case PRESSURE_AMBIENT:
                        if (mLastPastPoint != null)
                            centerPoint = new double[] { mLastPastPoint.getTime() - leftX, mLastPastPoint.getPressure() };
                        break;
                    case PRESSURE_BAROMETRIC:
                        if (mLastPastPoint != null)
                            centerPoint = new double[] { mLastPastPoint.getTime() - leftX, mLastPastPoint.getPressure() };
                        break;
                }

                if (centerPoint != null) {
                    // Recursing with a two-element array goes straight to the model. If no
                    // reference point exists, nothing changes and no redraw is posted.
                    setCenterPoint(centerPoint);
                }
            }
        } else {
            mElevationPlot.setCenterPoint(centerPoint);
            postInvalidate();
        }
    }

    /**
     * @return Returns the number of horizontal cells to divide the graph into.
     */
    public int getNumCellsHorizontal() {
        return mNumCellsHorizontal;
    }

    /**
     * @return Returns the number of vertical cells to divide the graph into.
     */
    public int getNumCellsVertical() {
        return mNumCellsVertical;
    }

    /**
     * Gets the horizontal scale of the plot view (measured in units related to the view mode - i.e. time or distance - according to the per-cell scale).
     * @return Returns the horizontal scale of the plot view in units related to the view mode as measured along one cell's horizontal span.
     */
    public double getHorizontalScale() {
        // The model stores the full graph width, and the per-cell scale is derived from it.
        // Example: width 10000 over 5 cells gives 2000 per cell.
        return mElevationPlot.getGraphWidth() / mNumCellsHorizontal;
    }

    /**
     * Sets the horizontal scale of the plot view (measured in units related to the view mode - i.e. time or distance - according to the per-cell scale).
     * @param horizontalScale Horizontal scale to set in units related to the view mode as measured along one cell's horizontal span. Setting this to 0 or negative will result in undefined behavior.
     */
    public void setHorizontalScale(double horizontalScale) {
        // This uses the current cell count, so changing the count afterwards changes the per-cell
        // scale and leaves the graph width alone.
        mElevationPlot.setGraphWidth(horizontalScale * mNumCellsHorizontal);
        postInvalidate();
    }

    /**
     * Gets the vertical scale of the plot view (measured in units related to the view mode - i.e. elevation or pressure - according to the per-cell scale).
     * @return Returns the vertical scale of the plot view in units related to the view mode as measured along one cell's vertical span.
     */
    public double getVerticalScale() {
        return mElevationPlot.getGraphHeight() / mNumCellsVertical;
    }

    /**
     * Sets the vertical scale of the plot view (measured in units related to the view mode - i.e. elevation or pressure - according to the per-cell scale).
     * @param verticalScale Vertical scale to set in units related to the view mode as measured along one cell's vertical span. Setting this to 0 or negative will result in undefined behavior.
     */
    public void setVerticalScale(double verticalScale) {
        mElevationPlot.setGraphHeight(verticalScale * mNumCellsVertical);
        postInvalidate();
    }

    /**
     * Sets the number of horizontal cells to divide the graph into.
     * @param numCellsHorizontal Number of horizontal cells to divide the graph into.
     */
    public void setNumCellsHorizontal(int numCellsHorizontal) {
        // This does not rescale or redraw. The model keeps the same graph width, so the per-cell
        // scale changes with the count. The count must be at least 1, because it is used as a
        // divisor.
        this.mNumCellsHorizontal = numCellsHorizontal;
    }

    /**
     * Sets the number of vertical cells to divide the graph into.
     * @param numCellsVertical Number of vertical cells to divide the graph into.
     */
    public void setNumCellsVertical(int numCellsVertical) {
        this.mNumCellsVertical = numCellsVertical;
    }

    /**
     * Sets the grid line color. An alpha value of FF should be included to make the lines fully opaque.
     * @param gridLineColor Grid line color to set.
     */
    public void setGridLineColor(int gridLineColor) {
        this.mGridLineColor = gridLineColor;
    }

    /**
     * Sets the data line color. An alpha value of FF should be included to make the line fully opaque.
     * @param dataLineColor Data line color to set.
     */
    public void setDataLineColor(int dataLineColor) {
        mElevationPlot.setDataLineColor(dataLineColor);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        super.setBackgroundColor(backgroundColor);
    }

    /**
     * Draws this view onto the given bitmap.
     *
     * @param bitmap Bitmap to draw onto.
     */
    public void drawToBitmap(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // Drawing goes through onDraw directly, so the bitmap receives the background, the grid,
        // the selection and the labels.
        onDraw(canvas);
    }

    /**
     * Sets the plot data to be rendered and updates all relevant parameters.
     * @param plotData Plot data to be rendered.
     */
    public void setPlotData(PlotPoint[] plotData) {
        // The default centering further down runs only for the first data set after construction
        // or after setPlotViewMode has cleared the data. Later updates keep whatever center the
        // user has scrolled to.
        boolean centerPointUndefined = (mPlotData == null);
        mPlotData = plotData;
        double[] convertedPlotData = null;

        // Reset the stored end points and the bounds until they are determined below.
        mFirstPastPoint = null;
        mLastPastPoint = null;
        mFirstFuturePoint = null;
        mLastFuturePoint = null;
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        if (mPlotData != null) {
            // The array must hold at least one element, because index 0 is read without a length
            // check. If index 0 is null, mFirstPastPoint is null and every endpoint check that
            // depends on it is skipped.
            mFirstPastPoint = mPlotData[0];

            // Copy all of the values into convertedPlotData.
            convertedPlotData = new double[2 * mPlotData.length];
            for (int i = 0; i < mPlotData.length; i++) {
                if (mPlotData[i] == null) {
                    // A pair of positive infinities marks the break for the plot model. The pair
                    // is kept out of the min/max bounds below, so a break never stretches the
                    // summary fit.
                    convertedPlotData[2 * i] = Double.POSITIVE_INFINITY;
                    convertedPlotData[2 * i + 1] = Double.POSITIVE_INFINITY;

                    // A null entry splits the data into past and future points. The past segment
                    // ends at the entry before the null and the future segment starts at the entry
                    // after it. If there are several nulls, the last one decides. A null at index
                    // 0 leaves mLastPastPoint null, and a null at the last index leaves
                    // mFirstFuturePoint null.
                    mLastPastPoint = (i == 0 ? mPlotData[i] : mPlotData[i - 1]);
                    mFirstFuturePoint = (i == mPlotData.length - 1 ? mPlotData[i] : mPlotData[i + 1]);
                    mLastFuturePoint = mPlotData[mPlotData.length - 1];
                } else {
                    // mPlotViewMode must be set before any non-null data arrives, because a switch
                    // on a null enum throws NullPointerException.
                    switch (mPlotViewMode) {
                        case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
                        case ELEVATION_DISTANCE_CURRENT_TRACK:
                        case ELEVATION_DISTANCE_SAVED_TRACK:
                        case ELEVATION_DISTANCE_SAVED_ROUTE: {
                            convertedPlotData[2 * i] = mPlotData[i].getDistance();
                            convertedPlotData[2 * i + 1] = mPlotData[i].getElevation();
                            break;
                        }
                        case ELEVATION_TIME_CURRENT_TRACK:
                        case ELEVATION_TIME_SAVED_TRACK: {
                            convertedPlotData[2 * i] = mPlotData[i].getTime();
                            convertedPlotData[2 * i + 1] = mPlotData[i].getElevation();
                            break;
                        }
                        case PRESSURE_AMBIENT:
                        case PRESSURE_BAROMETRIC:
                            convertedPlotData[2 * i] = mPlotData[i].getTime();
                            convertedPlotData[2 * i + 1] = mPlotData[i].getPressure();
                            break;
                    }

                    // Steal min/max from plot data.
                    if (convertedPlotData[2 * i] < minX)
                        minX = convertedPlotData[2 * i];
                    if (convertedPlotData[2 * i] > maxX)
                        maxX = convertedPlotData[2 * i];
                    if (convertedPlotData[2 * i + 1] < minY)
                        minY = convertedPlotData[2 * i + 1];
                    if (convertedPlotData[2 * i + 1] > maxY)
                        maxY = convertedPlotData[2 * i + 1];
                }
            }

            // With no null separator the whole array counts as past data, so the last element
            // becomes the last past point and no future points exist.
            if (mLastPastPoint == null)
                mLastPastPoint = mPlotData[mPlotData.length - 1];
        }

        // Figure out which PlotPoint is currently selected by x-value (this assumes the view mode is not changing).
        if (mSelectedPoint != null && mPlotStyle != PlotStyle.SUMMARY_PLOT) {
            // The selection is re-resolved against the new data by its x value only. The listener
            // is told of the match, but mSelectedPoint itself is not changed here.
            double x = 0;
            switch (mPlotViewMode) {
                case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
                case ELEVATION_DISTANCE_CURRENT_TRACK:
                case ELEVATION_DISTANCE_SAVED_TRACK:
                case ELEVATION_DISTANCE_SAVED_ROUTE:
                    x = mSelectedPoint.getDistance();
                    break;
                case ELEVATION_TIME_CURRENT_TRACK:
                case ELEVATION_TIME_SAVED_TRACK:
                    x = mSelectedPoint.getTime();
                    break;
                case PRESSURE_AMBIENT:
                case PRESSURE_BAROMETRIC:
                    x = mSelectedPoint.getTime();
                    break;
            }
            PlotPoint p = findClosestPlotPoint(x);
            if (p != null && mOnPointSelectedListener != null)
                mOnPointSelectedListener.onPlotPointSelected(this, p);
        }

        // This has to run after the end points are recomputed above, because default centering
        // reads mFirstPastPoint, mLastPastPoint and mLastFuturePoint.
        if (centerPointUndefined && mPlotStyle != PlotStyle.SUMMARY_PLOT) {
            setCenterPoint(null);
        }

        mElevationPlot.setPlotData(convertedPlotData);

        // Fit the graph to the data if this is a summary plot.
        if (mPlotStyle == PlotStyle.SUMMARY_PLOT && minX != Double.MAX_VALUE && maxX != -Double.MAX_VALUE && minY != Double.MAX_VALUE && maxY != -Double.MAX_VALUE) {
            // Set the center to the middle of the bounds and the graph width to the horizontal bounds.
            double[] centerPoint = new double[] { (minX + maxX) / 2.0, (minY + maxY) / 2.0 };
            // The width is exactly the data span with no padding, so the first and last points sit
            // on the left and right edges.
            mElevationPlot.setGraphWidth((maxX - minX));
            mElevationPlot.setCenterPoint(centerPoint);

            // Set the height to the bounds plus some padding, limited by the snap values.
            Double[] snapArray = getVerticalSnapArray();
            // If the current unit has no snap array, the graph height is left unchanged.
            if (snapArray != null) {
                double snapMin = snapArray[0];
                double snapMax = snapArray[snapArray.length - 1];
                // The summary height is the data span plus 25%, clamped between twice the smallest
                // and twice the largest snap value. Example: elevations 100 to 300 give a span of
                // 200, mapped to 250. With snap values running from 10 to 1000, the clamp range is
                // 20 to 2000, so the height stays 250.
                double mappedMax = (maxY - minY) * 1.25;
                double newHeight = Math.min(snapMax * 2.0, Math.max(snapMin * 2.0, mappedMax));
                mElevationPlot.setGraphHeight(newHeight);
            }
        }

        postInvalidate();
    }

    /**
     * @return Returns the array of vertical values to snap to for this plot's view mode and units or null if not applicable for this view mode.
     */
    private Double[] getVerticalSnapArray() {
        // The arrays come from the current unit settings, so the result can change between calls.
        // Units with no matching case give null.
        switch (mPlotViewMode) {
            case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
            case ELEVATION_DISTANCE_CURRENT_TRACK:
            case ELEVATION_DISTANCE_SAVED_TRACK:
            case ELEVATION_DISTANCE_SAVED_ROUTE:
            case ELEVATION_TIME_CURRENT_TRACK:
            case ELEVATION_TIME_SAVED_TRACK:
                switch (UnitSettings.Elevation.Setting.get(getContext())) {
                    case Feet:
                        return AltimeterSettings.ElevationPlot.SnapValuesFeet;
                    case Meters:
                        return AltimeterSettings.ElevationPlot.SnapValuesMeters;
                }
                break;
            case PRESSURE_AMBIENT:
            case PRESSURE_BAROMETRIC:
                switch (SettingsManager.getPressureUnits(getContext())) {
                    case InHg:
                        return AltimeterSettings.PressurePlot.SnapValuesInchesHg;
                    case MmHg:
                        return AltimeterSettings.PressurePlot.SnapValuesMillimetersHg;
                    case Millibars:
                        return AltimeterSettings.PressurePlot.SnapValuesMillibars;
                    case Hectopascals:
                        return AltimeterSettings.PressurePlot.SnapValuesHectopascals;
                }
                break;
        }

        // Null tells setPlotData to skip the vertical fit.
        return null;
    }

    /**
     * Snaps the touched point to the closest PlotPoint and sends it to the point selected listener.
     * @param point Point reported by the event.
     */
    private void handleTouchEvent(double[] point) {
        // If the user has registered a selected point listener and at least one reading, send an event.
        if (mOnPointSelectedListener != null && mPlotData != null && mPlotData.length != 0) {
            // Only the horizontal coordinate is used, and the touch's vertical position is
            // ignored.
            double x = mElevationPlot.convertPointToGraphSpace(getWidth(), getHeight(), point)[0];

            PlotPoint p = findClosestPlotPoint(x);
            if (p != null)
                mOnPointSelectedListener.onPlotPointSelected(this, p);
        }
    }

    /**
     * Finds the closest PlotPoint to the specified point according to alignment in the horizontal direction according to the view mode.
     * @param x X value to find the closest PlotPoint to.
     * @return Returns the closest PlotPoint to the specified point, interpolated between neighbouring points if needed, or null if none was found.
     */
    private PlotPoint findClosestPlotPoint(double x) {
        PlotPoint closestPoint = null;
        // Targets outside the data snap to an end point before any scanning. Left of the first
        // past point gives the first past point. From the last past point up to the start of the
        // future segment gives the last past point, so the gap between the segments snaps there.
        // At or beyond the last future point gives that point.
        double[] pastFirstXY = getPlotPointAsXY(mFirstPastPoint);
        double[] pastLastXY = getPlotPointAsXY(mLastPastPoint);
        double[] futureFirstXY = getPlotPointAsXY(mFirstFuturePoint);
        double[] futureLastXY = getPlotPointAsXY(mLastFuturePoint);

        // Check the endpoints of the past data and future data first. Following that, iterate over the points and interpolate.
        if (pastFirstXY != null && x <= pastFirstXY[0])
            closestPoint = mFirstPastPoint;
        if (closestPoint == null && pastLastXY != null && x >= pastLastXY[0] && (futureFirstXY == null || x < futureFirstXY[0])) {
            closestPoint = mLastPastPoint;
        }
        // The first future point is chosen only when there is no past segment at all.
        if (closestPoint == null && futureFirstXY != null && x <= futureFirstXY[0] && pastLastXY == null) {
            closestPoint = mFirstFuturePoint;
        }
        if (closestPoint == null && futureLastXY != null && x >= futureLastXY[0]) {
            closestPoint = mLastFuturePoint;
        }

        // The scan assumes x values ascend through the array. It stops at the first point whose x
        // exceeds the target, and null breaks are stepped over without resetting the previous
        // point.
        if (closestPoint == null && mPlotData != null && mPlotData.length > 0) {
            PlotPoint lastPlotPoint = null;
            // Negative infinity stands for "no previous point". It is only read once lastPlotPoint
            // has been set, so it never reaches the weight formula.
            double lastX = Double.NEGATIVE_INFINITY;

            for (int i = 0; i < mPlotData.length; i++) {
                PlotPoint p = mPlotData[i];
                if (p != null) {
                    double pX = Double.NEGATIVE_INFINITY;

                    switch (mPlotViewMode) {
                        case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
                        case ELEVATION_DISTANCE_CURRENT_TRACK:
                        case ELEVATION_DISTANCE_SAVED_TRACK:
                        case ELEVATION_DISTANCE_SAVED_ROUTE: {
                            if (lastPlotPoint != null)
                                lastX = lastPlotPoint.getDistance();
                            pX = p.getDistance();
                            break;
                        }
                        case ELEVATION_TIME_CURRENT_TRACK:
                        case ELEVATION_TIME_SAVED_TRACK: {
                            if (lastPlotPoint != null)
                                lastX = lastPlotPoint.getTime();
                            pX = p.getTime();
                            break;
                        }
                        case PRESSURE_AMBIENT:
                        case PRESSURE_BAROMETRIC:
                            if (lastPlotPoint != null)
                                lastX = lastPlotPoint.getTime();
                            pX = p.getTime();
                            break;
                    }

                    if (pX > x) {
                        // Interpolates between the last point at or left of x and the first point
                        // right of it. Example: lastX 100, pX 200, x 150 gives weight 0.5, the
                        // midpoint of the two. Because lastX <= x < pX, the divisor is always
                        // positive here. The result is a new PlotPoint and is not an element of
                        // mPlotData.
                        if (lastPlotPoint != null) {
                            // Interpolate the last data point and this one.
                            double weight = 1 - (pX - x) / (pX - lastX);
                            long time = (long) (((1 - weight) * lastPlotPoint.getTime()) + (weight * p.getTime()));
                            double distance = ((1 - weight) * lastPlotPoint.getDistance()) + (weight * p.getDistance());
                            double elevation = ((1 - weight) * lastPlotPoint.getElevation()) + (weight * p.getElevation());
                            double pressure = ((1 - weight) * lastPlotPoint.getPressure()) + (weight * p.getPressure());
                            // Latitude and longitude are blended as doubles and then truncated to
                            // int.
                            int latitude = (int) (((1 - weight) * lastPlotPoint.getLatitude()) + (weight * p.getLatitude()));
                            int longitude = (int) (((1 - weight) * lastPlotPoint.getLongitude()) + (weight * p.getLongitude()));
                            closestPoint = new PlotPoint(time, distance, elevation, pressure, latitude, longitude);
                        } else {
                            // No earlier point to interpolate with; use this one.
                            closestPoint = p;
                        }

                        // If every point's x is at or below the target, the loop finishes without
                        // a match and null is returned.
                        break;
                    } else {
                        lastPlotPoint = p;
                        lastX = pX;
                    }
                }
            }
        }

        return closestPoint;
    }

    /**
     * Maps a point to the graph axes for the current mode: distance or time horizontally, and
     * elevation or pressure vertically. A null point gives null.
     */
    private double[] getPlotPointAsXY(PlotPoint p) {
        if (p == null) {
            return null;
        }

        double[] xy = new double[2];
        // mPlotViewMode must be non-null whenever a point is passed in, because a switch on a null
        // enum throws NullPointerException.
        switch (mPlotViewMode) {
            case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
            case ELEVATION_DISTANCE_CURRENT_TRACK:
            case ELEVATION_DISTANCE_SAVED_TRACK:
            case ELEVATION_DISTANCE_SAVED_ROUTE: {
                xy[0] = p.getDistance();
                xy[1] = p.getElevation();
                break;
            }
            case ELEVATION_TIME_CURRENT_TRACK:
            case ELEVATION_TIME_SAVED_TRACK: {
                xy[0] = p.getTime();
                xy[1] = p.getElevation();
                break;
            }
            case PRESSURE_AMBIENT:
            case PRESSURE_BAROMETRIC:
                xy[0] = p.getTime();
                xy[1] = p.getPressure();
                break;
        }

        return xy;
    }
}
