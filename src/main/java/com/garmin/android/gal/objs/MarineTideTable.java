package com.garmin.android.gal.objs;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.Date;

/**
 * Holds marine navigation tide table data.
 */
public class MarineTideTable extends GalObject
{
    /**
     * Point in a marine tide table
     */
    public class TidePoint
    {
        /**
         * tide level
         */        
        private TideLevel level;
        
        /**
         * Gets tide level
         *
         * @return tide level
         */
        public TideLevel getLevel()
        {
            return level;
        }
        
        private Date time;
        
        /**
         * Gets time
         *
         * @return time
         */
        public Date getTime()
        {
            return time;
        }
        
        private float height;
        
        /**
         * Gets height
         *
         * @return height
         */
        public float getHeight()
        {
            return height;
        }
        
        
        public TidePoint(int level, long timestamp, float height)
        {
            // A level at or above the number of TideLevel values leaves getLevel() returning null.
            // Instances need an enclosing MarineTideTable.
            if (level < TideLevel.values().length)
            {
                this.level = TideLevel.values()[level];
            }
            
            // timestamp is in seconds
            this.time = new Date(timestamp * 1000);
            this.height = height;
        }
    }
    
    /**
     * Tide level types
     */
    public enum TideLevel
    {
        /**
         * low tide
         */        
        TID_LOW_TIDE,
        /**
         * high tide
         */
        TID_HIGH_TIDE,
        /**
         * no tide
         */
         TID_NO_TIDE
    }
    
    /**
     * The Creator for this Parcelable
     */
    public static Parcelable.Creator<MarineTideTable> CREATOR = new GalCreator<MarineTideTable>(MarineTideTable.class);

    /**
     * Holds marine tide table data.
     */
    private Bundle mBundle;

    /**
     * Constructor.
     */
    public MarineTideTable()
    {
        super(80000);
        mBundle = new Bundle();
    }

    /**
     * Constructor used by the {@link Parcelable} CREATOR method.
     *
     * @param aIn Parcel which one can extract the information needed to populate our member data
     */
    public MarineTideTable(Parcel aIn)
    {
        super(80000, aIn);
    }

    @Override
    protected void writeObjectBody(Parcel aOut, int aFlags)
    {
        mBundle.writeToParcel(aOut, aFlags);
    }

    @Override
    protected void readObjectBody(Parcel aIn)
    {
        mBundle = aIn.readBundle();
    }

    /**
     * Gets max height data
     *
     * @return max height data
     */
    public float getMaxHeight()
    {
        // Bundle.getFloat yields 0 for a missing key, so an absent maximum reads the same as a
        // real height of 0. getMinHeight behaves the same way.
        return mBundle.getFloat("max_hght");
    }

    /**
     * Gets min height data
     *
     * @return min height data 
     */
    public float getMinHeight()
    {
        return mBundle.getFloat("min_hght");
    }

    /**
     * Gets height table data
     *
     * @return height data
     */
    public float[] getHeightTable()
    {
        // Returns an empty table when the key is absent.
        float heightTable[] = mBundle.getFloatArray("hght");
        return heightTable != null ? heightTable : new float[0];
    }

    /**
     * Gets high low table data
     *
     * @return high low data
     */
    public TidePoint[] getHighLowTable()
    {
        // Levels, times and heights are parallel arrays read together by index. A length mismatch
        // yields an array sized by the level count with only null entries.
        int levelTable[] = mBundle.getIntArray("hilo_levels");
        long timeTable[] = mBundle.getLongArray("hilo_times");
        float heightTable[] = mBundle.getFloatArray("hilo_heights");
        if(levelTable == null || timeTable == null || heightTable == null)
        {
            return new TidePoint[0];
        }
        TidePoint returnTable[] = new TidePoint[levelTable.length];
        if(levelTable.length == timeTable.length && timeTable.length == heightTable.length)
        {
            for(int i = 0; i < levelTable.length; ++i)
            {
                returnTable[i] = new TidePoint(levelTable[i], timeTable[i], heightTable[i]);
            }
        }
        return returnTable;
    }
}
