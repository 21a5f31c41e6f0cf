/*
 * Static helpers that turn an adventure's difficulty, activity type, star rating and completion
 * flag into colors and drawables, and combine them into one cell image for a search result.
 * getAdventureTypeDifficultyRatingDrawable draws a difficulty-colored rectangle, a translucent
 * band across its bottom quarter, the activity icon centred near the top, five rating stars in
 * equal columns along the bottom and, for completed adventures, a flag in the top-right corner. It
 * returns null when the activity has no icon.
 */
package com.garmin.android.apps.outdoor.adventures;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.AdventureInfoAttribute;
import com.garmin.android.gal.objs.SearchResult;

public class AdventureTypeDifficultyRatingDrawable {
    
    /**
     * Get the difficulty color which is a function of the specified adventure difficulty
     * @param context
     * @param adventureDifficulty   adventure difficulty (1-based) representing color
     * @return  color
     */
    public static int getDifficultyColor(Context context, int adventureDifficulty) {
        int color;
        Resources res = context.getResources();
        
        // Difficulty is 1-based while enum ordinals start at 0, so 1 gives BEGINNER and 5 gives
        // ADVANCED; values outside 1 to 5 throw ArrayIndexOutOfBoundsException.
        AdventureDifficulty difficulty = AdventureDifficulty.values()[adventureDifficulty-1];
        
        switch (difficulty) {
            case ADVANCED:
                color = res.getColor(R.color.adventure_difficulty_5);
                break;
            case EXPERIENCED:
                color = res.getColor(R.color.adventure_difficulty_4);
                break;
            case INTERMEDIATE:
                color = res.getColor(R.color.adventure_difficulty_3);
                break;
            case MODERATE:
                color = res.getColor(R.color.adventure_difficulty_2);
                break;
            case BEGINNER:
            default:
                color = res.getColor(R.color.adventure_difficulty_1);
                break;            
        }
        return color;
    }
    
    /**
     * Get the activity drawable which is a function of the specified adventure activity
     * @param context
     * @param adventureActivityId     adventure activity representing drawable
     * @return  drawable
     */
    public static Drawable  getActivityDrawable(Context context, int adventureActivityId) {
        // The value -1 marks that no case matched, so the method returns null rather than looking
        // up a resource.
        int drawableId = -1;
        Drawable drawable = null;
        Resources res = context.getResources();
        
        // Unlike difficulty, the activity id is used directly as the enum ordinal, so id 0 is the
        // first constant; an out-of-range id throws.
        AdventureInfoAttribute.AdventureActivityType activityType = AdventureInfoAttribute.AdventureActivityType
                .values()[adventureActivityId];
        
        switch (activityType) {
            case SceningDrive:
                drawableId = R.drawable.adventure_activity_scenic_drive;
                break;
            case CrossCountrySkiing:
                drawableId = R.drawable.adventure_activity_cross_country_skiing;
                break;
            case Trekking:
                drawableId = R.drawable.adventure_activity_trekking;
                break;
            case HorsebackRiding:
                drawableId = R.drawable.adventure_activity_horseback_riding;
                break;
            case Gliding:
                drawableId = R.drawable.adventure_activity_gliding;
                break;
            case Geocaching:
                drawableId = R.drawable.adventure_activity_geocaching;
                break;
            case MountainBiking:
                drawableId = R.drawable.adventure_activity_mountain_biking;
                break;
            case Running:
                drawableId = R.drawable.adventure_activity_running;
                break;
            case Snowboarding:
                drawableId = R.drawable.adventure_activity_snowboarding;
                break;
            case Skiing:
                drawableId = R.drawable.adventure_activity_skiing;
                break;
            case Hunting:
                drawableId = R.drawable.adventure_activity_hunting;
                break;
            case Mountaineering:
                drawableId = R.drawable.adventure_activity_mountaineering;
                break;
            case Touring:
                drawableId = R.drawable.adventure_activity_touring;
                break;
            case RockClimbing:
                drawableId = R.drawable.adventure_activity_rock_climbing;
                break;
            case Walking:
                drawableId = R.drawable.adventure_activity_walking;
                break;
            case Motorcycling:
                drawableId = R.drawable.adventure_activity_motorcycling;
                break;
            case DirtBiking:
                drawableId = R.drawable.adventure_activity_dirt_biking;
                break;
            case Bicycling:
                drawableId = R.drawable.adventure_activity_bicycling;
                break;
            case OffRoading:
                drawableId = R.drawable.adventure_activity_off_roading;
                break;
            case Hiking:
                drawableId = R.drawable.adventure_activity_hiking;
                break;
            // Activity types not listed here fall through with no drawable.
            default:
                break;
        }
        
        if (drawableId != -1) {
            drawable = res.getDrawable(drawableId);
        }
        
        return drawable;
    }
    
