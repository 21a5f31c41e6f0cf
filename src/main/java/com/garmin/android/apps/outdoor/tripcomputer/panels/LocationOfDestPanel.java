/*
 * Shows the destination's coordinates on two lines. On each NavigationPanel tick it uses the
 * shared mNavInfo to decide whether a destination exists. If so, it fetches the destination point,
 * converts it to a Location and formats it in the current coordinate format setting.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.location.Location;

import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.SemiCirclePosition;

public class LocationOfDestPanel extends NavigationPanel {

    public LocationOfDestPanel(Context context) {
        super(context, PanelType.LOCATION_OF_DEST, PanelLayoutType.TITLE_DATA_2LINE);
    }

    @Override
    public void init() {
        // A null location and null format give the empty state before any navigation data arrives.
        formatCoordinates( null, null);
    }

    @Override
    public void updateData() {
        Location destLocation = null;
        CoordinateSettings.CoordinateFormatType coordType = null;
        // Only an active destination is looked up; a null mNavInfo or a destination distance of
        // 9.9E24F leaves destLocation null.
        if ((mNavInfo != null) && (mNavInfo.getDestinationDistance() != 9.9E24F)) {
            try {
                // Get the destination just for coordinates
                MapPoint destinationPoint = NavigationManager.getDestinationPoint();
                // A null point or position short-circuits to a null Location instead of throwing.
                SemiCirclePosition semiPos = ((destinationPoint != null) ? destinationPoint.getPosn() : null);
                Location location = ((semiPos != null) ? semiPos.toLocation() : null);
                destLocation = location;                
            } catch (GarminServiceException e) {
                // On failure destLocation stays null, and the coordinates are still formatted
                // below.
                e.printStackTrace();
            }
        }

        // get current coordinate format
        coordType = CoordinateSettings.CoordinateFormatType.Setting.get(mContext);
        formatCoordinates(destLocation, coordType);
    }
}
