/*
 * Models one typed notification that can carry an int, a list of GAL objects, a string and a
 * single GAL object. Both constructors tag it with type 12000, and the int constructor maps an
 * event number to Type by ordinal. The parcel layout shared by writeObjectBody and readObjectBody
 * is ordinal, int data, list count with each element, then presence flags for the string and the
 * object. Nested objects write themselves through writeToParcel and are read back through one
 * generic GalObjectInterface creator.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.ArrayList;
import java.util.List;

public class Event extends GalObject {

    public static Parcelable.Creator<Event> CREATOR = new GalCreator<Event>(Event.class);

    /**
     * Set only by a constructor or readObjectBody; holds TYPE_INVALID when the incoming ordinal is
     * out of range.
     */
    private Type mEventType;

    private int mIntData;

    /**
     * Null when no array was given; after a parcel round trip an empty list also comes back as
     * null, because its count is 0.
     */
    private List<GalObjectInterface> mObjectListData;

    private String mStringData;

    private GalObjectInterface mObjectData;

    /**
     * The parcel stores ordinal(), so the order of these constants is the wire format: inserting
     * or reordering one shifts every later number. There are 52 constants, ordinals 0 to 51, with
     * TYPE_MAX at 51.
     */
    public static enum Type {
        TYPE_INVALID,

        TYPE_MAP_FLICK_DONE,
        TYPE_MAP_HIGHLIGHT_CLEARED,
        TYPE_MAP_UPDATE,
        TYPE_MAP_SCAN_DONE,
        TYPE_MAP_SCAN_POINTS,
        TYPE_MAP_STATE_CHANGED,
        TYPE_MDB_INIT_COMPLETE,
        TYPE_COMPASS_CAL_STEP_COMPLETE,
        TYPE_COMPASS_CAL_STEP_FAILED,
        TYPE_COMPASS_CAL_COMPLETE,
        TYPE_COMPASS_CAL_FAILED,
        TYPE_TOUR_GUIDE_CLEARED,
        TYPE_NEW_TOUR_GUIDE,
        TYPE_NEW_COUNTRY_AREA,
        TYPE_GAL_INIT_DONE,
        TYPE_NAV_PED_GUIDANCE_POINT,
        TYPE_NAV_PED_AUTO_SEQUENCE_ENABLED,
        TYPE_NAV_PED_TURN_PREP,
        TYPE_GPS_HAS_FIX,
        TYPE_PRX_PLAY_AUDIO,
        TYPE_MAP_LIST_UPDATE,
        TYPE_NAV_STATE_CHANGE,
        TYPE_NAV_OFF_ROUTE,
        TYPE_NAV_RTE_IS_NAVIGATING,
        TYPE_CNTRY_ABBREV_LOADED,
        TYPE_NAV_ARRIVAL,
        TYPE_NAV_VIA_ARRIVAL,
        TYPE_NAV_BKGD_RTE_CALC_DONE,
        TYPE_VPM_VOICE_LOADED,
        TYPE_NAV_TURN_PREP,
        TYPE_NAV_RTE_CALC_STARTED,
        TYPE_NAV_RTE_CALC_DONE,
        TYPE_REGION_CACHES_UPDATE,
        TYPE_PROXIMITY_ENTER_ALARM,
        TYPE_PROXIMITY_EXIT_ALARM,
        TYPE_PROXIMITY_CUSTOM_ALARM,
        TYPE_DATA_SYNC_DONE,
        TYPE_DATA_IMPORT_PROGRESS,
        TYPE_RMF_JNX_TOO_MANY_FILES,
        TYPE_RMF_JNX_TOO_MANY_DEMO_FILES,
        TYPE_RMF_JNX_INVALID_FILE,
        TYPE_RMF_JNX_OSGB_NAG,
        TYPE_RMF_JNX_COUNT,
        TYPE_MAP_AUTO_ZOOMED,
        TYPE_ANCHOR_DRAG_ALARM,
        TYPE_ANCHOR_DRAG_STOP_ALARM,
        TYPE_OFF_COURSE_ALARM,
        TYPE_OFF_COURSE_STOP_ALARM,
        TYPE_SYC_UNLOCK_FAIL,
        TYPE_SYC_AUTH_FAIL,
        TYPE_MAX
    }

    public Event(Parcel aParcel) {
        super(12000, aParcel);
    }

    public Event(int eventType, int aIntData, GalObject[] aObjectDataList, String aStringData,
            GalObject aObjectData) {
        super(12000);

        // Type.values() throws ArrayIndexOutOfBoundsException, a subclass of
        // IndexOutOfBoundsException, for any eventType below 0 or above 51. So 52 or -1 become
        // TYPE_INVALID, while 1 gives TYPE_MAP_FLICK_DONE.
        try {
            mEventType = Type.values()[eventType];
        } catch (IndexOutOfBoundsException e) {
            mEventType = Type.TYPE_INVALID;
        }
        mIntData = aIntData;
        // The array itself is not kept; its elements go into a fresh list, and a zero-length array
        // still yields an empty, non-null list.
        if (aObjectDataList != null) {
            mObjectListData = new ArrayList<GalObjectInterface>();
            for (int i = 0; i < aObjectDataList.length; i++) {
                mObjectListData.add(aObjectDataList[i]);
            }
        }
        mStringData = aStringData;
        mObjectData = aObjectData;
    }

    public Type getEventType() {
        return mEventType;
    }

    public int getIntData() {
        return mIntData;
    }

    public List<GalObjectInterface> getObjectListData() {
        return mObjectListData;
    }

    public String getStringData() {
        return mStringData;
    }

    public GalObjectInterface getObjectData() {
        return mObjectData;
    }

    @Override
    protected void writeObjectBody(Parcel aParcel, int aFlags) {
        aParcel.writeInt(mEventType.ordinal());
        aParcel.writeInt(mIntData);

        // The count comes before the elements so the reader knows how many objects to pull; a null
        // list is written as count 0.
        if (mObjectListData != null) {
            aParcel.writeInt(mObjectListData.size());
            for (int i = 0; i < mObjectListData.size(); i++) {
                GalObjectInterface obj = mObjectListData.get(i);
                obj.writeToParcel(aParcel, aFlags);
            }
        } else {
            aParcel.writeInt(0);
        }
        // A 1/0 presence flag comes before each optional value, so the reader can tell null apart
        // from a real value.
        if (mStringData != null) {
            aParcel.writeInt(1);
            aParcel.writeString(mStringData);
        } else {
            aParcel.writeInt(0);
        }
        if (mObjectData != null) {
            aParcel.writeInt(1);
            mObjectData.writeToParcel(aParcel, aFlags);
        } else {
            aParcel.writeInt(0);
        }
    }

    @Override
    protected void readObjectBody(Parcel aParcel) {
        // One creator serves both the list elements and the single object, since their static type
        // is only GalObjectInterface.
        GalCreator<GalObjectInterface> creator = new GalCreator<GalObjectInterface>(GalObjectInterface.class); //generic creator to delegate to
        //read all components of this object.
        try {
            mEventType = Type.values()[aParcel.readInt()]; 
        }
        catch (IndexOutOfBoundsException e) {
            mEventType = Type.TYPE_INVALID;
        }
        mIntData = aParcel.readInt();
        
        int numListObjects = aParcel.readInt();
        if (numListObjects > 0) {
            mObjectListData = new ArrayList<GalObjectInterface>();
            for (int i = 0; i < numListObjects; i++) {
                GalObjectInterface obj = creator.createFromParcel(aParcel);
                mObjectListData.add(obj);
            }
        } else {
            mObjectListData = null;
        }
        
        int hasStringData = aParcel.readInt();
        // Only an exact 1 means present; any other flag value leaves the field null.
        if (hasStringData == 1) { 
            mStringData = aParcel.readString();
        } else {
            mStringData = null;
        }
        
        int hasObjectData = aParcel.readInt();
        if (hasObjectData == 1) {
            mObjectData = creator.createFromParcel(aParcel);
        } else {
            mObjectData = null;
        }
    }

}
