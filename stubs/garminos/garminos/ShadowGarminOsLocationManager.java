/*
 * Stand-in for the navigation engine's GPS input in GarminOsLocationManager (see Engine): Android's fixes become the
 * engine's position.
 */
package garminos;

import android.location.GpsSatellite;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.garmin.android.apps.outdoor.jni.GarminOsLocationManager;

@Implements(GarminOsLocationManager.class)
public class ShadowGarminOsLocationManager {

    @Implementation
    protected void onLocationChanged(Location location, GpsSatellite[] satellites) {
        synchronized (Engine.LOCK) {
            Engine.get().onFix(new Location(location));
        }
    }

    @Implementation
    protected void pushLastKnownLocation(Location location) {
        synchronized (Engine.LOCK) {
            Engine.get().position.pushLastKnownLocation(new Location(location));
        }
    }
}
