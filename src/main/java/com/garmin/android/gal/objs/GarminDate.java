/*
 * Calendar date made of day, month and year, whose parcel body GalSerializerObject produces under
 * type 102.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class GarminDate extends GalSerializerObject {
	
	public static final Parcelable.Creator<GarminDate> CREATOR = new GalCreator<GarminDate>(GarminDate.class);

	protected byte mDay;
	protected byte mMonth;
	protected short mYear;
	
	public GarminDate(byte aDay, byte aMonth, short aYear) {
		super(102);
		mDay = aDay;
		mMonth = aMonth;
		mYear = aYear;
	}
	
	public GarminDate() {
		super(102);
	}
	
	public GarminDate(Parcel aParcel) {
		super(102, aParcel);
	}
	
	/**
	 * mMonth goes to Calendar.set unchanged, and Calendar months start at 0, so 0 means January;
	 * the time of day stays the current time taken from getInstance.
	 */
	public Date toDate() {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(mYear, mMonth, mDay);
		return calendar.getTime();
	}
}
