package com.garmin.android.gal.objs;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.internal.GalCreator;
import com.garmin.android.location.attributes.MapIconAttribute;
import com.garmin.android.location.attributes.MediaStoreImageAttribute;
import com.garmin.android.location.attributes.MyLocationsIdAttribute;

/**
 * Contains information that is needed to show a single 'marker' or 'pushpin' on the map.
 */
public class MapPoint extends GalObject
{
    private static final String TAG = MapPoint.class.getName();

	public static final int FAVORITE = 1;
	public static final int SEARCH_RESULT = 3;
	public static final int GENERIC_DBM = 4;
	public static final int MEDIA_STORE_IMAGE = 5;
   
	public static Parcelable.Creator<MapPoint> CREATOR = new GalCreator<MapPoint> (MapPoint.class);

    private SemiCirclePosition mPosn;
    private String mName;
    private int mBitmapHandle;
    private int mFavoriteId;
    private SearchResult mSearchResult;
    private int mPointType;
    private byte[] mPackage;
    private int mId;
    private int mDBMId;

    public MapPoint() 
    {
    	super(6000);
    }
    
    public MapPoint(Parcel in) 
    {
    	super(6000, in);
	}

	/**
     * Creates a copy of a given MapPoint
     * @param aPoint MapPoint to make a copy of.
     */
    public MapPoint(final MapPoint aPoint)
    {
    	super(6000);
        // The copy shares the package array, position and search result objects with aPoint rather
        // than duplicating them.
        mPackage = aPoint.mPackage;

        mName = aPoint.mName;
        mBitmapHandle = aPoint.mBitmapHandle;
        mPosn = aPoint.mPosn;
        mPointType = aPoint.mPointType;
        mFavoriteId = aPoint.mFavoriteId;
        mSearchResult = aPoint.mSearchResult;
        mId = aPoint.mId;
        mDBMId = aPoint.mDBMId;
    }

    public MapPoint(Place aPlace)
    {
    	super(6000);
        init(aPlace);
    }

    public MapPoint(Context context, Place aPlace)
    {
    	super(6000);
    	// Re-set the name of the place before initializing from it
    	aPlace.setName(aPlace.getName());
    
        init(aPlace);
    }

    /**
     *
     * @param aLocation The Location object which contains lat/long values to create a MapPoint which points at that location.
     */
    public MapPoint(Location aLocation)
    {
    	super(6000);
        mPosn = new SemiCirclePosition(aLocation.getLatitude(), aLocation.getLongitude());
        // mName stays null and mDBMId stays 0 here, unlike init(), which starts mDBMId at -1.
        mFavoriteId = -1;
        mPointType = MapPoint.GENERIC_DBM;
    }

    private void init(Place aPlace)
    {
    	MapPoint point;
    	// Set first, so every branch that does not assign it leaves -1.
    	mDBMId = -1;
        // Branches are tried in this order and the first match wins. A favorite place is never
        // treated as a search result or as an attached MapPoint.
        if (MyLocationsIdAttribute.isFavorite(aPlace))
        {
            mPointType = FAVORITE;
            mFavoriteId = MyLocationsIdAttribute.getMyLocationId(aPlace);
            mPosn = new SemiCirclePosition(aPlace.getLat(), aPlace.getLon());
            mName = aPlace.getName();
            if (MapIconAttribute.hasMapIconHandle(aPlace))
            {
            	// Without a map icon attribute, the handle keeps its default of 0.
            	mBitmapHandle = MapIconAttribute.getMapIconHandle(aPlace);
            }
            mSearchResult = null;
        }
        else if (SearchResultAttribute.hasSearchResult(aPlace))
        {
            mPointType = SEARCH_RESULT;
            mPosn = new SemiCirclePosition(aPlace.getLat(), aPlace.getLon());
            mName = aPlace.getName();
            mFavoriteId = -1;
            mSearchResult = SearchResultAttribute.getSearchResult(aPlace);
            if (MapIconAttribute.hasMapIconHandle(aPlace))
            {
            	mBitmapHandle = MapIconAttribute.getMapIconHandle(aPlace);
            }
        }
        else if (MapPointAttribute.hasMapPoint(aPlace))
        {
            point = MapPointAttribute.getMapPoint(aPlace);
            // Copies the attached point's fields, including mId and mDBMId.
            mPackage = point.mPackage;
            mId = point.mId;
            mDBMId = point.mDBMId;
            mPointType = point.mPointType;
            mFavoriteId = point.mFavoriteId;
            mSearchResult = point.mSearchResult;
            mName = point.mName;
            mBitmapHandle = point.mBitmapHandle;
            mPosn = point.mPosn;
        } else if (MediaStoreImageAttribute.isMediaStoreImage(aPlace))
        {
            mPosn = new SemiCirclePosition(aPlace.getLat(), aPlace.getLon());
            mName = aPlace.getName();
            mId = MediaStoreImageAttribute.getMediaStoreImageId(aPlace);
            mPointType = MEDIA_STORE_IMAGE;
            mSearchResult = null;
        } else if (UdbDataAttribute.hasValidUdbWptIdx(aPlace)){
        	mDBMId = UdbDataAttribute.getUdbWptIdx(aPlace);
        	mPointType = GENERIC_DBM;
            mPosn = new SemiCirclePosition(aPlace.getLat(), aPlace.getLon());
            mName = aPlace.getName();
            mFavoriteId = -1;
            mSearchResult = null;
            if (MapIconAttribute.hasMapIconHandle(aPlace))
            {
            	mBitmapHandle = MapIconAttribute.getMapIconHandle(aPlace);
            }
        }
        else
        {
            mPosn = new SemiCirclePosition(aPlace.getLat(), aPlace.getLon());
            mName = aPlace.getName();
            mFavoriteId = -1;
            mPointType = GENERIC_DBM;
            mSearchResult = null;
            if (MapIconAttribute.hasMapIconHandle(aPlace))
            {
            	mBitmapHandle = MapIconAttribute.getMapIconHandle(aPlace);
            }
        }
    }

