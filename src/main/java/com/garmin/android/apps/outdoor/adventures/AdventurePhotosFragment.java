/*
 * Shows a grid of an adventure's photos, loaded in two stages through the LoaderManager. A paths
 * loader lists the adventure's image files, which sizes mBitmaps to one slot per path. An image
 * loader then runs again and again, each run filling the first empty slot, until none remain. The
 * grid keeps one child per slot, showing a spinner until that slot's bitmap arrives, so slot index
 * and child index match. Tapping a photo opens its file with an ACTION_VIEW intent.
 */
package com.garmin.android.apps.outdoor.adventures;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.garmin.android.apps.outdoor.geocaching.SubsampleImageLoader;
import com.garmin.android.apps.outdoor.util.AsyncLoader;
import com.garmin.android.gal.objs.AdventureDetails;

public class AdventurePhotosFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object> {
    
    String temp;
    
    ViewGroup mPhotoDetails;
    ViewGroup mPhotosGrid;
    TextView mPhotosInfo;
    ProgressBar mProgressBar;
    
    private static final int LOADER_PATHS = 1000;
    private static final int LOADER_IMAGE = 2000;
    
    /**
     * Supplied in the arguments; its adventure uid selects the directory the paths loader scans.
     */
    private AdventureDetails mAdventureDetails;
    /**
     * One entry per photo file, set by the paths loader or by restored state; its indexes line up
     * with mBitmaps.
     */
    private String[] mPhotoPaths;
    /**
     * Null until the paths are known, which shows the progress bar and makes checkInitNextLoader
     * fetch paths; once set, a null slot means that photo is not loaded yet.
     */
    private Bitmap[] mBitmaps;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mAdventureDetails = (AdventureDetails) getArguments().getParcelable("extras_adventure_details");
        
        // Restored paths and slots let loading resume at the first empty slot without reloading
        // the paths. A missing bitmap array leaves mBitmaps null so the paths load again.
        if (savedInstanceState != null) {
            mPhotoPaths = savedInstanceState.getStringArray("mPhotoPaths");
            Parcelable[] parcelableBitmaps = savedInstanceState.getParcelableArray("mBitmaps");
            if (parcelableBitmaps != null) {
                int length = parcelableBitmaps.length;
                mBitmaps = new Bitmap[length];
                for (int i = 0; i < length; i++) {
                    mBitmaps[i] = (Bitmap) parcelableBitmaps[i];
                }
            }
        }
        
