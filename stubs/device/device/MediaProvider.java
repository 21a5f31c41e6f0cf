/*
 * Stand-in for the device's media provider (a device, not rebuilt here): Android's media store, authority "media".
 * On SDK 24 and later a camera intent's file:// output becomes a content URI through it as the app starts the camera
 * (Intent.migrateExtraStreamToClipData calls MediaStore.scanFile). Its scan_file call, as the device's does, gives
 * each file scanned an id, the same at each scan, and answers the file's content URI. The host registers it
 * (Host.prepare).
 */
package device;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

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
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
