/*
 * Part of the navigation engine stand-in (see Engine): user data sync. Each GPX file in Garmin/GPX (not its
 * sub-folders) that the engine has not seen is imported under a new file index: its waypoints, geocaches, tracks
 * (named after the file when they have no name) and routes go to their stores, with a TYPE_DATA_IMPORT_PROGRESS
 * event each. A file that can't be read imports nothing. The counts are those of the last file. On a USB connection
 * the current track and the active route are written to Garmin/GPX, named Current Track and Current Route, where the
 * next start imports them.
 */
package garminos;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.UserRoute;

class UserData {

    private final Set<String> mImported = new HashSet<String>();
    private int mLastFlogIdx = -1;
    private final int[] mSizes = new int[4];
    /** The file index of each imported file, by its name. */
    private final Map<String, Integer> mFlogIdxs = new HashMap<String, Integer>();

    int lastImportedFlogIdx() {
        return mLastFlogIdx;
    }

    /** The file index the GPX file of the name was imported under, or -1. */
    int flogIdx(String fileName) {
        Integer flogIdx = mFlogIdxs.get(fileName);
        return flogIdx != null ? flogIdx : -1;
    }

    int importedWaypointSize() {
        return mSizes[0];
    }

    int importedGeocacheSize() {
        return mSizes[1];
    }

    int importedTrackSize() {
        return mSizes[2];
    }

    int importedRouteSize() {
        return mSizes[3];
    }

    void userDataSync() {
        File[] files = new File(Engine.garminDir(), "GPX").listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        List<File> unseen = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".gpx")
                    && mImported.add(file.getAbsolutePath())) {
                unseen.add(file);
            }
        }
        for (int done = 1; done <= unseen.size(); done++) {
            File file = unseen.get(done - 1);
            Gpx gpx;
            try {
                gpx = Gpx.read(file);
            } catch (IOException e) {
                gpx = new Gpx();
            }
            importGpx(gpx, file.getName());
            Engine.get().fire(Event.Type.TYPE_DATA_IMPORT_PROGRESS, done * 100 / unseen.size(), file.getAbsolutePath(),
                    null);
        }
    }

    private void importGpx(Gpx gpx, String fileName) {
        Engine engine = Engine.get();
        mLastFlogIdx = engine.nextIndex();
        mFlogIdxs.put(fileName, mLastFlogIdx);
        Arrays.fill(mSizes, 0);
        for (Gpx.Point point : gpx.waypoints) {
            if (point.isGeocache()) {
                engine.geocaches.importGeocache(point, mLastFlogIdx);
                mSizes[1]++;
            } else {
                engine.waypoints.importWaypoint(point, mLastFlogIdx);
                mSizes[0]++;
            }
        }
        for (Gpx.Path track : gpx.tracks) {
            if (track.name.isEmpty()) {
                track.name = fileName.replaceFirst("(?i)\\.gpx$", "");
            }
            engine.tracks.importTrack(track, mLastFlogIdx);
            mSizes[2]++;
        }
        for (Gpx.Path route : gpx.routes) {
            engine.routes.importRoute(route, mLastFlogIdx);
            mSizes[3]++;
        }
    }

    /** Writes the current track, when it has points, and the active route, when there is one, as GPX files. */
    void userDataWriteCurrentTrackAndRoute() {
        Engine engine = Engine.get();
        if (!engine.tracks.currentPoints().isEmpty()) {
            engine.tracks.exportTrack(Tracks.CURRENT, "/Current Track.gpx");
        }
        UserRoute route = engine.routes.getCurrentRoute();
        if (route != null) {
            route.setName("Current Route");
            engine.routes.write(route, "/Current Route.gpx");
        }
    }
}
