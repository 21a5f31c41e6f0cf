/*
 * Holds one place-name search result made of city, postal code, state and country strings, plus an
 * mType selector that decides which of them getName and getAbbv show. writeObjectBody and
 * readObjectBody write and read the strings and the selector in one fixed order. The Parcel
 * constructor passes the parcel on to the SearchResult constructor.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

public class CityStateCountryStrings extends SearchResult {
    public String mCity;
    public String mPostalCode;
    public String mState;
    public String mStateAbbv;
    public String mCountry;
    public String mCountryAbbv;

    public final static int TYPE_CITY = 0;
    public final static int TYPE_POSTAL_CODE = 1;
    public final static int TYPE_STATE = 2;
    public final static int TYPE_COUNTRY = 3;

    public static Parcelable.Creator<CityStateCountryStrings> CREATOR = new GalCreator<CityStateCountryStrings>(
            CityStateCountryStrings.class);
    /**
     * Chooses which fields getName and getAbbv use; only the four TYPE_ constants are handled, and
     * any other value yields the invalid placeholder string.
     */
    public int mType;

    public CityStateCountryStrings() {
        super();
    }

    public CityStateCountryStrings(final Parcel aParcel) {
        super(aParcel);
    }

    public CityStateCountryStrings(final String aCity, final String aPostalCode,
            final String aState, final String aStateAbbv, final String aCountry,
            final String aCountryAbbv, final int aType) {
        mCity = aCity;
        mPostalCode = aPostalCode;
        mState = aState;
        mStateAbbv = aStateAbbv;
        mCountry = aCountry;
        mCountryAbbv = aCountryAbbv;
        mType = aType;
    }

    @Override
    public int getType() {
        return 100100;
    }

    /**
     * The order here must match readObjectBody field for field, because a Parcel carries no field
     * names; mType goes last.
     */
    @Override
    protected void writeObjectBody(final Parcel aParcel, final int aFlags) {
        aParcel.writeString(mCity);
        aParcel.writeString(mPostalCode);
        aParcel.writeString(mState);
        aParcel.writeString(mStateAbbv);
        aParcel.writeString(mCountry);
        aParcel.writeString(mCountryAbbv);
        aParcel.writeInt(mType);
    }

    @Override
    protected void readObjectBody(final Parcel aParcel) {
        mCity = aParcel.readString();
        mPostalCode = aParcel.readString();
        mState = aParcel.readString();
        mStateAbbv = aParcel.readString();
        mCountry = aParcel.readString();
        mCountryAbbv = aParcel.readString();
        mType = aParcel.readInt();
    }

    /**
     * Worked example: mType TYPE_CITY with mCity "Springfield" and mStateAbbv "IL" gives
     * "Springfield, IL". Concatenation turns a null field into the text "null", while the
     * single-field cases return null as is.
     */
    @Override
    public String getName() {
        String result;
        switch (mType) {
            case TYPE_CITY:
                result = mCity + ", " + mStateAbbv;
                break;
            case TYPE_POSTAL_CODE:
                result = mPostalCode;
                break;
            case TYPE_STATE:
                result = mState + ", " + mCountryAbbv;
                break;
            case TYPE_COUNTRY:
                result = mCountry;
                break;
            default:
                result = "<Invalid CityStateCountryStrings>";
        }
        return result;
    }
    
    /**
     * Short form of the same selection: city and postal code come back unchanged, while state and
     * country use their abbreviation fields.
     */
    public String getAbbv() {
        String result;
        switch (mType) {
            case TYPE_CITY:
                result = mCity;
                break;
            case TYPE_POSTAL_CODE:
                result = mPostalCode;
                break;
            case TYPE_STATE:
                result = mStateAbbv;
                break;
            case TYPE_COUNTRY:
                result = mCountryAbbv;
                break;
            default:
                result = "<Invalid CityStateCountryStrings>";
        }
        return result;
    }

}
