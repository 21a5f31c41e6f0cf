package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * 70000 is the type id for this class. Subclasses can pass their own id through the (int, Parcel)
 * constructor.
 */
public class ChirpInfo extends GalObject
{
	// Written to and read from the parcel by ordinal.
	public enum BatteryStatus
	{
		BATTERY_STATUS_UNDEFINED,
		BATTERY_STATUS_NEW,
		BATTERY_STATUS_GOOD,
		BATTERY_STATUS_OK,
		BATTERY_STATUS_LOW,
		BATTERY_STATUS_CRITICAL
	}
	public static Parcelable.Creator<ChirpInfo> CREATOR = new GalCreator<ChirpInfo>(ChirpInfo.class);
	//the current batteries status
	private BatteryStatus mBatteryStatus;
	//vendor id number
	private int mManufacturerId;
	//device model number
	private int mModelNumber;
	//serial number of device
	private long mSerialNumber;
	//number of visits
	private int mNumVisits;
	//date of last visit
	private long mLastVisitDate;
	//position
	private SemiCirclePosition mPosition;
	//nonce
	private int mNonce;
	//the authentication token
	private long mAuthToken;
	//the beacon text
	private String mBeaconText;
	//the hint
	private String mHintText;

	public ChirpInfo()
	{
		super(70000);
	}
	
	/**
	 * Used by parcelable interface to instantiate an object from a parcel.
	 * 
	 * @param aParcel Communication channel to the data layer.
	 */
	public ChirpInfo(Parcel aParcel)
	{
		super(70000, aParcel);
	}	
	
	/**
	 * Used by parcelable interface to instantiate an object from a parcel.
	 * 
	 * @param aKey key that used to identify this class in the GalObject factory
	 * @param aParcel Communication channel to the data layer.
	 */
	public ChirpInfo(int aKey, Parcel aParcel)
	{
		super(aKey, aParcel);
	}
	
	public ChirpInfo(
			BatteryStatus batteryStatus,
			int manufacturerId,
			int modelNumber,
			long serialNum,
			int numVisits,
			long lastVisitDateUnix,
			SemiCirclePosition lastVisitPosition,
			int nonce,
			long authToken,
			String beaconText,
			String hintText)
	{
		// Delegating to this() sets the type id before any field is assigned.
		this();
		mBatteryStatus = batteryStatus;
		mManufacturerId = manufacturerId;
		mModelNumber = modelNumber;
		mSerialNumber = serialNum;
		mNumVisits = numVisits;
		mLastVisitDate = lastVisitDateUnix;
		mPosition = lastVisitPosition;
		mNonce = nonce;
		mAuthToken = authToken;
		mBeaconText = beaconText;
		mHintText = hintText;
	}
	
	/**
	 * Used by parcelable interface to serialized the body of the object in the events driver.
	 * 
	 * @param aParcel Message channel (or share memory pointer) to the data layer.
	 */
	protected void writeObjectBody(Parcel aParcel, int aFlags)
	{
		// The parcel carries no field tags, so the order and types here must match readObjectBody
		// exactly. Battery status goes out as its ordinal, so reordering BatteryStatus changes
		// what the receiver reads.
		aParcel.writeInt(mBatteryStatus.ordinal());
		aParcel.writeInt(mManufacturerId);
		aParcel.writeInt(mModelNumber);
		aParcel.writeLong(mSerialNumber);
		aParcel.writeInt(mNumVisits);
		aParcel.writeLong(mLastVisitDate);
		// The position is flattened to two ints, latitude then longitude, so mPosition must not be
		// null.
		aParcel.writeInt(mPosition.getLatitude());
		aParcel.writeInt(mPosition.getLongitude());
		aParcel.writeInt(mNonce);
		aParcel.writeLong(mAuthToken);
		aParcel.writeString(mBeaconText);
		aParcel.writeString(mHintText);
	}
	
	/**
	 * Used by parcelable interface to de-serialized the body of the object in the events driver.
	 * 
	 * @param aParcel Message channel (or share memory pointer) to the data layer.
	 */
	protected void readObjectBody(Parcel aParcel)
	{
		// A stored value outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		mBatteryStatus = BatteryStatus.values()[aParcel.readInt()];
		mManufacturerId = aParcel.readInt();
		mModelNumber = aParcel.readInt();
		mSerialNumber = aParcel.readLong();
		mNumVisits = aParcel.readInt();
		mLastVisitDate = aParcel.readLong();
		// This updates the existing mPosition in place, or creates one if none is assigned yet.
		if (mPosition == null)
		{
			mPosition = new SemiCirclePosition();
		}
		mPosition.setLatitude(aParcel.readInt());
		mPosition.setLongitude(aParcel.readInt());
		mNonce = aParcel.readInt();
		mAuthToken = aParcel.readLong();
		mBeaconText = aParcel.readString();
		mHintText = aParcel.readString();
	}
	public BatteryStatus getBatteryStatus()
	{
	    return mBatteryStatus;
	}
	public void setBatteryStatus(BatteryStatus batteryStatus)
	{
	    mBatteryStatus = batteryStatus;
	}
	public int getManufacturerId()
	{
	    return mManufacturerId;
	}
	public void setManufacturerId(int manufacturerId)
	{
	    mManufacturerId = manufacturerId;
	}
	public int getModelNumber()
	{
	    return mModelNumber;
	}
	public void setModelNumber(int modelNumber)
	{
	    mModelNumber = modelNumber;
	}
	public long getSerialNumber()
	{
	    return mSerialNumber;
	}
	public void setSerialNumber(long serialNumber)
	{
	    mSerialNumber = serialNumber;
	}
	public int getNumVisits()
	{
	    return mNumVisits;
	}
	public void setNumVisits(int numVisits)
	{
	    mNumVisits = numVisits;
	}
	public long getLastVisitDate()
	{
	    return mLastVisitDate;
	}
	public void setLastVisitDate(long lastVisitDate)
	{
	    mLastVisitDate = lastVisitDate;
	}
	public SemiCirclePosition getPosition()
	{
	    return mPosition;
	}
	public void setPosition(SemiCirclePosition position)
	{
	    // The reference is stored as given, and readObjectBody later changes its coordinates in
	    // place for everyone holding it.
	    mPosition = position;
	}
	public int getNonce()
	{
	    return mNonce;
	}
	public void setNonce(int nonce)
	{
	    mNonce = nonce;
	}
	public long getAuthToken()
	{
	    return mAuthToken;
	}
	public void setAuthToken(long authToken)
	{
	    mAuthToken = authToken;
	}
	public String getBeaconText()
	{
	    return mBeaconText;
	}
	public void setBeaconText(String beaconText)
	{
	    mBeaconText = beaconText;
	}
	public String getHintText()
	{
	    return mHintText;
	}
	public void setHintText(String hintText)
	{
	    mHintText = hintText;
	}
}
