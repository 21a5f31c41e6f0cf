package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.Voice;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Manages text-to-speech operations.
 */
public class VoiceManager {

    /**
     * Get list of available voices.
     */
    public static GalIteratorAsyncTask<Voice> getVoices(ISearchResultListener<Voice> listener) {
		// The service call runs inside the task's getIterator. Both exceptions are swallowed, so a
		// failure reaches the listener only as a null iterator, never as an error.
		return new GalIteratorAsyncTask<Voice>(listener, Voice.class) {
			@Override
			public ResultIterator getIterator() {
				ResultIterator result = null;
				try {
					result = ServiceManager.getService().getVoices();
				} catch (RemoteException e) {
				} catch (GarminServiceException e) {
				}
				return result;
			}
		};
	}

    /**
     * Reload list of available voices.
     */
    public static boolean reloadVoiceList() throws GarminServiceException {
    	try {
			// A GarminServiceException from getService passes through unchanged. A RemoteException
			// is wrapped below, so callers only ever handle GarminServiceException.
			return ServiceManager.getService().reloadVoiceList();
		} catch (RemoteException e) {
			throw new GarminServiceException(e);
		}
	}
    
    /**
     * Get the name of the current selected voice.
     */
    public static String getCurrentVoiceName() throws GarminServiceException {
    	try {
			return ServiceManager.getService().getCurrentVoiceName();
		} catch (RemoteException e) {
			throw new GarminServiceException(e);
		}
	}
    
    /**
     * Sets the current voice to use.
     * @param aVoiceIdx Index of the voice.
     */
    public static void setCurrentVoice(int aVoiceIdx) throws GarminServiceException {
    	try {
			ServiceManager.getService().setCurrentVoice(aVoiceIdx);
		} catch (RemoteException e) {
			throw new GarminServiceException(e);
		}
	}
    
    /**
     * Play a sample of the specified voice.
     * @param aVoiceIdx Index of the voice.
     */
    public static void playVoicePreview(int aVoiceIdx) throws GarminServiceException {
		try {
			ServiceManager.getService().playVoicePreview(aVoiceIdx);
		} catch (RemoteException e) {
			throw new GarminServiceException(e);
		}
	}

    /**
     * Play a spoken phrase.
     * @param aPhrase The phrase to speak.
     * @param aClear Passed on to the service together with the phrase.
     */
    public static void playPhrase(String aPhrase, boolean aClear) throws GarminServiceException {
		try {
			// aClear is passed to the service unchanged; its meaning is decided there.
			ServiceManager.getService().playPhrase(aPhrase, aClear);
		} catch (RemoteException e) {
			throw new GarminServiceException(e);
		}
	}
    
    /**
     * Stops speech playback.
     */
    public void stopPlaying() throws GarminServiceException {
        // Unlike every other member of this class, this method is not static, so calling it needs
        // a VoiceManager instance.
        try {
			ServiceManager.getService().stopPlaying();
		} catch (RemoteException e) {
			throw new GarminServiceException(e);
		}        
    }
    

    /**
     * Play the next turn instruction.
     */
    public static void playNextTurnInstruction() throws GarminServiceException {
		try {
			ServiceManager.getService().playNextTurnInstruction();
		} catch (RemoteException e) {
			throw new GarminServiceException(e);
		}
	}
}
