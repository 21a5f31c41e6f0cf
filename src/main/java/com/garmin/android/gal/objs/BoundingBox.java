package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * A rectangular-shaped segment of latitude/longitude 
 * coordinates defined by two endpoints, northeast corner and southwest corner;
 */
public class BoundingBox extends GalSerializerObject
{
	/**
	 * 101 is the type id every constructor passes to the superclass.
	 */
	public static final Parcelable.Creator<BoundingBox> CREATOR = new GalCreator<BoundingBox>(
			BoundingBox.class);

	/** North East corner */
	protected SemicirclePoint mNec;

	/** South West corner */
	protected SemicirclePoint mSwc;

	/**
	 * Instantiates a new bounding box. initializes the data together with the
	 * type
	 */
	public BoundingBox() {
		// Both corners are left null by this constructor.
		super(101);
	}

	/**
	 *  construct and initialize from a parcel.
	 *
	 *  @param aParcel Reference to communication channel.
	 */
	public BoundingBox(Parcel aParcel) {
		super(101, aParcel);
	}

	/**
	 * construct and initialize to the supplied North East corner and South West
	 * corner
	 * 
	 * @param aNec
	 *            corner
	 * @param aSwc
	 *            corner
	 */
	public BoundingBox(SemicirclePoint aNec, SemicirclePoint aSwc) {
		super(101);
		// The corners are stored as given, with no check that aNec actually lies north-east of
		// aSwc.
		mNec = aNec;
		mSwc = aSwc;
	}

	/**
	 * Returns NE corner of the bounding box.
	 * 
	 * @return NEC corner
	 */
	public SemicirclePoint getNEC()
	{
		return mNec;
	}

	/**
	 * Returns SW corner of the bounding box.
	 * 
	 * @return SWC corner
	 */
	public SemicirclePoint getSWC() {
		return mSwc;
	}
}
