package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.HashSet;
import java.util.Set;

/**
 * Class to hold map configuration data
 */
public class MapState extends GalObject
{
    /**
     * Map zoom levels
     */
    public enum MapZoom
    {
        /**
         * Ordinals are written to the parcel, so reordering or inserting entries changes the
         * meaning of every stored value. Ordinal 0 marks an invalid zoom and ordinal 1 marks
         * automatic zoom.
         */
        MAP_INV_ZOOM_IDX,
        MAP_AUTO_ZOOM_IDX,

        MAP_R20MU,
        MAP_R30MU,
        MAP_R50MU,
        MAP_R80MU,
        MAP_R120MU,
        MAP_R200MU,
        MAP_R300MU,
        MAP_R500MU,
        MAP_R800MU,

        MAP_R0_2,
        MAP_R0_3,
        MAP_R0_5,
        MAP_R0_8,

        MAP_R1_2,
        MAP_R2,
        MAP_R3,
        MAP_R5,
        MAP_R8,
        MAP_R12,
        MAP_R20,
        MAP_R30,
        MAP_R50,
        MAP_R80,
        MAP_R120,
        MAP_R200,
        MAP_R300,
        MAP_R500,
        MAP_R800,
        MAP_R1200,

        /**
         * This is a count marker, not a zoom level. Its ordinal is 31, the number of entries
         * before it.
         */
        MAP_NUM_ZOOMS
    }
    
    /**
     * The Creator for this Parcelable
     */
    public static final Parcelable.Creator<MapState> CREATOR = new GalCreator<MapState>(MapState.class);

    // Attribute ids
    public static final int ATT_CAN_ZOOM_IN = 0;
    /**
     * Ids run without gaps from 0 and also serve as indexes into mIsSet.
     */
    public static final int ATT_CAN_ZOOM_OUT = 1;
    public static final int ATT_MAP_PRESENTATION = 2;
    public static final int ATT_MAP_ORIENTATION = 3;
    public static final int ATT_MAP_DETAIL = 4;
    public static final int ATT_MAP_TYPE = 5;
    public static final int ATT_MAP_ZOOM = 6;
    public static final int ATT_MAP_COLOR_MODE = 7;
    public static final int ATT_CAN_TILT = 8;
    public static final int ATT_MAP_CREATE_TYPE = 9;
    /**
     * Must name the highest id, because mIsSet is sized ATT_MAX + 1 (ten slots). Adding an
     * attribute means updating this too.
     */
    public static final int ATT_MAX = ATT_MAP_CREATE_TYPE;

    // Flags for MapPresentation settings
    public static final int MAP_PRES_DEFAULT = 0;
    public static final int MAP_PRES_BROWSE = 1;
    public static final int MAP_PRES_PEDESTRIAN = 2;
    public static final int MAP_PRES_TURNPREVIEW = 3;
    /**
     * Shares the value 0 with MAP_PRES_DEFAULT, so the two cannot be told apart once stored.
     */
    public static final int MAP_PRES_NAVIGATION = 0;
    public static final int MAP_PRES_ROUTEREVIEW = 4;
    public static final int MAP_PRES_TRAFFIC = 5;
    public static final int MAP_PRES_WEATHER = 6;
    public static final int MAP_PRES_FF = 7;
    public static final int MAP_PRES_CSM = 8;
    // Flags for MapOrientation settings
    public static final int MAP_ORNT_NORTH_UP = 0;
    public static final int MAP_ORNT_TRK_UP = 1;
    public static final int MAP_ORNT_3D_TRK_UP = 2;
    public static final int MAP_ORNT_MANUAL = 3;
    // Flags for MapDetail settings
    public static final int MAP_DETAIL_MORE = 1;
    public static final int MAP_DETAIL_MOST = 2;
    public static final int MAP_DETAIL_NORMAL = 0;
    public static final int MAP_DETAIL_LESS = -1;
    public static final int MAP_DETAIL_LEAST = -2;
    // Flags for MapTypes settings
    public static final int MAP_TYPE_NORMAL = 0;
    public static final int MAP_TYPE_TRAFFIC = 1;

