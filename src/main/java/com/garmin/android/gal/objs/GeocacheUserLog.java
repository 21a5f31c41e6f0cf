/*
 * Builds a geocache log entry as typed values in one Bundle, so the whole log crosses a Parcel as
 * a single unit. The no-argument constructor seeds every key with a sentinel (-1, empty string,
 * 0.0f or Integer.MAX_VALUE), and each setter then overwrites only its own keys. The Parcel
 * constructor sets no defaults; its Bundle comes whole from readObjectBody. Enum setters turn
 * constants into fixed integer codes. setChirpInfo copies a ChirpInfo into the chirp keys and
 * derives the position-type and hint-type codes from that data. The class has no getters.
 */
package com.garmin.android.gal.objs;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * This class represents a geocache user's log.
 */
public class GeocacheUserLog extends GalObject {

    /**
     * Verification methods. setVerificationType writes CHIRP as 0, QR_CODE as 1, NUMBER as 2 and
     * PHRASE as 3 through an explicit switch rather than ordinal(), so reordering these constants
     * leaves the stored codes unchanged.
     */
    public enum VerificationType {
        CHIRP,
        QR_CODE,
        NUMBER,
        PHRASE,
    }

    // Keys for each parcel item we create
    private static final String KEY_FOUND_TYPE = "found_type";
    private static final String KEY_COMMENT = "comment";
    private static final String KEY_VERIFICATION_TYPE = "verification_type";
    private static final String KEY_VERIFICATION_CODE = "verification_code";
    private static final String KEY_VERIFICATION_PHRASE = "verification_phrase";
    private static final String KEY_DIFFICULTY = "difficulty";
    private static final String KEY_TERRAIN = "terrain";
    private static final String KEY_SIZE = "size";
    private static final String KEY_AWESOMENESS = "awesomeness";

    /**
     * Keys filled from a ChirpInfo by setChirpInfo. The position-type and hint-type keys hold
     * codes derived there rather than values copied from the ChirpInfo.
     */
    private static final String KEY_CHIRP_BATTERY_STATUS = "battery_status";
    private static final String KEY_CHIRP_MANUFACTURER = "manufacturer";
    private static final String KEY_CHIRP_MODEL_NUMBER = "model_number";
    private static final String KEY_CHIRP_SERIAL_NUMBER = "serial_number";
    private static final String KEY_CHIRP_NUM_VISITS = "num_visits";
    private static final String KEY_CHIRP_LAST_VISIT_DATE = "last_visit_date";
    private static final String KEY_CHIRP_POSITION_TYPE = "position_type";
    private static final String KEY_CHIRP_POSITION_LAT = "position_lat";
    private static final String KEY_CHIRP_POSITION_LON = "position_lon";
    private static final String KEY_CHIRP_NONCE = "nonce";
    private static final String KEY_CHIRP_AUTH_TOKEN = "auth_token";
    private static final String KEY_CHIRP_BEACON_TEXT = "beacon_text";
    private static final String KEY_CHIRP_HINT_TEXT_TYPE = "hint_text_type";
    private static final String KEY_CHIRP_HINT_TEXT = "hint_text";

    /**
     * Key for the GDB record index, which stays -1 until setGdbIndex is called.
     */
    private static final String KEY_GDB_INDEX = "gdb_index";

    public static Parcelable.Creator<GeocacheUserLog> CREATOR =
            new GalCreator<>(GeocacheUserLog.class);

    /**
     * Codes stored under KEY_CHIRP_POSITION_TYPE. setChirpInfo picks NONE or ABSOLUTE, and the
     * constructor's -1 remains if setChirpInfo is never called.
     */
    private static final int COORDINATE_TYPE_NONE = 0;
    private static final int COORDINATE_TYPE_ABSOLUTE = 1;
    private static final int COORDINATE_TYPE_OFFSET = 2;

    /**
     * Codes stored under KEY_CHIRP_HINT_TEXT_TYPE, chosen by whether the hint text is null or
     * empty.
     */
    private static final int HINT_TEXT_TYPE_NONE = 0;
    private static final int HINT_TEXT_TYPE_HINT = 1;

    /**
     * The only state of the object: every log value lives here under a KEY_ constant, and the
     * parcel body is exactly this Bundle.
     */
    private Bundle mBundle;

