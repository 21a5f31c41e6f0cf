/*
 * Part of the navigation engine stand-in (see Engine): the Tracks natives.
 */
package garminos;

import android.location.Location;

import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Track;

class Tracks {

    /** A new fix. */
    void onFix(Location fix) {
    }

    AsyncResultIterator findTracks(SemiCirclePosition posn, int resultFlags) {
        return null;
    }

    Track loadArchivedTrack(String filename) {
        return null;
    }

    Track loadCurrentTrack() {
        return null;
    }

    Track loadTrack(int udbIdx) {
        return null;
    }

    void releaseTrack(int udbIdx) {
    }

    boolean archiveTrack(int gdbIdx) {
        return false;
    }

    boolean deleteArchivedTrack(String filename) {
        return false;
    }

    boolean deleteTrack(int gdbIdx) {
        return false;
    }

    boolean setTrackColor(int gdbIdx, int udbIdx, int color) {
        return false;
    }

    boolean setTrackName(int gdbIdx, String name) {
        return false;
    }

    int setTrackShowOnMap(int gdbIdx, int udbIdx, boolean showOnMap) {
        return 0;
    }

    boolean setArchivedTrackName(String filename, String name) {
        return false;
    }

    boolean unarchiveTrack(String filename) {
        return false;
    }

    boolean saveCurrentTrack(String name) {
        return false;
    }

    boolean saveCurrentTrackByTime(String name, long from) {
        return false;
    }

    void clearCurrentTrack() {
    }

    boolean copyReversedTrack(int udbIdx, String name) {
        return false;
    }

    void pauseTrackRecording() {
    }

    void resumeTrackRecording() {
    }

    String getTrackName(int gssTrkIdx) {
        return null;
    }

    double areaCalculate(long timeout) {
        return 0;
    }

    boolean exportTrack(int trackId, String filename) {
        return false;
    }

    /** Stores an item of an imported GPX file, which has the given file index. */
    void importTrack(Gpx.Path track, int flogIdx) {
    }
}