    /**
     * Values stored through setCreateType under ATT_MAP_CREATE_TYPE.
     */
    public static final int MAP_CREATE_DEFAULT = 0;
    public static final int MAP_CREATE_AUTOMOTIVE = 1;
    public static final int MAP_CREATE_TRAFFIC = 2;
    public static final int MAP_CREATE_PEDNAV = 3;
    public static final int MAP_CREATE_WHEREAMI = 4;
    
    /**
     * Map color modes
     */
    public enum MapColorMode
    {
        /**
         * Ordinals are written to the parcel. getMapColorModeInt falls back to COLOR_DAY, ordinal
         * 0, when the mode is null.
         */
        COLOR_DAY,
        COLOR_NIGHT,
        COLOR_MRN_DAY,
        COLOR_MRN_NIGHT,
    }

    // ------------------- Member variables
    private final Set<Integer> updatedAttributes = new HashSet<Integer>();
    /**
     * One flag per attribute id. A flag becomes true once a value is set through an int, boolean,
     * zoom or color mode setter or read as set from a parcel. update() skips unset attributes of
     * its source.
     */
    private boolean[] mIsSet;
    private boolean mCanZoomIn;
    private boolean mCanZoomOut;
    private int mMapPres;
    private int mMapOrnt;
    private int mMapDetail;
    private int mMapType;
    private int mCreateType = 0;
    private MapZoom mMapZoom;
    private MapColorMode mMapColorMode;
    private boolean mCanTilt;

    /**
     * Create New MapState
     */
    public MapState()
    {
        // Defaults are assigned directly, not through the setters, so every mIsSet flag stays
        // false. A fresh instance therefore copies nothing when passed to another object's
        // update().
        super(3000);
        // Allocated lazily in each entry point, so the array exists whichever of the constructor
        // or readObjectBody runs first.
        if (mIsSet == null)
        {
            mIsSet = new boolean[ATT_MAX + 1];
        }
        mMapPres = MAP_PRES_BROWSE;
        mMapOrnt = MAP_ORNT_MANUAL;
        mMapDetail = MAP_DETAIL_NORMAL;
        mMapType = MAP_TYPE_NORMAL;
        mMapZoom = MapZoom.MAP_INV_ZOOM_IDX;
        mMapColorMode = MapColorMode.COLOR_DAY;
    }

    /**
     * MapState constructor that is used by the {@link Parcelable} CREATOR method.
     *
     * @param aIn The incoming Parcel to create our new instance.
     */
    public MapState(Parcel aIn)
    {
        // Unlike the default constructor, no field defaults are assigned here.
        super(3000, aIn);

        if (mIsSet == null)
        {
            mIsSet = new boolean[ATT_MAX + 1];
        }
    }

    /**
     * aAtt must lie between 0 and ATT_MAX.
     */
    protected boolean readIsSet(Integer aAtt)
    {
        return (mIsSet[aAtt]);
    }

    /**
     * Reads one flag-and-value pair per attribute, in the same order writeObjectBody writes them.
     * Changing one order without the other shifts every later field.
     */
    @Override
    protected void readObjectBody(Parcel aIn)
    {
        if (mIsSet == null)
        {
            mIsSet = new boolean[ATT_MAX + 1];
        }

        mCanZoomIn = readBooleanAtt(aIn, ATT_CAN_ZOOM_IN);
        mCanZoomOut = readBooleanAtt(aIn, ATT_CAN_ZOOM_OUT);
        mMapPres = readIntAtt(aIn, ATT_MAP_PRESENTATION);
        mMapOrnt = readIntAtt(aIn, ATT_MAP_ORIENTATION);
        mMapDetail = readIntAtt(aIn, ATT_MAP_DETAIL);
        mMapType = readIntAtt(aIn, ATT_MAP_TYPE);
        int tmpZoom = readIntAtt(aIn, ATT_MAP_ZOOM);
        // Zero, negative and too-large ordinals all become MAP_INV_ZOOM_IDX. With 32 entries, 32
        // becomes invalid, while 5 gives MAP_R80MU.
        if ((tmpZoom <= 0) || (tmpZoom >= MapZoom.values().length))
        {
            mMapZoom = MapZoom.MAP_INV_ZOOM_IDX;
        }
        else
        {
            mMapZoom = MapZoom.values()[tmpZoom];
        }
        // The stored ordinal must lie between 0 and 3; unlike the zoom, it is not range-checked.
        mMapColorMode = MapColorMode.values()[readIntAtt(aIn, ATT_MAP_COLOR_MODE)];
        mCanTilt = readBooleanAtt(aIn, ATT_CAN_TILT);
        mCreateType = readIntAtt(aIn, ATT_MAP_CREATE_TYPE);
    }

