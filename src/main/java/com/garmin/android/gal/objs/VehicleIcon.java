package com.garmin.android.gal.objs;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garmin.android.gal.internal.GalCreator;

// ///////////////////////////////////////////////////////////////////////////////
/**
 * The VehicleIcon object defines basic attributes of a vehicle.
 */
public class VehicleIcon extends GalObject {

    /** The GAL Java framework class tag */
    private static final String TAG = VehicleIcon.class.getName();

    /**
     * Static field used to regenerate object, individually or as arrays,
     * transmitted via Binder IPC.
     */
    public static Parcelable.Creator<VehicleIcon> CREATOR = new GalCreator<VehicleIcon>(
            VehicleIcon.class);

    /** Raw image filename. */
    private String mFilename;
    /** Frame number for this icon. */
    private int mFrameNumber;
    /** Flag to indicate whether this icon is a pedestrian or not. */
    private boolean mIsPedestrian;

    /** Image width */
    private int mWidth;
    /** Image height */
    private int mHeight;
    /** Image bits per pixel */
    private int mBitsPerPixel;
    /**
     * Built from the parcel pixels in readObjectBody. It stays null for the no-arg constructor.
     */
    private Bitmap mBitmap;

    /** Creates a new VehicleIcon object from the Parcel data. */
    public VehicleIcon(Parcel source) {
        super(9000, source);
    }

    /** Creates a new (empty) VehicleIcon object. */
    public VehicleIcon() {}

    @Override
    protected void readObjectBody(Parcel in) {
        // Read order is frame number, width, height, bits per pixel, pedestrian flag, filename,
        // then the pixel array.
        mFrameNumber = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mBitsPerPixel = in.readInt();
        // Any positive int counts as pedestrian. Zero or negative does not.
        mIsPedestrian = in.readInt() > 0;
        mFilename = in.readString();

        int[] data = in.createIntArray();
        final int data_len = data.length;
        // Each pixel is one ARGB int, with a row stride of mWidth, so the array needs at least
        // width × height entries, e.g. 256 for 16 × 16. mBitsPerPixel plays no part in decoding.
        mBitmap = Bitmap.createBitmap(data, 0, mWidth, mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Log.d(TAG, "Bitmap.hasAlpha() = " + (mBitmap == null ? "null" : mBitmap.hasAlpha()));
    }

    @Override
    /** UNSUPPORTED!!! */
    protected void writeObjectBody(Parcel out, int flags) {
        Log.e(TAG, "Should not be writing a VehicleIcon.  This is a return type!");
    }

    /**
     * The filename of the raw image.
     *
     * @return Image filename (String)
     */
    public String getFilename() {
        return mFilename;
    }

    /**
     * The frame number for this icon.
     *
     * @return Frame number (int)
     */
    public int getFrameNumber() {
        return mFrameNumber;
    }

    /**
     * Flag to indicate whether this icon is a pedestrian or not.
     *
     * @return true if this icon is pedestrian icon
     */
    public boolean isPedestrian() {
        return mIsPedestrian;
    }

    /**
     * Returns the bitmap represented by this object, if any.
     *
     * @return a Bitmap or null
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
