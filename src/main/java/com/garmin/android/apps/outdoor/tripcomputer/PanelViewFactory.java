/*
 * Maps a panel type to a concrete PanelCell subclass and wraps that cell in a view, either as a
 * panel view or as a widget view tied to an app widget id. getPanelCell is the single switch that
 * both wrapper methods call, so a new panel type needs a case there to show anything but an empty
 * panel. The two wrapper methods differ only in the wrapper class and in the layout parameters:
 * only the panel view gets them. The size argument reaches the wrappers and only those cell
 * classes whose constructors take it.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.content.Context;
import android.widget.RelativeLayout;

import com.garmin.android.apps.outdoor.tripcomputer.panels.AmbientPressurePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.AutomotiveTurnPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.BarometerPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.BatteryLevelPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.BearingPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.CadencePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.CompassHeadingPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.CoursePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.DatePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.DistanceToDestPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.DistanceToNextPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.ElevationAboveGroundPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.ElevationPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.EmptyPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.EtaAtDestPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.EtaAtNextPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.GPSElevationPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.GlideRatioPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.GlideRatioToDestPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.GpsAccuracyPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.GpsHeadingPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.GpsSignalStrengthPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.GradePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.HeadingPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.HeartRatePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.LocationLatLonPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.LocationOfDestPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.LocationSelectedPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.MaxSpeedPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.MovingAverageSpeedPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.OdometerPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.OffCoursePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PointerPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.SpeedLimitPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.SpeedPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.SunrisePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.SunsetPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.Tempe24MaxPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.Tempe24MinPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TempePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TimeOfDayPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TimeToDestPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TimeToNextPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.ToCoursePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TotalAverageSpeedPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TrackDistancePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripAscentAveragePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripAscentMaximumPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripAscentTotalPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripDescentAveragePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripDescentMaximumPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripDescentTotalPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripDistancePanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripElevationMaximumPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripElevationMinimumPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripTimeMovingPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripTimeStoppedPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TripTimeTotalPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.TurnPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.UvIndexPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.VelocityMadeGoodPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.VerticalDistToDestPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.VerticalDistToNextPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.VerticalSpeedPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.VerticalSpeedToDestPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.WaypointAtDestPanel;
import com.garmin.android.apps.outdoor.tripcomputer.panels.WaypointAtNextPanel;

/**
 * Holds no state. Every method is static and builds new objects on each call.
 */
public class PanelViewFactory {

