package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garmin.android.gal.internal.GalCreator;

// ///////////////////////////////////////////////////////////////////////////////
/**
 * <code>Voice</code>, an immutable object, contains navigation voice settings.
 */
public class Voice extends SearchResult {

    /**
     * The voice type enumeration
     */
    public enum VoiceType {
        /** Recorded */
        VPM_RECORDED,
        /** Text to speech */
        VPM_TTS,
        /** Invalid */
        VPM_INVALID
    }

    /** The GAL Java framework class TAG */
    private static final String TAG = Voice.class.getName();

    /**
     * Static field used to regenerate object, individually or as arrays,
     * transmitted via Binder IPC.
     */
    public static Parcelable.Creator<Voice> CREATOR = new GalCreator<Voice>(Voice.class);

    /**
     * No setters exist. Every field is assigned only by the field constructor or by
     * readObjectBody.
     */
    private int mVoiceId;
    private String mFilename;
    private String mShortFilename;
    private int mLangId;
    private String mLangName;
    private String mLargeScreenName;
    private String mMediumScreenName;
    private String mSmallScreenName;
    private String mTinyScreenName;
    /**
     * Raw int, with no enum mapping applied.
     */
    private int mVoiceGender;
    private String mVoiceName;
    private String mVoicePartNumber;
    private int mVoiceRate;
    private String mVoiceVersion;
    private int mVoiceVolume;
    /**
     * Never null after the field constructor or readObjectBody, since both map bad ordinals to
     * VPM_INVALID.
     */
    private VoiceType mVoiceType;
    /**
     * Kept as a raw int with no mapping, separate from mVoiceType.
     */
    private int mRecordVoiceType;
    private boolean mIsStandardVoice;
    private boolean mIsCurrentVoice;

