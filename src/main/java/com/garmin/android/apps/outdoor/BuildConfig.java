package com.garmin.android.apps.outdoor;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
