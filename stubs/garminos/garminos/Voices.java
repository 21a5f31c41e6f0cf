/*
 * Part of the navigation engine stand-in (see Engine): the Voices natives.
 */
package garminos;

import com.garmin.android.gal.objs.AsyncResultIterator;

class Voices {

    void stopPlaying() {
    }

    String getCurrentVoiceName() {
        return null;
    }

    AsyncResultIterator getVoices() {
        return null;
    }

    void playNextTurnInstruction() {
    }

    void playPhrase(String phrase, boolean generatePpt) {
    }

    void playVoicePreview(int locId) {
    }

    boolean reloadVoiceList() {
        return false;
    }

    void setCurrentVoice(int locId) {
    }
}
