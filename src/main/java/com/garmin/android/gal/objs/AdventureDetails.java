/*
 * Carries an adventure's summary across a parcel as one Bundle. writeObjectBody writes the whole
 * Bundle, readObjectBody replaces it, and each getter reads a single key from it, so the Bundle's
 * entries are the only state this object keeps.
 */
package com.garmin.android.gal.objs;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

public class AdventureDetails extends GalObject {
	public static Parcelable.Creator<AdventureDetails> CREATOR = new GalCreator<AdventureDetails>(AdventureDetails.class);

	/**
	 * Holds every value. Only the no-argument constructor and readObjectBody assign it, so the
	 * getters depend on one of those having run first.
	 */
	private Bundle mBundle;

	public AdventureDetails() {
		super(51008);
		mBundle = new Bundle();
	}

	public AdventureDetails(Parcel parcel) {
		super(51008, parcel);
	}

	@Override
	protected void writeObjectBody(Parcel parcel, int flags) {
		mBundle.writeToParcel(parcel, flags);
	}

	@Override
	protected void readObjectBody(Parcel parcel) {
		// Replaces the Bundle as a whole rather than merging into it, so any entries present
		// before the read are dropped.
		mBundle = parcel.readBundle();
	}

	/**
	 * If the key is absent, this returns null and the numeric getters below return 0.
	 */
	public String getName() {
		return mBundle.getString("name");
	}

	public float getDistance() {
		return mBundle.getFloat("distance");
	}

	public int getDuration() {
		return mBundle.getInt("duration");
	}

	public float getAscent() {
		return mBundle.getFloat("ascent");
	}

	public float getDescent() {
		return mBundle.getFloat("descent");
	}

	public String getDescription() {
		return mBundle.getString("description");
	}
	
	public int getGeocacheCount() {
	    return mBundle.getInt("geocacheCount");
	}
	
	public int getPhotoCount() {
	    return mBundle.getInt("photoCount");
	}
	
	public int getRouteCount() {
	    return mBundle.getInt("routeCount");
	}
	
	public int getTrackCount() {
	    return mBundle.getInt("trackCount");
	}
	
	public int getWaypointCount() {
	    return mBundle.getInt("waypointCount");
	}
	
	public int getTotalCount() {
	    return mBundle.getInt("totalCount");
	}
	
	public int getGpxFlogIdx()
	{
	    return mBundle.getInt("gpxFlogIdx");
	}
	
    public int getMainTrkGdbIdx() {
        return mBundle.getInt("mainTrkGdbIdx");
    }
    
    public String getAdventureUid() {
        return mBundle.getString("adventureUid");
    }

    /**
     * Completion is stored as an int flag. Any nonzero value counts as complete, and a missing key
     * reads as 0, which gives false.
     */
    public boolean isAdventureComplete() {
        return mBundle.getInt("adventureComplete") != 0;
    }
}
