/*
 * Holds one map's descriptive fields and moves them across a Parcel through GalObject, with every
 * constructor passing 8000 to the superclass. The field values are written by writeObjectBody and
 * read back by readObjectBody in one fixed order, so any change to either method must be mirrored
 * in the other. Apart from Parcel reads, setEnabled is the only method that changes a field after
 * construction.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * Simple class representing map information including its name, handle,
 * disk and enabled status
 */
public class MapInfo extends GalObject
{
	private String mName;
	private String mFilenames;
	private int mHandle;
	private int mDisk;
	private boolean mIsEnabled;
	private boolean mIsRecalled;
	private String mCopyright;
	private int mType;
	private int mCustomId;
	
	/**
     * The Creator used to reconstruct a MapInfo instance
     */
    public static Parcelable.Creator<MapInfo> CREATOR = new GalCreator<MapInfo> (MapInfo.class);
	
	public MapInfo(
			String name, 
			int handle, 
			int disk, 
			boolean isEnabled,
			String copyright)
	{
		// Delegates to the constructor that takes isRecalled, passing false for it and -1 for both
		// type and customId, so mFilenames stays null.
		this (name, handle, disk, isEnabled, false, copyright, 
				-1, 
				-1);
	}
	
	public MapInfo (String name, 
			String filenames, 
			int handle, 
			int disk, 
			boolean isEnabled,
			String copyright,
			int type,
			int customId)
	{
		super(8000);
		mName = name;
		mFilenames = filenames;
		mHandle = handle;
		mDisk = disk;
		mIsEnabled = isEnabled;
		// This constructor has no recalled parameter, so a map built through it never reports
		// isRecalled() as true.
		mIsRecalled = false;
		mCopyright = copyright;
		mType = type;
		mCustomId = customId;
	}
	
	public MapInfo (String name, 
			int handle, 
			int disk, 
			boolean isEnabled,
			boolean isRecalled,
			String copyright,
			int type,
			int customId)
	{
		// No filenames parameter here, so getFilenames() returns null until the object is rebuilt
		// from a Parcel.
		super(8000);
		mName = name;
		mHandle = handle;
		mDisk = disk;
		mIsEnabled = isEnabled;
		mIsRecalled = isRecalled;
		mCopyright = copyright;
		mType = type;
		mCustomId = customId;
	}
	
	/**
	 * Parcelable constructor
	 * @param in Parcel from which data is read.
	 */
	public MapInfo(Parcel in) 
	{
		super(8000, in);
	}
	
	public String getName ()
	{
		return mName;
	}
	
	public String getFilenames()
	{
	    return mFilenames;
	}
	
	public int getHandle ()
	{
		return mHandle;
	}
	
	public int getDiskIndex ()
	{
		return mDisk;
	}
	
	public boolean isEnabled ()
	{
		return mIsEnabled;
	}
	/*
	 * Is the map currently recalled.
	 */
	public boolean isRecalled()
	{
		return mIsRecalled;
	}
	
	public String getCopyright ()
	{
		return mCopyright;
	}
	
	/**
	 * Sets whether the map is enabled.
	 * @param aEnabled
	 */
	public void setEnabled (boolean aEnabled)
	{
		mIsEnabled = aEnabled;
	}
	
	/**
	 * The type of the map
	 * @return
	 */
	@Override
	public int getType() {
	    return mType;
	}
	
	public int getCustomId()
	{
	    return mCustomId;
	}
	
	@Override
	protected void readObjectBody(Parcel in) 
	{
		mName = in.readString();
		mFilenames = in.readString();
		mHandle = in.readInt();
		mDisk = in.readInt();
		// Any positive int reads as true, while writeObjectBody only ever emits 1 or 0.
		mIsEnabled = in.readInt() > 0;
		mIsRecalled = in.readInt() > 0;
		mCopyright = in.readString();
		mType = in.readInt();
		mCustomId = in.readInt();
	}

	@Override
	protected void writeObjectBody(Parcel out, int flags) 
	{
		out.writeString(mName);
		out.writeString(mFilenames);
		out.writeInt(mHandle);
		out.writeInt(mDisk);
		out.writeInt(mIsEnabled ? 1 : 0);
		out.writeInt(mIsRecalled ? 1 : 0);
		out.writeString(mCopyright);
		out.writeInt(mType);
		out.writeInt(mCustomId);
	}
	
	@Override
	public String toString() 
	{
		return "MapInfo { " + mName + ", " + mHandle + ", " + mDisk + ", " + mIsEnabled + ", " + mIsRecalled + "}";
	}	
}