    /**
     * Each attribute is written as two ints: its set flag (1 or 0), then its value, with booleans
     * as 1 or 0. Zoom and color mode go as ordinals, a null zoom as -1; the color mode must be
     * non-null here.
     */
    @Override
    protected void writeObjectBody(Parcel aOut, int aFlags)
    {
        writeBooleanAtt(aOut, ATT_CAN_ZOOM_IN, mCanZoomIn);
        writeBooleanAtt(aOut, ATT_CAN_ZOOM_OUT, mCanZoomOut);
        writeIntAtt(aOut, ATT_MAP_PRESENTATION, mMapPres);
        writeIntAtt(aOut, ATT_MAP_ORIENTATION, mMapOrnt);
        writeIntAtt(aOut, ATT_MAP_DETAIL, mMapDetail);
        writeIntAtt(aOut, ATT_MAP_TYPE, mMapType);
        writeIntAtt(aOut, ATT_MAP_ZOOM, getMapZoomInt());
        writeIntAtt(aOut, ATT_MAP_COLOR_MODE, mMapColorMode.ordinal());
        writeBooleanAtt(aOut, ATT_CAN_TILT, mCanTilt);
        writeIntAtt(aOut, ATT_MAP_CREATE_TYPE, mCreateType);
    }

    /**
     * Sets the ability to zoom in
     *
     * @param aVal <code>boolean</code> value
     */
    public void setCanZoomIn(boolean aVal)
    {
        // setBooleanAtt marks the attribute set and returns the value to store. The field keeps
        // its old value when nothing needs recording.
        mCanZoomIn = setBooleanAtt(ATT_CAN_ZOOM_IN, mCanZoomIn, aVal);
    }

    /**
     * Returns whether the Map Canvas can zoom in
     *
     * @return <code>boolean</code>
     */
    public boolean canZoomIn()
    {
        return mCanZoomIn;
    }

    /**
     * Sets the ability to zoom out
     *
     * @param aVal <code>boolean</code> value
     */
    public void setCanZoomOut(boolean aVal)
    {
        mCanZoomOut = setBooleanAtt(ATT_CAN_ZOOM_OUT, mCanZoomOut, aVal);
    }

    /**
     * Returns whether the Map Canvas can zoom out
     *
     * @return <code>boolean</code>
     */
    public boolean canZoomOut()
    {
        return mCanZoomOut;
    }

    /**
     * Sets the Map Canvas's presentation mode<br>
     *
     * @param aMapPres <code>int</code>
     */
    public void setMapPresentation(int aMapPres)
    {
        mMapPres = setIntAtt(ATT_MAP_PRESENTATION, mMapPres, aMapPres);
    }

    /**
     * Returns the Map Canvas's presentation mode
     * 
     * @return <code>int</code>
     */
    public int getMapPresentation()
    {
        return mMapPres;
    }

    /**
     * Sets the Map Canvas's orientation mode <br>
     *
     * @param aMapOrnt <code>int</code>
     */
    public void setMapOrientation(int aMapOrnt)
    {
        mMapOrnt = setIntAtt(ATT_MAP_ORIENTATION, mMapOrnt, aMapOrnt);
    }

