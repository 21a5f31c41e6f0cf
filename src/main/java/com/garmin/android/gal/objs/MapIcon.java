package com.garmin.android.gal.objs;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garmin.android.framework.util.AsyncTask;
import com.garmin.android.gal.internal.GalCreator;

public class MapIcon extends GalObject
{
	private static final String TAG = MapIcon.class.getName();

	/**
	 * The Creator used to reconstruct a MapIcon instance
	 */
	public static Parcelable.Creator<MapIcon> CREATOR = new GalCreator<MapIcon>(MapIcon.class);

	private int mBitsPerPixel;
	private int mHandle;
	private int mHeight;
	private int mWidth;
	private byte[] mData;
	private int mDataSize;
	private Bitmap mBitmap = null;

	/**
	 * Parcelable constructor
	 * 
	 * @param in
	 *            Parcel from which data is read.
	 */
	public MapIcon(Parcel in)
	{
		super(9001, in);
	}

	@Override
	protected void readObjectBody(Parcel in)
	{
		mBitsPerPixel = in.readInt();
		mHandle = in.readInt();
		mHeight = in.readInt();
		mWidth = in.readInt();
		mData = in.createByteArray();
		// mDataSize always equals the length of the array just read.
		mDataSize = mData.length;
	}

	@Override
	protected void writeObjectBody(Parcel out, int flags)
	{
		// Nothing is written here, so a parcel written from a MapIcon does not carry the fields
		// readObjectBody reads.
		Log.e(TAG, "Should not be writing a MapIcon.  This is a return type!");
	}

	/**
	 * Values used when querying for MapIcons by name.
	 * 
	 */
	public enum IconHandleName
	{
		HOME, LOCATE
	};

	/**
	 * 
	 * - MAP_ICON_FAVORITE: Returns only favorite MapIcon handles.
	 * - MAP_ICON_ALL: Returns all MapIcon handles.
	 */
	public enum QueryType
	{
		MAP_ICON_FAVORITE, MAP_ICON_ALL
	};

	/**
	 * Gets the handle of the MapIcon.
	 */
	public int getHandle()
	{
		return mHandle;
	}

	/**
	 * Convert the array of ARGB data (rows stored bottom-up) to a bitmap
	 * 
	 * @return Bitmap
	 */
	public Bitmap getBitmap()
	{
		// The bitmap is built once and cached, and later calls return the same object.
		if (mBitmap == null)
		{
			// mData must hold at least 4 * mWidth * mHeight bytes, four per pixel in A, R, G, B
			// order.
			int[] pixels = new int[mDataSize / 4];
			int colPixelIdx;
			int dataIdx;
			int r;
			int g;
			int b;
			int a;

			for (int i = 0; i < mHeight; i++)
			{
				colPixelIdx = 0;
				// Rows are stored bottom-up, so output row i starts (i + 1) rows back from the
				// end. For example, with width 2, height 3 and 24 bytes, row 0 starts at 16 and
				// row 2 at 0.
				dataIdx = mDataSize - (i + 1) * 4 * mWidth;
				for (int j = 0; j < mWidth; j++)
				{
					a = mData[dataIdx];
					// Java bytes are signed. Without the mask, a byte of 0xFF would become -1, and
					// its sign bits would spill into the other channels when shifted and OR'ed.
					a = a & 0xFF;

					r = mData[dataIdx + 1];
					r = r & 0xFF;

					g = mData[dataIdx + 2];
					g = g & 0xFF;

					b = mData[dataIdx + 3];
					b = b & 0xFF;

					pixels[mWidth * i + colPixelIdx] = (a << 24 | r << 16 | g << 8 | b);
					dataIdx += 4;
					colPixelIdx++;
				}
			}
			mBitmap = Bitmap.createBitmap(pixels, 0, mWidth, mWidth, mHeight, Bitmap.Config.ARGB_8888);
			Log.d(TAG, "Bitmap.hasAlpha() = " + ((mBitmap == null) ? "null" : mBitmap.hasAlpha()));
		}

		return mBitmap;
	}

	/**
	 * Get the specified map icon bitmap. Not supported; always returns null.
	 * 
	 * @param aHandle
	 *            The handle of the icon which is returned by the search functions.
	 * @return null
	 */
	public static AsyncTask<MapIcon> getMapIcon(int aHandle)
	{
		return null;
	}

	/**
	 * Retrieves the handle of a MapIcon by name. Not supported; always returns null.
	 * 
	 * @param aName
	 *            The name of the MapIcon to retrieve.
	 * @return null
	 */
	public static AsyncTask<Integer> mapToIconHandle(IconHandleName aName)
	{
		return null;
	}

	/**
	 * Query for MapIcon elements. Not supported; always returns null.
	 * 
	 * @param aType
	 *            Type to query for (favorite or all).
	 * @return null
	 */
	public static AsyncTask<MapIcon[]> getAvailableMapIcons(QueryType aType)
	{
		return null;
	}
}
