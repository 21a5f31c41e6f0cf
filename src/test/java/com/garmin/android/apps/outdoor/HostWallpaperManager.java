package com.garmin.android.apps.outdoor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The device's wallpaper, for the host code. Robolectric's own WallpaperManager shadow names a class that SDK 35
 * lacks and can't be loaded there; this one keeps the wallpaper the app sets: a resource or a bitmap.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {

    private static int sResource;
    private static Bitmap sBitmap;

    /** The wallpaper resource the app set last, or 0. */
    public static int resource() {
        return sResource;
    }

    static void reset() {
        sResource = 0;
        sBitmap = null;
    }

    @Implementation
    protected int setResource(int resid, int which) {
        sResource = resid;
        sBitmap = null;
        return 1;
    }

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        sBitmap = fullImage;
        sResource = 0;
        return 1;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Implementation
    protected Drawable getDrawable() {
        return sBitmap != null ? new BitmapDrawable(sBitmap) : null;
    }
}