    /**
     * Returns the Map Canvas's orientation mode
     * 
     * @return <code>int</code>
     */
    public int getMapOrientation()
    {
        return mMapOrnt;
    }

    /**
     * Sets the Map Canvas's detail level
     * 
     * @param aMapDetail <code>int</code>
     */
    public void setMapDetail(int aMapDetail)
    {
        mMapDetail = setIntAtt(ATT_MAP_DETAIL, mMapDetail, aMapDetail);
    }

    /**
     * Returns the Map Canvas's detail level int value
     * 
     * @return <code>int</code>
     */
    public int getMapDetail()
    {
        return mMapDetail;
    }

    /**
     * Sets the Map Canvas's type
     * 
     * @param aMapType <code>int</code>
     */
    public void setMapType(int aMapType)
    {
        mMapType = setIntAtt(ATT_MAP_TYPE, mMapType, aMapType);
    }

    /**
     * Returns the Map Canvas's type
     * 
     * @return <code>int</code>
     */
    public int getMapType()
    {
        return mMapType;
    }

    /**
     * Get the current zoom level
     * 
     * @return {@link MapZoom}
     */
    public MapZoom getMapZoom()
    {
        return mMapZoom;
    }

    /**
     * Get the current zoom level as int, or -1 if no zoom level is set
     * 
     * @return <code>int</code>
     */
    public int getMapZoomInt()
    {
        return mMapZoom != null ? mMapZoom.ordinal() : -1;
    }
    
    /**
     * Set the map zoom level
     * 
     * @param aZoom New zoom level
     */
    public void setMapZoom(MapZoom aZoom)
    {
        // Like the int and boolean setters, this marks ATT_MAP_ZOOM as set and records it in the
        // update set. Null is accepted, and getMapZoomInt then reads it as -1.
        if (!mIsSet[ATT_MAP_ZOOM] || (mMapZoom != aZoom))
        {
            mIsSet[ATT_MAP_ZOOM] = true;
            updatedAttributes.add(ATT_MAP_ZOOM);
            mMapZoom = aZoom;
        }
    }

    /**
     * Set the map zoom level as int
     * 
     * @param z New zoom level as <code>int</code>
     */
    public void setMapZoomInt(int z)
    {
        // z must be an ordinal from 0 to 31. No range check is made; setMapZoom marks it set.
        setMapZoom(MapZoom.values()[z]);
    }

    
    /**
     * Get the current map color mode
     * 
     * @return {@link MapColorMode}
     */
    public MapColorMode getMapColorMode()
    {
        return mMapColorMode;
    }

    /**
     * Set the map color mode
     * 
     * @param aMapColorMode
     */
    public void setMapColorMode(MapColorMode aMapColorMode)
    {
        // Like setMapZoom, this marks the attribute set and records it in the update set.
        if (!mIsSet[ATT_MAP_COLOR_MODE] || (mMapColorMode != aMapColorMode))
        {
            mIsSet[ATT_MAP_COLOR_MODE] = true;
            updatedAttributes.add(ATT_MAP_COLOR_MODE);
            mMapColorMode = aMapColorMode;
        }
    }

    /**
     * Set the map color mode int value
     * 
     * @param z
     */
    public void setMapColorModeInt(int z)
    {
        // z must be an ordinal from 0 to 3. setMapColorMode marks it set.
        setMapColorMode(MapColorMode.values()[z]);
    }

    /**
     * Get the map color mode int value
     * 
     * @return int
     */
    public int getMapColorModeInt()
    {
        MapColorMode mode = mMapColorMode;
        if (mode == null)
        {
            mode = MapColorMode.COLOR_DAY;
        }
        return (mode.ordinal());
    }
    
    
    /**
     * Set the ability to tilt the map view
     * 
     * @param aVal if <code>true</code> map tilt is possible
     */
    public void setCanTilt(boolean aVal)
    {
        mCanTilt = setBooleanAtt(ATT_CAN_TILT, mCanTilt, aVal);
    }

