/*
 * Imports a GPX file into the native user-data store and lists how many waypoints, geocaches,
 * tracks and routes it contained. The source path comes either from a fragment argument, which is
 * rejected if it resolves inside the app's data directory, or from an NFC beam payload written to
 * files/imported.gpx. A background loader copies that file into GPX_DIR under a time-based name,
 * syncs the native store and reads per-type counts for the last import. Tapping a row, or a single
 * row shown on its own, opens the matching list fragment with the import's flog index.
 */
package com.garmin.android.apps.outdoor.gpx;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.geocaching.GeocacheListFragment;
import com.garmin.android.apps.outdoor.routes.RouteManagerFragment;
import com.garmin.android.apps.outdoor.tracks.TrackListFragment;
import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.apps.outdoor.util.FilePath;
import com.garmin.android.apps.outdoor.util.FileUtils;
import com.garmin.android.apps.outdoor.waypoints.WaypointListFragment;
import com.garmin.android.gal.jni.UserDataManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment that displays statistics about the imported content from a GPX file.
 * If the fragment was started via a file open intent, it first creates a copy of the file
 * in the GPX folder, then imports the data.
 */
public class GpxImportFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<List<GpxImportFragment.GpxImportStat>> {
    /**
     * Argument key for the path of the file to import; GpxImportActivity fills it from the
     * intent's data URI.
     */
    public static final String FILE_PATH_ARG = "filepath";
    /**
     * Argument key for the flog index that nextPage passes to the list fragment it opens.
     */
    public static final String ARG_FLOG_IDX = "flog_idx";

    private GpxImportAdapter mAdapter;
    private String mFilePath;
    private ProgressBar mProgress;
    /**
     * Set once the single-result redirect has happened, so a later delivery of the same results
     * does not push a second fragment.
     */
    private boolean mRedirected;
    /**
     * Posting through the handler defers the fragment transaction out of onLoadFinished to a later
     * message on the same thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // If we have only one import stat, simulate a tap on it.
            if (!mRedirected) {
                nextPage(0);
                mRedirected = true;
            }
        }
    };

    public GpxImportFragment() {
        mFilePath = null;
        mRedirected = false;
    }

    /**
     * The path must be resolved before initLoader, because onCreateLoader reads mFilePath when it
     * builds the loader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Check if the file path is passed in via an argument. This is the case when the
        // file is received over bluetooth.
        if ((args != null) && (args.containsKey(FILE_PATH_ARG))) {
            Log.d("Share", "Bluetooth receive GPX");
            mFilePath = resolveImportPath(args.getString(FILE_PATH_ARG));
        }
        // Otherwise, check if it was received over NFC, and write the received data to a file.
        else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getActivity().getIntent().getAction())) {
            processNfc();
            // Changing the action makes a later onCreate with the same intent skip processNfc and
            // write no second copy of the beam.
            getActivity().getIntent().setAction(Intent.ACTION_VIEW);
        }

        super.onCreate(savedInstanceState);

        mAdapter = new GpxImportAdapter(getActivity());
        // Loader id 0 is the only loader; if onCreate did not resolve a path, the loader returns
        // an empty list.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        this.getActivity().setTitle(this.getString(R.string.import_gpx));
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gpx_import, null);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        setListAdapter(mAdapter);
        return view;
    }

    /**
     * The progress bar is shown only when there is a file to import and the view already exists.
     */
    @Override
    public Loader<List<GpxImportStat>> onCreateLoader(int id, Bundle args) {
        if (mFilePath != null && mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        return new GpxImportLoader(getActivity(), mFilePath);
    }

    /**
     * Row count drives the redirect: with exactly one stat, such as 4 tracks and nothing else, the
     * handler opens the track list at once.
     */
    @Override
    public void onLoadFinished(Loader<List<GpxImportStat>> loader, List<GpxImportStat> stats) {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }

        mAdapter.setData(stats);

        // If the stats have size 1, simulate a click on the item
        if (stats.size() == 1) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Clearing the adapter drops the rows that refer to a loader whose results are gone.
     */
    @Override
    public void onLoaderReset(Loader<List<GpxImportStat>> loader) {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }

        mAdapter.setData(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        nextPage(position);
    }

    /**
     * Returns the canonical form of the path, or null if it is null, cannot be resolved or lies
     * inside the app's data directory. The separator check rejects "/data/app/x" when dataDir is
     * "/data/app", but not "/data/app2".
     */
    private String resolveImportPath(String path) {
        if (path == null) {
            return null;
        }
        try {
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            if (canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator)) {
                Log.e("Share", "Rejected import path " + path);
                return null;
            }
            return canonical;
        } catch (IOException e) {
            Log.e("Share", "Could not resolve import path " + path);
            return null;
        }
    }

    /**
     * Takes the first record of the first message as the GPX payload and overwrites
     * files/imported.gpx with it. mFilePath is set only if writing succeeds.
     */
    private void processNfc() {
        // Process the GPX data coming from the NFC beam
        Parcelable[] rawMsgs = getActivity().getIntent()
            .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // only one message sent during the beam
        NdefMessage msg = (NdefMessage) rawMsgs[0];
        // Only the first record of the first message is read; any other records or messages are
        // ignored.
        NdefRecord[] messageRecords = msg.getRecords();
        // GPX records
        NdefRecord gpxRecord = messageRecords[0];

        //read msg contents
        ByteArrayInputStream byteStream = new ByteArrayInputStream(gpxRecord.getPayload());

        // Always the same name, so each beam overwrites the previous payload.
        File tempGpxFile = new File(getActivity().getFilesDir(), "imported.gpx");

        try {
            if (!tempGpxFile.exists()) {
                tempGpxFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(tempGpxFile);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while((read = byteStream.read(buffer)) > 0) {
                    out.write(buffer,0, read);
                }
            } finally {
                out.close();
            }
            mFilePath = tempGpxFile.getAbsolutePath();
        } catch (IOException e) {
            Log.d("Share", "NFC: error writing gpx + ");
        }
    }

