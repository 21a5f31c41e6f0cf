/*
 * Builds a GPX file from a stored route, track, waypoint or geocache and hands it to other apps
 * through the share menu or an NFC push. Each create method asks the native export to write
 * SHARE_FILE, then copies mTempGpxFile (the GPX_DIR copy) to mExportGpxFile in the app's files
 * directory and deletes the temp copy. createTempFiles must run first, because it sets the two
 * static File fields the create methods read. The share intent and the NFC message both point at
 * the same files-directory file, which the caller's IGpxSharer refreshes just before each
 * transfer.
 */
package com.garmin.android.apps.outdoor.gpx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

import com.garmin.android.apps.outdoor.util.FilePath;
import com.garmin.android.apps.outdoor.util.FileUtils;
import com.garmin.android.apps.outdoor.util.FormatUtils;
import com.garmin.android.apps.outdoor.util.PlaceLabelUtil;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.jni.GeocacheManager;
import com.garmin.android.gal.jni.RouteManager;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.jni.WaypointManager;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.Track;
import com.garmin.android.gal.objs.UdbDataAttribute;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Helper class that generates a temporary gpx file used in the ShareActionProvider in menus and NFC.
 */
public class GpxHelper implements NfcAdapter.CreateNdefMessageCallback {
    /**
     * Used both as the file name passed to the native exporters and as the name appended to
     * GPX_DIR and the files directory, so all three paths share one name.
     */
    private static final String SHARE_FILE = "/exported.gpx";
    /**
     * Static and shared by every instance; both are null until createTempFiles has run at least
     * once.
     */
    private static File mTempGpxFile;
    private static File mExportGpxFile;

    private NfcAdapter mNfcAdapter;
    private IGpxSharer mSharer;
    private Context mContext;

    /**
     * Interface for sharing a gpx file from a fragment.
     */
    public interface IGpxSharer {
        /**
         * Called by the GpxHelper class to generate a temp gpx file for NFC transfer.
         * @return true when gpx file creation was successful, else false
         */
        boolean createShareGpx();
    }

    /**
     * Registers this object as the NDEF push callback for the given activity, so createNdefMessage
     * runs whenever a beam starts from it.
     */
    public GpxHelper(IGpxSharer sharer, Activity context) {
        mSharer = sharer;
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);

        // getDefaultAdapter returns null on devices without NFC; the share menu still works there.
        if (mNfcAdapter != null) {
            mNfcAdapter.setNdefPushMessageCallback(this, context);
        }

