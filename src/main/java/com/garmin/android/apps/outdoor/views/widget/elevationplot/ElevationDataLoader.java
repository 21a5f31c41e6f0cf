package com.garmin.android.apps.outdoor.views.widget.elevationplot;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.location.Location;

import com.garmin.android.apps.outdoor.settings.AltimeterSettings;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.jni.ElevationPlotManager;
import com.garmin.android.gal.objs.PlotPoint;

/**
 * This is the data loader class for the elevation plot
 */
public class ElevationDataLoader extends AsyncTaskLoader<PlotPoint[]> {
    private ElevationPlotView.PlotViewMode mPlotViewMode;
    private int mTrackOrRouteId;
    private PlotPoint[] mData;

    /**
     * Helper function to make data loading easier without having to create an
     * Asyncloader object.
     * 
     * @param plotViewMode
     *            the mode to use for the plot
     * @param mTrackOrRouteId
     *            the track or route id to use for the plot
     * @return an array of PlotPoints
     */
    public static PlotPoint[] getPlotPoints(Context context, ElevationPlotView.PlotViewMode plotViewMode,
            int mTrackOrRouteId) {
        // Returns null when the mode is null, has no case below, or yields an empty array, so
        // callers only need a null check.
        PlotPoint[] plotPoints = null;
        if (plotViewMode != null) {
            switch (plotViewMode) {
                case ELEVATION_DISTANCE_SAVED_TRACK:
                case ELEVATION_TIME_SAVED_TRACK:
                    plotPoints = ElevationPlotManager.getElevationPointsSavedTrack(mTrackOrRouteId);
                    break;
                case ELEVATION_DISTANCE_CURRENT_TRACK:
                case ELEVATION_TIME_CURRENT_TRACK:
                    plotPoints = ElevationPlotManager.getElevationPointsCurrentTrack();
                    break;
                case ELEVATION_DISTANCE_SAVED_ROUTE:
                    plotPoints = ElevationPlotManager.getElevationPointsSavedRoute(mTrackOrRouteId);
                    break;
                case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
                    PlotPoint[] currentTrackPoints = ElevationPlotManager.getElevationPointsCurrentTrack();
                    PlotPoint[] currentNavPoints = ElevationPlotManager.getElevationPointsCurrentNav();
                    // if no situation where we have no nav points, just revert
                    // to old behavior
                    if (currentNavPoints == null) {
                        plotPoints = currentTrackPoints;
                    } else {
                        // A missing track array counts as zero track points instead of failing the
                        // merge.
                        int numCurrentTrackPoints = (currentTrackPoints != null) ? currentTrackPoints.length : 0;
                        int numCurrentNavPoints = currentNavPoints.length;
                        int numTotalPoints = numCurrentTrackPoints + numCurrentNavPoints;

                        // Layout is track points, one null slot, one offset point only when track
                        // points exist, then nav points. Example: 3 track and 4 nav gives 3+4+1+1
                        // = 9 slots, with track in 0-2, null at 3, offset at 4 and nav in 5-8.
                        // With no track points, 4 nav gives 5 slots: null at 0 and nav in 1-4.
                        if (numTotalPoints != 0) {
                            int extraPoints = (numCurrentTrackPoints > 0 ? 1 : 0);
                            numTotalPoints += 1 + extraPoints;
                            plotPoints = new PlotPoint[numTotalPoints];
                            if (numCurrentTrackPoints > 0) {
                                for (int i = 0; i < currentTrackPoints.length; i++) {
                                    plotPoints[i] = currentTrackPoints[i];
                                }
                            }
                            // The null slot marks the break between the track and the nav
                            // sections.
                            plotPoints[numCurrentTrackPoints] = null;
                            double deltaDistance = 0;
                            double deltaElevation = 0;
                            if (numCurrentNavPoints > 0) {
                                // we're placing nav points after track points
                                // with a null point in between
                                if (numCurrentTrackPoints > 0) {
                                    PlotPoint lastTrackPoint = currentTrackPoints[numCurrentTrackPoints - 1];
                                    double lastLat = SemicircleMath.semicircleToDecmal(lastTrackPoint.getLatitude());
                                    double lastLong = SemicircleMath.semicircleToDecmal(lastTrackPoint.getLongitude());
                                    double firstLat = SemicircleMath.semicircleToDecmal(currentNavPoints[0].getLatitude());
                                    double firstLong = SemicircleMath.semicircleToDecmal(currentNavPoints[0]
                                            .getLongitude());
                                    float[] results = new float[1];
                                    Location.distanceBetween(lastLat, lastLong, firstLat, firstLong, results);
                                    // Nav distances are shifted to start at the track's last
                                    // distance plus the straight-line gap in meters to the first
                                    // nav point.
                                    deltaDistance = lastTrackPoint.getDistance() + results[0];
                                    // Shifts the whole nav profile so its first point sits at the
                                    // track's last elevation.
                                    deltaElevation = lastTrackPoint.getElevation() - currentNavPoints[0].getElevation();
                                    // Repeats the last track point's distance, elevation and
                                    // position so the nav section begins where the track ended.
                                    PlotPoint navOffset = new PlotPoint(0L, lastTrackPoint.getDistance(),
                                            lastTrackPoint.getElevation(), 0.0, lastTrackPoint.getLatitude(),
                                            lastTrackPoint.getLongitude());
                                    plotPoints[numCurrentTrackPoints + 1] = navOffset;
                                }

                                for (int i = 0; i < currentNavPoints.length; i++) {
                                    PlotPoint nav = currentNavPoints[i];
                                    // This changes the PlotPoint objects returned for the nav
                                    // points in place, not copies of them.
                                    nav.setDistance(nav.getDistance() + deltaDistance);
                                    nav.setElevation((nav.getElevation() + deltaElevation));
                                    // The offset matches the layout above: skip the track points,
                                    // the null slot and, when track points exist, the offset
                                    // point.
                                    plotPoints[i + (numCurrentTrackPoints + 1 + (numCurrentTrackPoints > 0 ? 1 : 0))] = nav;
                                }
                            }
                        }
                    }
                    break;
                case PRESSURE_AMBIENT:
                    plotPoints = ElevationPlotManager.getPressurePointsAmbient();
                    break;
                case PRESSURE_BAROMETRIC:
                    // The barometer mode setting decides whether fixed or variable barometric
                    // points are read.
                    AltimeterSettings.BarometerMode mode = AltimeterSettings.BarometerMode.Setting.get(context);
                    if (mode == AltimeterSettings.BarometerMode.FIXED_ELEVATION) {
                        plotPoints = ElevationPlotManager.getPressurePointsBarometricFixed();
                    } else {
                        plotPoints = ElevationPlotManager.getPressurePointsBarometricVariable();
                    }
                    break;
                default:
                    break;
            }

            // An empty result is turned into null.
            if (plotPoints != null && plotPoints.length < 1) {
                plotPoints = null;
            }
        }

        return plotPoints;
    }