    /**
     * Type codes match the loader's loop and the adapter's titles: 0 waypoints, 1 geocaches, 2
     * tracks, 3 routes; any other code opens nothing.
     */
    private void nextPage(int position) {
        // Determine which fragment to display based on the item that was clicked
        GpxImportStat stat = mAdapter.getItem(position);
        Fragment fragment;
        switch (stat.getType()) {
        case 0:
            fragment = new WaypointListFragment();
            ((WaypointListFragment) fragment).setHideOptionsMenu(true);
            break;
        case 1:
            fragment = new GeocacheListFragment();
            ((GeocacheListFragment) fragment).setHideOptionsMenu(true);
            break;
        case 2:
            fragment = new TrackListFragment();
            break;
        case 3:
            fragment = new RouteManagerFragment();
            break;
        default:
            return;
        }

        // Each opened list receives the flog index of the import these counts came from.
        Bundle args = new Bundle();
        args.putInt(ARG_FLOG_IDX, stat.getFlogIdx());
        fragment.setArguments(args);

        // Replace the current fragment
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, "fragment");
        ft.addToBackStack("fragment");
        ft.commit();
    }

    /**
     * Shows one row per stat as a localized type title followed by its count in parentheses.
     */
    public static class GpxImportAdapter extends ArrayAdapter<GpxImportStat> {

        private Context mContext;
        private final LayoutInflater mInflater;

        public GpxImportAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2);
            mContext = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Replaces all rows; null leaves the list empty.
         */
        public void setData(List<GpxImportStat> data) {
            this.clear();
            if (data != null) {
                this.addAll(data);
            }
        }

        /**
         * Rows use result_list_item_1 rather than the simple_list_item_2 layout given to the super
         * constructor, and only text1 is filled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.result_list_item_1, parent, false);
            } else {
                view = convertView;
            }

            GpxImportStat item = getItem(position);
            String title;
            switch (item.getType()) {
            case 0:
                title = mContext.getString(R.string.waypoints_search_title);
                break;
            case 1:
                title = mContext.getString(R.string.geocaches_search_title);
                break;
            case 2:
                title = mContext.getString(R.string.tracks_search_title);
                break;
            case 3:
                title = mContext.getString(R.string.routes_search_title);
                break;
            default:
                title = "<UNKNOWN>";
                break;
            }

            // Example: type 2 with 5 records shows the tracks title followed by " (5)".
            title += " (" + item.getNum() + ")";
            ((TextView)view.findViewById(android.R.id.text1)).setText(title);
            return view;
        }

    }

    /**
     * Loader class that imports the gpx data to the gal database and obtains the imported stats
     */
    private static class GpxImportLoader extends AsyncLoader<List<GpxImportStat>> {

        private String mFilePath;

        public GpxImportLoader(Context context, String filepath) {
            super(context);
            mFilePath = filepath;
        }

        /**
         * Runs off the main thread and returns an empty list if there is no path or the copy into
         * GPX_DIR fails, so the fragment then shows no rows.
         */
        @Override
        public List<GpxImportStat> loadInBackground() {
            List<GpxImportStat> stats = new ArrayList<GpxImportStat>();

            if (mFilePath == null) {
                return stats;
            }

            // Create a copy of the file in the GPX folder
            File src = new File(mFilePath);
            // A fresh name for each load keeps earlier imports in GPX_DIR from being overwritten.
            File dest = new File(getImportFileName());

            try {
                dest.createNewFile();
                FileUtils.copy(src, dest);
            } catch (IOException e) {
                return stats;
            }

            // Process the newly added file
            UserDataManager.sync();
            // Every stat from this load gets the same flog index, the one the native store reports
            // after the sync.
            int flog_idx = UserDataManager.getLastImportedFlogIdx();
            // Get the record counts for each data type
            for (int i = 0; i <= 3; i++) {
                // Types with zero imported records are dropped, so the list shows only the kinds
                // present in the file.
                GpxImportStat stat = new GpxImportStat(i, UserDataManager.getImportedSize(i), flog_idx);
                if (stat.getNum() > 0) {
                    stats.add(stat);
                }
            }

            return stats;
        }

        /**
         * The millisecond clock is cast to int before it becomes the file name.
         */
        String getImportFileName() {
            return FilePath.GPX_DIR + "/" + (int)System.currentTimeMillis() + ".gpx";
        }
    }

    /**
     * Helper class to hold information about imported gpx data.
     */
    protected static class GpxImportStat {
        /**
         * Immutable holder: type code 0–3, record count, and the flog index of the import.
         */
        public GpxImportStat(int type, int num, int flog_idx) {
            mType = type;
            mNum = num;
            mFlogIdx = flog_idx;
        }

        public int getType() {
            return mType;
        }

        public int getNum() {
            return mNum;
        }

        public int getFlogIdx() {
            return mFlogIdx;
        }

        private int mType = 0;
        private int mNum;
        private int mFlogIdx;
    }
}
