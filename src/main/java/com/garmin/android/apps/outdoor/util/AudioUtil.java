/*
 * Requests or releases audio focus for route announcements, depending on the user's route music
 * option. The AudioManager is looked up once, when the class loads, and then shared by both
 * methods. A request and its release both pass a null listener, so the two calls are meant to be
 * used as a pair.
 */
package com.garmin.android.apps.outdoor.util;

import android.content.Context;
import android.media.AudioManager;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.settings.RouteSettings;

public class AudioUtil {

	private static AudioManager mManager;

    static {
        // The application context must already exist when this class is first touched, because it
        // is read here during static initialisation.
        final Context context = OutdoorApplication.getAppContext();
        mManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
    }

	public static void requestAudioFocus() {
		if ( RouteSettings.RouteMusicOptions.Setting.get(OutdoorApplication.getAppContext()).equals(RouteSettings.RouteMusicOptions.RTE_PAUSE_MUSIC) ) {
			mManager.requestAudioFocus(null, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
		else if ( RouteSettings.RouteMusicOptions.Setting.get(OutdoorApplication.getAppContext()).equals(RouteSettings.RouteMusicOptions.RTE_LOWER_VOLUME) ) {
			// If the setting is neither of the two options, no focus is requested at all.
			mManager.requestAudioFocus(null, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		}
	}

	public static void releaseAudioFocus() {
		// Abandons the focus that requestAudioFocus obtained with the same null listener.
		mManager.abandonAudioFocus(null);
	}

}