    /**
     * Returns whether the Map Canvas can tilt its display
     * 
     * @return <code>boolean</code>
     */
    public boolean canTilt()
    {
        return mCanTilt; 
    }
    
    
    /**
     * Returns the map create type
     * 
     * @return int
     */
    public int getCreateType()
    {
        return mCreateType;
    }

    /**
     * Sets the map create type
     * 
     * @param aCreateType
     */
    public void setCreateType(int aCreateType)
    {
        mCreateType = setIntAtt(ATT_MAP_CREATE_TYPE, mCreateType, aCreateType);
    }
    
    
    /**
     * Update this {@link MapState} from <code>aSource</code>
     *
     * @param aSource the {@link MapState} to use as our source of truth.
     * @return The <code>Set</code> of the updated attributes, empty if no updates were made.
     */
    public Set<Integer> update(MapState aSource)
    {
        // Copies only the attributes marked set in aSource, through this object's setters. An
        // attribute is reported when it was unset here or its value differs, so repeating the same
        // update returns an empty set. The returned set is the shared member and is cleared by the
        // next call, so callers who need it later must copy it. aSource must not be null.
        updatedAttributes.clear();
        if (aSource.mIsSet[ATT_CAN_ZOOM_IN])
        {
            setCanZoomIn(aSource.mCanZoomIn);
        }

        if (aSource.mIsSet[ATT_CAN_ZOOM_OUT])
        {
            setCanZoomOut(aSource.mCanZoomOut);
        }
        if (aSource.mIsSet[ATT_MAP_ORIENTATION])
        {
            setMapOrientation(aSource.mMapOrnt);
        }

        if (aSource.mIsSet[ATT_MAP_PRESENTATION])
        {
            setMapPresentation(aSource.mMapPres);
        }
        if (aSource.mIsSet[ATT_MAP_DETAIL])
        {
                setMapDetail(aSource.mMapDetail);
        }
        if (aSource.mIsSet[ATT_MAP_TYPE])
        {
            setMapType(aSource.mMapType);
        }

        if (aSource.mIsSet[ATT_MAP_ZOOM])
        {
            // Copied through setMapZoom, which reports the zoom in the returned set. The same
            // holds for the color mode below.
            setMapZoom(aSource.mMapZoom);
        }
        if (aSource.mIsSet[ATT_MAP_COLOR_MODE])
        {
            setMapColorMode(aSource.mMapColorMode);
        }

        if (aSource.mIsSet[ATT_CAN_TILT])
        {
            setCanTilt(aSource.mCanTilt);
        }

        if (aSource.mIsSet[ATT_MAP_CREATE_TYPE])
        {
            setCreateType(aSource.mCreateType);
        }
        return updatedAttributes;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("MapState");
        sb.append(" {\n");
        sb.append("    mCanZoomIn = ");
        sb.append(mCanZoomIn);
        sb.append("[" + mIsSet[ATT_CAN_ZOOM_IN] + "]");
        sb.append(",\n");
        sb.append("    mCanZoomOut = ");
        sb.append(mCanZoomOut);
        sb.append("[" + mIsSet[ATT_CAN_ZOOM_OUT] + "]");
        sb.append("\n");
        sb.append("    mMapPres = ");
        sb.append(mMapPres);
        sb.append(" [" + mIsSet[ATT_MAP_PRESENTATION] + "]");
        sb.append("\n");
        sb.append("    mMapOrnt = ");
        sb.append(mMapOrnt);
        sb.append(" [" + mIsSet[ATT_MAP_ORIENTATION] + "]");
        sb.append("\n");
        sb.append("    mMapDetail = ");
        sb.append(mMapDetail);
        sb.append(" [" + mIsSet[ATT_MAP_DETAIL] + "]");
        sb.append("\n");
        sb.append("    mMapType = ");
        sb.append(mMapType);
        sb.append(" [" + mIsSet[ATT_MAP_TYPE] + "]");
        sb.append("\n");
        sb.append("    mMapZoom = ");
        sb.append(mMapZoom);
        sb.append(" [" + mIsSet[ATT_MAP_ZOOM] + "]");
        sb.append("\n");
        sb.append("    mMapColorMode = ");
        sb.append(mMapColorMode);
        sb.append(" [" + mIsSet[ATT_MAP_COLOR_MODE] + "]");
        sb.append("\n");
        sb.append("    mCanTilt = ");
        sb.append(mCanTilt);
        sb.append(" [" + mIsSet[ATT_CAN_TILT] + "]");
        sb.append("\n");
        sb.append("    mCreateType = ");
        sb.append(mCreateType);
        sb.append(" [" + mIsSet[ATT_MAP_CREATE_TYPE] + "]");
        sb.append("\n");
        sb.append("};");

        return sb.toString();
    }