    /**
     * Creates a new instance.
     */
    public GeocacheUserLog() {
        super(60002);
        mBundle = new Bundle();  // Must initialize mBundle before use this object.
        // Seeds every key so a log parcelled before any setter runs still carries a full set. Ints
        // and longs get -1, strings get empty, ratings get 0.0f, and the chirp coordinates get
        // Integer.MAX_VALUE, the same value setChirpInfo treats as no position.
        mBundle.putInt(KEY_GDB_INDEX, -1);
        mBundle.putInt(KEY_FOUND_TYPE, -1);
        mBundle.putString(KEY_COMMENT, "");
        mBundle.putInt(KEY_VERIFICATION_TYPE, -1);
        mBundle.putInt(KEY_VERIFICATION_CODE, -1);
        mBundle.putString(KEY_VERIFICATION_PHRASE, "");
        mBundle.putFloat(KEY_DIFFICULTY, 0.0f);
        mBundle.putFloat(KEY_TERRAIN, 0.0f);
        mBundle.putFloat(KEY_SIZE, 0.0f);
        mBundle.putFloat(KEY_AWESOMENESS, 0.0f);
        mBundle.putInt(KEY_CHIRP_BATTERY_STATUS, -1);
        mBundle.putInt(KEY_CHIRP_MANUFACTURER, -1);
        mBundle.putInt(KEY_CHIRP_MODEL_NUMBER, -1);
        mBundle.putLong(KEY_CHIRP_SERIAL_NUMBER, -1);
        mBundle.putInt(KEY_CHIRP_NUM_VISITS, -1);
        mBundle.putLong(KEY_CHIRP_LAST_VISIT_DATE, -1);
        mBundle.putInt(KEY_CHIRP_POSITION_TYPE, -1);
        mBundle.putInt(KEY_CHIRP_POSITION_LAT, Integer.MAX_VALUE);
        mBundle.putInt(KEY_CHIRP_POSITION_LON, Integer.MAX_VALUE);
        mBundle.putInt(KEY_CHIRP_NONCE, -1);
        mBundle.putLong(KEY_CHIRP_AUTH_TOKEN, -1);
        mBundle.putString(KEY_CHIRP_BEACON_TEXT, "");
        mBundle.putInt(KEY_CHIRP_HINT_TEXT_TYPE, -1);
        mBundle.putString(KEY_CHIRP_HINT_TEXT, "");
    }

    /**
     * Reconstructs a {@link GeocacheUserLog} from a {@link Parcel}.
     * @param in
     *            Parcel from which to read
     * @see #CREATOR
     */
    public GeocacheUserLog(Parcel in) {
        // This constructor sets no keys itself; on this path mBundle is assigned only in
        // readObjectBody, from the Bundle read out of the parcel.
        super(60002, in);
    }

    @Override
    protected void writeObjectBody(Parcel dest, int flags) {
        // Writes the whole Bundle, so adding a key to the log needs no change here or in
        // readObjectBody.
        mBundle.writeToParcel(dest, flags);
    }

    @Override
    protected void readObjectBody(Parcel in) {
        // Replaces mBundle outright rather than merging into it, so the key set is whatever the
        // writer's Bundle held.
        mBundle = in.readBundle();
    }

    /**
     * Sets the GDB record index.
     */
    public void setGdbIndex(int gdbIdx) {
        // Stored as given, with no range check; -1 is the constructor default.
        mBundle.putInt(KEY_GDB_INDEX, gdbIdx);
    }

    /**
     * Sets the log's found type. See {@link GeocacheLog.Type}.
     */
    public void setFoundType(GeocacheLog.Type foundType) {
        // Any constant other than the four listed keeps -1; for example, NeedsRepair is stored as
        // 2. A null argument throws NullPointerException at the switch.
        int foundOrdinal = -1;
        switch (foundType) {
            case Found:
                foundOrdinal = 0;
                break;
            case NotFound:
                foundOrdinal = 1;
                break;
            case NeedsRepair:
                foundOrdinal = 2;
                break;
            case Unattempted:
                foundOrdinal = 3;
                break;
            default:
                break;
        }
        mBundle.putInt(KEY_FOUND_TYPE, foundOrdinal);
    }

    /**
     * Sets the text of the log's comment.
     */
    public void setComment(String comment) {
        // Stored as given; a null comment replaces the empty-string default with null.
        mBundle.putString(KEY_COMMENT, comment);
    }

    /**
     * Sets the log's verification type. See {@link VerificationType}.
     */
    public void setVerificationType(VerificationType verifyType) {
        // Same fallback as setFoundType: an unlisted constant keeps -1, and null throws
        // NullPointerException.
        int verifyOrdinal = -1;
        switch (verifyType) {
            case CHIRP:
                verifyOrdinal = 0;
                break;
            case QR_CODE:
                verifyOrdinal = 1;
                break;
            case NUMBER:
                verifyOrdinal = 2;
                break;
            case PHRASE:
                verifyOrdinal = 3;
                break;
            default:
                break;
        }
        mBundle.putInt(KEY_VERIFICATION_TYPE, verifyOrdinal);
    }

