/*
 * Translates a navigation turn-arrow type into the id of the drawable that pictures it, in three
 * parallel sets that differ mainly by drawable suffix: _sml, _lrg and _nuvi. The three static
 * methods share no state and need no setup, so any can be called alone and in any order. Each is a
 * single switch over NavInfo.TurnArrowIconType that writes one id into a local and returns it. A
 * type the switch does not list passes through untouched and yields 0. Adding an enum constant
 * therefore means adding a case to every method that should draw it.
 */
package com.garmin.android.apps.outdoor.resources;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.NavInfo;

/**
 * Holds only static lookups; it has no fields and nothing to construct or release.
 */
public class ResourceManager {

    /**
     * Returns the small (_sml) drawable id for type, or 0 when no case matches. A caller should
     * treat 0 as no icon, since Android never assigns 0 as a resource id. Passing null throws
     * NullPointerException, because a switch on an enum reads the value's ordinal before choosing
     * a case.
     */
    public static int getArrowIconResId(NavInfo.TurnArrowIconType type)
    {
        // Starts at 0 so that an unmatched type returns a sentinel rather than some other arrow's
        // id.
        int res = 0;
        // There is no default branch: an unlisted constant leaves res at 0 instead of falling back
        // to a generic arrow.
        switch (type) {
            // Each break matters; without it control would fall into the next case and overwrite
            // res with the following drawable.
            case TURN_ARROW_ICON_BEAR_KEEP_R:
                res = R.drawable.turnarrw_keep_r_sml;
                break;            
            case TURN_ARROW_ICON_BEAR_KEEP_L:
                res = R.drawable.turnarrw_keep_l_sml;
                break;            
            case TURN_ARROW_ICON_TURN_R:
                res = R.drawable.turnarrw_turn_r_sml;
                break;            
            case TURN_ARROW_ICON_TURN_L:
                res = R.drawable.turnarrw_turn_l_sml;
                break;            
            case TURN_ARROW_ICON_SHARPTURN_R:
                res = R.drawable.turnarrw_shrpturn_r_sml;
                break;            
            case TURN_ARROW_ICON_SHARPTURN_L:
                res = R.drawable.turnarrw_shrpturn_l_sml;
                break;            
            case TURN_ARROW_ICON_UTURN_R:
                res = R.drawable.turnarrw_uturn_r_sml;
                break;            
            case TURN_ARROW_ICON_UTURN_L:
                res = R.drawable.turnarrw_uturn_l_sml;
                break;            
            // Two labels share one body, so an exit with an unspecified side is drawn as a right
            // exit. For example, TURN_ARROW_EXIT_UNSPEC yields turnarrw_exit_r_sml.
            case TURN_ARROW_ICON_EXIT_R:
            case TURN_ARROW_EXIT_UNSPEC:
                res = R.drawable.turnarrw_exit_r_sml;
                break;
            case TURN_ARROW_ICON_EXIT_L:
                res = R.drawable.turnarrw_exit_l_sml;
                break;            
            case TURN_ARROW_ICON_CONTINUE:
                res = R.drawable.turnarrw_continue_sml;
                break;            
            
            // Roundabout types map one to one onto drawables named by the same angle, from the
            // generic icon through 45 to 360 in steps of 45 degrees.
            case TURN_ARROW_ICON_RNDABT_GENERIC:
                res = R.drawable.turnarrw_roundabout_generic_sml;
                break;            
            // For example, TURN_ARROW_ICON_RNDABT_45 selects turnarrw_roundabout_45_sml; in this
            // block the angle in the constant name always matches the angle in the drawable name.
            case TURN_ARROW_ICON_RNDABT_45:
                res = R.drawable.turnarrw_roundabout_45_sml;
                break;            
            case TURN_ARROW_ICON_RNDABT_90:
                res = R.drawable.turnarrw_roundabout_90_sml;
                break;            
            case TURN_ARROW_ICON_RNDABT_135:
                res = R.drawable.turnarrw_roundabout_135_sml;
                break;            
            case TURN_ARROW_ICON_RNDABT_180:
                res = R.drawable.turnarrw_roundabout_180_sml;
                break;            
            case TURN_ARROW_ICON_RNDABT_225:
                res = R.drawable.turnarrw_roundabout_225_sml;
                break;            
            case TURN_ARROW_ICON_RNDABT_270:
                res = R.drawable.turnarrw_roundabout_270_sml;
                break;            
            case TURN_ARROW_ICON_RNDABT_315:
                res = R.drawable.turnarrw_roundabout_315_sml;
                break;            
            case TURN_ARROW_ICON_RNDABT_360:
                res = R.drawable.turnarrw_roundabout_360_sml;
                break;            

            // The _REV variants use the drawables with euro in their names and keep the same
            // angle, so TURN_ARROW_ICON_RNDABT_135_REV gives turnarrw_roundabout_euro_135_sml.
            case TURN_ARROW_ICON_RNDABT_GENERIC_REV:
                res = R.drawable.turnarrw_roundabout_euro_generic_sml;
                break;                
            case TURN_ARROW_ICON_RNDABT_45_REV:
                res = R.drawable.turnarrw_roundabout_euro_45_sml;
                break;                
            case TURN_ARROW_ICON_RNDABT_90_REV:
                res = R.drawable.turnarrw_roundabout_euro_90_sml;
                break;                
            case TURN_ARROW_ICON_RNDABT_135_REV:
                res = R.drawable.turnarrw_roundabout_euro_135_sml;
                break;                
            case TURN_ARROW_ICON_RNDABT_180_REV:
                res = R.drawable.turnarrw_roundabout_euro_180_sml;
                break;                
            case TURN_ARROW_ICON_RNDABT_225_REV:
                res = R.drawable.turnarrw_roundabout_euro_225_sml;
                break;                
            case TURN_ARROW_ICON_RNDABT_270_REV:
                res = R.drawable.turnarrw_roundabout_euro_270_sml;
                break;                
            case TURN_ARROW_ICON_RNDABT_315_REV:
                res = R.drawable.turnarrw_roundabout_euro_315_sml;
                break;                
            case TURN_ARROW_ICON_RNDABT_360_REV:
                res = R.drawable.turnarrw_roundabout_euro_360_sml;
                break;                
            // In the arrival types, the sided ones (_R, _L) get sided arrival arrows, while the
            // unsided ARRIVING and ARRIVING_VIA get flag drawables instead.
            case TURN_ARROW_ICON_ARRIVING_R:
                res = R.drawable.turnarrw_arvng_r_sml;
                break;            
            case TURN_ARROW_ICON_ARRIVING_L:
                res = R.drawable.turnarrw_arvng_l_sml;
                break;            
            // A plain arrival shows the destination flag drawable rather than a sided arrow.
            case TURN_ARROW_ICON_ARRIVING:
                res = R.drawable.turnarrw_dstntn_flg_sml;
                break;            
            case TURN_ARROW_ICON_ARRIVING_VIA:
                res = R.drawable.turnarrw_via_flg_sml;
                break;            
            // Via arrivals with a side use their own sided drawables, distinct from the non-via
            // ARRIVING_R and ARRIVING_L icons.
            case TURN_ARROW_ICON_ARRIVING_VIA_R:
                res = R.drawable.turnarrw_arvng_via_r_sml;
                break;            
            case TURN_ARROW_ICON_ARRIVING_VIA_L:
                res = R.drawable.turnarrw_arvng_via_l_sml;
                break;            
            // Drive-to and ferry are the last listed types; any other constant leaves the switch
            // with res still 0.
            case TURN_ARROW_ICON_DRIVE_TO:
                res = R.drawable.turnarrw_driveto_sml;
                break;            
            case TURN_ARROW_ICON_FERRY:
                res = R.drawable.turnarrw_ferry_sml;
                break;     
        }
        // This is the single exit point: each matched case arrives here with its id, and each
        // unmatched type arrives with 0.
        return res;
    }

