package com.garmin.android.apps.outdoor.nav;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;

import java.io.IOException;

/**
 * DialogFragment that plays a tone, vibrates, and displays an alert when one of 
 * the Marine Alarms is triggered.
 * 
 * When clicking the dismissal button, the Activity finishes.
 */
public class MarineAlarmDialogFragment extends DialogFragment {
	/**
	 * Declaration order is priority: a lower ordinal replaces the current alarm in newAlarm.
	 * Reordering changes which alarm wins.
	 */
	public static enum AlarmType { SHALLOW_WATER, ANCHOR_DRAG, DEEP_WATER, OFF_COURSE };
	
	// vibration pattern.
	final static long[] VIBRATE_PATTERN = { 500, 500 }; // on/off length alternates
	private Vibrator mVibService = null;
	private ToneGenerator mToneGen = null;
	private MediaPlayer mMediaPlayer = null;
	private AlarmType mAlarmType = AlarmType.ANCHOR_DRAG;

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		boolean doTone = false;
		
		// get the default alert sound for playing audio
		mMediaPlayer = new MediaPlayer();
		Uri soundUri = Uri.parse("content://media/internal/audio/media/25");
		
		// set up vibration
		mVibService = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				
		// set up backup tone needed if loading soundUri fails
		mToneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		
		// Any failure preparing the looping sound switches to the DTMF tone, so an alarm sound
		// still plays.
		try {
			mMediaPlayer.setDataSource(getActivity(), soundUri);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			doTone = true;
		} catch (SecurityException e) {
			doTone = true;
		} catch (IllegalStateException e) {
			doTone = true;
		} catch (IOException e) {
			doTone = true;
		}
		
		// start the vibration, repeating until the dialog is gone
		mVibService.vibrate(VIBRATE_PATTERN, 0);
		// start the audio
		if (doTone) {
			mToneGen.startTone(ToneGenerator.TONE_DTMF_S);
		} else {
			mMediaPlayer.start();
		}
		
		// build dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog d;        
        builder.setMessage(getMessageForAlarm());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel rather than dismiss, so onCancel runs. It stops the sound and vibration
                // and finishes the host activity.
                dialog.cancel();
            }
        });
        
        d = builder.create();
        // Touching outside does nothing. The OK button and the back key still cancel through
        // onCancel.
        d.setCanceledOnTouchOutside(false);
        d.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Set this up after the dialog is created so we can get
				// the message and stylize it.
				TextView tv = (TextView) d.findViewById(android.R.id.message);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			}
		});
		return d;
	}
	
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cleanUpAlarms();
        getActivity().finish();
    }
    
    public void setAlarmType(AlarmType a) {
    	mAlarmType = a;
    }

	@Override
	public void onStop() {
		super.onStop();
		// Alarms also stop whenever the fragment stops, not only on cancel.
		cleanUpAlarms();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        mMediaPlayer.release();
		mToneGen.release();
	}
	
	/**
	 * Called when a new alarm is triggered while this fragment is alive. The 
	 * fragment shows the new alarm's message if it has a higher priority than 
	 * the current one. (Only shows the highest-priority alarm)
	 */
	public void newAlarm(AlarmType a) {
		// Alert types are described in an order of priority.  We only show
		// the dialog for the highest-priority item, which is defined by 
		// the order presented in the AlarmType enum.
		if (a.ordinal() < mAlarmType.ordinal()) {
			// The new alarm is higher priority than our current alarm.  
			// switch over to it.
			mAlarmType = a;
			// Update the dialog message, if not already dismissed.
			AlertDialog d = (AlertDialog) getDialog();
			// The dialog may already be gone. The stored type still changes.
			if (d != null) {
				d.setMessage(getMessageForAlarm());
			}
		}
	}
	
	/**
	 * Called when a user turns off an alarm.  If this is the current alarm
	 * type, the fragment must turn it off.  Otherwise, it is ignored.
	 * @param a the alarm type being turned off
	 */
	public void clearAlarm(AlarmType a) {
		// Clearing an alarm that was superseded by a higher-priority one does nothing.
		if (a == mAlarmType) { // kill this alarm
			if (getDialog() != null) {
				getDialog().cancel();
			}
		} 
	}
	
	/**
	 * Clean up the active alarms
	 */
	private void cleanUpAlarms() {
		// Stop vibration & audio
		mVibService.cancel();
		// Both sources are stopped, since either may be the one playing.
		mToneGen.stopTone();
		mMediaPlayer.stop();		
	}
	
	/**
	 * Fill in the message for the current AlarmType
	 */
	private String getMessageForAlarm() {
		String s = "";
		switch(mAlarmType) {
		case ANCHOR_DRAG:
	        s = getString(R.string.dragging_anchor);
	        break;
		case SHALLOW_WATER:
			s = "[Shallow Water]";
			break;
		case OFF_COURSE:
			s = getString(R.string.off_course);
			break;
		case DEEP_WATER:
			s = "[Deep Water]";
			break;
		default:
			break;
		}
		return s;
	}

}
