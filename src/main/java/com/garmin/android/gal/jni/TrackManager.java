package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Track;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Functionality to access, capture and save tracks using Garmin track services.
 */
public class TrackManager {

    /**
     * Defines the available ANT+ sensor types.
     */
    public static enum AntSensorType {

        /**
         * Heart Rate.
         */
        TRK_ANT_SENSOR_HR,

        /**
         * Cadence.
         */
        TRK_ANT_SENSOR_CAD,

        /**
         * Temperature.
         */
        TRK_ANT_SENSOR_TEMPE
    }

    /**
     * The class has only static methods, and the private constructor prevents instances.
     */
    private TrackManager() {}

    /**
     * Given a search position and flags, search for tracks.
     *
     * @param posn The position to search nearby.
     * @param flogIdx The flogIdx which is a bit mask.
     * @param aListener The SearchResultListener object which will notify client that results are available.
     * @return GalIteratorAsyncTask which is retrievable from listener callback or immediately using getResult()
     */
    public static GalIteratorAsyncTask<SearchResult> findTracks(final SemiCirclePosition posn, final int flogIdx,
            ISearchResultListener<SearchResult> aListener) {
        // posn and flogIdx are captured by the anonymous subclass, which is why they are final.
        // findTracks only builds the task, and the search itself runs inside getIterator.
        return new GalIteratorAsyncTask<SearchResult>(aListener, SearchResult.class) {
            @Override
            public ResultIterator getIterator() {
                ResultIterator iterator = null;
                try {
                    // Both exceptions are logged, as in the rest of this class.
                    // getIterator then returns null, so a failed search looks the same as a null
                    // result from the service.
                    iterator = ServiceManager.getService().findTracks(posn, flogIdx);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (GarminServiceException e) {
                    e.printStackTrace();
                }
                return iterator;
            }
        };
    }

    /**
     * Get a copy of the current track.
     * @return
     *      The current track
     **/
    public static Track loadCurrentTrack() {
        try {
            // As releaseTrack describes, tracks from the load methods hold resources until they
            // are passed to releaseTrack.
            return ServiceManager.getService().loadCurrentTrack();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get a loaded and available local track.  
     *
     * @param aTrackID     		 identifier of the track to load
     * @return                   The requested track or null
     *
     */
    public static Track loadTrack(int aTrackID) {
        try {
            // Returns null both on failure and when the service returns no track.
            return ServiceManager.getService().loadTrack( aTrackID );
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * Get a loaded and available local track from an archive file.
     *
     * @param aTrackFileName     file name of the archived track
     * @return                   The requested track or null
     */
    public static Track loadArchivedTrack( String aTrackFileName ) {
        try {
            // Returns null both on failure and when the service returns no track.
            return ServiceManager.getService().loadArchivedTrack( aTrackFileName );
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Free resources allocated to a loaded or current track.
     *
     * @param aTrack     The loaded track.
     *
     **/
    public static void releaseTrack(Track aTrack) {
        try {
            // A failed release is only logged. The caller cannot tell whether the resources were
            // freed.
            ServiceManager.getService().releaseLoadedTrack(aTrack);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the name of a track.
     *
     * @param aTrack       track to update
     * @return             true if successful.
     */
    public static boolean setTrackName( Track aTrack ) {
        try {
            // There is no separate name parameter. Whatever name aTrack carries is what gets sent,
            // so set it on the track before calling.
            return ServiceManager.getService().updateTrackName( aTrack );
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Updates the color of a track.
     *
     * @param aTrack           track to update
     * @return                 true if successful.
     */
    public static boolean setTrackColor( Track aTrack ) {
        try {
            // The color likewise travels inside aTrack. Set it on the track first.
            return ServiceManager.getService().updateTrackColor( aTrack );
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Updates the showOnMap of a track.
     *
     * @param aTrack     track to update
     * @return                 true if successful.
     */
    public static boolean setShowOnMap( Track aTrack ) {
        try {
            // The showOnMap value likewise travels inside aTrack.
            return ServiceManager.getService().updateTrackShowOnMap( aTrack );
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saves the current tracks using a provided name.
     *
     * @param aTrackName The name of the track to save the current track points.
     * @return Success of saving the track (true: success false: failure).
     */
    public static boolean saveCurrentTrack( String aTrackName ) {
        try {
            // false covers both a save the service refused and a call that failed.
            return ServiceManager.getService().saveCurrentTrack( aTrackName );
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saves a portion of the current track given a start time.
     *
     * @param aTrackName The name of the track to save the current track points.
     * @param aStartTimeInSec Starting time to include.
     * @return Success of saving the track (true: success false: failure).
     */
    public static boolean saveCurrentTrackByTime( String aTrackName, long aStartTimeInSec ) {
        try {
            return ServiceManager.getService().saveCurrentTrackByTime( aTrackName, aStartTimeInSec );
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the current track.
     */
    public static void clearCurrentTrack() {
        try {
            // This returns nothing, so a failure to clear shows only in the log.
            ServiceManager.getService().clearCurrentTrack();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the given track.
     *
     * @param aTrack    track handle to delete.
     * @return          true if successful.
     */
    public static boolean deleteTrack( Track aTrack ) {
        try {
            // false covers both a refused delete and a failed call.
            return ServiceManager.getService().deleteTrack( aTrack );
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies and reverses order of points in a track, saves resulting set as new track with given name.
     *
     * @param aTrack  		track to reverse
     * @param aNewTrackName     name of new track to create.
     * @return          true if successful.
     */
    public static boolean copyReversedTrack( Track aTrack, String aNewTrackName ) {
        try {
            // false covers both a refused copy and a failed call. No new track can be assumed to
            // exist.
            return ServiceManager.getService().copyReversedTrack( aTrack, aNewTrackName );
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Archives a track.
     *
     * @param aRefTrack  track to archive.
     * @return true if successful.
     **/
    public static boolean archiveTrack( Track aRefTrack ) {
        try {
            return ServiceManager.getService().archiveTrack( aRefTrack );
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unarchives a track.
     *
     * @param aRefTrack  track to unarchive.
     * @return true if successful.
     **/
    public static boolean unarchiveTrack( Track aRefTrack ) {
        try {
            return ServiceManager.getService().unarchiveTrack( aRefTrack );
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pauses the track recording.
     */
    public static void pauseRecording() {
        try {
            // Pause and resume report nothing back. A failed call is only logged, so the recording
            // state may not have changed.
            ServiceManager.getService().pauseTrackRecording();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resume the track recording.
     */
    public static void resumeRecording() {
        try {
            ServiceManager.getService().resumeTrackRecording();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Name of the track given track id.
     *
     * @param  aTrackId The ID of the loaded track.
     * @return String The name of the track, or null on error
     */
    public static String getTrackName(int aTrackId) {
        try {
            return ServiceManager.getService().getTrackName(aTrackId);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exports the track to a specified file.
     *
     * @param  aTrackId The ID of the loaded track.
     * @param  aTrackName The name to give the track file.
     * @return True if exported successfully, otherwise false
     */
    public static boolean exportTrack(int aTrackId, String aTrackName) {
        try {
            return ServiceManager.getService().exportTrack(aTrackId, aTrackName);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the values received from ANT+ capable devices.
     * <p>
     * @param aType type of sensor.
     * @param aValue sensor value.
     */
    public static void setAntPlusSensorValue( final AntSensorType aType, float aValue ) {
        try {
            // The sensor type is sent as its ordinal, so the constant order of AntSensorType must
            // match the service's codes. Adding or reordering constants changes which sensor a
            // value is stored for. A null aType throws NullPointerException, which neither catch
            // handles.
            ServiceManager.getService().setAntPlusSensorValue( aType.ordinal(), aValue );
        } catch ( RemoteException e ) {
            e.printStackTrace();
        } catch ( GarminServiceException e ) {
            e.printStackTrace();
        }
    }
}
