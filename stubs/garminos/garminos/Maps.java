/*
 * Part of the navigation engine stand-in (see Engine): the Maps natives.
 */
package garminos;

import android.view.Surface;
import com.garmin.android.gal.internal.MapCommand;
import com.garmin.android.gal.objs.Map;
import com.garmin.android.gal.objs.MapInfoResultList;
import com.garmin.android.gal.objs.MapState;

class Maps {

    MapInfoResultList getMapInfo() {
        return null;
    }

    void setMapEnabled(int trackId, boolean enabled, int type) {
    }

    int getMapZoom(Map map) {
        return 0;
    }

    float getMapMetersPerPixel(Map map) {
        return 0;
    }

    Map mapManagerCreateMap(MapState mapState) {
        return null;
    }

    void mapManagerRefreshMSIPoints() {
    }

    MapCommand mapExecuteCommand(Map map, MapCommand command) {
        return null;
    }

    void mapSurfaceCreated(Map map, Surface surface) {
    }

    void mapSurfaceChanged(Map map, Surface surface, int width, int height) {
    }

    void mapSurfaceDestroyed(Map map) {
    }
}
