package com.garmin.android.gal.objs;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.Date;

/**
 * Holds marine navigation current table data.
 */
public class MarineCurrentTable extends GalObject
{
    /**
     * Point in a marine current table
     */
    public class CurrentPoint
    {
        /**
         * current level
         */        
        private CurrentLevel level;
        
        /**
         * Gets current level
         *
         * @return current level 
         */
        public CurrentLevel getLevel()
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
        
        private CurrentVelocity velocity;
        
        /**
         * Gets velocity
         *
         * @return velocity
         */
        public CurrentVelocity getVelocity()
        {
            return velocity;
        }
        
        
        /**
         * Non-static inner class, so instances need an enclosing MarineCurrentTable. A level at or
         * above the number of CurrentLevel values leaves getLevel() returning null.
         */
        public CurrentPoint(int level, long timestamp, float flcySpdAtNPred, float curveAngle)
        {
            if (level < CurrentLevel.values().length)
            {
                this.level = CurrentLevel.values()[level];
            }
            
            // timestamp is in seconds
            this.time = new Date(timestamp * 1000);
            this.velocity = new CurrentVelocity(flcySpdAtNPred, curveAngle);
        }
    }
    
    /**
     * current velocity for indicating the velocity of current (speed, angle)
     */
    public class CurrentVelocity
    {
        private float speed;
        
        /**
         * Gets speed
         *
         * @return speed
         */
        public float getSpeed()
        {
            return speed;
        }
        
        private float angle;
        
        /**
         * Gets angle
         *
         * @return angle
         */
        public float getAngle()
        {
            return angle;
        }
        
        
        public CurrentVelocity(float speed, float angle)
        {
            this.speed = speed;
            this.angle = angle;
        }
    }
    
    /**
     * Current level types
     */
    public enum CurrentLevel
    {
        /**
         * mnimum current
         */        
        TID_MINIMUM_CURRENT,
        /**
         * maximum current
         */
        TID_MAXIMUM_CURRENT,
        /**
         * slack current
         */
        TID_SLACK_CURRENT, 
        /**
         * no current
         */
        TID_NO_CURRENT
    }
    
    /**
     * The Creator for this Parcelable
     */
    public static Parcelable.Creator<MarineCurrentTable> CREATOR = new GalCreator<MarineCurrentTable>(MarineCurrentTable.class);

    
    /**
     * Holds marine current table data.
     */
    private Bundle mBundle;

    /**
     * Constructor.
     */
    public MarineCurrentTable()
    {
        super(80000);
        mBundle = new Bundle();
    }

    /**
     * Constructor used by the {@link Parcelable} CREATOR method.
     *
     * @param aIn Parcel which one can extract the information needed to populate our member data
     */
    public MarineCurrentTable(Parcel aIn)
    {
        super(80000, aIn);
    }

    @Override
    protected void writeObjectBody(Parcel aOut, int aFlags)
    {
        // The whole bundle is written as one unit, so readObjectBody must read it back with
        // readBundle.
        mBundle.writeToParcel(aOut, aFlags);
    }

    @Override
    protected void readObjectBody(Parcel aIn)
    {
        mBundle = aIn.readBundle();
    }
    
    /**
     * Gets max velocity data
     *
     * @return max velocity data
     */
    public CurrentVelocity getMaxVelocity()
    {
        // Bundle.getFloat yields 0 for a missing key, so an absent value reads as speed 0 and
        // angle 0.
        return new CurrentVelocity(mBundle.getFloat("max_vlcy_speed"), mBundle.getFloat("max_vlcy_angle"));
    }

    /**
     * Gets min velocity data
     *
     * @return min velocity data 
     */
    public CurrentVelocity getMinVelocity()
    {
        return new CurrentVelocity(mBundle.getFloat("min_vlcy_speed"), mBundle.getFloat("min_vlcy_angle"));
    }

    /**
     * Gets velocity table data
     *
     * @return velocity table data 
     */
    public CurrentVelocity[] getVelocityTable()
    {
        // Speeds and angles are paired by index. If their lengths differ, the result keeps the
        // speed array's length but every entry is null.
        float speedTable[] = mBundle.getFloatArray("vlcy_speeds");
        float angleTable[] = mBundle.getFloatArray("vlcy_angles");
        if(speedTable == null || angleTable == null)
            return new CurrentVelocity[0];
        CurrentVelocity returnTable[] = new CurrentVelocity[speedTable.length];
        if(speedTable.length == angleTable.length)
        {
            for(int i = 0; i < speedTable.length; ++i)
                returnTable[i] = new CurrentVelocity(speedTable[i], angleTable[i]);
        }
        return returnTable;
    }

    /**
     * Gets max min slack data
     *
     * @return max min slack data
     */
    public CurrentPoint[] getMaxMinSlackTable()
    {
        // The four arrays are parallel, one point per index. If any length differs, the returned
        // array has the level count's length with only null entries.
        int levelTable[] = mBundle.getIntArray("maxminsla_levels");
        long timeTable[] = mBundle.getLongArray("maxminsla_times");
        float speedTable[] = mBundle.getFloatArray("maxminsla_speeds");
        float angleTable[] = mBundle.getFloatArray("maxminsla_angles");
        if(levelTable == null || timeTable == null || speedTable == null || angleTable == null)
            return new CurrentPoint[0];
        CurrentPoint returnTable[] = new CurrentPoint[levelTable.length];
        if(levelTable.length == timeTable.length &&
           timeTable.length == speedTable.length &&
           speedTable.length == angleTable.length)
        {
            for(int i = 0; i < levelTable.length; ++i)
            {
                returnTable[i] = new CurrentPoint(levelTable[i], timeTable[i], speedTable[i], angleTable[i]);
            }
        }
        return returnTable;
    }
}