    /**
     * Large (_lrg) counterpart of getArrowIconResId. It has the same case labels in the same
     * grouping, each mapped to the drawable of the same base name with the _lrg suffix. It also
     * returns 0 for unlisted types and throws NullPointerException for null.
     */
    public static int getArrowLargeIconResId(NavInfo.TurnArrowIconType type)
    {
        // The 0 survives to the return only when type matches none of the labels below.
        int res = 0;
        switch (type) {
            case TURN_ARROW_ICON_BEAR_KEEP_R:
                res = R.drawable.turnarrw_keep_r_lrg;
                break;
            case TURN_ARROW_ICON_BEAR_KEEP_L:
                res = R.drawable.turnarrw_keep_l_lrg;
                break;            
            case TURN_ARROW_ICON_TURN_R:
                res = R.drawable.turnarrw_turn_r_lrg;
                break;            
            case TURN_ARROW_ICON_TURN_L:
                res = R.drawable.turnarrw_turn_l_lrg;
                break;            
            case TURN_ARROW_ICON_SHARPTURN_R:
                res = R.drawable.turnarrw_shrpturn_r_lrg;
                break;            
            case TURN_ARROW_ICON_SHARPTURN_L:
                res = R.drawable.turnarrw_shrpturn_l_lrg;
                break;            
            case TURN_ARROW_ICON_UTURN_R:
                res = R.drawable.turnarrw_uturn_r_lrg;
                break;            
            case TURN_ARROW_ICON_UTURN_L:
                res = R.drawable.turnarrw_uturn_l_lrg;
                break;            
            // As in the small set, an unspecified exit borrows the right-exit drawable, here
            // turnarrw_exit_r_lrg.
            case TURN_ARROW_ICON_EXIT_R:
            case TURN_ARROW_EXIT_UNSPEC:
                res = R.drawable.turnarrw_exit_r_lrg;
                break;
            case TURN_ARROW_ICON_EXIT_L:
                res = R.drawable.turnarrw_exit_l_lrg;
                break;            
            case TURN_ARROW_ICON_CONTINUE:
                res = R.drawable.turnarrw_continue_lrg;
                break;            

            // Angle-named roundabouts resolve by angle; for example, TURN_ARROW_ICON_RNDABT_270
            // resolves to turnarrw_roundabout_270_lrg.
            case TURN_ARROW_ICON_RNDABT_GENERIC:
                res = R.drawable.turnarrw_roundabout_generic_lrg;
                break;            
            case TURN_ARROW_ICON_RNDABT_45:
                res = R.drawable.turnarrw_roundabout_45_lrg;
                break;            
            case TURN_ARROW_ICON_RNDABT_90:
                res = R.drawable.turnarrw_roundabout_90_lrg;
                break;            
            case TURN_ARROW_ICON_RNDABT_135:
                res = R.drawable.turnarrw_roundabout_135_lrg;
                break;            
            case TURN_ARROW_ICON_RNDABT_180:
                res = R.drawable.turnarrw_roundabout_180_lrg;
                break;            
            case TURN_ARROW_ICON_RNDABT_225:
                res = R.drawable.turnarrw_roundabout_225_lrg;
                break;            
            case TURN_ARROW_ICON_RNDABT_270:
                res = R.drawable.turnarrw_roundabout_270_lrg;
                break;            
            case TURN_ARROW_ICON_RNDABT_315:
                res = R.drawable.turnarrw_roundabout_315_lrg;
                break;            
            case TURN_ARROW_ICON_RNDABT_360:
                res = R.drawable.turnarrw_roundabout_360_lrg;
                break;       
            
            // Reverse roundabouts switch to the euro drawables at the same angle, for example
            // _315_REV to turnarrw_roundabout_euro_315_lrg.
            case TURN_ARROW_ICON_RNDABT_GENERIC_REV:
                res = R.drawable.turnarrw_roundabout_euro_generic_lrg;
                break;                
            case TURN_ARROW_ICON_RNDABT_45_REV:
                res = R.drawable.turnarrw_roundabout_euro_45_lrg;
                break;                
            case TURN_ARROW_ICON_RNDABT_90_REV:
                res = R.drawable.turnarrw_roundabout_euro_90_lrg;
                break;                
            case TURN_ARROW_ICON_RNDABT_135_REV:
                res = R.drawable.turnarrw_roundabout_euro_135_lrg;
                break;                
            case TURN_ARROW_ICON_RNDABT_180_REV:
                res = R.drawable.turnarrw_roundabout_euro_180_lrg;
                break;                
            case TURN_ARROW_ICON_RNDABT_225_REV:
                res = R.drawable.turnarrw_roundabout_euro_225_lrg;
                break;                
            case TURN_ARROW_ICON_RNDABT_270_REV:
                res = R.drawable.turnarrw_roundabout_euro_270_lrg;
                break;                
            case TURN_ARROW_ICON_RNDABT_315_REV:
                res = R.drawable.turnarrw_roundabout_euro_315_lrg;
                break;                
            case TURN_ARROW_ICON_RNDABT_360_REV:
                res = R.drawable.turnarrw_roundabout_euro_360_lrg;
                break;                

            // The arrival cases mirror the small set label for label. Keeping the three methods in
            // step avoids one size showing an icon where another returns 0.
            case TURN_ARROW_ICON_ARRIVING_R:
                res = R.drawable.turnarrw_arvng_r_lrg;
                break;            
            case TURN_ARROW_ICON_ARRIVING_L:
                res = R.drawable.turnarrw_arvng_l_lrg;
                break;            
            case TURN_ARROW_ICON_ARRIVING:
                res = R.drawable.turnarrw_dstntn_flg_lrg;
                break;            
            case TURN_ARROW_ICON_ARRIVING_VIA:
                res = R.drawable.turnarrw_via_flg_lrg;
                break;            
            case TURN_ARROW_ICON_ARRIVING_VIA_R:
                res = R.drawable.turnarrw_arvng_via_r_lrg;
                break;            
            case TURN_ARROW_ICON_ARRIVING_VIA_L:
                res = R.drawable.turnarrw_arvng_via_l_lrg;
                break;            
            case TURN_ARROW_ICON_DRIVE_TO:
                res = R.drawable.turnarrw_driveto_lrg;
                break;            
            case TURN_ARROW_ICON_FERRY:
                res = R.drawable.turnarrw_ferry_lrg;
                break;        
        }
        return res;
    }