    /**
     * Constructor for ElevationDataLoader
     * 
     * @param context
     *            the context. Maybe this should be an application context?
     * @param plotViewMode
     *            the mode to use for the plot
     * @param trackOrRouteId
     *            the track or route id to use for the plot
     */
    public ElevationDataLoader(Context context, ElevationPlotView.PlotViewMode plotViewMode, int trackOrRouteId) {
        super(context);
        mPlotViewMode = plotViewMode;
        mTrackOrRouteId = trackOrRouteId;
    }

    /**
     * Load the plot points in background
     */
    @Override
    public PlotPoint[] loadInBackground() {
        return getPlotPoints(getContext(), mPlotViewMode, mTrackOrRouteId);
    }

    /**
     * Start loading process
     */
    @Override
    protected void onStartLoading() {
        // Cached data is shown at once, even if a reload follows.
        if (mData != null) {
            deliverResult(mData);
        }

        // Reloads when the content changed since the last load or when nothing is cached yet.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    /**
     * Stop the loading
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Reset the load state
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        if (mData != null) {
            // Dropping the cache makes the next start load again.
            mData = null;
        }
    }

    /**
     * Set the loaded data so that it can be cached
     * 
     * @param data
     *            the data to set
     */
    @Override
    public void deliverResult(final PlotPoint[] data) {
        // Results that arrive after a reset are dropped and not cached.
        if (isReset()) {
            return;
        }

        // Data is cached even while stopped so that onStartLoading can deliver it later.
        mData = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Loader canceled, make sure to call superclass
     */
    @Override
    public void onCanceled(PlotPoint[] data) {
        super.onCanceled(data);
    }
}