    /**
     * Sets the log's verification code.
     */
    public void setVerificationCode(int code) {
        // Stored independently of the verification type; -1 is the default.
        mBundle.putInt(KEY_VERIFICATION_CODE, code);
    }

    /**
     * Sets the log's verification phrase.
     */
    public void setVerificationPhrase(String phrase) {
        mBundle.putString(KEY_VERIFICATION_PHRASE, phrase);
    }

    /**
     * Sets the log's difficulty rating.
     */
    public void setDifficulty(float difficulty) {
        // The four ratings are stored without range checks, and each defaults to 0.0f.
        mBundle.putFloat(KEY_DIFFICULTY, difficulty);
    }

    /**
     * Sets the log's terrain rating.
     */
    public void setTerrain(float terrain) {
        mBundle.putFloat(KEY_TERRAIN, terrain);
    }

    /**
     * Sets the log's size rating.
     */
    public void setSize(float size) {
        mBundle.putFloat(KEY_SIZE, size);
    }

    /**
     * Sets the log's awesomeness rating.
     */
    public void setAwesomeness(float awesomeness) {
        mBundle.putFloat(KEY_AWESOMENESS, awesomeness);
    }

    /**
     * Sets the geocache's associated Chirp data.
     */
    public void setChirpInfo(ChirpInfo chirpInfo) {
        // Battery status is stored as its enum ordinal, so the code depends on that enum's
        // declaration order. A null chirpInfo throws here, before any key is written.
        mBundle.putInt(KEY_CHIRP_BATTERY_STATUS, chirpInfo.getBatteryStatus().ordinal());
        mBundle.putInt(KEY_CHIRP_MANUFACTURER, chirpInfo.getManufacturerId());
        mBundle.putInt(KEY_CHIRP_MODEL_NUMBER, chirpInfo.getModelNumber());
        mBundle.putLong(KEY_CHIRP_SERIAL_NUMBER, chirpInfo.getSerialNumber());
        mBundle.putInt(KEY_CHIRP_NUM_VISITS, chirpInfo.getNumVisits());
        mBundle.putLong(KEY_CHIRP_LAST_VISIT_DATE, chirpInfo.getLastVisitDate());
        mBundle.putInt(KEY_CHIRP_NONCE, chirpInfo.getNonce());
        mBundle.putLong(KEY_CHIRP_AUTH_TOKEN, chirpInfo.getAuthToken());
        mBundle.putString(KEY_CHIRP_BEACON_TEXT, chirpInfo.getBeaconText());

        // getPosition() is called twice and dereferenced each time, so it must return a non-null
        // position.
        int lat = chirpInfo.getPosition().getLatitude();
        int lon = chirpInfo.getPosition().getLongitude();
        // Either coordinate equal to Integer.MAX_VALUE marks no position. For example, lat 0 with
        // lon MAX_VALUE gives COORDINATE_TYPE_NONE (0), while any other pair gives
        // COORDINATE_TYPE_ABSOLUTE (1). Both coordinates are stored in every case.
        if ((lat == Integer.MAX_VALUE) || (lon == Integer.MAX_VALUE)) {
            mBundle.putInt(KEY_CHIRP_POSITION_TYPE, COORDINATE_TYPE_NONE);
        } else {
            mBundle.putInt(KEY_CHIRP_POSITION_TYPE, COORDINATE_TYPE_ABSOLUTE);
        }
        mBundle.putInt(KEY_CHIRP_POSITION_LAT, lat);
        mBundle.putInt(KEY_CHIRP_POSITION_LON, lon);

        String hintText = chirpInfo.getHintText();
        // Null or empty text gives HINT_TEXT_TYPE_NONE. The text is still stored, so a null hint
        // replaces the empty-string default with null.
        if ((hintText == null) || hintText.isEmpty()) {
            mBundle.putInt(KEY_CHIRP_HINT_TEXT_TYPE, HINT_TEXT_TYPE_NONE);
        } else {
            mBundle.putInt(KEY_CHIRP_HINT_TEXT_TYPE, HINT_TEXT_TYPE_HINT);
        }
        mBundle.putString(KEY_CHIRP_HINT_TEXT, hintText);
    }
}
