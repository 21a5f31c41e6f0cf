package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.GeocacheSettings;
import com.garmin.android.apps.outdoor.settings.GeocacheSettings.DisplayStyle;
import com.garmin.android.apps.outdoor.util.PlaceDrawableUtil;
import com.garmin.android.apps.outdoor.util.PlaceLabelUtil;
import com.garmin.android.apps.outdoor.views.widget.DistanceBearingView;
import com.garmin.android.framework.util.location.AddressAttribute;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.IconsAttribute;
import com.garmin.android.gal.objs.ImageAttribute;
import com.garmin.android.gal.objs.UdbDataAttribute;
import com.garmin.android.location.attributes.MediaStoreImageAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that supports both displaying and managing an individual list of Place-related objects.
 *
 * @param <T> Type for the content of the list; must implement Place.
 */
public class SearchResultAdapter<T extends Place> extends BaseAdapter {

    /**
     * Sort mode used only by add(); changing it never reorders items already in the list.
     */
    public enum SortType {
        NONE,
        NAME,
        DISTANCE
    }

    /**
     * ALL reserves image space on every row. ALL_AS_NEEDED reserves it only if some visible item
     * has indented content. AS_NEEDED never sets mIndentAll, so rows without an image collapse.
     */
    public enum IndentType {
        ALL,
        ALL_AS_NEEDED, // Based on presence of graphical content in the list
        AS_NEEDED
    }

    /**
     * Bundle key in a place's attributes; when true, getSimpleListItem1View draws the title in
     * bold.
     */
    static public final String KEY_BOLD_ITEM = "bold";

    /**
     * When true, rows without an image keep an invisible placeholder and getImage falls back to
     * the place icon. filterResults recomputes it; add() can only raise it, and clear() leaves it
     * as is.
     */
    protected boolean mIndentAll = false;

    /**
     * Current location used for determining the distance to each object in the list.
     */
    private Location mReferenceLocation;

    /**
     * Location Propagator used to update location changes in the list.
     */
    private LocationPropagator mLocationPropagator;

    /**
     * Unfiltered list of objects being adapted.
     */
    protected List<T> mItems;

    /**
     * Filtered list of objects being adapted.
     */
    protected List<T> mFilteredItems;

    protected GeocacheSettings.DisplayStyle mGeocacheDisplayStyle;
    protected IndentType mIndentType;

    /**
     * Current sort order of the list.
     */
    private SortType mSortType = SortType.NONE;

    protected Context mContext;

    /**
     * Constructor.
     * @param ctx Context to access preferences and resources with.
     */
    public SearchResultAdapter(Context ctx) {
        // The cast selects the List overload, since a bare null would match both (Context, List)
        // and (Context, IndentType).
        this(ctx, (List<T>)null);
    }

    /**
     * Constructor.
     * @param ctx Context to access preferences and resources with.
     * @param indentType Indent type for the search results.
     */
    public SearchResultAdapter(Context ctx, IndentType indentType) {
        this(ctx, null, indentType);
    }

    /**
     * Constructor.
     * @param ctx Context to access preferences and resources with.
     * @param indentType Indent type for the search results.
     * @param geocacheStyle Geocache display style.
     */
    public SearchResultAdapter(Context ctx, IndentType indentType, DisplayStyle geocacheStyle) {
        this( ctx, null, indentType, geocacheStyle );
    }

    /**
     * Constructor.
     * @param ctx Context to access preferences and resources with.
     * @param items List of items to initialize the adapter with.
     */
    public SearchResultAdapter(Context ctx, List<T> items) {
        // Default is ALL_AS_NEEDED with a null geocache style, so getImage reads the style setting
        // on every call.
        this(ctx, items, IndentType.ALL_AS_NEEDED);
    }

    /**
     * Constructor.
     * @param ctx Context to access preferences and resources with.
     * @param items List of items to initialize the adapter with.
     * @param indentType Indent type for the search results.
     */
    public SearchResultAdapter(Context ctx, List<T> items, IndentType indentType) {
        this( ctx, items, indentType, null );
    }