    /**
     * Helper to read Boolean values attribute
     *
     * @param aIn - incoming Parcel reference
     * @param aAtt - attribute index
     * @return Boolean value extracted from the Parcel
     */
    protected boolean readBooleanAtt(Parcel aIn, int aAtt)
    {
        boolean val = false;
        // The first int is the set flag and the second is the value. Any non-zero value counts as
        // true.
        mIsSet[aAtt] = (aIn.readInt() != 0);
        val = ((aIn.readInt() != 0) ? true : false);
        return val;
    }

    /**
     * Helper to read integer values attribute
     *
     * @param aIn Referendce to incoming Parcel.
     * @param aAtt Attribute index.
     * @return int value extracted from the parcel.
     */
    protected int readIntAtt(Parcel aIn, int aAtt)
    {
        int val = -1;
        mIsSet[aAtt] = (aIn.readInt() != 0);
        val = aIn.readInt();
        return val;
    }

    /**
     * Helper to write Boolean value attribute
     *
     * @param aOut Reference to outgoing Parcel.
     * @param aAtt Attribute input value
     * @param aVal Attribte integer value to put into the parcel
     */
    protected void writeBooleanAtt(Parcel aOut, int aAtt, boolean aVal)
    {
        aOut.writeInt(mIsSet[aAtt] ? 1 : 0);
        aOut.writeInt(aVal ? 1 : 0);
    }

    /**
     * Helper for writing  integer attributes
     *
     * @param aOut Reference to outgoing Parcel.
     * @param aAtt Index of the attribute to be written to the parceld.
     * @param aVal Integer value to be written to the parcel.
     */
    protected void writeIntAtt(Parcel aOut, int aAtt, int aVal)
    {
        aOut.writeInt(mIsSet[aAtt] ? 1 : 0);
        aOut.writeInt(aVal);
    }

    /**
     * Helper to set the value of the attribute <code>aAtt</code>
     *
     * @param aAtt - Attribute defined at the top of this object.
     * @param aOldVal - old value to ensure the value changed before setting it.
     * @param aNewVal - the new value to set this attribute to in the class.
     * @return Returns the value that the attribute was set to.
     */
    protected boolean setBooleanAtt(final int aAtt, boolean aOldVal, boolean aNewVal)
    {
        boolean tmp = aOldVal;
        // Records a change whenever the attribute was never set, even when the value is equal. A
        // fresh MapState given canZoomIn false still reports it, although the field was already
        // false.
        if (!mIsSet[aAtt] || (aOldVal != aNewVal))
        {
            mIsSet[aAtt] = true;
            updatedAttributes.add(aAtt);
            tmp = aNewVal;
        }
        return tmp;
    }

    /**
     * Helper to Set the value of the attribute <code>aAtt</code>
     *
     * @param aAtt - Attribute defined at the top of this object.
     * @param aOldVal - Old value to make sure value changed.
     * @param aNewVal - New value that will be used to set the atribute.
     * @return the new value that was set.
     */
    protected int setIntAtt(final int aAtt, int aOldVal, int aNewVal)
    {
        int tmp = aOldVal;
        // Same rule as setBooleanAtt: the first set, or any differing value, is recorded.
        if (!mIsSet[aAtt] || (aOldVal != aNewVal))
        {
            mIsSet[aAtt] = true;
            updatedAttributes.add(aAtt);
            tmp = aNewVal;
        }
        return tmp;
    }
}
