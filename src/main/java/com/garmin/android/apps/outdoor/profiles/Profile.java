package com.garmin.android.apps.outdoor.profiles;

import java.io.Serializable;

/**
 * This class describes the data associated with a profile.
 */
public class Profile implements Serializable {
	/**
	 * Keep this value fixed so that profiles serialized earlier can still be read after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	public enum Basis {
		Recreation,		// Recreation profile
		GeoCaching,		// Geocaching profile
		Automotive,		// Automotive profile
		Marine,			// Marine profile
		Fitness,		// Fitness profile
		Camera,			// Camera profile
		Classic,		// Classic profile
		Motorcycle		// Motorcycle profile
	}
	
	// Wallpaper types
	public static final int WALLPAPER_TYPE_NONE = 0; // No wallpaper has been set for this profile.
	public static final int WALLPAPER_TYPE_BITMAP  = 1;	// We've created a Bitmap for the wallpaper.
	public static final int WALLPAPER_TYPE_LIVE = 2; // We are using a LiveWallpaper.
	public static final int WALLPAPER_TYPE_RESOURCE = 3; // We are using a Drawable resource.

	private long mProfileId;
	private String mName;
	// Wallpaper attributes
	private int mWallpaperType;
	private String mWallpaperMetaData;

	// Determines which basis profile this is using (Recreation, GeoCaching, Automotive, etc)
	private Basis mBasis;

	/**
	 * The wallpaper type is stored as given here, unlike setWallpaperType, so any int is accepted.
	 */
	public Profile( long profileId, String name, int wallpaperType, String wallpaperMetaData, Basis basis ) {
		mProfileId = profileId;
		mName = name;
		mWallpaperType = wallpaperType;
		mWallpaperMetaData = wallpaperMetaData;
		mBasis = basis;
	}

	public long getId() {
		return mProfileId;
	}

	public String getName() {
		return mName;
	}
	
	
	public void setName( String name ) {
		mName = name;
	}

	public int getWallpaperType() {
		return mWallpaperType;
	}
	
	/**
	 * Values other than the four WALLPAPER_TYPE constants are ignored, and the previous type is
	 * kept.
	 */
	public void setWallpaperType( int type ) {
		switch( type ) {
			case WALLPAPER_TYPE_NONE:
			case WALLPAPER_TYPE_BITMAP:
			case WALLPAPER_TYPE_LIVE:
			case WALLPAPER_TYPE_RESOURCE:
				mWallpaperType = type;
			break;
		}
	}

	public String getWallpaperMetaData() {
		return mWallpaperMetaData;
	}
	
	public void setWallpaperMetaData( String metaData ) {
		mWallpaperMetaData = metaData;
	}

	public Basis getBasis() {
		return mBasis;
	}

	public void setBasis(Basis basis) {
		mBasis = basis;
	}
}
