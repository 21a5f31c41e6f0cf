/*
 * Geocache details kept in a single Bundle under fixed string keys; the parcel body is just that
 * Bundle, and every getter reads one or two keys from it. Missing int keys read as 0 and missing
 * string keys as null. getPoint and getTime instead return null when their key is absent, and
 * getVerificationTypes returns an empty list.
 */
package com.garmin.android.gal.objs;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeocacheDetails extends GalObject {

    /**
     * These keys must match the ones in the stored Bundle; a misspelled key silently reads as 0 or
     * null rather than failing.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_DIFFICULTY = "difficulty";
    private static final String KEY_TERRAIN = "terrain";
    private static final String KEY_SIZE = "size";
    private static final String KEY_SIZE_LABEL = "sizeLabel";
    private static final String KEY_GC_CODE = "gcCode";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";
    private static final String KEY_PLACED_BY = "placedBy";
    private static final String KEY_SERIES = "series";
    private static final String KEY_SHORT_DESCRIPTION = "shortDescription";
    private static final String KEY_LONG_DESCRIPTION = "longDescription";
    private static final String KEY_PHOTO_COUNT = "photoCount";
    private static final String KEY_SPOILER_PHOTO_COUNT = "spoilerPhotoCount";
    private static final String KEY_HINT = "hint";
    private static final String KEY_OWNER_ID = "ownerId";
    private static final String KEY_TIME = "time";
    private static final String KEY_CHIRP_SERIAL_ID = "chirpSerialId";
    private static final String KEY_TRACKABLE_COUNT = "trackableCount";
    private static final String KEY_VERIFICATION_TYPES = "verificationTypes";
    private static final String KEY_OX_TAGS = "oxTags";

    public static Parcelable.Creator<GeocacheDetails> CREATOR = new GalCreator<GeocacheDetails>(
            GeocacheDetails.class);

    /**
     * Has no field initializer, which matters: the Parcel constructor sets it inside super via
     * readObjectBody, and an initializer would run afterwards and replace the loaded Bundle.
     */
    private Bundle mBundle;

    /**
     * Starts with an empty Bundle, so every getter returns its default.
     */
    public GeocacheDetails() {
        super(60000);
        mBundle = new Bundle();
    }

    /**
     * GalObject's constructor checks the type tag against 60000, then calls readObjectBody, which
     * creates mBundle on this path.
     */
    public GeocacheDetails(Parcel aParcel) {
        super(60000, aParcel);
    }

    @Override
    protected void writeObjectBody(Parcel aParcel, int aConsts) {
        mBundle.writeToParcel(aParcel, aConsts);
    }

    @Override
    protected void readObjectBody(Parcel aParcel) {
        // Reads the Bundle that Bundle.writeToParcel stored in writeObjectBody.
        mBundle = aParcel.readBundle();
    }

    public List<String> getOXTags() {
        return mBundle.getStringArrayList(KEY_OX_TAGS);
    }

    public List<GeocacheUserLog.VerificationType> getVerificationTypes() {
        // Unknown strings are skipped, so the result can be shorter than the stored list; e.g.
        // ["qr", "x", "chirp"] yields [QR_CODE, CHIRP].
        ArrayList<String> verifyTypeStrings = mBundle.getStringArrayList(KEY_VERIFICATION_TYPES);
        List<GeocacheUserLog.VerificationType> ret = new ArrayList<GeocacheUserLog.VerificationType>();
        // no verification types stored
        if (verifyTypeStrings == null) {
            return ret;
        }
        for (String type : verifyTypeStrings) {
            if (type.equals("chirp")) {
                ret.add(GeocacheUserLog.VerificationType.CHIRP);
            } else if (type.equals("number")) {
                ret.add(GeocacheUserLog.VerificationType.NUMBER);
            } else if (type.equals("phrase")) {
                ret.add(GeocacheUserLog.VerificationType.PHRASE);
            } else if (type.equals("qr")) {
                ret.add(GeocacheUserLog.VerificationType.QR_CODE);
            }
        }
        return ret;
    }

    public int getChirpSerialId() {
        // A missing key gives 0, which cannot be told apart from a stored 0.
        return mBundle.getInt(KEY_CHIRP_SERIAL_ID);
    }

    public int getTrackableCount() {
        return mBundle.getInt(KEY_TRACKABLE_COUNT);
    }

    public GeocacheInfoAttribute.GeocacheType getGeocacheType() {
        return GeocacheInfoAttribute.getTypeForString(getGeocacheTypeString());
    }

    public String getGeocacheTypeString() {
        return mBundle.getString(KEY_TYPE);
    }

    public String getName() {
        return mBundle.getString(KEY_NAME);
    }

    public int getDifficulty() {
        return mBundle.getInt(KEY_DIFFICULTY);
    }

    public int getTerrain() {
        return mBundle.getInt(KEY_TERRAIN);
    }

    public int getSize() {
        return mBundle.getInt(KEY_SIZE);
    }

    public String getSizeLabel() {
        return mBundle.getString(KEY_SIZE_LABEL);
    }

    public String getGCCode() {
        return mBundle.getString(KEY_GC_CODE);
    }

    /**
     * Only lat decides whether a position exists; if lat is present but lon is missing, lon reads
     * as 0.
     */
    public SemiCirclePosition getPoint() {
        return mBundle.containsKey(KEY_LAT) ? new SemiCirclePosition(mBundle.getInt(KEY_LAT),
                mBundle.getInt(KEY_LON)) : null;
    }

    public String getPlaceBy() {
        return mBundle.getString(KEY_PLACED_BY);
    }

    public String getSeries() {
        return mBundle.getString(KEY_SERIES);
    }

    public String getShortDescription() {
        return mBundle.getString(KEY_SHORT_DESCRIPTION);
    }

    public String getLongDescription() {
        return mBundle.getString(KEY_LONG_DESCRIPTION);
    }

    public int getPhotoCount() {
        return mBundle.getInt(KEY_PHOTO_COUNT);
    }

    public int getSpoilerPhotoCount() {
        return mBundle.getInt(KEY_SPOILER_PHOTO_COUNT);
    }

    public String getHint() {
        return mBundle.getString(KEY_HINT);
    }

    public String getOwnerId() {
        return mBundle.getString(KEY_OWNER_ID);
    }

    /**
     * The stored value is in seconds; multiplying by 1000L makes the product a long, so
     * 2,000,000,000 seconds becomes 2,000,000,000,000 ms instead of overflowing an int.
     */
    public Date getTime() {
        return mBundle.containsKey(KEY_TIME) ? new Date(mBundle.getInt(KEY_TIME) * 1000L) : null;
    }
}
