package com.garmin.android.apps.outdoor.geocaching;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GeocacheLog;
import com.garmin.android.gal.objs.SearchResult;

/**
 * Handles the population of the geocache log view.
 */
public class GeocacheLogDetailsHelper {

    /**
     * Id of the container view for the log details.
     */
    public static final int RESOURCE_ID = R.id.geocache_log_details_layout;
    public static final int LAYOUT = R.layout.geocache_log_details;

    private static TextView getTextView(ViewGroup container, int resId) {
        return (TextView) container.findViewById(resId);
    }

    /**
     * Query the container to determine if it is already populated with log details.
     *
     * @return <code>true</code> if the logs have already been populated.
     */
    public static boolean isLayoutPopulatedWithLogs(ViewGroup container) {
        // A view with the finder id counts as the sign that log rows are already in the container.
        return container.findViewById(R.id.finder) != null;
    }

    /**
     * Associates the Geocache's logs with its corresponding view.
     *
     * @param activity    The parent activity.
     * @param container   The parent view that contains the geocache logs.
     * @param point       The geocache waypoint instance.
     * @param logs        The logs to show.
     */
    public static void populateLayout(Activity activity, ViewGroup container, SearchResult point,
            GeocacheLog[] logs) {
        TextView logsInfo = getTextView(container, R.id.logs_info);
        ViewGroup logList = (ViewGroup) container.findViewById(R.id.log_list_layout);
        // Clearing first means a second call replaces the rows instead of adding to them.
        logList.removeAllViews();

        // logs must not be null; an empty array shows the 'no logs' text.
        if (logs.length > 0) {
            // Counts are indexed by the ordinal of GeocacheLog.Type.
            int[] logTypeCounts = new int[GeocacheLog.Type.values().length];

            logList.setVisibility(View.VISIBLE);
            for (GeocacheLog log: logs) {
                ViewGroup logLayout =
                    (ViewGroup) activity.getLayoutInflater().inflate(R.layout.geocache_log, logList, false);
                GeocacheLogHelper.populateLayout(activity, logLayout, log);
                logList.addView(logLayout);

                logTypeCounts[log.getLogType().ordinal()] += 1;
            }

            // Build the info text
            String infoText = "";
            for (int idx = 0; idx < logTypeCounts.length; ++idx) {
                GeocacheLog.Type type = GeocacheLog.Type.values()[idx];
                // Unattempted and Unknown are counted but never shown in the summary.
                if (type == GeocacheLog.Type.Unattempted || type == GeocacheLog.Type.Unknown) {
                    continue;
                }

                if (logTypeCounts[idx] > 0) {
                    if (!infoText.isEmpty()) {
                        infoText += ", ";
                    }

                    // Each shown type adds "<count>x <type name>". For example, 3 of one type and
                    // 1 of another give "3x A, 1x B".
                    infoText += String.valueOf(logTypeCounts[idx]);
                    infoText += "x ";
                    infoText += GeocacheLogHelper.getLocalizedStringForType(activity, type);
                }
            }

            if (infoText.isEmpty()) {
                logsInfo.setVisibility(View.GONE);
            } else {
                logsInfo.setVisibility(View.VISIBLE);
                logsInfo.setText(infoText);
            }
        } else {
            logList.setVisibility(View.GONE);
            logsInfo.setText(activity.getResources().getString(R.string.no_logs_available));
        }

        // Won't be showing this for now
        logsInfo.setVisibility(View.GONE);
    }
}