    /**
     * Constructor.
     * @param ctx Context to access preferences and resources with.
     * @param items List of items to initialize the adapter with.
     * @param indentType Indent type for the search results.
     * @param geocacheStyle Geocache display style.
     */
    public SearchResultAdapter(Context ctx, List<T> items, IndentType indentType, DisplayStyle geocacheStyle ) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        if( items != null ) {
            mItems = new ArrayList<T>(items);
        }
        else {
            mItems = new ArrayList<T>();
        }
        mFilteredItems = new ArrayList<T>();
        mContext = ctx;
        mGeocacheDisplayStyle = geocacheStyle;
        mIndentType = indentType;
        // This runs inside the constructor, so subclass overrides of allowedByFilter or
        // hasIndentedContent see subclass fields at their default values.
        filterResults();
    }

    /**
     * Check whether or not the content of an item requires indenting because it is a graphic or
     *     otherwise indented.
     * @param item The item to examine for graphics.
     * @return true if the item would need indenting, false otherwise.
     */
    protected boolean hasIndentedContent(T item) {
        // A type icon only counts together with a UDB waypoint index, matching the case where
        // getImage falls back to the place icon.
        return ( MediaStoreImageAttribute.isMediaStoreImage(item) ||
                 ImageAttribute.hasImageFilename(item) ||
                 ( IconsAttribute.hasTypeIcon(item) && UdbDataAttribute.hasUdbWptIdx(item) ) );
    }

    /**
     * Add an item to the list.
     * If the sort order is NAME or DISTANCE, the item is inserted at its sorted position by a
     *     linear search; otherwise it is appended.
     * @param item Object being inserted to the list.
     */
    public synchronized void add(T item) {
        // Once true it stays true until filterResults runs. An item only raises it if it will be
        // visible.
        if( mIndentType == IndentType.ALL_AS_NEEDED && !mIndentAll ) {
            // Only need to check if nothing is already found.
            mIndentAll = hasIndentedContent( item ) && allowedByFilter( item );
        }

        // Sorted inserts assume mItems is already in that order. Items added before setSortType
        // are not reordered, so positions are only meaningful if the sort was set first.
        switch( mSortType ) {
            case NAME:
                addByName(item);
                break;
            case DISTANCE:
                addByDistance(item);
                break;
            default:
                mItems.add(item);
                if( allowedByFilter( item ) ) {
                    mFilteredItems.add( item );
                }
                break;
        }

        // Tell any owners of this adapter it's something new.
        notifyDataSetChanged();
    }

    /**
     * Add an item to the proper location in a list sorted by its name.
     * @param item Object being inserted to the list.
     */
    private void addByName( T item ) {
        // String.compareTo is case-sensitive and compares by UTF-16 code unit, so "b" sorts after
        // "Z". A null name throws NullPointerException.
        String itemName = item.getName();
        for (int i = 0; i < mItems.size(); i++) {
            String compare = mItems.get(i).getName();
            // Strict less-than places the new item after any existing items with an equal name.
            if (itemName.compareTo(compare) < 0) {
                // Place is before the name Compare because the compare is greater than Place.
                mItems.add(i, item);

                // Only insert into the filtered list if it is supposed to show up.
                if( allowedByFilter( item ) ) {
                    // This loop does not search for an exact match because it will just be inserted into
                    // the middle of the matching name items anyhow; this list does not guarantee any
                    // order in case of ties.
                    boolean inserted = false;
                    // The filtered list is searched separately because its positions differ from
                    // mItems; each add is O(n) twice.
                    for( int j = 0; j < mFilteredItems.size(); j++ ) {
                        String filteredCompare = mFilteredItems.get(j).getName();
                        if ( itemName.compareTo(filteredCompare) < 0 ) {
                            mFilteredItems.add(j,item);
                            inserted = true;
                            break;
                        }
                    }
                    if( !inserted ) {
                        mFilteredItems.add(item);
                    }
                }
                // Return so the append below is skipped.
                return;
            }
        }

        // Item sorts after all others, so append it; the filtered list only gets it if allowed.
        mItems.add(item);
        if( allowedByFilter( item ) ) {
            mFilteredItems.add(item);
        }
    }

    /**
     * Add an item to the proper location in a list sorted by its distance to the set reference
     *      location.
     * @param item Object being inserted to the list.
     */
    private void addByDistance( T item ) {
        Location itemLocation = item.toLocation();

        // We only need to sort if we have a location to locate the item around.
        if( itemLocation != null && mReferenceLocation != null ) {
            // Distance in meters. Each comparison recomputes a distance, so one add costs up to n
            // distanceTo calls.
            float itemDist = itemLocation.distanceTo(mReferenceLocation);

            for ( int i = 0; i < mItems.size(); i++ ) {
                float dist = mItems.get(i).toLocation().distanceTo(mReferenceLocation);
                // Strict less-than places an item at equal distance after the existing ones.
                if ( itemDist < dist ) {
                    // Place is closer than Compare.
                    mItems.add(i, item);

                    // Only insert into the filtered list if it is supposed to show up.
                    if( allowedByFilter( item ) ) {
                        // This loop does not search for an exact match because it will just be
                        // inserted into the middle of the matching distance items anyhow; this list does
                        // not guarantee any order in case of ties.
                        boolean inserted = false;
                        for( int j = 0; j < mFilteredItems.size(); j++ ) {
                            float filteredDist =
                                    mFilteredItems.get(j).toLocation().distanceTo(mReferenceLocation);
                            if ( itemDist < filteredDist ) {
                                mFilteredItems.add(j,item);
                                inserted = true;
                                break;
                            }
                        }

                        if( !inserted ) {
                            mFilteredItems.add(item);
                        }
                    }

                    return;
                }
            }

            // Item is further than all in the list, so it should be added at the end; the
            // filtered list only gets it if allowed.
            mItems.add(item);
            if( allowedByFilter( item ) ) {
                mFilteredItems.add(item);
            }
        }
        else {
            // No location or reference location to help us, just append.
            mItems.add(item);
            if( allowedByFilter( item ) ) {
                mFilteredItems.add( item );
            }
        }
    }

    /**
     * Remove all items from the list and update the list.
     */
    public void clear() {
        mItems.clear();
        mFilteredItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Overridden method from BaseAdapter.
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // Count, items and positions all refer to the filtered list only.
        return mFilteredItems.size();
    }

    /**
     * Overridden method from BaseAdapter.
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return mFilteredItems.get(position);
    }

    /**
     * Overridden method from BaseAdapter.
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted ahead.
        return position;
    }

    /**
     * Overridden method from BaseAdapter.
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unchecked cast; mFilteredItems holds only T.
        T item = (T)getItem(position);
        return getSearchListItemView(convertView, parent, item, R.layout.search_result_list_item);
    }

    /**
     * Get the title string to display for the given object.
     * By default this returns the place object's label via PlaceLabelUtil.
     * @param object place object to return string title value from
     * @return title string
     */
    public String getTitleValue( T object ) {
        return PlaceLabelUtil.getLabelForPlace(mContext, object);
    }

    /**
     * Get the detail string to display for the given object.
     * By default this returns the place object's geocache code or address.
     * @param object place object to return string detail value from
     * @return detail string
     */
    public String getDetailValue( T object ) {
        String detail = "";

        // A geocache code takes precedence over any address.
        if( GeocacheInfoAttribute.hasGCCode(object) ) {
            detail = GeocacheInfoAttribute.getGCCode(object);
        }
        else if ( AddressAttribute.hasAddress(object) ) {
            Address addr = AddressAttribute.getAddress(object);
            // Both parts must be non-empty to give "Locality, AdminArea". Otherwise the full state
            // is used if present, else the result stays "".
            if ( addr.getLocality() != null && !addr.getLocality().equals("") &&
                 addr.getAdminArea() != null && !addr.getAdminArea().equals("")) {
                detail = addr.getLocality() + ", " + addr.getAdminArea();
            } else if (AddressAttribute.hasFullState(object)) {
                detail = AddressAttribute.getFullState(object);
            }
        }

        return detail;
    }

    /**
     * Get the thumbnail image for the given object.
     * By default this returns the geocache rating icon, otherwise the image thumbnail, otherwise
     *     the icon for the object if it is a user waypoint or the list requires indenting.
     *
     * This is meant to be overridden for child classes providing more relevant information.
     * @param object place object to return image value of
     * @return Drawable of the image to show as the thumbnail
     */
    public Drawable getImage( T object ) {
        DisplayStyle displayStyle;
        // A null style falls back to the setting, read each time an image is requested.
        if ( mGeocacheDisplayStyle != null ) {
            displayStyle = mGeocacheDisplayStyle;
        } else {
            displayStyle = GeocacheSettings.DisplayStyle.Setting.get(mContext);
        }

        // Order of preference: geocache rating icon, then image thumbnail, then place icon.
        Drawable image = PlaceDrawableUtil.getGeocacheRatingIconDrawableForPlace
                (
                        mContext,
                        object,
                        (int)getListItemPreferredHeight(),
                        displayStyle
                );

        if ( image == null ) {
            image = PlaceDrawableUtil.getImageThumbnailForPlace(mContext, object);
        }

        // The plain icon is used only for user waypoints, or when the list is indented so rows
        // line up.
        if ( image == null && ( UdbDataAttribute.hasUdbWptIdx(object) || mIndentAll ) ) {
            image = PlaceDrawableUtil.getIconForPlace(mContext, object);
        }

        return image;
    }

    /**
     * @return Preferred height of an item in the ListView.
     */
    private float getListItemPreferredHeight() {
        // getDimension returns pixels scaled for density. The 48.0f fallback is used unscaled,
        // only when there is no context.
        return mContext != null ?
                mContext.getResources().getDimension(R.dimen.listitem_height) : 48.0f;
    }

    /**
     * Get the location of the given object.
     * @param object place object to return location of
     * @return Location of the place item.
     */
    public Location getLocation( T object ) {
        return object.toLocation();
    }

    /**
     * Simple structure to hold a view's data.
     * This exists to increase populating speed by holding references to the views rather than
     *     finding them each time.
     */
    public static class SearchListItemHolder {
        public ImageView mImage;
        public TextView mTitle;
        public TextView mDetail;
        public DistanceBearingView mDistanceBearing;
    }

    /**
     * Simple structure to hold a view's data.
     * This exists to increase populating speed by holding references to the views rather than
     *     finding them each time.
     */
    public static class SearchListItemHolder2 {
        public ImageView mImage;
        public TextView mTitle;
        public TextView mDetail;
        public TextView mDetail2;
    }

    /**
     * Set the location to use in calculating distances to the objects in the list.
     * Note: setting this does not re-sort items already in the list; only items added afterwards
     *       are placed by their distance to it.
     * @param location Location to use as the reference location.
     */
    public void setReferenceLocation(Location location) {
        // No notifyDataSetChanged here; rows pick the location up the next time they are bound.
        mReferenceLocation = location;
    }

    /**
     * @return Location currently being used for calculating distance in the list.
     */
    public Location getReferenceLocation() {
        return mReferenceLocation;
    }

    /**
     * Set the LocationPropagator to track for location updates propagated to the list.
     * This is only needed if no specific reference location is kept with setReferenceLocation.
     * @param propagator LocationPropagator to use.
     */
    public void setLocationPropagator( LocationPropagator propagator ) {
        // Consulted by getSearchListItemView only while the reference location is null.
        mLocationPropagator = propagator;
    }

    /**
     * @return LocationPropagator being tracked for location updates in the list.
     */
    public LocationPropagator getLocationPropagator() {
        return mLocationPropagator;
    }

    /**
     * Helper to get a list row layout with a single line of text
     * @param convertView The old view to reuse, if possible. Note: You should check that
     * this view is non-null and of an appropriate type before using. If it is not possible to
     * convert this view to display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @param object place object to construct view from
     * @return A view corresponding to the data at the specified position
     */
    public View getSimpleListItem1View(View convertView, ViewGroup parent, T object) {
        // A recycled convertView must come from a layout with an android.R.id.text1 TextView.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.result_list_item_1, parent, false);
        }

        TextView view = (TextView) convertView.findViewById(android.R.id.text1);
        view.setText(getTitleValue(object));
        Bundle attr = object.getAttributes();

        // The typeface is set on both branches because a recycled row may still be bold.
        if ( attr != null && attr.getBoolean( KEY_BOLD_ITEM, false ) ) {
            view.setTypeface(null, Typeface.BOLD);
        } else {
            view.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }

    /**
     * Helper to get a list row layout with two lines of text (title and detail)
     * @param convertView The old view to reuse, if possible. Note: You should check that
     * this view is non-null and of an appropriate type before using. If it is not possible to
     * convert this view to display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @param object place object to construct view from
     * @return A view corresponding to the data at the specified position
     */
    public View getSimpleListItem2View(View convertView, ViewGroup parent, T object) {
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.result_list_item_2, parent, false);
        }

        // Populate the title text
        TextView view = (TextView) convertView.findViewById(android.R.id.text1);
        view.setText(getTitleValue(object));

        // Populate the detail text
        view = (TextView) convertView.findViewById(android.R.id.text2);
        view.setText(getDetailValue(object));

        return convertView;
    }

    /**
     * Helper to construct a view from the content of the given object in the proper list formatting.
     * @param convertView The old view to reuse, if possible. Note: You should check that
     * this view is non-null and of an appropriate type before using. If it is not possible to
     * convert this view to display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @param object place object to construct view from
     * @return A view corresponding to the data at the specified position
     */
    public View getSearchListItemView(View convertView, ViewGroup parent, T object) {
        return getSearchListItemView(convertView, parent, object, R.layout.search_result_list_item);
    }

    /**
     * Helper to construct a view from the content of the given object in the proper list formatting.
     * @param convertView The old view to reuse, if possible. Note: You should check that
     * this view is non-null and of an appropriate type before using. If it is not possible to
     * convert this view to display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @param object place object to construct view from
     * @param layoutId The id of the layout that should be constructed by the inflater.
     * @return A view corresponding to the data at the specified position
     */
    public View getSearchListItemView(View convertView, ViewGroup parent, T object, int layoutId) {
        SearchListItemHolder holder;
        // A recycled convertView must have been created by this method, or its tag is not a
        // SearchListItemHolder.
        if( convertView == null ) {
            // Create a new view since there is none to reuse.
            LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layoutId, parent, false);

            // Construct our holder to bind to the newly created view.
            holder = new SearchListItemHolder();

            holder.mImage = (ImageView)convertView.findViewById(R.id.image);
            holder.mTitle = (TextView)convertView.findViewById(R.id.text);
            holder.mDistanceBearing = (DistanceBearingView)convertView.findViewById(R.id.distanceBearing);
            holder.mDetail = (TextView)convertView.findViewById(R.id.detail);
            convertView.setTag(holder);
        }
        else {
            // Reuse convertView.
            holder = (SearchListItemHolder)convertView.getTag();
        }

        // Get the thumbnail and show it if set.
        Drawable image = getImage(object);
        if( image != null ) {
            float dim = getListItemPreferredHeight();
            // With a 48 px row, a 32x64 image is shown centered and unscaled. Only images at least
            // 48x48 are cropped to fill.
            if( image.getIntrinsicWidth() < dim || image.getIntrinsicHeight() < dim ) {
                // This would make the image really low quality...
                holder.mImage.setScaleType(ImageView.ScaleType.CENTER);
            }
            else {
                holder.mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            holder.mImage.setImageDrawable(image);
            // Visibility is set on every branch because a recycled row may be INVISIBLE or GONE.
            holder.mImage.setVisibility(View.VISIBLE);
        }
        else if( mIndentAll ) {
            // Hide enough space for an acceptable image, but leave it invisible to allow
            // indenting due to graphics being in the list but not necessarily on this item.
            holder.mImage.setVisibility(View.INVISIBLE);
        }
        else {
            // No indent needed, just hide completely and restore the space.
            holder.mImage.setVisibility(View.GONE);
        }

        
        // Show the Type Icon if Type attribute is set - example Traditional Geocache icon
        // Update TextView to show Type Icon Drawable
        if (GeocacheInfoAttribute.hasType(object))
        {
        	int typeResId = PlaceDrawableUtil.getGeocacheTypeResourceIdForPlace(mContext, object);
        	Drawable typeImage = mContext.getResources().getDrawable(typeResId);
        	holder.mDetail.setCompoundDrawablesWithIntrinsicBounds(typeImage, null, null, null);
        	// Padding is in pixels and is not scaled for density.
        	holder.mDetail.setCompoundDrawablePadding(5);
        }
        else
        {
        	holder.mDetail.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
           
        
        // Populate the text.
        holder.mTitle.setText(getTitleValue(object));
        holder.mDetail.setText(getDetailValue(object));

        // Bind the distance view to the current location.
        DistanceBearingView distanceBearing = holder.mDistanceBearing;
        Location location = getLocation(object);

        if( location != null ) {
            distanceBearing.setDestinationLocation(location);
        }

        // A fixed reference location takes precedence over live updates from the propagator.
        if( mReferenceLocation != null ) {
            distanceBearing.setCurrentLocation(mReferenceLocation);
        }
        else {
            distanceBearing.enableLocationUpdates(mLocationPropagator);
        }

        return convertView;
    }

    /**
     * Set the sort mode that the underlying list should use for sorting items.
     * @param sortType The sort mode to use.
     */
    public void setSortType(SortType sortType) {
        // Does not re-sort or notify; only later add() calls are affected.
        mSortType = sortType;
    }

    /**
     * Method to be overridden by derived classes that check whether an item should be presented
     *      based on the filter set by the specialized class.
     * By default, all items are allowed through, representing no filtering being done.
     * @param object Arbitrary Object to be checked.
     * @return true if the object is allowed through the filter, false if not.
     */
    public boolean allowedByFilter( T object ) {
        // Subclasses that change their filter criteria must call filterResults and then
        // notifyDataSetChanged, as UserWaypointAdapter does.
        return true;
    }

    /**
     * Generates the filtered results list of objects by iterating through the unfiltered list
     *     and copying over objects that are allowed by the current filter.
     * Do not use this for large filter list as it is very O(n). See if the filter can be applied at
     *     a different level or manage a filtered list...
     */
    public void filterResults() {
        synchronized( mItems ) {
            // Does not notify; callers must call notifyDataSetChanged afterwards.
            mFilteredItems.clear();
            // ALL forces indenting. ALL_AS_NEEDED starts false and turns true at the first visible
            // item with indented content. AS_NEEDED stays false.
            mIndentAll = mIndentType == IndentType.ALL;

            // Run through each of the items checking whether the filter allows them.
            for( int i=0; i<mItems.size(); i++ ) {
                T object = mItems.get(i);

                if( allowedByFilter( object ) ) {
                    // Stops checking once the flag is true.
                    if( mIndentType == IndentType.ALL_AS_NEEDED && !mIndentAll ) {
                        // Need to check if we're set to indent.
                        mIndentAll = hasIndentedContent( object );
                    }
                    mFilteredItems.add(object);
                }
            }
        }
    }

    public List<T> getNonFilteredItems() {
        // The copy includes items hidden by the filter, and changes to it do not reach the
        // adapter.
        return new ArrayList<T>(mItems);
    }

    /**
     * Set the geocache display style for the search result list. If the value is null, then
     * use the setting.
     * @param displayStyle Geocache display style.
     */
    public void  setGeocacheDisplayStyle( DisplayStyle displayStyle ) {
        // Does not refresh the list; the new style applies to rows bound afterwards.
        mGeocacheDisplayStyle = displayStyle;
    }

}
