package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garmin.android.gal.internal.GalCreator;

import java.util.ArrayList;

/**
 * Implements the object that represents a MdbTypeFilterList type object.
 */
public class MdbTypeFilterList extends GalObject {

    /**
     * Creator for Parcel serialization.
     */
    public static Parcelable.Creator< MdbTypeFilterList > CREATOR =
            new GalCreator< MdbTypeFilterList >( MdbTypeFilterList.class );

    /**
     * Constructor for Parcel deserialization.
     * @param _in The Parcel that contains a previously serialized MdbTypeFilterList object.
     */
    public MdbTypeFilterList(Parcel _in) {
    	// Deserialization calls readObjectBody from inside this super call, so the type code 4004
    	// must stay the same as in the other constructor.
    	super(4004, _in);
    }

    /**
     * Constructor.
     *
     * @param _mdbFilterList List of mdb type filters.
     */
    public MdbTypeFilterList(ArrayList<MdbTypeFilter> _mdbFilterList) {
        super(4004);
        // The caller's list is kept as given, not copied, so later changes to it show through
        // getMdbTypeFilterList.
        mMdbTypeFilterList = _mdbFilterList;
    }

    /**
     * Returns the list of mdb type filters.
     *
     * @return The list of mdb type filters.
     */
    public ArrayList<MdbTypeFilter> getMdbTypeFilterList() {
        return mMdbTypeFilterList;
    }

    /**
     * For internal use: Extracts data for internal object representation during Parcel deserialization.
     * Must exactly match the layout written by writeObjectBody.
     * @param _in The Parcel from which to read the object.
     */
    @Override
    protected void readObjectBody(Parcel _in) {
       // Called from the super constructor, before any field could be set
       if (mMdbTypeFilterList == null) {
           mMdbTypeFilterList = new ArrayList<MdbTypeFilter>();
       }
       // The element count comes first; a count of zero or less leaves the list empty.
       int size = _in.readInt();
       for (int i=0; i<size; i++) {
           mMdbTypeFilterList.add(MdbTypeFilter.CREATOR.createFromParcel(_in));
       }

    }

    /**
     * For internal use: Prepares data for Parcel serialization.
     * Must exactly match the layout expected by readObjectBody.
     * @param _out The Parcel to which the object should be written.
     * @param _flags Additional flags for object packaging - see Parcelable documentation.
     */
    @Override
    protected void writeObjectBody(Parcel _out, int _flags) {
        // The count is written ahead of the elements so readObjectBody knows how many
        // MdbTypeFilter entries to read back through MdbTypeFilter.CREATOR.
        int size = mMdbTypeFilterList.size();
        Log.d("MdbTypeFilterList", "Writing object body... size: " + size);
        _out.writeInt(size);
        for (int i=0; i<size; i++) {
            Log.d("MdbTypeFilterList", "Writing MdbTypeFilter #" + i);
            mMdbTypeFilterList.get(i).writeToParcel(_out, _flags);
        }
    }

    /** List of mdb type filters */
    private ArrayList<MdbTypeFilter> mMdbTypeFilterList;
}
