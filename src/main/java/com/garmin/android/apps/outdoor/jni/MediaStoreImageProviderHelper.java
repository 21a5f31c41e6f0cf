package com.garmin.android.apps.outdoor.jni;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Keeps an in-memory index of MediaStore image locations and rebuilds all of it from a fresh query
 * on a timer thread, only while the use count is above zero.
 */
public class MediaStoreImageProviderHelper {
    /**
     * The outer key is semicircle latitude and the inner key is semicircle longitude; the value is
     * the image _ID. If two images share a lat/lon pair, the later row read replaces the earlier
     * one.
     */
    static TreeMap<Integer, TreeMap<Integer, Integer>> mSortedMap;
    static int mInUseCount = 0;
    static Cursor mCursor;
    static Object mLock = new Object();

    static long mLastCompletedSync = 0;
    /**
     * True while a sync is pending or running, so change notifications do not stack up timers.
     */
    static boolean mTimerIsScheduled = false;
    /**
     * True when a sync is still owed but was not started, for example because there were no users;
     * the next incrementUseCount starts it.
     */
    static boolean mTimerNeedsToBeScheduled = true;

    static ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            synchronized (mLock) {
                //Only schedule the timer if it is not already scheduled.
                //Note that this prevents a continuous re-scheduling of the timer
                //if there are multiple content change notifications after the
                //timer has been scheduled.

                if (mTimerIsScheduled) {
                    mTimerNeedsToBeScheduled = true;
                }
                if (!mTimerIsScheduled) {
                    if (mInUseCount != 0) {
                        //Mark that the timer is scheduled unless the calling class has
                        //withdrawn their reference already.
                        mTimerIsScheduled = true;

                        //When the content provider is modified or changed there doesn't seem to be a
                        //way to get any info on the changed entry.  So the best strategy seems to be
                        //to wait before taking more action in case the content provider is changed
                        //many times in a row.  Then re-caching the entire list to our in memory map
                        //will be more efficient than updating per entry.

                        //Timer needs to schedule itself no sooner than 10 seconds after the last
                        //completed sync and a minimum of 5 seconds from now.
                        Date timerWakeup = new Date(Math.max(mLastCompletedSync + 10000, System.currentTimeMillis() + 5000));

                        //Mark that we no longer need to scheduler the timer.
                        mTimerNeedsToBeScheduled = false;

                        // Each schedule creates a new Timer, and with it a new thread.
                        Timer timer = new Timer();
                        timer.schedule(new SyncMapsTimerTask(), timerWakeup);
                    } else {
                        //Mark that we the timer needs to be scheduled.
                        mTimerNeedsToBeScheduled = true;

                        //We need to close the cursor here in case all users of
                        //this class have withdrawn their use counts. Otherwise we have an
                        //unneccesary cursor open. If the call later comes back that we now
                        //have non-zero use count, we will reopen the cursor.
                        if (mCursor != null) {
                            mCursor.close();
                            mCursor = null;
                        }
                    }
                }
            }
        }
    };

    static class SyncMapsTimerTask extends TimerTask {
        @Override
        public void run() {
            syncMaps();
        }
    }

    public static void incrementUseCount() {
        synchronized (mLock) {
            mInUseCount++;

            // The first user after an idle period triggers an immediate sync if one is owed.
            if (!mTimerIsScheduled && mTimerNeedsToBeScheduled) {
                //Mark that the timer is scheduled.
                mTimerNeedsToBeScheduled = false;
                mTimerIsScheduled = true;
                Timer timer = new Timer();
                //Schedule the timer to run immediately when this class is
                //initially called.
                timer.schedule(new SyncMapsTimerTask(), 0);
            }
        }
    }


    public static void decrementUseCount() {
        synchronized (mLock) {
            // Nothing is cancelled or closed here; a running sync notices the zero count, stops,
            // and marks a sync as still owed.
            mInUseCount--;
        }
    }

    /**
     * Returns a flat array of triples (lat, lon, id). Lower bounds are inclusive and upper bounds
     * exclusive. maxImages is checked only before each latitude row, so a whole row is always
     * added, and the total can exceed maxImages.
     */
    public static int[] getPointsInBoundingBox(int necLat, int necLon, int swcLat, int swcLon, int maxImages) {
        ArrayList<Integer> pointData = new ArrayList<Integer>();

        synchronized (mLock) {
            if (mSortedMap != null) {
                Map.Entry<Integer, TreeMap<Integer, Integer>> latEntry = mSortedMap.ceilingEntry(swcLat);
                int numImgsInResults = 0;

                while (latEntry != null && latEntry.getKey() < necLat) {
                    if (numImgsInResults < maxImages){
                        Map.Entry<Integer, Integer> listInLongList = latEntry.getValue().ceilingEntry(swcLon);
                        while (listInLongList != null && listInLongList.getKey() < necLon) {
                            numImgsInResults++;

                            pointData.add(latEntry.getKey());
                            pointData.add(listInLongList.getKey());
                            pointData.add(listInLongList.getValue());
                            listInLongList = latEntry.getValue().higherEntry(listInLongList.getKey());
                        }

                        latEntry = mSortedMap.higherEntry(latEntry.getKey());
                    } else {
                        break;
                    }
                }
            }
        }

        // Copied to an int array outside the lock, because pointData is local.
        int[] rtn = new int[pointData.size()];
        for (int i = 0; i < pointData.size(); i++) {
            rtn[i] = pointData.get(i);
        }
        return rtn;
    }

    public static void syncMaps() {
        boolean error = false;
        // With no users, no query is run; the error path below records that a sync is still owed.
        if (mInUseCount == 0) {
            error = true;
        }

        if (!error) {
            if (mCursor != null) {
                mCursor.close();
            }
            String[] projection = new String[] { MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.ImageColumns._ID};
            mCursor = MediaStore.Images.Media.query(GarminOsService.getAppContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection);
            // The observer is attached to each new cursor so later MediaStore changes reach
            // onChange.
            mCursor.registerContentObserver(mContentObserver);
        }

        TreeMap<Integer, TreeMap<Integer, Integer>> newMap = new TreeMap<Integer, TreeMap<Integer, Integer>>();
        if (!error) {
            while (mCursor.moveToNext()) {
                if (mInUseCount == 0) {
                    error = true;
                    break;
                }

                Float lat = mCursor.isNull(0) ? null : mCursor.getFloat(0);
                if (lat != null) {
                    Float lon = mCursor.isNull(1) ? null : mCursor.getFloat(1);
                    if (lon != null) {
                        Integer uri = mCursor.getInt(2);

                        // Converted to semicircles to match the int bounds used by
                        // getPointsInBoundingBox.
                        Integer iLat = SemicircleMath.decmalToSemicircle(lat.floatValue());
                        Integer iLong = SemicircleMath.decmalToSemicircle(lon.floatValue());

                        TreeMap<Integer, Integer> inner = newMap.get(iLat);
                        if (inner == null) {
                            inner = new TreeMap<Integer, Integer>();
                            newMap.put(iLat, inner);
                        }

                        inner.put(iLong, uri);
                    }
                }
            }
        }

        synchronized (mLock) {
            if (!error) {
                mLastCompletedSync = System.currentTimeMillis();
                // The finished map is swapped in as a whole under the lock, so readers see either
                // the old map or the new one, never a partly built map.
                mSortedMap = newMap;
                //If we didn't already finish sync during a previous sync due to an event generating another
                //sync, schedule a new timer to finish the job no sooner than 5 seconds into the future.
                //This gets reset if there is an event that is generating constant syncs (adding media into
                //the content provider).
                if (mTimerNeedsToBeScheduled) {
                    //First we must mark that we don't need to schedule another one for whatever reason.
                    //Someone could see that we need to reschedule and then reset the use count, in which
                    //case we don't want to reschedule.
                    mTimerNeedsToBeScheduled = false;
                    Timer timer = new Timer();
                    timer.schedule(new SyncMapsTimerTask(), 5000);
                } else {
                    // No change arrived during this sync, so clear the flag and let the next
                    // onChange start a timer.
                    mTimerIsScheduled = false;
                }
            } else {
                //Make a record indicating we still need to reschedule, and that we aren't scheduled at the moment
                mTimerIsScheduled = false;
                mTimerNeedsToBeScheduled = true;
            }
        }

        // Runs after every sync, including one stopped because the use count fell to zero.
        try {
            ServiceManager.getService().mapManagerRefreshMSIPoints();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }
}