        // The paths loader uses initLoader, so one that survived a configuration change is
        // reused; after a restore the image loader restarts because the slots start empty again.
        checkInitNextLoader(savedInstanceState != null);
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adventure_photos_fragment, container, false);
        
        mPhotosGrid = (ViewGroup) view.findViewById(R.id.adventure_photos_grid_layout);
        mPhotoDetails = (ViewGroup) view.findViewById(R.id.adventure_photo_details_layout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        populateViews();
    }
    
    private void populateViews() {
        populateViews(false);
    }
    
    private void populateViews(boolean forceRepopulateBitmaps) {
        // No paths yet, so the details area is hidden and the fragment-wide progress bar is shown.
        if (mBitmaps == null) {
            mPhotoDetails.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mPhotoDetails.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            
            // The grid is rebuilt only when its child count no longer matches the slot count, e.g.
            // on the first call after paths arrive or after the view was recreated; an empty path
            // list leaves the grid empty.
            if (mBitmaps.length != 0 && 
                    (mPhotosGrid.getChildCount() != mBitmaps.length || forceRepopulateBitmaps)) {
                mPhotosGrid.removeAllViews();
                
                int bitmapIndex = 0;
                for (Bitmap bitmap : mBitmaps) {
                    if (bitmap != null) {
                        ImageButton imageView = new ImageButton(getActivity());
                        imageView.setImageBitmap(bitmap);
                        final String path = mPhotoPaths[bitmapIndex];
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse("file://" + path),"image/*");
                                startActivity(intent);
                            }
                        });
                        prepImageViewForGrid(imageView);
                        mPhotosGrid.addView(imageView);
                    } else {
                        ProgressBar progressBar = new ProgressBar(getActivity());
                        prepViewForGrid(progressBar);
                        mPhotosGrid.addView(progressBar);
                    }
                    bitmapIndex++;
                }
            }
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        AsyncLoader loader = null;
        
        // The paths loader scans for the adventure's photo files.
        if (id == LOADER_PATHS) {
            AdventureImagePathLoader imagePathLoader = new AdventureImagePathLoader(getActivity());
            loader = imagePathLoader;
            imagePathLoader.setAdventurePhotoDir(mAdventureDetails.getAdventureUid());
        } else if (id == LOADER_IMAGE) {
            SubsampleImageLoader imageLoader = new SubsampleImageLoader(getActivity());
            loader = imageLoader;
            // The image loader always targets the first empty slot; since slots fill strictly in
            // order, this is the same index onLoadFinished fills when the result arrives.
            int index = getNextUnloadedBitmapIndex();
            imageLoader.setFilename(mPhotoPaths[index]);
        }
        
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object object) {
        if (loader.getId() == LOADER_PATHS) {
            String[] temp = (String[]) object;
            // A null result is treated as no photos, giving a zero-length slot array so loading
            // ends instead of fetching paths again.
            if (temp == null) {
                mPhotoPaths = new String[0];
            } else {
                mPhotoPaths = temp;
            }
            mBitmaps = new Bitmap[mPhotoPaths.length];
            populateViews();
        } else if (loader.getId() == LOADER_IMAGE) {
            Bitmap bitmap = (Bitmap) object;
            // A failed image is replaced by the placeholder so its slot stops being empty;
            // otherwise the next run would pick the same path again and loop.
            if (bitmap == null) {
                bitmap = ((BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.photo_placeholder)).getBitmap();
            }
            int index = getNextUnloadedBitmapIndex();
            mBitmaps[index] = bitmap;
            // The grid may not exist yet or may not hold this child; the bitmap is still stored,
            // and populateViews draws it later.
            if (mPhotosGrid != null && mPhotosGrid.getChildCount() > index) {
                mPhotosGrid.removeViewAt(index);
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageBitmap(bitmap);
                final String path = mPhotoPaths[index];
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + path),"image/*");
                        startActivity(intent);
                    }
                });
                prepImageViewForGrid(imageView);
                mPhotosGrid.addView(imageView, index);
            }
        }
        
        // restartLoader is needed because every image reuses the same loader id; initLoader would
        // hand back the finished loader and its old result instead of calling onCreateLoader for
        // the next slot.
        checkInitNextLoader(true);
    }
    
    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
    
    /**
     * Starts the paths loader while there are no slots, otherwise the image loader for the next
     * empty slot; when all slots are full nothing is started, which ends the chain.
     */
    private void checkInitNextLoader(boolean restart) {
        if (mBitmaps == null) {
            getLoaderManager().initLoader(LOADER_PATHS, null, this);
        } else {
            final int i = getNextUnloadedBitmapIndex();
            if (i < mBitmaps.length) {
                if (restart) {
                    getLoaderManager().restartLoader(LOADER_IMAGE, null, this);
                } else {
                    getLoaderManager().initLoader(LOADER_IMAGE, null, this);
                }
            }
        }
    }
    
    /**
     * Returns the first null slot, or the array length when all are filled, e.g. [photo, null,
     * null] gives 1 and a full three-slot array gives 3. Callers must ensure mBitmaps is non-null.
     */
    private int getNextUnloadedBitmapIndex() {
        for (int i = 0; i < mBitmaps.length; i++) {
            if (mBitmaps [i] == null) {
                return i;
            }
        }
        return mBitmaps.length;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("mPhotoPaths", mPhotoPaths);
        // Only the slot count is saved, all slots null, so images load again after a restore.
        outState.putParcelableArray("mBitmaps", (mBitmaps == null) ? null : new Bitmap[mBitmaps.length]);
    }
    
    private void prepImageViewForGrid(ImageView imageView) {
        imageView .setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.small_shadow));
        prepViewForGrid(imageView);
    }
    
    /**
     * A fixed 120 by 120 pixel cell with 5-pixel margins, centred, shared by images and spinners
     * so placeholders take the same space.
     */
    private void prepViewForGrid(View view) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = 120;
        params.height = 120;
        params.setMargins(5, 5, 5, 5);
        params.setGravity(Gravity.CENTER);
        view.setLayoutParams(params);
    }
}
