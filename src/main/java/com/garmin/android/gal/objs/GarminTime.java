/*
 * Time of day made of hour, minute and second, parcelled by GalSerializerObject under type 104.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.sql.Time;

public class GarminTime extends GalSerializerObject {
	
	public static final Parcelable.Creator<GarminTime> CREATOR = new GalCreator<GarminTime>(GarminTime.class);

	protected short mHour;
	protected byte mMinute;
	protected byte mSecond;
	
	public GarminTime(short aHour, byte aMinute, byte aSecond) {
		super(104);
		mHour = aHour;
		mMinute = aMinute;
		mSecond = aSecond;
	}
	
	public GarminTime() {
		super(104);
	}
	
	public GarminTime(Parcel aParcel) {
		super(104, aParcel);
	}
	
	/**
	 * Formats the fields as hh:mm:ss for Time.valueOf to parse, e.g. 9, 5, 0 gives "09:05:00".
	 */
	public Time toTime() {
		return Time.valueOf(String.format("%02d:%02d:%02d", mHour, mMinute, mSecond));
	}
}