    // ///////////////////////////////////////////////////////////////////////////////
    /** Creates a new Voice object with the given settings. */
    public Voice(int voiceId, String filename, String shortFilename, int langId,
            String langName, String largeScrName, String mediumScrName, String smallScrName,
            String tinyScrName, int gender, String voiceName, String partNumber,
            int voiceRate, String version, int voiceVolume, int voiceType, int recordVoiceType,
            boolean isStandardVoice, boolean isCurrentVoice) {
        // SearchResult is built without a type code. getType supplies 10000 instead.
        super();
        mVoiceId = voiceId;
        mFilename = filename;
        mShortFilename = shortFilename;
        mLangId = langId;
        mLangName = langName;
        mLargeScreenName = largeScrName;
        mMediumScreenName = mediumScrName;
        mSmallScreenName = smallScrName;
        mTinyScreenName = tinyScrName;
        mVoiceGender = gender;
        mVoiceName = voiceName;
        mVoicePartNumber = partNumber;
        mVoiceRate = voiceRate;
        mVoiceVersion = version;
        mVoiceVolume = voiceVolume;
        // Maps the ordinal onto VoiceType: 0 is recorded and 1 is TTS. A negative or too large
        // value, such as 5, becomes VPM_INVALID instead of throwing.
        try {
            mVoiceType = VoiceType.values()[voiceType];
        } catch (IndexOutOfBoundsException e) {
            mVoiceType = VoiceType.VPM_INVALID;
        }
        // Stored as given, unlike voiceType above.
        mRecordVoiceType = recordVoiceType;
        mIsStandardVoice = isStandardVoice;
        mIsCurrentVoice = isCurrentVoice;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /** Creates a new Voice object from the Parcel data. */
    public Voice(Parcel source) {
        super(source);
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Gets object type.
     *
     * @return Base object type
     */
    @Override
    public int getType() {
        // Constant and independent of any field. It overrides whatever SearchResult reports.
        return 10000;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Reads the parcel <code>in</code> into this Voice object.
     *
     * @param in A Parcel that needs to be read from
     */
    @Override
    protected void readObjectBody(Parcel in) {
        // The parcel order follows neither the field list nor the constructor's parameters. The
        // sender must write exactly this sequence of strings and ints, and booleans arrive as
        // ints.
        mFilename = in.readString();
        // Any nonzero int, such as 2 or -1, reads as true.
        mIsCurrentVoice = in.readInt() != 0;
        mIsStandardVoice = in.readInt() != 0;
        mLangId = in.readInt();
        mLangName = in.readString();
        mLargeScreenName = in.readString();
        mMediumScreenName = in.readString();
        mRecordVoiceType = in.readInt();
        mShortFilename = in.readString();
        mSmallScreenName = in.readString();
        mTinyScreenName = in.readString();
        mVoiceGender = in.readInt();
        mVoiceId = in.readInt();
        mVoiceName = in.readString();
        mVoicePartNumber = in.readString();
        mVoiceRate = in.readInt();
        try {
            // The order of the VoiceType constants is part of the parcel format, so reordering the
            // enum changes how ordinals decode. Out-of-range ordinals become VPM_INVALID.
            mVoiceType = VoiceType.values()[in.readInt()];
        } catch (ArrayIndexOutOfBoundsException e) {
            mVoiceType = VoiceType.VPM_INVALID;
        }
        mVoiceVersion = in.readString();
        mVoiceVolume = in.readInt();
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Writes the object data into <code>out</code>.
     *
     * @param out A Parcel that needs to be written to
     */
    @Override
    /** UNSUPPORTED!!! */
    protected void writeObjectBody(Parcel out, int flags) {
        Log.e(TAG, "Should not be writing a Voice.  This is a return type!");
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the voice Id.
     *
     * @return Voice ID
     */
    public int getVoiceId() {
        return mVoiceId;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the file name of the voice.
     *
     * @return The filename of the voice information
     */
    public String getFilename() {
        return mFilename;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the short file name of the voice.
     *
     * @return The short filename of the voice information
     */
    public String getShortFilename() {
        return mShortFilename;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the language Id for this voice.
     *
     * @return The language ID used to speak
     */
    public int getLangId() {
        return mLangId;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the language name used.
     * @return The name of the language spoken
     */
    public String getLangName() {
        return mLangName;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Get the voice name for large screen.
     * @return large screen name
     */
    public String getLargeScreenName() {
        return mLargeScreenName;
    }


    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Get the voice name for medium screen.
     * @return medium screen name
     */
    public String getMediumScreenName() {
        return mMediumScreenName;
    }


    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Get the voice name for the small screen.
     * @return small screen name
     */
    public String getSmallScreenName() {
        return mSmallScreenName;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Get the voice name for tiny screen.
     * @return tiny screen name
     */
    public String getTinyScreenName() {
        return mTinyScreenName;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the gender.
     * @return The gender
     */
    public int getVoiceGender() {
        return mVoiceGender;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the voice name.
     * @return The voice name
     */
    public String getVoiceName() {
        return mVoiceName;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns voice part number
     * @return The part number
     */
    public String getVoicePartNumber() {
        return mVoicePartNumber;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the rate the voice is played back
     * @return The voice rate
     */
    public int getVoiceRate() {
        return mVoiceRate;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the version of the voice
     * @return The version of the voice
     */
    public String getVoiceVersion() {
        return mVoiceVersion;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the volume of the voice
     * @return The voice volume.
     */
    public int getVoiceVolume() {
        return mVoiceVolume;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the voice type
     * @return Type of voice used.
     */
    public VoiceType getVoiceType() {
        return mVoiceType;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the record voice type
     * @return The record voice type.
     */
    public int getRecordVoiceType() {
        return mRecordVoiceType;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Get value to determine if this voice is the current voice
     * @return Whether or not this is the current voice
     */
    public boolean getIsCurrentVoice() {
        return mIsCurrentVoice;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Get value to determine if it is a standard voice
     * @return Whether or not this is a standard voice
     */
    public boolean getIsStandardVoice() {
        return mIsStandardVoice;
    }
}
