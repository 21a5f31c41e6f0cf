package com.garmin.android.apps.outdoor.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.geocaching.BullseyeDrawable;
import com.garmin.android.apps.outdoor.geocaching.GeocacheRatingDetailsHelper;
import com.garmin.android.apps.outdoor.geocaching.GroundspeakRatingDrawable;
import com.garmin.android.apps.outdoor.settings.GeocacheSettings;
import com.garmin.android.apps.outdoor.waypoints.WaypointSymbol;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.BmpSymbol;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.IconsAttribute;
import com.garmin.android.gal.objs.ImageAttribute;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.location.attributes.MediaStoreImageAttribute;

import java.io.File;

/**
 * Static helpers that map a Place to icons, thumbnails and geocache rating drawables. Most lookups
 * return null, or 0 for resource ids, when the place lacks the data.
 */
public class PlaceDrawableUtil {
    /**
     * Static method to get the drawable for Image Thumbnail.
     * 
     * @param context Context
     * @param place Place
     * 
     * @return Drawable for image thumbnail if there is an image, null otherwise
     */
    public static Drawable getImageThumbnailForPlace(Context context, Place place) {
        Drawable result = null;
        
        // Check if the image is in MediaStore.
        if (MediaStoreImageAttribute.isMediaStoreImage(place)) {
            // A MediaStore image is tried first. When it yields no bitmap, the thumbnail directory
            // is tried next.
            Bitmap bitMap = MediaStoreImageAttribute.getMediaStoreImageThumbnail(context, place);
            if (bitMap != null) {
	            int orientation = MediaStoreImageAttribute.getMediaStoreImageOrientation(place);
	        	// A non-zero orientation is applied by copying the thumbnail through a rotation
	        	// matrix, so the drawable is shown upright.
	        	if (orientation != 0) {
	        		Matrix matrix = new Matrix();
	        		matrix.postRotate(orientation);
	        		result = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(bitMap, 0, 0, 
	        						bitMap.getWidth(), bitMap.getHeight(), matrix, true));
	        	} else
	        		result = new BitmapDrawable(context.getResources(), bitMap);
	            if (result != null)
	                return result;
            }
        }
        
        // See if the place has a valid image to return
        String imageFilename = ImageAttribute.getImageFilename(place);
        if (imageFilename != null && !imageFilename.isEmpty()) {
            // Append the thumbnail directory to the image file.
            String path = FilePath.WAYPOINT_THUMBS_DIR + "/" + new File(imageFilename).getName();
            // createFromPath returns null when the thumbnail file is missing or cannot be decoded,
            // and that falls through to the null result.
            result = BitmapDrawable.createFromPath(path);
            if (result != null) {
                return result;
            }
        }
        
