/*
 * Supplies title and detail text for each search-result row of a waypoint list. The title is the
 * trimmed comment when one exists, otherwise the place label. The detail then shows the place
 * label, or, without a comment, the GC code, or an empty string when there is none.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;

import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.util.PlaceLabelUtil;
import com.garmin.android.gal.objs.CommentAttribute;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.SearchResult;

import java.util.List;

public class WaypointAdapter extends SearchResultAdapter<SearchResult>
{
    public WaypointAdapter( Context ctx, List<SearchResult> items )
    {
        super( ctx, items );
    }
    
    @Override
    public String getTitleValue( SearchResult object )
    {
        // Prefer the comment; fall back to the place label
        String comment = CommentAttribute.getComment( object );
        return ( comment != null && !comment.trim().isEmpty() ) ? comment.trim() : PlaceLabelUtil.getLabelForPlace( mContext, object );
    }
    
    @Override
    public String getDetailValue( SearchResult object )
    {
        String detail;
        String comment = CommentAttribute.getComment( object );
        // This blank test matches the title's, so both methods always agree on the case; a comment
        // of only spaces counts as no comment.
        if( comment != null && !comment.trim().isEmpty() )
        {
            detail = PlaceLabelUtil.getLabelForPlace( mContext, object );
        }
        else
        {
            // Without a comment the title already shows the label, so show the GC code here
            detail = GeocacheInfoAttribute.hasGCCode( object ) ? GeocacheInfoAttribute.getGCCode( object ) : "";
        }
        return ( detail );
    }
}
