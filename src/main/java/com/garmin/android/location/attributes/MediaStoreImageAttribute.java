package com.garmin.android.location.attributes;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.SearchResult;

/**
 * Helper class for Places that stand for an image of Android's MediaStore: the image's id and
 * orientation are kept in the Attribute portion of the Place.
 */
public class MediaStoreImageAttribute {

    public static final String MEDIA_STORE_IMAGE_ID = "media_store_image_id";
    /** Clockwise rotation of the image in degrees ({@code int}). */
    public static final String MEDIA_STORE_IMAGE_ORIENTATION = "media_store_image_orientation";
    public static final int INV_MEDIA_STORE_IMAGE_ID = -1;

    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
            MediaStore.Images.ImageColumns.ORIENTATION
    };

    public static boolean isMediaStoreImage(Place place) {
        return place.getAttributes().containsKey(MEDIA_STORE_IMAGE_ID);
    }

    public static int getMediaStoreImageId(Place place) {
        return place.getAttributes().getInt(MEDIA_STORE_IMAGE_ID, INV_MEDIA_STORE_IMAGE_ID);
    }

    public static Uri getMediaStoreImageUri(Place place) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                getMediaStoreImageId(place));
    }

    public static int getMediaStoreImageOrientation(Place place) {
        return place.getAttributes().getInt(MEDIA_STORE_IMAGE_ORIENTATION);
    }

    /**
     * The image's MediaStore thumbnail (MINI_KIND), or null when the MediaStore has none.
     */
    public static Bitmap getMediaStoreImageThumbnail(Context context, Place place) {
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                getMediaStoreImageId(place), MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    public static SearchResult createSearchResultFromId(Context context, int id) {
        return createSearchResultFromContentUri(context,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
    }

    /**
     * Builds a SearchResult for the MediaStore image behind the content Uri: the image's title,
     * the position where it was taken (when the image has one), its id and orientation. Null when
     * the MediaStore has no such image.
     */
    public static SearchResult createSearchResultFromContentUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SearchResult result = new SearchResult();
            result.setName(cursor.getString(1));
            if (!cursor.isNull(2) && !cursor.isNull(3)) {
                result.setPosition(cursor.getDouble(2), cursor.getDouble(3));
            }
            result.getAttributes().putInt(MEDIA_STORE_IMAGE_ID, cursor.getInt(0));
            result.getAttributes().putInt(MEDIA_STORE_IMAGE_ORIENTATION, cursor.getInt(4));
            return result;
        } finally {
            cursor.close();
        }
    }
}