    @Override
    protected void readObjectBody(Parcel in) 
    {
    	mBitmapHandle = in.readInt();
    	mName = in.readString();
    	// Must mirror writeObjectBody field for field, because a mismatch shifts every later read.
    	mPosn = SemiCirclePosition.CREATOR.createFromParcel(in);
        // A null or empty package is sent as length 0, so it reads back as an empty array, never
        // null.
        mPackage = in.createByteArray();
    	mPointType = in.readInt();
    	
    	// Only one type-specific field follows. FAVORITE carries the favorite id, and
    	// SEARCH_RESULT carries a presence flag plus an optional SearchResult. Every other type,
    	// including GENERIC_DBM and MEDIA_STORE_IMAGE, carries mId.
    	switch (mPointType)
    	{
    	case FAVORITE:
    		mFavoriteId = in.readInt();
    		break;
    	case SEARCH_RESULT:
    		if (in.readInt() > 0)
    			mSearchResult = SearchResult.CREATOR.createFromParcel(in);
    		break;
    	default:
    		mId = in.readInt();
    		break;
    	}
    	mDBMId = in.readInt();
    }

	@Override
	protected void writeObjectBody(Parcel out, int flags) 
	{
		out.writeInt(mBitmapHandle);
		out.writeString(mName);
		// mPosn must be non-null when writing, since its fields are written unconditionally.
		mPosn.writeToParcel(out, flags);
		
        // A bare 0 is read as an empty array. writeByteArray(null) would instead write -1 and read
        // back as null.
        if ((mPackage != null) && (mPackage.length > 0))
        {
        	out.writeByteArray(mPackage);
        }
        else
        {
        	out.writeInt(0);
        }
		
		out.writeInt(mPointType);
		switch (mPointType)
    	{
    	case FAVORITE:
    		out.writeInt(mFavoriteId);
    		break;
    	case SEARCH_RESULT:
    		// The flag lets a SEARCH_RESULT point without a result round-trip. The reader parses a
    		// SearchResult only after a positive flag.
    		if (mSearchResult != null)
    		{
    			out.writeInt(1);    			
    			mSearchResult.writeToParcel(out, flags);
    		}
    		else
    		{
    			out.writeInt(0);
    		}
    		break;
    	default:
    		out.writeInt(mId);
    		break;
    	}
		
		out.writeInt(mDBMId);
	}
	
	/**
     * The package is the data of the map point stored in a raw buffer.
     * @return Data blob representing the map point element.
     */
    public byte[] getPackage()
    {
        return mPackage;
    }

    /**
     * @param packageData
     */
    public void setPackage(byte[] packageData)
    {
        mPackage = packageData;
    }

