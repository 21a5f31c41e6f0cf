package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * A City keeps CSC's parcel format and differs only in type id 1002.
 */
public class City extends CSC
{	
	public static Parcelable.Creator<City> CREATOR = new GalCreator<City>(City.class);

	/**
	 *  Construct and initialize from a parcel.
	 * 
	 * @param aParcel Communication channel to the data layer.
	 */
	public City(Parcel aParcel)
	{
		super(aParcel);
	}	
	
	/**
	 * <p>Returns the object type identification number.</p>
	 * 
	 *  @return Object type id number
	 */	
	public int getType()
	{
		return 1002;
	}	
	
	/**
	 * Allows writing the object body.
	 * 
	 * @param aParcel Message channel (or share memory pointer) to the data layer.
	 */
	protected void writeObjectBody(Parcel aParcel, int aFlags)
	{
		super.writeObjectBody(aParcel, aFlags);
	}
	
	/**
	 * Allows reading the object body.
	 * 
	 * @param aParcel Message channel (or share memory pointer) to the data layer.
	 */
	protected void readObjectBody(Parcel aParcel)
	{
		super.readObjectBody(aParcel);
	}
	public String toString() 
	{	    
		// Only the name is shown; the state and country are left out.
		return "City { mCity: " + getName() + " }";
	}

}