        return null;
    }
    
    /**
     * Static method to get the drawable for Place icon.
     * 
     * @param context Context
     * @param place Place
     * 
     * @return Drawable for the icon for place if there is an icon, null otherwise
     */
    public static Drawable getIconForPlace(Context context, Place place) {
        // Check the icon type
        int icon = IconsAttribute.getTypeIcon(place);
        // The ordinal of BMP_SYM_NULL marks a place without a symbol.
        if (icon != BmpSymbol.BitmapHandleType.BMP_SYM_NULL.ordinal()) {
            BmpSymbol.BitmapHandleType iconHandle = null;
            try {
                // The stored value is an ordinal. Values outside the enum range, negatives
                // included, are caught and treated as no icon.
                iconHandle = BmpSymbol.BitmapHandleType.values()[icon];
            } catch (IndexOutOfBoundsException e) {
                iconHandle = null;
            }
            
            if (iconHandle != null) {
                int imageResId = WaypointSymbol.getImageResource(iconHandle);
                
                Drawable drawable = null;
                
                try {
                    // If the symbol's resource id cannot be found, the exception is swallowed and
                    // null is returned.
                    drawable = context.getResources().getDrawable(imageResId);
                } catch (Resources.NotFoundException e) {
                }
                
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        
        //Nothing valid to return
        return null;
    }
    
    /**
     * Static method to get the drawable for Geocache Rating.
     * 
     * @param context Context
     * @param place Place
     * @param canvasWidth width used for the bullseye drawable
     * @param mGeocacheDisplayStyle Rating display style
     * 
     * @return Drawable for the rating if the place has one, null otherwise
     */
    public static Drawable getGeocacheRatingIconDrawableForPlace(Context context, Place place,
    														int canvasWidth, GeocacheSettings.DisplayStyle mGeocacheDisplayStyle) {
        Drawable drawable = null;
        
        if (GeocacheInfoAttribute.hasGeocacheRating(place)) {
            // Check the vendor and the display for rating
        	if ((mGeocacheDisplayStyle == GeocacheSettings.DisplayStyle.Auto && GeocacheInfoAttribute.getVendor(place) == GeocacheInfoAttribute.GeocacheVendor.VendorOX) ||
        			mGeocacheDisplayStyle == GeocacheSettings.DisplayStyle.OpenCaching) {
        		drawable = getBullseyeForPlace(context, place, canvasWidth);
        	} else {
        		drawable = getGroundspeakRatingIconDrawableForPlace(context, place);
        	}
        }
        
        return drawable;
    }
    
    /**
     * Static method to get the resource id for the Geocache Type icon.
     * 
     * @param context Context
     * @param place Place
     * 
     * @return resource id of the icon for the geocache type, 0 otherwise
     */    
    public static int getGeocacheTypeResourceIdForPlace(Context context, Place place) {
    	// Stays 0 when the place has no type or when its type has no icon below.
    	int geocacheIconId = 0;
        
        if (GeocacheInfoAttribute.hasType(place)) {
            // Only Traditional, Multi, Unknown and Virtual have a VendorOX variant. All other
            // types use one icon for every vendor.
            switch (GeocacheInfoAttribute.getType(place)) {
                case Traditional:
                    if (GeocacheInfoAttribute.getVendor(place) == GeocacheInfoAttribute.GeocacheVendor.VendorOX) {
                        geocacheIconId = R.drawable.geocache_types_oc_traditional;
                    } else {
                        geocacheIconId = R.drawable.geocache_types_gc_traditional;
                    }
                    break;

                case Multi:
                    if (GeocacheInfoAttribute.getVendor(place) == GeocacheInfoAttribute.GeocacheVendor.VendorOX) {
                        geocacheIconId = R.drawable.geocache_types_oc_multi;
                    } else {
                        geocacheIconId = R.drawable.geocache_types_gc_multi;
                    }
                    break;

                case Unknown:
                    if (GeocacheInfoAttribute.getVendor(place) == GeocacheInfoAttribute.GeocacheVendor.VendorOX) {
                        geocacheIconId = R.drawable.geocache_types_oc_puzzle;
                    } else {
                        geocacheIconId = R.drawable.geocache_types_gc_puzzle;
                    }
                    break;

                case Letterbox:
                    geocacheIconId = R.drawable.geocache_types_gc_letterbox;
                    break;

                case Event:
                    geocacheIconId = R.drawable.geocache_types_gc_event;
                    break;

                case MegaEventCache:
                    geocacheIconId = R.drawable.geocache_types_gc_mega;
                    break;

                case TrashOut:
                    geocacheIconId = R.drawable.geocache_types_gc_cito;
                    break;

                case Earth:
                    geocacheIconId = R.drawable.geocache_types_gc_earth;
                    break;

                case Wherigo:
                    geocacheIconId = R.drawable.geocache_types_gc_whereigo;
                    break;

                case Virtual:
                    if (GeocacheInfoAttribute.getVendor(place) == GeocacheInfoAttribute.GeocacheVendor.VendorOX) {
                        geocacheIconId = R.drawable.geocache_types_oc_virtual;
                    } else {
                        geocacheIconId = R.drawable.geocache_types_gc_virtual;
                    }
                    break;

                case Webcam:
                    geocacheIconId = R.drawable.geocache_types_gc_webcam;
                    break;

                default:
                    break;
            }
        }
        
        return geocacheIconId;
    }
    
    /**
     * Static method to get the drawable for Groundspeak Rating.
     * 
     * @param context Context
     * @param place Place
     * 
     * @return Drawable for the Groundspeak rating of the place
     */ 
    public static Drawable getGroundspeakRatingIconDrawableForPlace(Context context, Place place) {
        // place must be a SearchResult. Any other Place subtype throws ClassCastException here.
        return GroundspeakRatingDrawable.getDrawableForRating(context, (SearchResult)place);
    }
    
    private static int numBullseyeStripesForRating(float rating) {
    	// Ratings below 1 and the 1E25 marker value give no stripes
    	if (rating < 1.f || rating == 1E25f) {
    		return 0;
    	} else {
    		// Adding 0.5 before the int cast rounds a non-negative value to the nearest whole
    		// stripe, e.g. 2.5 gives 3 and 2.4 gives 2.
    		return (int)(GeocacheRatingDetailsHelper.getFloatValueForRating(rating) + 0.5f);
    	}
    }
    
    /**
     * Static method to get the drawable for Bullseye rating.
     * 
     * @param context Context
     * @param place Place
     * @param canvasWidth width of the drawable
     * 
     * @return Drawable for the bullseye rating if the place has a rating, null otherwise
     */ 
    public static Drawable getBullseyeForPlace(Context context, Place place, int canvasWidth) {
    	Drawable drawable = null;
        
        if (GeocacheInfoAttribute.hasGeocacheRating(place)) {
        	int difficulty = numBullseyeStripesForRating(GeocacheInfoAttribute.getDifficulty(place));
        	int awesomeness = numBullseyeStripesForRating(GeocacheInfoAttribute.getAwesomeness(place));
        	int terrain = numBullseyeStripesForRating(GeocacheInfoAttribute.getTerrain(place));
        	int size = numBullseyeStripesForRating(GeocacheInfoAttribute.getSize(place));
        	
        	// The config receives half the canvas width, e.g. 200 becomes 100.
        	drawable = BullseyeDrawable.getDrawable(difficulty, awesomeness, terrain, size, new BullseyeDrawable.Config(context, canvasWidth/2));
        }
        
        return drawable;
    }
    
    /**
     * Static method to get the default place icon.
     * 
     * @param context Context
     * 
     * @return Drawable for the default place icon
     */
    public static Drawable getDefaultPlaceIcon(Context context) {
    	return context.getResources().getDrawable(R.drawable.d_wpt_blue_flag);
    }
    
    /**
     * Convenience method to determine if a place has an associated image
     * @param place the place whose image is taken into account
     * @return true if the place has an image, false otherwise
     */
    public static boolean hasImage(Place place) {
    	// True when either a file name or a MediaStore image is present. Nothing is decoded here,
    	// so getImageForPlace may still return null.
    	return !ImageAttribute.getImageFilename(place).isEmpty() ||	MediaStoreImageAttribute.isMediaStoreImage(place);
    }
    
    /**
     * Convenience method to determine if a place has an associated icon
     * @param place the place whose icon is taken into account
     * @return true if the place has an icon, false otherwise
     */
    public static boolean hasIcon(Place place) {
    	// Applies the same range check as getIconForPlace but never resolves the resource, so true
    	// does not guarantee a non-null icon.
    	int symIconInt = IconsAttribute.getTypeIcon(place);
		if (symIconInt != BmpSymbol.BitmapHandleType.BMP_SYM_NULL.ordinal()) {
			try{
				BmpSymbol.BitmapHandleType symIcon = BmpSymbol.BitmapHandleType.values()[symIconInt];
				return true;
			} catch (IndexOutOfBoundsException e) {
        		// do nothing.. 
			}
		}
		return false;
    }

    /**
     * Convenience interface to decode the image associated 
     * to a place without causing Out of Memory errors.
     * 
     * @param context Context
     * @param place Place
     * @param reqWidth the width that should be represented in pixels
     * @param reqHeight the height that should be represented in pixels
     * @return the drawable containing the image
     */
    public static Drawable getImageForPlace(Context context, Place place, int reqWidth, int reqHeight) {
		String imagePath = null;
		int orientation = 0;
		// First obtain the image object
		if(MediaStoreImageAttribute.isMediaStoreImage(place)) {
			// image from MediaStore
			String[] proj = {MediaStore.Images.Media.DATA};
			// Looks up the file path of the MediaStore entry. Only the first row is read, and the
			// cursor is closed before decoding.
			Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStoreImageAttribute.getMediaStoreImageUri(place), proj);
			if (cursor.moveToNext()) {
	            imagePath = cursor.getString(0);
	        }
			cursor.close();
			orientation = MediaStoreImageAttribute.getMediaStoreImageOrientation(place);
		} else if (ImageAttribute.hasImageFilename(place)) {
			// Image from a file
			imagePath = ImageAttribute.getImageFilename(place);
		}
		
		// Now decode the image
		if (imagePath != null && !imagePath.isEmpty()) {
			
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    
			// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
			// allocates no pixels.
			BitmapFactory.decodeFile(imagePath, options);
  	     	
  	     	// Decode bitmap with inSampleSize set
  	     	int imageWidth = (orientation==0||orientation==180)?options.outWidth:options.outHeight;
  	     	int imageHeight = (orientation==0||orientation==180)?options.outHeight:options.outWidth;
  	        options.inJustDecodeBounds = false;
  	        options.inPreferQualityOverSpeed = true;
  	        options.inDither = true;
  	        // Calculate the sample size
  	        options.inSampleSize = 1;

  	        // Doubles inSampleSize while halving again would keep either dimension at or above the
  	        // request. For 4000x3000 with a request of 800x600 this ends at 4 and decodes
  	        // 1000x750. reqWidth and reqHeight must be positive, because zero throws
  	        // ArithmeticException.
  	        while (((imageHeight / (options.inSampleSize * 2)) / reqHeight > 0) || ((imageWidth / (options.inSampleSize * 2)) / reqWidth > 0)) {
  	        	options.inSampleSize *= 2;
  	        }

 	        Bitmap bitMap = BitmapFactory.decodeFile(imagePath, options);
    		
 	        // Correct the orientation
    		if(orientation != 0 && bitMap != null) {
	    		Matrix matrix = new Matrix();
	    		matrix.postRotate(orientation);
	    		Bitmap tmp = Bitmap.createBitmap(bitMap, 0, 0, 
	    				bitMap.getWidth(), bitMap.getHeight(), matrix, true);
	    		// The unrotated source is recycled as soon as the rotated copy exists, so only one
	    		// full bitmap stays in memory.
	    		bitMap.recycle();
	    		bitMap = tmp;
    		}
    		if (bitMap != null) {
    			return new BitmapDrawable(context.getResources(), bitMap);
    		}
		}
		return null;
	}
}
