package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * Object that represents a single suggestion from search bar suggestion
 * functionality.
 * 
 */
public class SearchBarSuggestion extends GalObject {

    /**
     * The default creator.
     */
    public static Parcelable.Creator<SearchBarSuggestion> CREATOR = new GalCreator<SearchBarSuggestion>(
                                                                    SearchBarSuggestion.class);

    /**
     * Suggestion label.
     */
    private String                                      mLabel;

    /**
     * Relevance value of search suggestion. It indicates how close
     * suggestion string corresponds to user input.
     */
    private int                                         mRelevance;

    /**
     * Country/state/city triplet that identifies the location for this
     * suggestion.
     */
    private CSC                                         mRegion;

    /**
     * Constructor
     * 
     * @param aLabel Suggestion label.
     * @param aRelevance Relevance level of the result.
     * @param aRegion Region of the result.
     */
    public SearchBarSuggestion(String aLabel, int aRelevance, CSC aRegion) {
        // Same type id as the parcel constructor, so both kinds of instance report the same type.
        super(50000);
        mLabel = aLabel;
        mRelevance = aRelevance;
        mRegion = aRegion;
    }

    /**
     * Constructor
     * 
     * @param aParcel The parcel to load data from.
     */
    public SearchBarSuggestion(Parcel aParcel) {
        super(50000, aParcel);
    }

    /**
     * Accessor method.
     * 
     * @return Label for the suggestion.
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Accessor method.
     * 
     * @return Relevance level of search suggestion. It indicates how close
     *         suggestion string corresponds to user input.
     */
    public int getRelevance() {
        return mRelevance;
    }

    /**
     * Accessor method.
     * 
     * @return Region associated with the suggestion.
     */
    public CSC getRegion() {
        return mRegion;
    }

    /*
     * Write object params to Parcel
     * 
     * @param aParcel Parcel to write
     * 
     * @param aFlags Flags to set
     */
    @Override
    protected void writeObjectBody(Parcel aParcel, int aFlags) {
        // Order is label, relevance, region. readObjectBody reads them back in the same order.
        aParcel.writeString(mLabel);
        aParcel.writeInt(mRelevance);
        // mRegion must be set before writing. A null region throws NullPointerException here.
        mRegion.writeObjectBody(aParcel, aFlags);
    }

    /*
     * Read object params from Parcel
     * 
     * @param aParcel Parcel to read
     */
    @Override
    protected void readObjectBody(Parcel aParcel) {
        mLabel = aParcel.readString();
        mRelevance = aParcel.readInt();
        // The region is read last, after label and relevance, and is always a new CSC.
        mRegion = new CSC(aParcel);
    }
}
