/*
 * Keeps the profile manager's set of widget ids in step with launcher broadcasts: an added id is
 * recorded, a removed id is dropped, and the cleared action empties the set. Other actions are
 * only logged.
 */
package com.garmin.android.apps.outdoor.profiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver to watch for intents from the launcher about 
 * widget add/remove actions.
 */
public class WidgetInfoReceiver extends BroadcastReceiver {
	private static final String ACTION_WIDGET_ADDED = "com.android.launcher2.ACTION_WIDGET_ADDED";
	private static final String ACTION_WIDGET_REMOVED = "com.android.launcher2.ACTION_WIDGET_REMOVED";
	private static final String ACTION_WIDGETS_CLEARED = "com.android.launcher2.ACTION_WIDGETS_CLEARED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("WidgetInfoReceiver", intent.getAction());
		ProfileManager pm = ProfileManager.instance(context);
		
		String action = intent.getAction();
		if (action.equals(ACTION_WIDGET_ADDED)) {
			// A missing id extra gives 0, which is passed on unchanged.
			int id = intent.getIntExtra("com.android.launcher2.APPWIDGET_ID_EXTRA", 0);
			pm.addProfileWidget(id);
		} else if (action.equals(ACTION_WIDGET_REMOVED)) {
			int id = intent.getIntExtra("com.android.launcher2.APPWIDGET_ID_EXTRA", 0);
			pm.removeProfileWidget(id);
		} else if (action.equals(ACTION_WIDGETS_CLEARED)) {
			pm.clearProfileWidgets();
		}
	}
}
