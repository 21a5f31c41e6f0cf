package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garmin.android.gal.internal.GalCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A POD class used as a message to convey the current type/subtype filter settings for map drawing.
 * Filters are keyed by the type of their {@link TypeSubtypePair}.
 */
public class MdbTypeFilter extends GalObject
{
    /**
     * The Creator for this Parcelable
     */
    public static Parcelable.Creator<MdbTypeFilter> CREATOR = new GalCreator<MdbTypeFilter>(MdbTypeFilter.class);
 
    /**
     * Holds the filters desired by the developer
     */
    
    private HashMap<String, TypeSubtypePair> mMdbTypeFilter;
    
    /**
     * holds the number of elements actually set
     */
       
    private int mElmAvailable;
    
    /**
     * Keys are the decimal text of each pair's type, so type 12 becomes "12". A later pair with
     * the same type replaces the earlier one. aNumElementsAvailable is kept as given, not taken
     * from the list size.
     */
    public MdbTypeFilter(ArrayList<TypeSubtypePair> aMap, int aNumElementsAvailable)
    {
        super(4003);
        // Store the pairs keyed by their type
        mMdbTypeFilter = new HashMap<String, TypeSubtypePair>();
        Iterator<TypeSubtypePair> iter = aMap.iterator();
        while (iter.hasNext())
        {
            TypeSubtypePair p = iter.next();
            mMdbTypeFilter.put(Integer.toString(p.getType()), p);
        }
        mElmAvailable = aNumElementsAvailable;
    }
    
    /**
     * Keeps the caller's map itself, so later changes made by either side are shared.
     */
    public MdbTypeFilter(HashMap<String, TypeSubtypePair> aMap, int aNumElementsAvailable)
    {
        super(4003);
        mMdbTypeFilter = aMap;
        mElmAvailable = aNumElementsAvailable;
    }    
    
    /**
     * MdbTypeFilter constructor that is used by the {@link Parcelable} CREATOR method.
     * 
     * @param aIn The incoming Parcel to create our new instance.
     */
    public MdbTypeFilter(Parcel aIn)
    {
        super(4003, aIn);
    }

    /**
     * The key is used as given and need not match the pair's type. After a parcel round trip, keys
     * are rebuilt from the types.
     */
    public void addTypeSubtype(String key, TypeSubtypePair aPair) {
    	mMdbTypeFilter.put(key, aPair);
    }
    
    public HashMap<String, TypeSubtypePair> getMdbTypeFilter()
    {
        // Returns the live map, not a copy.
        return mMdbTypeFilter;
    }
    
    /**
     * Order follows HashMap iteration and is unspecified.
     */
    public ArrayList<TypeSubtypePair> getMdbTypeFilterArray()
    {
    	ArrayList<TypeSubtypePair> array = new ArrayList<TypeSubtypePair>(mMdbTypeFilter.size());
    	Collection<TypeSubtypePair> values = mMdbTypeFilter.values();
    	Iterator<TypeSubtypePair> iter = values.iterator();
    	while(iter.hasNext()) {
    		TypeSubtypePair pair = iter.next();
    		array.add(pair);
    	}
        return array;
    }
    
    public void setElmAvailable(int aVal)
    {
        mElmAvailable = aVal;
    }
    
    public int getElmAvailable()
    {
        return mElmAvailable;
    }    
    
    /**
     * Must mirror writeObjectBody: element count first, then map size, then each pair.
     */
    @Override
    protected void readObjectBody(Parcel aIn)
    {
        int size;
        mElmAvailable = aIn.readInt();
        mMdbTypeFilter = new HashMap<String, TypeSubtypePair>();
        size = aIn.readInt();
        for (int i = 0; i < size; i++)
        {
            TypeSubtypePair p = TypeSubtypePair.CREATOR.createFromParcel(aIn);
            mMdbTypeFilter.put(Integer.toString(p.getType()), p);
        }
    }

    @Override
    protected void writeObjectBody(Parcel aOut, int aFlags)
    {
        int size = mMdbTypeFilter.size();
        Log.d("MdbTypeFilter", "Writing object body... size: " + size);
        // Written before the size so readObjectBody reads the two ints in the same order.
        aOut.writeInt(mElmAvailable);
        aOut.writeInt(size);
        Collection<TypeSubtypePair> values = mMdbTypeFilter.values();
        Iterator<TypeSubtypePair> iter = values.iterator();
        while(iter.hasNext())
        {
            TypeSubtypePair p = iter.next();
            p.writeToParcel(aOut, aFlags);
        }
    }
}