    /**
     * Get the adventure rating star drawable, which is a function of the specified star and rating
     * @param context
     * @param star      get drawable for this star
     * @param rating    average rating so that we know if star should be on or off
     * @return  drawable
     */
    public static Drawable getRatingStarDrawable(Context context, int star, int rating) {
        Resources res = context.getResources();
        Drawable drawable;
        
        // Star numbers are 1-based: a rating of 3 lights stars 1 to 3 and leaves 4 and 5 off.
        if (rating >= star) {
            drawable = res.getDrawable(R.drawable.adventures_rating_star_sml_on);
        } else {
            drawable = res.getDrawable(R.drawable.adventures_rating_star_sml_off);
        }
        
        return drawable;
    }
    
    /**
     * Get a drawable representing the search result adventure info attribute for the specified
     * context.
     * @param context
     * @param searchResult
     * @param width     width of cell
     * @param height    height of cell
     * @return  drawable, or null if the activity has no drawable
     */
    public static Drawable getAdventureTypeDifficultyRatingDrawable(Context context, SearchResult searchResult, int width, int height) {
        
        BitmapDrawable returnDrawable = null;
        
        // Each returned icon must be a BitmapDrawable, since its bitmap is copied onto the canvas;
        // a null icon skips all drawing and the method returns null.
        final BitmapDrawable adventureTypeDrawable = (BitmapDrawable) 
                getActivityDrawable(context, AdventureInfoAttribute.getActivity(searchResult));

        if (adventureTypeDrawable != null) {
            
            // The width is split into five equal star columns, e.g. width 100 gives 20 pixels
            // each, with integer division dropping any remainder.
            final int starSpaceWidth = width/5;
            final int starHeightOffset = 3;
            final int starLeftOffset = 0;
            final int y = 0;
            final int x = 0;
            
            // The cell is drawn into a new ARGB_8888 bitmap of exactly the requested size.
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            
            final Paint myPaint = new Paint();
            myPaint.setColor(0xFF0000);
            canvas.drawRect(height, width, height, width, myPaint);
            
            ShapeDrawable cellDrawable = new ShapeDrawable(new RectShape());
            // The whole cell is filled with the difficulty color, which forms the background.
            cellDrawable.getPaint().setColor(getDifficultyColor(context, AdventureInfoAttribute.getDifficulty(searchResult)));
            cellDrawable.setBounds(x, y, x + width, y + height);
            cellDrawable.draw(canvas);
            
            // semi-transparent black background behind the ratings
            ShapeDrawable metricDrawable = new ShapeDrawable (new RectShape ());
            metricDrawable.getPaint().setColor(Color.BLACK);
            // Alpha 100 of 255 lets the difficulty color show through; the band covers the bottom
            // quarter, e.g. height 80 gives rows 60 to 80.
            metricDrawable.getPaint().setAlpha(100);
            metricDrawable.setBounds (x, 3 * (height/4), x + width, height);
            metricDrawable.draw (canvas);
            
            // draw activity icon
            canvas.drawBitmap(adventureTypeDrawable .getBitmap(), 
                    (width/2) - adventureTypeDrawable.getIntrinsicWidth()/2, 7, null);
            
            // draw star ratings
            for (int i=0; i<5; i++) {
                // The icon was centred horizontally with its top 7 pixels down; each star now uses
                // the rating test, so a star is on when the rating reaches its 1-based number.
                final BitmapDrawable starDrawable = (BitmapDrawable) 
                        getRatingStarDrawable(context, i+1, AdventureInfoAttribute.getRating(searchResult));
                
                final int startWidth = starDrawable.getIntrinsicWidth();
                // This offset centres each star in its column: with 20-pixel columns and a
                // 14-pixel star the offset is 3, so star i sits at x = 20i + 3.
                final int starWidthOffset = (starSpaceWidth-startWidth)/2;
                
                // Each star's bottom edge sits 3 pixels above the cell's bottom, over the dark
                // band.
                canvas.drawBitmap(starDrawable.getBitmap(), i*starSpaceWidth +
                        starLeftOffset + starWidthOffset, height - starDrawable.getIntrinsicHeight()-starHeightOffset, null);
            }
            
            if (AdventureInfoAttribute.isCompleted(searchResult)) {
                Resources res = context.getResources();
                BitmapDrawable flagDrawable = (BitmapDrawable)res.getDrawable(R.drawable.adventures_icon_complete);
                // The flag is right-aligned by subtracting its width, so its right edge meets the
                // cell's right edge at the top.
                int flagWidth = flagDrawable.getIntrinsicWidth();
                
                canvas.drawBitmap(flagDrawable .getBitmap(), width-flagWidth, 0, null);
            }
            
            // Wrapping with the context's resources gives the drawable that display's density.
            returnDrawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        
        return returnDrawable;
    }

    /**
     * Constant order matters: getDifficultyColor maps difficulty n to the constant with ordinal n
     * minus 1, so reordering shifts every color.
     */
    public enum AdventureDifficulty {
        BEGINNER,
        MODERATE,
        INTERMEDIATE,
        EXPERIENCED,
        ADVANCED
    }

}
