/*
 * Part of the navigation engine stand-in (see Engine): the Voices natives. The voices installed on the device are the
 * VOICE records of the map-data file (MapData documents them), read at the first use and again on a reload; the voice
 * chosen is kept by name. Speaking is the device's and is not rebuilt: playing does nothing.
 */
package garminos;

import java.util.ArrayList;
import java.util.List;

import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.Voice;

class Voices {

    /** The VOICE records: name, language, part number. */
    private List<MapData.Entry> mVoices;
    private String mCurrent;

    void stopPlaying() {
    }

    String getCurrentVoiceName() {
        return mCurrent;
    }

    /** The installed voices; a voice's id is its place in the list. */
    AsyncResultIterator getVoices() {
        List<Voice> voices = new ArrayList<Voice>();
        for (MapData.Entry entry : voices()) {
            String name = entry.value(0);
            voices.add(new Voice(voices.size(), "", "", 0, entry.value(1), name, name, name, name, 0, name,
                    entry.value(2), 0, "", 0, Voice.VoiceType.VPM_INVALID.ordinal(), 0, false, name.equals(mCurrent)));
        }
        return new AsyncResultIterator(voices);
    }

    void playNextTurnInstruction() {
    }

    void playPhrase(String phrase, boolean generatePpt) {
    }

    void playVoicePreview(int locId) {
    }

    boolean reloadVoiceList() {
        mVoices = MapData.load().entries("VOICE");
        return true;
    }

    void setCurrentVoice(int locId) {
        if (locId >= 0 && locId < voices().size()) {
            mCurrent = voices().get(locId).value(0);
        }
    }

    private List<MapData.Entry> voices() {
        if (mVoices == null) {
            reloadVoiceList();
        }
        return mVoices;
    }
}
