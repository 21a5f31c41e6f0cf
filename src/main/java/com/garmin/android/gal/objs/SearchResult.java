package com.garmin.android.gal.objs;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.internal.GalCreator;

/**
 * Search result interface.
 * 
 */
public class SearchResult extends Place implements GalObjectInterface {
    /**
     * Invalid Lon/Lat.
     */
    public static final double INVALID_LAT = Double.MIN_VALUE;
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number. Double.MAX_VALUE
     * lies outside any real longitude.
     */
    public static final double INVALID_LON = Double.MAX_VALUE;

    /**
     * Default lat and lon values
     */
    protected static final String PROP_LAT = "lat";
    protected static final String PROP_LON = "lon";

    /**
     * Creator object that can create new objects from Parcel
     */
    public static Parcelable.Creator<SearchResult> CREATOR = new GalCreator<SearchResult>(
                                                       SearchResult.class);

    /**
     * Constructor
     */
    public SearchResult() {
        super();
    }

  
    /**
     * Constructor
     * 
     * @param aParcel The parcel which contains all of the serialized data.
     */
    public SearchResult(Parcel aParcel) {
        // No explicit super() call, so Place's no-argument constructor runs first. The parcel is
        // then read as type marker plus body.
        readFromParcel(aParcel);
    }
    
    /**
     * Constructor
     * 
     * @param location 
     */
    public SearchResult(Location location) {
        super();
        // A null location leaves latitude and longitude at Place's defaults.
        if (location != null) {
	        setLat(location.getLatitude());
	        setLon(location.getLongitude());
        }
    }

    /**
     * Constructor to copy an object
     * 
     * @param aPlace
     */
    private SearchResult(SearchResult aPlace) {
        super();
        // clone() relies on Place.copy for every field.
        copy(aPlace);
    }

    /**
     * Reads the searchResult object from the intent's extras and turns that back
     * into a real searchResult object. If the intent doesn't
     * contain the correct extras then null is returned.
     * 
     * @param aIntent the intent object to get the extras from.
     * @return a searchResult object if possible, if not correct or intent then
     *         null is returned.
     */
    static public SearchResult getFromIntent(Intent aIntent) {
        // aIntent must not be null. Missing extras reach getFromBundle as null and give a null
        // result.
        return SearchResult.getFromBundle(aIntent.getExtras());
    }
    
    /**
     * Reads the searchResult object from the bundle and turns that back into a
     * real searchResult object. If the bundle doesn't exist or doesn't contain
     * the correct extras then null is returned.
     * 
     * @param aBundle the bundle to get the object from.
     * @return a searchResult object if possible, if not correct or intent then
     *         null is returned.
     */
    static public SearchResult getFromBundle(Bundle aBundle) {
        SearchResult location = null;

        if (aBundle != null) {
        	// The cast throws ClassCastException if another Parcelable type is stored under this
        	// key. A missing key returns null.
        	location = (SearchResult)aBundle.getParcelable("com.garmin.android.location.Place");
        }

        return location;        
    }
    
    /**
     * Used to retrieve an array of SearchResult objects from and intent.
     * 
     * @param intent the intent object to get the extras from.
     * @return a searchResult object if possible, if not correct or intent then
     *         null is returned.
     */
    static public SearchResult[] getSearchResultsFromIntent(Intent intent) {
        SearchResult searchResults[] = null;
        
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // System.arraycopy throws ArrayStoreException if any element is not a SearchResult. A
            // missing array gives null; an empty one gives an empty array.
            Parcelable paracels[] = extras.getParcelableArray("com.garmin.android.location.Place[]");
            if (paracels != null) {
                searchResults = new SearchResult[paracels.length];
                System.arraycopy(paracels, 0, searchResults, 0, searchResults.length);
            }
        }
        
        return searchResults;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public SearchResult clone() {
        return new SearchResult(this);
    }
    
    /*
     * Write object params to Parcel
     * 
     * @param out
     */
    protected void writeObjectBody(Parcel out, int flags) {
        // The body is whatever Place writes. readObjectBody delegates to Place for the matching
        // read.
        super.writeToParcel(out, flags);             
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void readObjectBody(Parcel in) {
        super.readObjectBody(in);        
    }
    
    /**
     * Reads the type marker and then the object body from the parcel.
     */
    public final void readFromParcel(Parcel aParcel) {
        // A mismatch is only logged. The body is still read as a SearchResult, so misplaced data
        // is parsed anyway.
        if (aParcel.readInt() != getType())
            Log.e("GalObject", "type mismatch, expected object of type: " + getType());
        readObjectBody(aParcel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Type marker first, then body, as readFromParcel expects.
        out.writeInt(getType());
        writeObjectBody(out, flags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getType() {
        // Both writeToParcel and readFromParcel use this value as the marker.
        return 1000;
    }
}