    /**
     * Creates a fresh cell on every call and caches nothing, so two calls with the same type
     * return two distinct objects. A null type makes the enum switch throw NullPointerException
     * before any case is tried.
     */
    public static PanelCell getPanelCell(final Context context, final PanelCell.PanelType type, final IPanelCellView.PanelSize size) {
        PanelCell panelCell;
        switch (type) {
        // Case labels and class names often differ in word order or wording. For example,
        // ACCURACY_OF_GPS builds GpsAccuracyPanel, so search by case label rather than by class
        // name.
        case ACCURACY_OF_GPS:
            panelCell = new GpsAccuracyPanel(context);
            break;
        case AMBIENT_PRESSURE:
            panelCell = new AmbientPressurePanel(context);
            break;
        // The three ASCENT cases build TripAscent classes; the DESCENT and
        // ELEVATION_MAXIMUM/MINIMUM cases below follow the same pattern with a Trip prefix.
        case ASCENT_TOTAL:
            panelCell = new TripAscentTotalPanel(context);
            break;
        case ASCENT_AVERAGE:
            panelCell = new TripAscentAveragePanel(context);
            break;
        case ASCENT_MAXIMUM:
            panelCell = new TripAscentMaximumPanel(context);
            break;
        case AUTOMOTIVE_TURN:
            // Only AUTOMOTIVE_TURN, BATTERY_LEVEL and GPS_SIGNAL_STRENGTH hand size to their cell
            // constructors. Every other cell here is built from the context alone, so size does
            // not reach it through this method.
            panelCell = new AutomotiveTurnPanel(context, size);
            break;
        // BAROMETER and AMBIENT_PRESSURE are separate cases with separate classes, so changing one
        // does not affect the other.
        case BAROMETER:
            panelCell = new BarometerPanel(context);
            break;
        case BATTERY_LEVEL:
            panelCell = new BatteryLevelPanel(context, size);
            break;
        case BEARING:
            panelCell = new BearingPanel(context);
            break;
        // COMPASS_HEADING, GPS_HEADING and HEADING each build a different class. Picking one of
        // these types fixes which of the three the panel uses.
        case COMPASS_HEADING:
            panelCell = new CompassHeadingPanel(context);
            break;
        // SPEED_OVERALL_AVERAGE builds TotalAverageSpeedPanel and SPEED_MOVING_AVERAGE builds
        // MovingAverageSpeedPanel, so the enum word order is reversed in the class names.
        case SPEED_OVERALL_AVERAGE:
            panelCell = new TotalAverageSpeedPanel(context);
            break;
        case SPEED_MOVING_AVERAGE:
            panelCell = new MovingAverageSpeedPanel(context);
            break;
        case COURSE:
            panelCell = new CoursePanel(context);
            break;
        case CADENCE:
            panelCell = new CadencePanel(context);
            break;
        case DATE:
            panelCell = new DatePanel(context);
            break;
        // The three DESCENT cases mirror the ASCENT cases above and build TripDescent classes.
        case DESCENT_AVERAGE:
            panelCell = new TripDescentAveragePanel(context);
            break;
        case DESCENT_MAXIMUM:
            panelCell = new TripDescentMaximumPanel(context);
            break;
        case DESCENT_TOTAL:
            panelCell = new TripDescentTotalPanel(context);
            break;
        // DEST/NEXT pairs recur for distance, ETA, time, vertical distance and waypoint. Each half
        // of a pair gets its own class rather than one class with a flag.
        case DISTANCE_TO_DEST:
            panelCell = new DistanceToDestPanel(context);
            break;
        case DISTANCE_TO_NEXT:
            panelCell = new DistanceToNextPanel(context);
            break;
        // ELEVATION, GPS_ELEVATION and ELEVATION_ABOVE_GROUND map to three unrelated classes. Note
        // that GPSElevationPanel capitalises GPS, unlike the other Gps classes.
        case ELEVATION:
            panelCell = new ElevationPanel(context);
            break;
        // ELEVATION_MAXIMUM and ELEVATION_MINIMUM build the TripElevation classes, not variants of
        // ElevationPanel.
        case ELEVATION_MAXIMUM:
            panelCell = new TripElevationMaximumPanel(context);
            break;
        case ELEVATION_MINIMUM:
            panelCell = new TripElevationMinimumPanel(context);
            break;
        case ELEVATION_ABOVE_GROUND:
            panelCell = new ElevationAboveGroundPanel(context);
            break;
        case ETA_AT_DEST:
            panelCell = new EtaAtDestPanel(context);
            break;
        case ETA_AT_NEXT:
            panelCell = new EtaAtNextPanel(context);
            break;
        case GLIDE_RATIO:
            panelCell = new GlideRatioPanel(context);
            break;
        case GLIDE_RATIO_TO_DEST:
            panelCell = new GlideRatioToDestPanel(context);
            break;
        case GPS_ELEVATION:
            panelCell = new GPSElevationPanel(context);
            break;
        case GPS_HEADING:
            panelCell = new GpsHeadingPanel(context);
            break;
        case GPS_SIGNAL_STRENGTH:
            panelCell = new GpsSignalStrengthPanel(context, size);
            break;
        case GRADE:
            panelCell = new GradePanel(context);
            break;
        case HEADING:
            panelCell = new HeadingPanel(context);
            break;
        case HEART_RATE:
            panelCell = new HeartRatePanel(context);
            break;
        case LOCATION_LAT_LON:
            panelCell = new LocationLatLonPanel(context);
            break;
        case LOCATION_SELECTED:
            panelCell = new LocationSelectedPanel(context);
            break;
        case LOCATION_OF_DEST:
            panelCell = new LocationOfDestPanel(context);
            break;
        // ODOMETER, TRIP_ODOMETER and TRACK_DISTANCE build three separate classes. TRIP_ODOMETER
        // uses TripDistancePanel, not an odometer class.
        case ODOMETER:
            panelCell = new OdometerPanel(context);
            break;
        case OFF_COURSE:
            panelCell = new OffCoursePanel(context);
            break;
        case POINTER:
            panelCell = new PointerPanel(context);
            break;
        case SUNRISE:
            panelCell = new SunrisePanel(context);
            break;
        case SUNSET:
            panelCell = new SunsetPanel(context);
            break;
        // TEMPE, TEMPE24MIN and TEMPE24MAX each have their own class. The MIN case is listed
        // before MAX, but case order has no effect in a switch.
        case TEMPE:
            panelCell = new TempePanel(context);
            break;
        case TEMPE24MIN:
            panelCell = new Tempe24MinPanel(context);
            break;
        case TEMPE24MAX:
            panelCell = new Tempe24MaxPanel(context);
            break;
        case TIME_OF_DAY:
            panelCell = new TimeOfDayPanel(context);
            break;
        case SPEED:
            panelCell = new SpeedPanel(context);
            break;
        case SPEED_LIMIT:
            panelCell = new SpeedLimitPanel(context);
            break;
        // SPEED_MAXIMUM builds MaxSpeedPanel, so the word order is flipped relative to the enum.
        case SPEED_MAXIMUM:
            panelCell = new MaxSpeedPanel(context);
            break;
        case TIME_TO_DEST:
            panelCell = new TimeToDestPanel(context);
            break;
        case TIME_TO_NEXT:
            panelCell = new TimeToNextPanel(context);
            break;
        case TO_COURSE:
            panelCell = new ToCoursePanel(context);
            break;
        case TRACK_DISTANCE:
            panelCell = new TrackDistancePanel(context);
            break;
        case TRIP_ODOMETER:
            panelCell = new TripDistancePanel(context);
            break;
        case TRIP_TIME_MOVING:
            panelCell = new TripTimeMovingPanel(context);
            break;
        case TRIP_TIME_STOPPED:
            panelCell = new TripTimeStoppedPanel(context);
            break;
        case TRIP_TIME_TOTAL:
            panelCell = new TripTimeTotalPanel(context);
            break;
        // TURN builds TurnPanel from the context only, while AUTOMOTIVE_TURN above also gets the
        // size.
        case TURN:
            panelCell = new TurnPanel(context);
            break;
        case UV_INDEX:
            panelCell = new UvIndexPanel(context);
            break;
        case VELOCITY_MADE_GOOD:
            panelCell = new VelocityMadeGoodPanel(context);
            break;
        case VERTICAL_SPEED:
            panelCell = new VerticalSpeedPanel(context);
            break;
        case VERTICAL_DIST_TO_DEST:
            panelCell = new VerticalDistToDestPanel(context);
            break;
        case VERTICAL_DIST_TO_NEXT:
            panelCell = new VerticalDistToNextPanel(context);
            break;
        case VERTICAL_SPEED_TO_DEST:
            panelCell = new VerticalSpeedToDestPanel(context);
            break;
        case WAYPOINT_AT_DEST:
            panelCell = new WaypointAtDestPanel(context);
            break;
        case WAYPOINT_AT_NEXT:
            panelCell = new WaypointAtNextPanel(context);
            break;
        // Any PanelType constant without a case above falls back to EmptyPanel. Every branch
        // assigns a new object, so the result is never null for a non-null type.
        default:
            panelCell = new EmptyPanel(context);
            break;
        }
        return panelCell;
    }

    /**
     * Wraps the cell from getPanelCell in a PanelCellView. type and size are passed both to the
     * cell factory and to the wrapper itself.
     */
    public static PanelCellView getPanelView(final Context context, final PanelCell.PanelType type, final IPanelCellView.PanelSize size) {
        PanelCellView panelView = new PanelCellView(context, type, size, getPanelCell(context, type, size));
        if (panelView != null) {
            // WRAP_CONTENT in both directions sizes the view to its content. CENTER_IN_PARENT
            // centres it, a rule that only has meaning when the parent is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            panelView.setLayoutParams(layoutParams);
        }
        return panelView;
    }

    /**
     * Builds the widget wrapper without any layout parameters. Its constructor takes the cell
     * before the size, unlike PanelCellView, and also receives the app widget id.
     */
    public static PanelWidgetView getWidgetView(final Context context, final PanelCell.PanelType type, final IPanelCellView.PanelSize size, final int appWidgetId) {
        PanelWidgetView widgetView = new PanelWidgetView(context, type, getPanelCell(context, type, size), size, appWidgetId);
        return widgetView;
    }


}
