package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garmin.android.gal.internal.GalCreator;
import com.garmin.android.gal.internal.GalTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of results supplied by a synchronous interface.
 * 
 */
public class SyncResultList<T extends GalObjectInterface> extends GalObject {

    /**
     * The default creator.
     */
    public static Parcelable.Creator<SyncResultList> CREATOR = new GalCreator<SyncResultList>(SyncResultList.class);

    /**
     * The list of Results
     */
    protected List<T>                               mResults;

    /**
     * Default constructor, dealing only with object type.
     * 
     */
    public SyncResultList() {
        super(7000);
        mResults = new ArrayList<T>();
    }

    /**
     * Constructs the list from given results.
     * 
     * @param aResults A list of types.
     */
    public SyncResultList(List<T> aResults) {
        super(7000);
        // Copies into a new ArrayList, so later changes to aResults do not show here. A null
        // aResults throws.
        mResults = new ArrayList<T>(aResults);
    }

    /**
     * Constructor with a type and an empty result list.
     * 
     * @param aType The id of the type for this result list.
     */
    public SyncResultList(int aType) {
        // Lets a caller give the list its own type id with the same body layout.
        super(aType);
        mResults = new ArrayList<T>();
    }

    /**
     * Reserializing constructor with a type. See {@link GalSerializerObject#GalSerializerObject(int, Parcel)}.
     * 
     * @param aType The id of the type for this result list.
     * @param aParcel The parcel from which results will be pulled.
     */
    public SyncResultList(int aType, Parcel aParcel) {
        super(aType, aParcel);
    }

    /**
     * Constructor.
     * 
     * @param aParcel The parcel from which the results array is read.
     */
    public SyncResultList(Parcel aParcel) {
        super(7000, aParcel);
    }

    /**
     * Gets the list of results.
     * 
     * @return the list of results.
     */
    public List<T> getResultList() {
        return mResults;
    }

    /*
     * Write object params to Parcel
     * 
     * @param out Parcel to write
     * 
     * @param flags Flags to set
     */
    @Override
    protected void writeObjectBody(Parcel aParcel, int aFlags) {

        int count = mResults.size();

        // The reader peeks an int type before each element. Each element's writeToParcel must
        // therefore begin with its int type marker.
        aParcel.writeInt(count);
        for (int i = 0; i < count; i++) {
            mResults.get(i).writeToParcel(aParcel, aFlags);
        }
    }

    /*
     * Read object from Parcel
     * 
     * @param aParcel Parcel to read
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void readObjectBody(Parcel aParcel) {
        // Replaces any earlier contents on each read.
        mResults = new ArrayList<T>();
        int count = aParcel.readInt();

        if (count > 0) {
            Log.d("SyncResultList", "Size: " + count);
        }

        for (int i = 0; i < count; i++) {
            // Peek the type to find the creator, then rewind so the creator reads the whole object
        	int objectType = aParcel.readInt();
            // The cast is unchecked. An element whose creator yields another type only fails
            // later, where it is used as T.
            GalCreator<T> creator = (GalCreator<T>) GalTypes.getCreator(objectType);
            // 4 is the byte size of the int just read.
            aParcel.setDataPosition(aParcel.dataPosition() - 4);
            mResults.add(creator.createFromParcel(aParcel));
        }
    }

    /**
	 * @param loc index of the result
	 * @return the result at the given index
	 */
	public T get(final int loc) {
		// A bad index throws IndexOutOfBoundsException from ArrayList.
		return mResults.get(loc);
	}

	/**
	 * @return the number of results
	 */
	public int size() {
		return mResults.size();
	}
}
