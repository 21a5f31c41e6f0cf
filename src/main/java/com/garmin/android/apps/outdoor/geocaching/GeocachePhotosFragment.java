/*
 * Shows a geocache's photos in a grid and loads them in two stages through the fragment's loader
 * manager. A path loader first returns a pair of arrays: normal photo paths and spoiler photo
 * paths. An image loader then runs again and again, each time decoding the first photo whose slot
 * in mBitmaps is still null, until no slot is null. populateViews turns the current arrays into
 * grid children, and each child opens its file in an external viewer on click. The arrays are
 * saved in the instance state bundle, so after recreation loading carries on from where it
 * stopped.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.gal.objs.GeocacheDetails;

public class GeocachePhotosFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>
{
		
	
	/**
	 * Read from the fragment arguments; only its GC code is used, by the path loader.
	 */
	private GeocacheDetails mGeocacheDetails;
	/**
	 * Index-aligned with mBitmaps: mBitmaps[i] holds the decoded image for mPhotoPaths[i].
	 */
	private String[] mPhotoPaths;
	/**
	 * Spoiler paths are never decoded; each one only gets a fixed spoiler icon in the grid.
	 */
	private String[] mSpoilerPhotoPaths;
	/**
	 * Null until the path loader finishes, which is what shows the progress wheel; a null element
	 * marks a photo not decoded yet, and the first null element is the next one the image loader
	 * decodes.
	 */
	private Bitmap[] mBitmaps;
	
	ViewGroup mPhotoDetails;
	ProgressBar mProgressBar;
	TextView mEmptyText;
	
	TextView mPhotosInfo;
	/**
	 * populateViews adds children in order, one per normal photo and then one per spoiler path, so
	 * child i stands for mBitmaps[i].
	 */
	ViewGroup mPhotosGrid;	//GridLayout
	
	
	/**
	 * Each stage reuses a single loader id, so only one image decode runs at a time.
	 */
	private static final int LOADER_PATHS = 1000;
	private static final int LOADER_IMAGE = 2000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		
		// Must be set before checkInitNextLoader, because the path loader built in onCreateLoader
		// reads the GC code from it.
		mGeocacheDetails = getArguments().getParcelable("extras_geocache_details");
		
		if (savedInstanceState != null) {
			mPhotoPaths = savedInstanceState.getStringArray("mPhotoPaths");
			mSpoilerPhotoPaths = savedInstanceState.getStringArray("mSpoilerPhotoPaths");
			// Bitmaps come back as a Parcelable array and are copied into a Bitmap array; null
			// elements stay null and are decoded again.
			Parcelable[] savedBitmaps = savedInstanceState.getParcelableArray("mBitmaps");
			if (savedBitmaps != null) {
				mBitmaps = new Bitmap[savedBitmaps.length];
				System.arraycopy(savedBitmaps, 0, mBitmaps, 0, savedBitmaps.length);
			}
		}
		
		// Passing false means initLoader, so a loader that survived recreation is reattached
		// rather than started over; with nothing saved, mBitmaps is null and path loading begins.
		checkInitNextLoader(false);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.geocache_photos_fragment, container, false);
		
		mPhotosGrid = (ViewGroup)v.findViewById(R.id.geocache_photos_grid_layout);
		mPhotoDetails = (ViewGroup) v.findViewById(R.id.geocache_photo_details_layout);
		mProgressBar = (ProgressBar)v.findViewById(R.id.progress_bar);
		mEmptyText = (TextView)v.findViewById(R.id.empty_text);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so the grid matches whatever the loaders delivered while the
		// fragment was in the background.
		populateViews();
	}
	
	private void populateViews() {
		populateViews(false);
	}
	
	private void populateViews(boolean forceRepopulateBitmaps)
	{
		// A null mBitmaps means the paths are not known yet.
		if (mBitmaps == null) {
			// show progress wheel
			mPhotoDetails.setVisibility(View.INVISIBLE);
			mEmptyText.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
		else {
			// dont show progress wheel
			mPhotoDetails.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			
			// mSpoilerPhotoPaths is non-null here because onLoadFinished sets it in the same step
			// that creates mBitmaps.
			if (mBitmaps.length == 0 && mSpoilerPhotoPaths.length == 0) {
				// show empty list display
				mEmptyText.setVisibility(View.VISIBLE);
			}
			else {
				mEmptyText.setVisibility(View.INVISIBLE);
				
				// if number of views and photos don't match
				if (mPhotosGrid.getChildCount() != (mBitmaps.length + mSpoilerPhotoPaths.length) || forceRepopulateBitmaps) {
					// Runs only when the child count differs from photos plus spoilers, or when a
					// rebuild is forced. For example, 3 photos and 2 spoilers with 5 children
					// present keeps the existing views, which onLoadFinished swaps in one at a
					// time.
					mPhotosGrid.removeAllViews();
					
					// add imageviews if bitmap exists - otherwise add a progressbar
					int i = 0;
					// i tracks the position in mBitmaps, so each button opens the matching
					// mPhotoPaths entry.
					for (Bitmap b : mBitmaps) {
						if (b != null) {
							// allow user to click on image button to view image externally
							
							ImageButton tv = new ImageButton(getActivity());
							tv.setImageBitmap(b);
							
							// Copied into a final local so the listener captures this photo's
							// path.
							final String path = mPhotoPaths[i];
							tv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setAction(android.content.Intent.ACTION_VIEW);
									// Paths are plain file system paths; the file scheme is
									// prepended, and any app that handles image types may open the
									// file.
									intent.setDataAndType(Uri.parse("file://" + path), "image/*");
									startActivity(intent);                
								}
							});
							prepImageViewForGrid(tv);
							mPhotosGrid.addView(tv);
						}
						else {
							// Placeholder for a photo still being decoded; onLoadFinished replaces
							// it at the same index when its bitmap arrives.
							ProgressBar pb = new ProgressBar(getActivity());
							prepViewForGrid(pb);
							mPhotosGrid.addView(pb);
						}
						i++;
					}
					
					// for each paths in mSpoilerPhotoPaths, add a button image
					for (i = 0; i < mSpoilerPhotoPaths.length; i++) {
						// allow user to click on image button to view image externally
						ImageButton tv = new ImageButton(getActivity());
						// Spoilers show a fixed icon instead of the picture, so the picture is
						// seen only after a tap.
						tv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.opie_spoiler));
						final String path = mSpoilerPhotoPaths[i];
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse("file://" + path), "image/*");
								startActivity(intent);                
							}
						});
						prepImageViewForGrid(tv);
						mPhotosGrid.addView(tv);
					}
				}
			}
		}		
	}
	
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args)
	{
		// Stays null for any other id.
		AsyncLoader loader = null;
		if (id == LOADER_PATHS) {
			GeocacheImagePathLoader l = new GeocacheImagePathLoader(getActivity());
    		l.setGeocacheCode(mGeocacheDetails.getGCCode());
    		loader = l;
		}
		else if (id == LOADER_IMAGE) {
			SubsampleImageLoader l = new SubsampleImageLoader(getActivity());
			// Decodes the first photo that has no bitmap yet; onLoadFinished stores the result at
			// that same index, because no slot is filled between the two calls.
			int indexToLoad = getNextUnloadedBitmapIndex();
    		l.setFilename(mPhotoPaths[indexToLoad]);
    		loader = l;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object obj)
	{
		if (loader.getId() == LOADER_PATHS) {
			// populate which ever views we can right now, and init the next photo loader
			@SuppressWarnings("unchecked")
			Pair<String[], String[]> pathsAndSpoilers = (Pair<String[], String[]>)obj;
			// A null array becomes an empty one, so later length checks need no null test.
			if (pathsAndSpoilers.first == null) {
				mPhotoPaths = new String[0];
			}
			else {
				mPhotoPaths = pathsAndSpoilers.first;	
			}
			if (pathsAndSpoilers.second == null) {
				mSpoilerPhotoPaths = new String[0];
			}
			else {
				mSpoilerPhotoPaths = pathsAndSpoilers.second;	
			}
			// One null slot per normal photo, so image loading starts at index 0. With no photos
			// the array is empty, and checkInitNextLoader starts no image loader.
			mBitmaps = new Bitmap[mPhotoPaths.length];
			populateViews();
		}
		else if (loader.getId() == LOADER_IMAGE) {
			Bitmap bitmap = (Bitmap)obj;
			// A failed decode gets the placeholder picture so the slot is still filled; a null
			// left here would keep it the first unloaded index, and the same photo would be
			// requested again.
			if (bitmap == null) {
				BitmapDrawable d = (BitmapDrawable)getActivity().getResources().getDrawable(R.drawable.photo_placeholder);
				bitmap = d.getBitmap();
			}
			// Same index the loader was created for, since it was still the first null slot.
			int i = getNextUnloadedBitmapIndex();
			mBitmaps[i] = bitmap;
			
			// pop Image in mBitmaps[x] into view
			if (mPhotosGrid != null &&
				mPhotosGrid.getChildCount() > i)
			{
				// Done only when the grid already has a child at i; otherwise populateViews later
				// builds the view from mBitmaps.
				mPhotosGrid.removeViewAt(i);
				ImageView tv = new ImageView(getActivity());
				tv.setImageBitmap(bitmap);
				
				// allow user to click on image view to view image externally
				final String path = mPhotoPaths[i];
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + path), "image/*");
						startActivity(intent);                
					}
				});
				prepImageViewForGrid(tv);
				mPhotosGrid.addView(tv, i);
			}
		}
		
		// begin loading image[i+1]
		checkInitNextLoader(true);
	}

	/**
	 * Leaves the arrays untouched, so photos already loaded stay shown after a loader reset.
	 */
	@Override
	public void onLoaderReset(Loader<Object> arg0)
	{
	}
	
	/**
	 * Starts the next stage: the path loader while paths are unknown, otherwise the image loader
	 * while any slot is null. b picks restart, which is used after a finished load so a new loader
	 * decodes the next index; false picks init, so a loader kept across recreation is reused.
	 */
	private void checkInitNextLoader(boolean b)
	{
		if (mBitmaps == null) {
			// init
			getLoaderManager().initLoader(LOADER_PATHS, null, this);
		}
		else {
			int unloadedIndex = getNextUnloadedBitmapIndex();
			// An index equal to the length means every photo has a bitmap, so loading stops.
			if (unloadedIndex < mBitmaps.length) {
				if (b) {// restart
					getLoaderManager().restartLoader(LOADER_IMAGE, null, this);
				}
				else { // init
					getLoaderManager().initLoader(LOADER_IMAGE, null, this);
				}
				
			}
		}
	}
	
	/**
	 * Returns the first null slot, or mBitmaps.length when none is null; for example [b, null,
	 * null] gives 1 and [b, b] gives 2. mBitmaps must be non-null.
	 */
	private int getNextUnloadedBitmapIndex()
	{
		int index = mBitmaps.length;
		for (int i = 0; i < mBitmaps.length; i++) {
			if (mBitmaps[i] == null) {
				return i;
			}
		}
		return index;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    super.onSaveInstanceState(savedInstanceState);
	    
	    savedInstanceState.putStringArray("mPhotoPaths", mPhotoPaths);
	    
	    savedInstanceState.putStringArray("mSpoilerPhotoPaths", mSpoilerPhotoPaths);
	    
	    // Decoded bitmaps go into the bundle, so photos already loaded survive recreation without
	    // being decoded again.
	    savedInstanceState.putParcelableArray("mBitmaps", mBitmaps);
	}
	
	private void prepImageViewForGrid(ImageView tv) 
	{
		tv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// Gives every photo and spoiler cell the same shadow background.
		tv.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.small_shadow));
		
		prepViewForGrid(tv);
	}

	private void prepViewForGrid(View v)
	{
		// Each cell is a fixed 120 by 120 with a margin of 5 on every side, centered in its grid
		// cell; these are raw pixels, not scaled by density.
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
		lp.width = 120;
		lp.height = 120;
		
		int margins = 5;
		lp.setMargins(margins, margins, margins, margins);
		lp.setGravity(Gravity.CENTER);
		
		v.setLayoutParams(lp);
	}
	
	
	
}