	/**
     * User visible name of the MapPoint
     * @return User visible name of the MapPoint
     */
    public String getName()
    {
        return mName;
    }

    /**
     * User visible name of the MapPoint
     * @param name The user visible name of the MapPoint
     */
    public void setName(String name)
    {
        mName = name;
    }

    /**
     * Get the bitmap handle for the MapPoint
     *
     * @return MapIcon handle
     */
    public int getBitmapHandle()
    {
        return mBitmapHandle;
    }

    /**
     * Set the bitmap handle for the MapPoint
     *
     * @param handle       handle for the image
     */
    public void setBitmapHandle(int handle)
    {
        mBitmapHandle = handle;
    }

    /**
     * Get the FavoriteID of this MapPoint
     *
     * @return       FavoriteId          Returns the ID for a FAVORITE type MapPoint, usually -1 otherwise.
     */
    public int getFavoriteId()
    {
        return mFavoriteId;
    }

    /**
     * Set the FavoriteID of this MapPoint
     *
     * @param id Id for a FAVORITE type MapPoint
     */
    public void setFavoriteId(final int id)
    {
        mFavoriteId = id;
    }
    
    public int getId()
    {
    	return mId;
    }
    
    public void setId(final int id)
    {
    	mId = id;
    }
    
    public int getDBMId()
    {
    	return mDBMId;
    }
    
    /**
     * Get the type of this MapPoint
     * @return
     */
    public int getPointType()
    {
        return mPointType;
    }

    /**
     * Set the type of this MapPoint
     * @param type The type of this MapPoint
     *              FAVORITE 1
     *              SEARCH_RESULT 3
     *              GENERIC_DBM 4
     *              MEDIA_STORE_IMAGE 5
     */
    public void setPointType(final int type)
    {
        mPointType = type;
    }

    /**
     * Get the current position of this mappoint
     *
     * @return position
     */
    public SemiCirclePosition getPosn()
    {
        return mPosn;
    }

    /**
     * Set the position of this mappoint
     *
     * @param  posn    position
     */
    public void setPosn(SemiCirclePosition posn)
    {
        mPosn = posn;
    }

    /**
     * Get the SearchResult of this MapPoint, if it is of PointType_SearchResult
     *
     * @return
     */
    public SearchResult getSearchResult()
    {
        return mSearchResult;
    }

    /**
     * Set the SearchResult of this MapPoint
     *
     * @param result
     */
    public void setSearchResult(SearchResult result)
    {
        mSearchResult = result;
    }

    /**
     * This method creates a Place from the MapPoint and attaches this MapPoint to it.
     *
     * @return
     */
    public Place toPlace(Context context) 
    {
    	Place p = null;

        // A SEARCH_RESULT with no stored result, or a media image for which no place is produced,
        // falls through to the generic SearchResult below.
        if (mPointType == SEARCH_RESULT)
        {
        	if (mSearchResult != null)
            {
                p = mSearchResult;
            }
        }
        else if (mPointType == MEDIA_STORE_IMAGE)
        {
            p = MediaStoreImageAttribute.createSearchResultFromId(context, getId());
        }

        if (p == null)
        {
            // This fallback needs mPosn to be set. It carries over only the name, position and
            // icon handle.
            p = new SearchResult();
            p.setName(this.getName());
            p.setSemicirclePosition(this.getPosn().getLatitude(), this.getPosn().getLongitude());
            MapIconAttribute.setMapIconHandle(p, this.getBitmapHandle());
        }

        // the MapPoint is set to retain all the data for mapPoints
        MapPointAttribute.setMapPoint(p, this);
        
        // The attached point lets MapPoint(Place) rebuild it through the MapPointAttribute branch
        // of init(). That branch is reached only when the favorite and search-result checks do not
        // match first.
        return p;
    }

	@Override
	public String toString() 
	{
		return "MapPoint { " + mName +  
				", " + mBitmapHandle + 
				", " + mPosn;
	}

    /**
     * @return true if the package has data
     */
    public boolean hasValidPackage()
    {
        return ((mPackage != null) && (mPackage.length > 0));
    }

    /**
     * @return true if there is a valid position
     */
    public boolean hasValidPosition()
    {
        // A position of exactly 0, 0 counts as no position. Lat 0 with lon 0 gives false, while
        // lat 0 with any nonzero lon gives true.
        return (mPosn != null) && ((mPosn.getLatitude() != 0) || (mPosn.getLongitude() != 0));
    }
}
