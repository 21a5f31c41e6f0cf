/*
 * Dashboard that supplies no view of its own, returning null from onCreateDashboardView.
 */
package com.garmin.android.apps.outdoor.dashboards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NoneDashboard extends AbstractDashboard {
	@Override
	public View onCreateDashboardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
