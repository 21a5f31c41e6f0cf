/*
 * Deletes a waypoint photo's files and its reference in the service. Only the file name of
 * filePath is kept, and a regular file with that name is removed from the pictures and thumbnails
 * directories. The full path is then sent to deleteWaypointPhotoReference, and remote and service
 * errors are ignored.
 */
package com.garmin.android.apps.outdoor.waypoints;

import android.os.RemoteException;

import com.garmin.android.apps.outdoor.util.FilePath;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

import java.io.File;

public class ImageManager
{
	public static void removeImages(String filePath)
	{
		final String photoFileName = new File(filePath).getName();
		final File photoFile = new File(FilePath.WAYPOINT_PICS_DIR, photoFileName);
		if (photoFile.exists() && photoFile.isFile())
        {
            photoFile.delete();
        }
        
        final File thumbFile = new File(FilePath.WAYPOINT_THUMBS_DIR, photoFileName);
        if (thumbFile.exists() && thumbFile.isFile())
        {
        	thumbFile.delete();
        }

		try
		{
			ServiceManager.getService().deleteWaypointPhotoReference( filePath );
		}
		catch (RemoteException e) {}
        catch (GarminServiceException e){}
	}
}
