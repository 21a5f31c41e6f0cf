/*
 * Turns motion sensor readings into a compass azimuth in radians, adjusted for how the screen is
 * currently rotated. One path low-pass filters raw accelerometer and magnetometer samples, builds
 * a rotation matrix, remaps it for the display rotation and extracts the azimuth with a small dead
 * band. The other path converts a rotation vector directly through SensorManager.getOrientation.
 * The filter state is static, so every caller of the raw path shares one smoothed stream. The
 * display itself comes from a lazily created single instance.
 */
package com.garmin.android.apps.outdoor.util;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.garmin.android.apps.outdoor.OutdoorApplication;

/**
 * A helper class to retrieve information about the display to which the app is
 * rendering. Also contains useful methods for general UI calculations.
 *
 */
public class DisplayUtil
{
	private static DisplayUtil mInstance;

	private Display mDisplay;

	/**
	 * Last reported azimuth in radians; it is replaced only when a new reading differs from it by
	 * more than 0.02.
	 */
	private static float sFilteredOrientation = 0f;
	/**
	 * The filters start at zero, so early calls ramp up from zero toward the real readings.
	 */
	private static float[] sFilteredAccel = {0f, 0f, 0f};
	private static float[] sFilteredMag = {0f, 0f, 0f};
	/**
	 * Weight given to each new sample. For example, a reading of 10 against a stored 0 gives
	 * 0.1*10 + 0.9*0 = 1.0 after one call.
	 */
	private static final float ACCEL_SMOOTHING = 0.1f;
	private static final float MAG_SMOOTHING = 0.15f;

	public static int getRotation()
	{
		return instance().mDisplay.getRotation();
	}

	public static float convertSensorInfoToHeading(float[] accel,
			float[] mag) {
		// Convert accelerometer and magnetic field sensor data to get the device's current orientation

		final float[] R = new float[9];

        sFilteredAccel[0] = accel[0] * ACCEL_SMOOTHING + ((1f - ACCEL_SMOOTHING) * sFilteredAccel[0]);
        sFilteredAccel[1] = accel[1] * ACCEL_SMOOTHING + ((1f - ACCEL_SMOOTHING) * sFilteredAccel[1]);
        sFilteredAccel[2] = accel[2] * ACCEL_SMOOTHING + ((1f - ACCEL_SMOOTHING) * sFilteredAccel[2]);

        sFilteredMag[0] = mag[0] * MAG_SMOOTHING + ((1f - MAG_SMOOTHING) * sFilteredMag[0]);
        sFilteredMag[1] = mag[1] * MAG_SMOOTHING + ((1f - MAG_SMOOTHING) * sFilteredMag[1]);
        sFilteredMag[2] = mag[2] * MAG_SMOOTHING + ((1f - MAG_SMOOTHING) * sFilteredMag[2]);

        // The inclination matrix is not needed, so null is passed for it.
        SensorManager.getRotationMatrix(R, null, sFilteredAccel, sFilteredMag);

        float[] adjusted = new float[9];

        // Remaps the device axes so the azimuth follows the top of the screen rather than the
        // device's natural orientation.
        switch (DisplayUtil.getRotation()) {
        case Surface.ROTATION_0:
            // With no rotation, the unmapped matrix is used directly and the freshly allocated
            // array is discarded.
            adjusted = R;
            break;
        case Surface.ROTATION_90:
            SensorManager.remapCoordinateSystem(R,
                            SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_MINUS_X,
                            adjusted);
            break;
        case Surface.ROTATION_180:
            SensorManager.remapCoordinateSystem(R,
                            SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y,
                            adjusted);
            break;
        case Surface.ROTATION_270:
            SensorManager.remapCoordinateSystem(R,
                            SensorManager.AXIS_Y, SensorManager.AXIS_X,
                            adjusted);
            break;
        }

		final double[] mOrientation = { 0.0, 0.0, 0.0 };

		rotationMatrixToOrientation(adjusted, mOrientation);

        // Dead band of about 1.15 degrees: a stored 1.00 stays put for 1.015 but moves to 1.03. A
        // wrap from 6.27 to 0.01 exceeds the band and updates at once.
        if (((mOrientation[0] - sFilteredOrientation) > 0.020) || ((mOrientation[0] - sFilteredOrientation) < (-0.020)))
            sFilteredOrientation = (float)mOrientation[0];

        return sFilteredOrientation;
	}

    /*
     * Computes the device's orientation based on the rotation matrix.
     */
    private static void rotationMatrixToOrientation(final float[] rotationMatrix,
                    final double[] mOrientation) {
            // Only a 3x3 matrix is read; any other length leaves the caller's zeros in place.
            if (rotationMatrix.length == 9) {

                    // (value[0] 3)= azimuth (yaw), rotation around -Z axis
                    // (value[1] 7) = pitch, rotation around -X axis
                    // (value[2] 6) = roll, rotation around Y axis

                    mOrientation[0] = Math.atan2(-rotationMatrix[3], rotationMatrix[0]);
                    mOrientation[1] = Math.atan2(-rotationMatrix[7], rotationMatrix[8]);
                    mOrientation[2] = Math.asin(rotationMatrix[6]);

                    // Output converted values to be consistent with getOrientation
                    if (mOrientation[0] < 0) {
                            // Shifts the atan2 result from the range -π..π into 0..2π.
                            mOrientation[0] += 2 * Math.PI;
                    }
            }
    }

	/**
	 * Builds a 4x4 matrix from the rotation vector and returns getOrientation's azimuth in -π..π.
	 * It applies no smoothing or dead band and keeps no state between calls.
	 */
	public static float convertRotationVectorToHeading( float[] vector ) {
		final float[] mRotation = new float[16];
		float[] mAdjustedRotation = new float[16];
		final float[] mOrientation = new float[3];

		SensorManager.getRotationMatrixFromVector(mRotation, vector);

		switch( DisplayUtil.getRotation() ) {
		case Surface.ROTATION_0:
			 mAdjustedRotation = mRotation;
			 break;
		case Surface.ROTATION_90:
			 SensorManager.remapCoordinateSystem(mRotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mAdjustedRotation);
			 break;
		case Surface.ROTATION_180:
			 SensorManager.remapCoordinateSystem(mRotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, mAdjustedRotation);
			 break;
		case Surface.ROTATION_270:
			 SensorManager.remapCoordinateSystem(mRotation, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, mAdjustedRotation);
			 break;
		}

		SensorManager.getOrientation(mAdjustedRotation, mOrientation);
		return mOrientation[0];
	}

	/**
	 * The instance, and with it the Display, is created on the first getRotation call and then
	 * reused.
	 */
	private static DisplayUtil instance() {
		if( mInstance == null ) {
			mInstance = new DisplayUtil();
		}
		return mInstance;
	}

	private DisplayUtil() {
		WindowManager wm = (WindowManager) OutdoorApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		mDisplay = wm.getDefaultDisplay();
	}

}