    /**
     * Performs the same lookup, mostly into drawables with the _nuvi suffix, over the same case
     * labels. It returns 0 for any unlisted type and throws NullPointerException for null.
     */
    public static int getNuviDashArrowIconResId(NavInfo.TurnArrowIconType type)
    {
        // Holds 0 unless a case below assigns a drawable.
        int res = 0;
        switch (type) {
            case TURN_ARROW_ICON_BEAR_KEEP_R:
                res = R.drawable.turnarrw_keep_r_nuvi;
                break;
            case TURN_ARROW_ICON_BEAR_KEEP_L:
                res = R.drawable.turnarrw_keep_l_nuvi;
                break;            
            case TURN_ARROW_ICON_TURN_R:
                res = R.drawable.turnarrw_turn_r_nuvi;
                break;            
            case TURN_ARROW_ICON_TURN_L:
                res = R.drawable.turnarrw_turn_l_nuvi;
                break;            
            case TURN_ARROW_ICON_SHARPTURN_R:
                res = R.drawable.turnarrw_shrpturn_r_nuvi;
                break;            
            case TURN_ARROW_ICON_SHARPTURN_L:
                res = R.drawable.turnarrw_shrpturn_l_nuvi;
                break;            
            case TURN_ARROW_ICON_UTURN_R:
                res = R.drawable.turnarrw_uturn_r_nuvi;
                break;            
            case TURN_ARROW_ICON_UTURN_L:
                res = R.drawable.turnarrw_uturn_l_nuvi;
                break;            
            // TURN_ARROW_EXIT_UNSPEC shares this body and gets turnarrw_exit_r_nuvi, matching the
            // right-exit rule of the other two methods.
            case TURN_ARROW_ICON_EXIT_R:
            case TURN_ARROW_EXIT_UNSPEC:
                res = R.drawable.turnarrw_exit_r_nuvi;
                break;
            case TURN_ARROW_ICON_EXIT_L:
                res = R.drawable.turnarrw_exit_l_nuvi;
                break;            
            case TURN_ARROW_ICON_CONTINUE:
                res = R.drawable.turnarrw_continue_nuvi;
                break;            

            // TURN_ARROW_ICON_RNDABT_180 gives turnarrw_roundabout_180_nuvi; each angle constant
            // picks the drawable bearing the same angle.
            case TURN_ARROW_ICON_RNDABT_GENERIC:
                res = R.drawable.turnarrw_roundabout_generic_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_45:
                res = R.drawable.turnarrw_roundabout_45_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_90:
                res = R.drawable.turnarrw_roundabout_90_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_135:
                res = R.drawable.turnarrw_roundabout_135_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_180:
                res = R.drawable.turnarrw_roundabout_180_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_225:
                res = R.drawable.turnarrw_roundabout_225_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_270:
                res = R.drawable.turnarrw_roundabout_270_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_315:
                res = R.drawable.turnarrw_roundabout_315_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_360:
                res = R.drawable.turnarrw_roundabout_360_nuvi;
                break;            
            // The _REV constants run straight on from the plain roundabouts here but still move to
            // the euro drawables at the same angle, so TURN_ARROW_ICON_RNDABT_GENERIC_REV gives
            // turnarrw_roundabout_euro_generic_nuvi.
            case TURN_ARROW_ICON_RNDABT_GENERIC_REV:
                res = R.drawable.turnarrw_roundabout_euro_generic_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_45_REV:
                res = R.drawable.turnarrw_roundabout_euro_45_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_90_REV:
                res = R.drawable.turnarrw_roundabout_euro_90_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_135_REV:
                res = R.drawable.turnarrw_roundabout_euro_135_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_180_REV:
                res = R.drawable.turnarrw_roundabout_euro_180_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_225_REV:
                res = R.drawable.turnarrw_roundabout_euro_225_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_270_REV:
                res = R.drawable.turnarrw_roundabout_euro_270_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_315_REV:
                res = R.drawable.turnarrw_roundabout_euro_315_nuvi;
                break;            
            case TURN_ARROW_ICON_RNDABT_360_REV:
                res = R.drawable.turnarrw_roundabout_euro_360_nuvi;
                break;            

            // Sided arrivals keep the _nuvi suffix; for example, ARRIVING_L gives
            // turnarrw_arvng_l_nuvi.
            case TURN_ARROW_ICON_ARRIVING_R:
                res = R.drawable.turnarrw_arvng_r_nuvi;
                break;            
            case TURN_ARROW_ICON_ARRIVING_L:
                res = R.drawable.turnarrw_arvng_l_nuvi;
                break;            
            case TURN_ARROW_ICON_ARRIVING:
                res = R.drawable.turnarrw_dstntn_flg_lrg;
                break;            
            case TURN_ARROW_ICON_ARRIVING_VIA:
                res = R.drawable.turnarrw_via_flg_lrg;
                break;            
            case TURN_ARROW_ICON_ARRIVING_VIA_R:
                res = R.drawable.turnarrw_arvng_via_r_nuvi;
                break;            
            case TURN_ARROW_ICON_ARRIVING_VIA_L:
                res = R.drawable.turnarrw_arvng_via_l_nuvi;
                break;            
            // DRIVE_TO and FERRY close the list; enum constants not named anywhere in this switch
            // return 0.
            case TURN_ARROW_ICON_DRIVE_TO:
                res = R.drawable.turnarrw_driveto_nuvi;
                break;            
            case TURN_ARROW_ICON_FERRY:
                res = R.drawable.turnarrw_ferry_nuvi;
                break;            
        }
        // Returns the chosen id or 0, so callers have to check for 0 before loading a drawable.
        return res;
    }

}
