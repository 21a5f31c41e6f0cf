package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.Vector;

public class BrandIdList extends GalObject
{
	public static Parcelable.Creator<BrandIdList> CREATOR = new GalCreator<BrandIdList>(BrandIdList.class);

	private Vector<Integer> mBrandIdList;

	/**
	 * The caller's Vector itself is kept, so later changes by the caller show up here.
	 */
	public BrandIdList(Vector <Integer> that)
	{
		super(4000);
		mBrandIdList = that;
	}
	
	/**
	 *  Construct and initialize from a parcel.
	 * 
	 * @param aParcel
	 *            Reference to communication channel.
	 */
	public BrandIdList(Parcel aParcel)
	{
		super(4000, aParcel);
	}

	/**
	 * Allows reading the object Body
	 * 
	 * @param aParcel
	 *            Reference to communication channel.
	 */
	protected void readObjectBody(Parcel aParcel)
	{
		// The count comes first, matching writeObjectBody. A count of zero or less yields an empty
		// list.
		int size = aParcel.readInt();
		mBrandIdList = new Vector<Integer>();
		for(int i=0; i<size; ++i)
		{
			mBrandIdList.add(new Integer(aParcel.readInt()));
		}
	}

	/**
	 * Allows writing the object Body
	 * 
	 * @param aParcel
	 *            Reference to communication channel.
	 * @param flags
	 */
	protected void writeObjectBody(Parcel aParcel, int flags)
	{
		// The list must not be null, and neither may any entry, because unboxing a null Integer
		// throws.
		int size = mBrandIdList.size();
		aParcel.writeInt(size);
		for (int a = 0; a < size; a++)
		{
			aParcel.writeInt(mBrandIdList.get(a));		
		}
	}

	public Vector<Integer> getBrandIdList()
	{
		// This returns the live Vector, not a copy.
		return mBrandIdList;
	}

	public void setBrandIdList(Vector<Integer> aList)
	{
		mBrandIdList = aList;
	}
}
