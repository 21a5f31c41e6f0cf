package com.garmin.android.gal.jni;

import android.location.Location;
import android.os.RemoteException;

import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.service.ServiceManager;

/**
 * All functionality necessary to retrieve current position/location using Garmin position services.
 */
public class PositioningManager {

	/**
	 * Parse/covert a string into a position using a given position format.
	 * @param aPositionString The input position string.
	 * @param aFormat Position format to use for retrieving datum/spheroid settings.
	 * @return Latitude/longitude position.
	 */
	public static SemiCirclePosition stringToPosition( String aPositionString, int aFormat ) {
		// Every method in this class logs and swallows both GarminServiceException and
		// RemoteException and returns a fallback instead of throwing. Here the fallback is null,
		// which callers cannot tell apart from a null answer of the service itself.
		try {
			return ServiceManager.getService().stringToPosition( aPositionString, aFormat );
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parse a position into a string.
	 * @param aPosition Input position.
	 * @param aFormat Position format to use for retrieving datum/spheroid settings and for rendering the output string.
	 * @return The output position string.
	 */
	public static String positionToString( SemiCirclePosition aPosition, int aFormat ) {
		try {
			// Returns null on failure, as stringToPosition does.
			return ServiceManager.getService().positionToString( aPosition, aFormat );
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Retrieve a list of all supported datum format strings.
	 * @return An array of map datum strings.
	 */
	public static String[] getMapDatumStrings() {
		try {
			// Returns null on failure rather than an empty array.
			return ServiceManager.getService().getMapDatumStrings();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Retrieve a list of all supported spheroid format strings.
	 * @return Retrieves an array of supported map spheroid strings.
	 */
	public static String[] getMapSpheroidStrings() {
		try {
			return ServiceManager.getService().getMapSpheroidStrings();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true if the given datum index is configurable and can be set.
	 * @return true if the datum is configurable.
	 */
	public static boolean isMapDatumConfigurable( int aDatumIndex ) {
		try {
			// Returns false on failure, so an unreachable service reads the same as a datum that
			// is not configurable.
			return ServiceManager.getService().isMapDatumConfigurable( aDatumIndex );
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true if the given spheroid index is configurable and can be set.
	 * @return true if the spheroid is configurable.
	 */
	public static boolean isMapSpheroidConfigurable( int aSpheroidIndex ) {
		try {
			return ServiceManager.getService().isMapSpheroidConfigurable( aSpheroidIndex );
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sets map position format index.
	 * @param aPositionFormatIndex Position format index.
	 */
	public static void setPositionFormatIndex( int aPositionFormatIndex ) {
		try {
			// The setters return nothing, so a failed call shows only in the log. Callers cannot
			// tell whether the index was applied.
			ServiceManager.getService().setPositionFormatIndex( aPositionFormatIndex );
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets a new map datum index for a given position format.
	 * @param aPositionFormatIndex Position format index.
	 * @param aDatumIndex New datum index.
	 */
	public static void setMapDatumIndex( int aPositionFormatIndex, int aDatumIndex ) {
		try {
			ServiceManager.getService().setMapDatumIndex( aPositionFormatIndex, aDatumIndex );
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets a new map spheroid index for a given position format.
	 * @param aPositionFormatIndex Position format index.
	 * @param aSpheroidIndex New spheroid index.
	 */
	public static void setMapSpheroidIndex( int aPositionFormatIndex, int aSpheroidIndex ) {
		try {
			ServiceManager.getService().setMapSpheroidIndex( aPositionFormatIndex, aSpheroidIndex );
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the map datum index.
	 * @return Map datum index, or -1 on error.
	 */
	public static int getMapDatumIndex() {
		try {
			// -1 is the only failure signal. Check for it before using the value as an index.
			return ServiceManager.getService().getMapDatumIndex();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Gets the map spheroid index.
	 * @return Map spheroid index, or -1 on error.
	 */
	public static int getMapSpheroidIndex() {
		try {
			return ServiceManager.getService().getMapSpheroidIndex();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Is the current position in China?
	 * @return true if the current position is in China.
	 */
	public static boolean positionInChina() {
		try {
			// Returns false on failure, the same answer as a position outside China.
			return ServiceManager.getService().positionInChina();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Get current position.
	 * @return Location object with location state.
	 */
	public static Location getCurrentPosition() {
		try {
			// Returns null on failure.
			return ServiceManager.getService().getCurrentPosition();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