        mContext = context;
    }

    /**
     * The URI is fixed to filesDir + SHARE_FILE, the same path as mExportGpxFile, so the intent
     * can be built before the file has any content.
     */
    public static Intent createShareIntent(Context context) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        Uri uri = Uri.fromFile(new File(context.getFilesDir() + SHARE_FILE));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        Log.d("Share", "Created share intent for " + uri.getPath());
        return intent;
    }

    /**
     * Returns true only if the native export succeeds and the copy to the files directory does not
     * throw; when the export fails, nothing is copied.
     */
    public static boolean createTempGpxFromRoute(int rteIdx) {
        boolean result = false;
        if (!RouteManager.exportUserRoute(rteIdx, SHARE_FILE)) {
            Log.e("Share", "Failed to export user route");
        } else {
            Log.d("Share", "Created gpx file at " + mTempGpxFile.getAbsolutePath());
            try {
                // The temp copy is deleted only after a successful copy; if the copy throws, it
                // stays in GPX_DIR.
                FileUtils.copy(mTempGpxFile, mExportGpxFile);
                mTempGpxFile.delete();
                Log.d("Share", "Copied gpx file to " + mExportGpxFile.getAbsolutePath());
                result = true;
            } catch (IOException e) {
                Log.e("Share", "Generate gpx file failed: " + e.getMessage().toString());
            }
        }
        return result;
    }

    /**
     * Same export-copy-delete sequence as the route version; a null track returns false without
     * touching any files.
     */
    public static boolean createTempGpxFromTrack(Track track) {
        boolean result = false;
        if (track != null) {
            if (!TrackManager.exportTrack(track.getUdbId(), SHARE_FILE)) {
                Log.e("Share", "Failed to export track");
            } else {
                Log.d("Share", "Created gpx file at " + mTempGpxFile.getAbsolutePath());
                try {
                    FileUtils.copy(mTempGpxFile, mExportGpxFile);
                    mTempGpxFile.delete();
                    Log.d("Share", "Copied gpx file to " + mExportGpxFile.getAbsolutePath());
                    result = true;
                } catch (IOException e) {
                    Log.e("Share", "Generate gpx file failed: " + e.getMessage().toString());
                }
            }
        }
        return result;
    }

    /**
     * Prefers an existing waypoint record, then a geocache record; a place with neither is saved
     * as a temporary waypoint, exported and then deleted again. The export calls' own results are
     * not checked, so true means only that the copy succeeded.
     */
    public static boolean createTempGpx(Context context, Place place) {
        boolean result = false;
        if (place != null) {
            boolean copy = false;
            int wptIdx = UdbDataAttribute.getUdbWptIdx(place);
            int gcIdx = GdbDataAttribute.getGdbIdx(place);
            // Label example: a place whose label comes from its coordinates gets the default name
            // instead of a coordinate string.
            if (!UdbDataAttribute.hasValidUdbWptIdx(place) && !GdbDataAttribute.hasValidGdbIdx(place)) {
                // The waypoint does not exist as a disk record yet, so create a temporary one.
                String name;
                if (PlaceLabelUtil.getLabelSourceField(place) != PlaceLabelUtil.LabelSource.COORDINATES) {
                    name = PlaceLabelUtil.getLabelForPlace(context, place);
                } else {
                    // No name exists in the place label, so create a temp name for the waypoint
                    name = FormatUtils.getDefaultName(context);
                }
                wptIdx = WaypointManager.createNewWaypointFromPlace(place, name);
                copy = true;
            }

            // If creating the temporary waypoint returned -1 and there is no geocache index, the
            // method returns false before any copy.
            if (wptIdx != -1) {
                WaypointManager.exportWaypoint(wptIdx, SHARE_FILE);
            } else if (gcIdx != -1) {
                GeocacheManager.exportGeocache(gcIdx, SHARE_FILE);
            } else {
                return result;
            }

            // Only the temporary waypoint is deleted; existing waypoints and geocaches keep their
            // records.
            if (copy) {
                WaypointManager.deleteWaypoint(wptIdx);
            }

            Log.d("Share", "Created gpx file at " + mTempGpxFile.getAbsolutePath());
            try {
                FileUtils.copy(mTempGpxFile, mExportGpxFile);
                mTempGpxFile.delete();
                Log.d("Share", "Copied gpx file at " + mExportGpxFile.getAbsolutePath());
                result = true;
            } catch (IOException e) {
                Log.e("Share", "Generate gpx file failed: " + e.getMessage().toString());
            }
        }
        return result;
    }

    /**
     * The export file is created and made world-readable only the first time; if it already
     * exists, it is reused and its permissions are left as they are.
     */
    private static void createTempFiles(Context context) {
        mTempGpxFile = new File(FilePath.GPX_DIR + SHARE_FILE);
        mExportGpxFile = new File(context.getFilesDir() + SHARE_FILE);
        if (!mExportGpxFile.exists()) {
            try {
                mExportGpxFile.createNewFile();
                mExportGpxFile.setReadable(true, false);
            } catch (IOException e) {
                Log.e("Share", "Create exported.gpx failed");
            }
        }
    }

    /**
     * Returns the provider so the caller can keep it; if the menu item has no ShareActionProvider,
     * the method returns null and nothing is bound.
     */
    public ShareActionProvider bindShareMenu(final Context context, MenuItem item) {
        final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent(context));
            shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    // Regenerates the export file when a target is picked, so the already-set
                    // intent URI points at current content.
                    createTempFiles(mContext);
                    mSharer.createShareGpx();
                    return false;
                }
            });
        }
        return shareActionProvider;
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // The return value of createShareGpx is ignored; if generation fails, the message carries
        // whatever the export file already holds.
        createTempFiles(mContext);
        mSharer.createShareGpx();

        String mime = "application/gpx";

        // Create gpx record
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            FileInputStream fin = new FileInputStream(mExportGpxFile);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Reads the whole export file into memory in 8 KB chunks; an IOException leaves
                // the bytes read so far, possibly none, in the record.
                while((read = fin.read(buffer)) > 0) {
                    byteStream.write(buffer,0, read);
                }
            } finally {
                fin.close();
            }
        } catch (IOException e) {
            Log.e("Share", "NFC error: " + e.getMessage().toString());
        }

        // An empty id array gives a record with no identifier; the receiver reads the first record
        // of the first message.
        NdefRecord gpxFile = createNdefRecord(mime, byteStream.toByteArray(), new byte[0]);
        NdefMessage message = new NdefMessage(new NdefRecord[] {
                gpxFile
        });
        return message;
    }

    /**
     * Builds a TNF_MIME_MEDIA record whose type field is the ASCII bytes of the MIME string, here
     * "application/gpx".
     */
    private NdefRecord createNdefRecord(String mimeType, byte[] data, byte[] id) {
        // construct a MIME media record
        byte[] type = mimeType.getBytes(Charset.forName("US-ASCII"));
        NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, type, id, data);
        return mimeRecord;
    }
}
