/*
 * Stand-in for the device's media provider (a device, not rebuilt here): Android's media store, authority "media".
 * On SDK 24 and later a camera intent's file:// output becomes a content URI through it as the app starts the camera
 * (Intent.migrateExtraStreamToClipData calls MediaStore.scanFile). Its scan_file call, as the device's does, gives
 * each file scanned an id, the same at each scan, and answers the file's content URI. As the device's media store
 * does, it opens a scanned file for the URI that names it (a camera writes its photo so), and answers queries for one
 * item's URI or for the images table with the file's path, MIME type (from its extension), title (its name) and the
 * latitude, longitude and orientation of its EXIF. The host registers it (Host.prepare).
 */
package device;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

public class MediaProvider extends ContentProvider {

    /** The paths of the files scanned: a file's id is its place here, from 1. */
    private final List<String> mFiles = new ArrayList<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        if (!mFiles.contains(arg)) {
            mFiles.add(arg);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM,
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL, mFiles.indexOf(arg) + 1));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = path(uri);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** One item's URI gives its row; a table's URI (the images table) gives its rows, its images. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        boolean item = TextUtils.isDigitsOnly(uri.getLastPathSegment());
        String wanted = path(uri);
        for (int id = 1; id <= mFiles.size(); id++) {
            String path = mFiles.get(id - 1);
            String type = URLConnection.guessContentTypeFromName(path);
            if (item ? path.equals(wanted) : type != null && type.startsWith("image/")) {
                cursor.addRow(row(id, path, type, projection));
            }
        }
        return cursor;
    }

    private static Object[] row(int id, String path, String type, String[] projection) {
        float[] latLong = new float[2];
        boolean located = false;
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            located = exif.getLatLong(latLong);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: orientation = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: orientation = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: orientation = 270; break;
            }
        } catch (IOException e) {
            // Not an image that carries EXIF: no position, upright.
        }
        String name = new File(path).getName();
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            if (MediaStore.MediaColumns._ID.equals(column)) {
                row[i] = id;
            } else if (MediaStore.MediaColumns.DATA.equals(column)) {
                row[i] = path;
            } else if (MediaStore.MediaColumns.MIME_TYPE.equals(column)) {
                row[i] = type;
            } else if (MediaStore.MediaColumns.TITLE.equals(column)) {
                row[i] = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            } else if (MediaStore.Images.ImageColumns.LATITUDE.equals(column) && located) {
                row[i] = latLong[0];
            } else if (MediaStore.Images.ImageColumns.LONGITUDE.equals(column) && located) {
                row[i] = latLong[1];
            } else if (MediaStore.Images.ImageColumns.ORIENTATION.equals(column)) {
                row[i] = orientation;
            }
        }
        return row;
    }

    @Override
    public String getType(Uri uri) {
        String path = path(uri);
        return path != null ? URLConnection.guessContentTypeFromName(path) : null;
    }

    /** The path of the scanned file that the URI's id names, or null. */
    private synchronized String path(Uri uri) {
        String item = uri.getLastPathSegment();
        int id = TextUtils.isDigitsOnly(item) ? Integer.parseInt(item) : 0;
        return id >= 1 && id <= mFiles.size() ? mFiles.get(id - 1) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
