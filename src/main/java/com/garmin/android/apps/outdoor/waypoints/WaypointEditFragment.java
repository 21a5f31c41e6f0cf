package com.garmin.android.apps.outdoor.waypoints;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormat;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormatFactory;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.gpx.GpxHelper;
import com.garmin.android.apps.outdoor.map.MapActivitiesHelper;
import com.garmin.android.apps.outdoor.proximity.ProximityDialogFragment;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.apps.outdoor.routes.RouteManagerActivity;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.FilePath;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.apps.outdoor.waypoints.animation.ResizeAnimation;
import com.garmin.android.apps.outdoor.whereto.WhereToActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.BmpSymbol;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.UserRoutePoint;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.ServiceManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class WaypointEditFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnLayoutChangeListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener, ProximityDialogFragment.ProximityDialogListener, CoordinateFormat.CoordinateChangeListener, GpxHelper.IGpxSharer {

	/**
	 * Request codes must stay distinct, because onActivityResult dispatches on them.
	 */
	private static final int    REQ_CODE_SYMBOL_SELECT  = 0;
	private static final int    REQ_CODE_PHOTO_SELECT   = 1;
	private static final int    REQ_CODE_PHOTO_TAKE     = 2;
	private static final int    REQ_CODE_PHOTO_CROP     = 3;
	private static final int    REQ_CODE_PROJECTION     = 4;
	private static final int REQ_CODE_MOVE_LOCATION = 5;
	/**
	 * Result code sent to the caller when the waypoint was deleted. It is the same value as
	 * Activity.RESULT_FIRST_USER.
	 */
	public static final int     RESULT_DELETED          = 1;

	public static final String EXTRA_WAYPOINT_ID      = "WAYPOINT_ID";
	public static final String EXTRA_COORDINATE_FORMAT = "COORD_FORMAT_TYPE";
	public static final String EXTRA_SEARCH_RESULT    = "SEARCH_RESULT";

	private static final String TEMP_PHOTO_FILENAME = "capture.jpg";

	private static final File PHOTO_DIR = new File(FilePath.WAYPOINT_PICS_DIR);
	private static final File THUMBS_DIR = new File(FilePath.WAYPOINT_THUMBS_DIR);

	private boolean mPhotoExists = false;
	private ImageButton mWptSymbol;
	private EditText mWptName;
	private EditText mWptNote;
	private EditText mWptElevation;
	private EditText mWptDepth;
	private ImageView mWptPhoto;
	private ImageButton mLocationMenu;

	private Button mDoneButton;

	private int mWaypointId;
	private Waypoint mWaypoint;
	private WaypointEditActivity mActivity;
	private CoordinateFormat mCoordinates;
	private SemiCirclePosition mLocation;
	private CoordinateSettings.CoordinateFormatType mFormat;

	private boolean mPhotoLoaded;
	private boolean mPhotoExpanded;
	private PopupMenu mPhotoPopup;
	private int mPhotoHeight;
	private float mPhotoScale;
	private String mPhotoMimeType;

	private File mSelectedPhoto;
	private boolean mShouldSave = false;
	private SearchResult mSearchResult;

	private GpxHelper mGpxHelper = null;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Check if profile changed and waypoint not deleted.
			// In theory this could be the case if a remote server synched a waypoint during the profile switch.
			if (mWaypoint != null) populateFields();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create some actionbar buttons from this fragment.
		setHasOptionsMenu(true);

		// Keep this fragment across configuration changes.
		setRetainInstance(true);

		// The height of the photo when not expanded.
		mPhotoHeight = getResources().getDimensionPixelSize(R.dimen.waypoint_preview_photo_size);

		// Grab the arguments passed into this fragment.
		Bundle extras = getArguments();
		// Arguments are read once, because the retained instance does not run onCreate again on
		// rotation. mSelectedPhoto and mPhotoMimeType also survive while the camera or crop
		// activity is in front.
		if (extras != null) {
			mWaypointId = extras.getInt(EXTRA_WAYPOINT_ID);
			mSearchResult = (SearchResult)extras.getParcelable(EXTRA_SEARCH_RESULT);
			mFormat = (CoordinateSettings.CoordinateFormatType)extras.getSerializable(EXTRA_COORDINATE_FORMAT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.waypoint_edit, container, false);
		
		mCoordinates = CoordinateFormatFactory.getCoordinateFormat(mFormat, this);
		if (mCoordinates != null) {
			mCoordinates.createView(getActivity(), (ViewGroup)view.findViewById(R.id.coordinates_frame));
			mCoordinates.setLocation(mLocation);
		}
		mWptSymbol = (ImageButton)view.findViewById(R.id.waypoint_symbol_button);
		mWptName = (EditText)view.findViewById(R.id.waypoint_name_edit);
		mWptNote = (EditText)view.findViewById(R.id.waypoint_note_edit);
		mWptElevation = (EditText)view.findViewById(R.id.waypoint_elevation_edit);
		mWptDepth = (EditText)view.findViewById(R.id.waypoint_depth_edit);
		mWptPhoto = (ImageView)view.findViewById(R.id.waypoint_photo);
		mLocationMenu = (ImageButton)view.findViewById(R.id.location_menu);

		// mWaypoint must be loaded before populateFields and loadPhoto read it.
		if (mWaypoint == null) {
			loadWaypoint();
		}
		populateFields();

		// Insert the photo and symbol.
		mWptPhoto.addOnLayoutChangeListener(this);
		// The layout listener set just above lets the photo be sized once the ImageView has real
		// dimensions.
		mWptPhoto.setOnClickListener(this);
		mLocationMenu.setOnClickListener(this);
		mWptSymbol.setOnClickListener(this);
		mWptElevation.setOnFocusChangeListener(this);
		mWptDepth.setOnFocusChangeListener(this);

		loadPhoto();

		// This is tricky, we make the ActionBar show a view in its Done position.
		mDoneButton = (Button) inflater.inflate(R.layout.waypoint_edit_nav, null);
		mDoneButton.setOnClickListener(this);
		// Passing only DISPLAY_SHOW_CUSTOM replaces every other display option, so the bar shows
		// the custom Done view in place of the title and home items.
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActivity().getActionBar().setCustomView(mDoneButton);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set false here because loadPhoto in onCreateView ran before layout, when the view's
		// width and height were still 0. The next onLayoutChange then reloads the photo at the
		// view's real size.
		mPhotoLoaded = false;

		// Register a receiver to be told if the current profile changes.
		getActivity().registerReceiver(mReceiver, new IntentFilter("com.garmin.android.ACTIVE_PROFILE_CHANGED")); //$NON-NLS-1$
		// The receiver is registered here and unregistered in onPause, so the profile refresh only
		// runs while resumed. Unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		mGpxHelper = new GpxHelper(this, getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mPhotoPopup != null) {
			// Dismissing calls onDismiss and so collapsePhoto, which shows the action bar again.
			// That only happens while mPhotoExpanded is still true, so the flag is cleared
			// afterwards.
			mPhotoPopup.dismiss();
		}
		mPhotoExpanded = false;

		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a WaypointEditActivity, because the averaging item writes to its
		// mExitting field.
		mActivity = (WaypointEditActivity) activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.waypoint_edit, menu);
		
		MenuItem item = menu.findItem(R.id.menu_item_share);
		if (mGpxHelper != null) {
			mGpxHelper.bindShareMenu(getActivity(), item);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		ComponentName cn = getActivity().getCallingActivity();
		// The map item is only shown when this screen was started for a result by
		// WaypointManagerActivity. getCallingActivity is null otherwise.
		if (cn == null || !cn.getClassName().endsWith(WaypointManagerActivity.class.getName())) {
			menu.findItem(R.id.menu_map).setVisible(false);
		}

		setupPhotoOptions(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return onOptionsItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch(item.getItemId()) {
		case R.id.menu_find_near:
			intent = new Intent(getActivity(), WhereToActivity.class);
			SearchNearHelper.attachSearchNearPlaceToIntent(mWaypoint.toPlace(),
					SearchNearHelper.SearchNear.WAYPOINT, intent);
			startActivity(intent);
			return true;
		case R.id.menu_set_proximity:
			FragmentManager fm = getFragmentManager();
			ProximityDialogFragment pf = new ProximityDialogFragment();
			pf.setListener(this);
			pf.setInitialValue(mWaypoint.getProximityDistance());
			pf.show(fm, "fragment_edit_proximity");
			return true;
		case R.id.menu_add_to_route:
			intent = new Intent(getActivity(), RouteManagerActivity.class);
			try {
				// A route point needs the service's index for this name and position. If the
				// service fails, nothing is started.
				int idx = ServiceManager.getService().getDbmIndex(mWaypoint.getName(), mWaypoint.getPosition());
				UserRoutePoint routePoint = new UserRoutePoint(idx, mWaypoint.getName(), mWaypoint.getPosition());
				intent.putExtra("addPoint", routePoint);
				startActivity(intent);
			} catch (RemoteException e) {
			} catch (GarminServiceException e) {
			}
			return true;
		case R.id.menu_delete:
			DialogFragment df = new ConfirmationDialogFragment();
			df.show(getFragmentManager(), "confirmationDialog");
			return true;
		case R.id.menu_project_waypoint:
			// Saved first so the waypoint exists and holds the edited position the projection
			// starts from.
			saveWaypoint();
			intent = new Intent(getActivity(), WaypointProjectionActivity.class);
			intent.putExtra(WaypointProjectionFragment.EXTRA_LATITUDE, SemicircleMath.semicircleToDecmal(mWaypoint.getPosition().getLatitude()));
			intent.putExtra(WaypointProjectionFragment.EXTRA_LONGITUDE, SemicircleMath.semicircleToDecmal(mWaypoint.getPosition().getLongitude()));
			startActivityForResult(intent, REQ_CODE_PROJECTION);
			return true;
		case R.id.menu_average_location:
			// TODO if mWaypoint is null
		    // TODO if mShouldSave is true, prompt user to save before starting average alg
			intent = new Intent(getActivity(), WaypointAveragingActivity.class);
			intent.putExtra(WaypointAveragingFragment.EXTRA_WAYPOINT_ID, mWaypointId);
			intent.putExtra(WaypointAveragingFragment.EXTRA_LATITUDE, SemicircleMath.semicircleToDecmal(mWaypoint.getPosition().getLatitude()));
			intent.putExtra(WaypointAveragingFragment.EXTRA_LONGITUDE, SemicircleMath.semicircleToDecmal(mWaypoint.getPosition().getLongitude()));
			intent.putExtra(WaypointAveragingFragment.EXTRA_NAME, mWaypoint.getName());
			mActivity.mExitting = false;
			startActivity(intent);
			return true;
		case R.id.menu_map:
			// A search result, when one was passed in, is shown in preference to the waypoint.
			Place place = mSearchResult != null ? mSearchResult : mWaypoint.toPlace();
			LocationReviewManager.showPlace(getActivity(), place);
			return true;
        case R.id.menu_move_waypoint:
        		MapActivitiesHelper.moveLocation(this, REQ_CODE_MOVE_LOCATION, mWaypoint.toPlace());
        		return true;
		case R.id.menu_reposition_here:
			Location location = LocationHelper.getLastKnownLocation(getActivity());
			if (location == null) {
				Toast.makeText(getActivity(), getString(R.string.waypoint_reposition_failed), Toast.LENGTH_LONG).show();
			} else {
				setLocation(location);
			}
			return true;
		case R.id.imageFromGallery:
			// Both photo directories must exist before doCropPhoto writes into them.
			initPhotoDirectories();
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			intent.setType("image/*");
			startActivityForResult(intent, REQ_CODE_PHOTO_SELECT);
			return true;
		case R.id.imageFromCamera:
			initPhotoDirectories();
			// Fixed file name, so each capture overwrites the previous one.
			mSelectedPhoto = new File(getActivity().getExternalCacheDir(), TEMP_PHOTO_FILENAME);
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mSelectedPhoto));
			startActivityForResult(intent, REQ_CODE_PHOTO_TAKE);
			return true;
		case R.id.removeImage:
			ImageManager.removeImages(mWaypoint.getImageFileName());
			mWaypoint.setImageFileName("");
			mPhotoLoaded = false;
			// Called directly because only mPhotoLoaded matters. This reloads the view, which now
			// shows the placeholder.
			onLayoutChange(mWptPhoto, 0, 0, 0, 0, 0, 0, 0, 0);
			mShouldSave = true;
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean createShareGpx() {
		return GpxHelper.createTempGpx(getActivity(), mWaypoint.toPlace());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_SYMBOL_SELECT:
			if (resultCode == Activity.RESULT_OK) {
				// The result carries the symbol's ordinal. A missing extra falls back to
				// BMP_SYM_NULL, and an ordinal outside the enum throws
				// ArrayIndexOutOfBoundsException.
				BmpSymbol.BitmapHandleType newSymbol = BmpSymbol.BitmapHandleType.values()[data.getIntExtra("SYMBOL_NAME",BmpSymbol.BitmapHandleType.BMP_SYM_NULL.ordinal())];
				if (newSymbol != mWaypoint.getSymbol()) {
					mWaypoint.setSymbol(newSymbol);
					Drawable icon = getResources().getDrawable(WaypointSymbol.getImageResource(newSymbol));
					mWptSymbol.setImageDrawable(icon);
					mShouldSave = true;
				}
			}
			break;
		case REQ_CODE_PHOTO_SELECT:
			if (resultCode == Activity.RESULT_OK) {
				doSelectPhoto(data);
			}
			break;
		case REQ_CODE_PHOTO_TAKE:
			if (resultCode == Activity.RESULT_OK) {
				// The camera returns no data here. The image is read from the mSelectedPhoto file
				// set before launch. The crop result is then saved as JPEG.
				Intent intent = getCropImageIntent(Uri.fromFile(mSelectedPhoto));
				mPhotoMimeType = "image/jpeg";
				startActivityForResult(intent, REQ_CODE_PHOTO_CROP);
			}
			break;
		case REQ_CODE_PHOTO_CROP:
			if (resultCode == Activity.RESULT_OK) {
				doCropPhoto(data);
			}
			break;
		case REQ_CODE_PROJECTION:
			if (resultCode == Activity.RESULT_OK) {
				// If the original waypoint was edited since it was last saved, save it before proceeding
				if (shouldSave()) {
					saveWaypoint();
				}
				
				Waypoint newWpt = new Waypoint();
				// Missing extras default to 0 degrees.
				double newLatitude = data.getDoubleExtra(WaypointProjectionFragment.EXTRA_LATITUDE, 0);
				double newLongitude = data.getDoubleExtra(WaypointProjectionFragment.EXTRA_LONGITUDE, 0);
				newWpt.setPosition(new SemiCirclePosition(SemicircleMath.decmalToSemicircle(newLatitude),
						SemicircleMath.decmalToSemicircle(newLongitude)));

				String projectedName = data.getStringExtra(WaypointProjectionFragment.EXTRA_NAME);
				newWpt.setName(projectedName);

				newWpt.setSymbol(BmpSymbol.BitmapHandleType.BMP_SYM_BLUE_FLAG);
				newWpt.setDateTime(System.currentTimeMillis());
				
				// Stays -1 if the service call fails. In that case the activity finishes rather
				// than opening an unsaved waypoint.
				int newWptIdx = -1;
				try {
					newWptIdx = ServiceManager.getService().newWaypoint(newWpt);
				} catch (RemoteException e) {}
				  catch (GarminServiceException e) {}
				
				if (Intent.ACTION_EDIT.equals(data.getAction()) && newWptIdx != -1) {
					// User chose to edit the newly created waypoint.
					// Clear mPhotoLoaded so we don't get the old photo back, then reload.
					mWaypointId = newWptIdx;
					// Switches this editor to the new waypoint. mPhotoLoaded is cleared below so
					// the previous waypoint's photo is replaced.
					loadWaypoint();
					populateFields();
				} else {
					getActivity().finish();
				}
				mPhotoLoaded = false;
				onLayoutChange(mWptPhoto, 0, 0, 0, 0, 0, 0, 0, 0);
			}
			break;
		case REQ_CODE_MOVE_LOCATION:
			if(resultCode == Activity.RESULT_OK) {
				doMoveLocation(data);
			}
			break;
		}
	}

	/**
	 * Handles focus for WaypointEditFragment
	 * 
	 * If the elevation or depth field gains focus we replace its text with a plain number,
	 * so the user can edit it.  If it loses focus we put the units back on the
	 * end.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == mWptElevation || v == mWptDepth) {
			EditText editText = (EditText)v;
			if (hasFocus) {
				// Strips the unit suffix for editing, so "120 m" becomes "120".
				String digits = editText.getText().toString().split(" ")[0];
				editText.setText(digits);
			} else {
				String newDigits = editText.getText().toString();
				// Matches only text that has no digits at all, such as a bare unit like "m". That
				// text is cleared so no unit is appended to it. "12.5" and "-5" are kept.
				if (newDigits.matches("\\D+")) {
					newDigits = "";
					editText.setText(newDigits);
				}
				if (!newDigits.isEmpty()) {
					String withUnits = "";
					if (v == mWptElevation) {
						// Appends the current unit again, so "120" becomes "120 " plus the
						// elevation unit abbreviation.
						withUnits = String.format("%s %s", newDigits, UnitSettings.getElevationUnitStringAbbrev(getActivity()));
					} else if (v == mWptDepth) {
						withUnits = String.format("%s %s", newDigits, UnitSettings.getDepthUnitString(getActivity()));
					}
					editText.setText(withUnits);
				}
			}
		}
		return;
	}

	/**
	 * Handles general click events for WaypointEditFragment
	 * 
	 * This handles clicks to the symbol, photo, location menu and the Done button on the action bar.
	 */
	@Override
	public void onClick(View v) {
		if (v == mWptSymbol) {
			Intent intent = new Intent(getActivity(), IconSelectionActivity.class);
			startActivityForResult(intent, REQ_CODE_SYMBOL_SELECT);
		} else if (v == mWptPhoto) {
			togglePhoto();
		} else if (v == mDoneButton) {
			getActivity().finish();
		} else if (v == mLocationMenu) {
			showLocationMenu();
		}
	}

	/**
	 * Make sure the initial photo size is correct
	 * 
	 * We have to check that the photo has been properly sized on the first load after
	 * this fragment goes into the view. We only do this the first time after the fragment is
	 * activated because after that it will be sized correctly, and should only be resized if
	 * a layout change event is received because of rotation of configuration change.  The
	 * final catch is that loadPhoto will prepare a scaled version of the actual photo for
	 * display, and so it must only be called every time the fragment goes on the view, as well
	 * as whenever the layout changes.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (!mPhotoLoaded) {
			loadPhoto();
		}
	}

	/**
	 * Clean up photo when its menu disappears
	 */
	@Override
	public void onDismiss(PopupMenu menu) {
		collapsePhoto();
	}

	/**
	 * Loads a waypoint into this fragment
	 * 
	 * If we've been given a waypoint id, we'll load that waypoint, otherwise
	 * we'll create a new one.
	 */
	private void loadWaypoint() {
		// -1 means a waypoint not yet stored, so a new one is built instead of loaded.
		if (mWaypointId != -1) {
			try {
				mWaypoint = ServiceManager.getService().loadWaypointDetails(mWaypointId);
			} catch (RemoteException e) {
			} catch (GarminServiceException e) {
			}
			// mWaypoint may stay null here. populateFields, loadPhoto and the receiver all skip a
			// null waypoint.
			if (mWaypoint == null) {
				// The waypoint may have been deleted; the editor closes.
				getActivity().finish();
			}
		} else {
			Location location = LocationHelper.getLastKnownLocation(getActivity());
			mWaypoint = new Waypoint();
			// A new waypoint is named after the current date and time in the device's locale
			// formats.
			String dateString = DateFormat.getDateFormat(getActivity()).format(new Date());
			String timeString = DateFormat.getTimeFormat(getActivity()).format(new Date());
			mWaypoint.setName(dateString + " " + timeString);
			// Without a last known fix, the position and altitude keep the Waypoint defaults.
			if (location != null) {
				mWaypoint.setPosition(new SemiCirclePosition(location));
				mWaypoint.setAltitude((float)location.getAltitude());
			}
			mWaypoint.setSymbol(BmpSymbol.BitmapHandleType.BMP_SYM_BLUE_FLAG);
		}
	}

	/**
	 * Populates the widgets with the contents of mWaypoint
	 */
	private void populateFields() {
		if (mWaypoint != null) {
			mWptName.setText(mWaypoint.getName());
			getActivity().getActionBar().setTitle(mWaypoint.getName());
			mCoordinates.setLocation(mWaypoint.getPosition());
			float elev = mWaypoint.getAltitude();
			// 1.0E25f marks an invalid value
			if (elev != 1.0E25f) {
				mWptElevation.setText(UnitSettings.toElevationString(getActivity(), elev));
			} else {
				mWptElevation.setText(null);
			}
			float depth = mWaypoint.getDepth();
			if (depth != 1.0E25f) {
				mWptDepth.setText(UnitSettings.toDepthString(getActivity(), depth));
			} else {
				mWptDepth.setText(null);
			}
			mWptNote.setText(mWaypoint.getComment());
			Drawable icon = getResources().getDrawable(WaypointSymbol.getImageResource(mWaypoint.getSymbol()));
			mWptSymbol.setImageDrawable(icon);
		}
	}

	/**
	 * Saves the waypoint to GAL
	 */
	protected void saveWaypoint() {
		// Fields are copied from the widgets into mWaypoint, then stored. Depth and elevation are
		// typed in the user's units and stored in meters. Empty or digit-free text stores the
		// 1.0E25f sentinel.
		mWaypoint.setName(mWptName.getText().toString());
		mWaypoint.setComment(mWptNote.getText().toString());
		String s = mWptDepth.getText().toString().split(" ")[0];
		if (s.length() != 0 && !s.matches("\\D+")) {
			float depth = Float.parseFloat(s.replace(',', '.'));
			float newMeters = UnitSettings.toMeters(depth, SettingsManager.getDepthUnits(getActivity()));
			mWaypoint.setDepth(newMeters);
		} else {
			mWaypoint.setDepth(1.0E25f);
		}
		try {
			// If the coordinate text cannot be parsed, the previous position is kept and the rest
			// of the save still runs.
			mWaypoint.setPosition(mCoordinates.getLocation());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Latitude and longitude must be in a valid format", Toast.LENGTH_SHORT).show();
		}
		String alt = mWptElevation.getText().toString().split(" ")[0];
		if (alt.length() != 0 && !alt.matches("\\D+")) {
			float elevation = Float.parseFloat(alt);
			float newMeters = UnitSettings.toMeters(elevation, UnitSettings.Elevation.Setting.get(getActivity()));
			mWaypoint.setAltitude(newMeters);
		} else {
			mWaypoint.setAltitude(1.0E25f);
		}
		// Proximity alerts are on exactly when a distance greater than 0 is set.
		mWaypoint.setProximityState(mWaypoint.getProximityDistance() > 0.0 ? true : false);
		// A new waypoint is inserted and its returned id kept, so later saves take the update
		// branch.
		if (mWaypointId == -1) {
			try {
				mWaypointId = ServiceManager.getService().newWaypoint(mWaypoint);
			} catch (RemoteException e) {
				e.printStackTrace();
				return;
			} catch (GarminServiceException e) {
				e.printStackTrace();
				return;
			}
		} else {
			try {
				ServiceManager.getService().updateWaypoint(mWaypoint);
			} catch (RemoteException e) { return; } catch (GarminServiceException e) { return; }
			Toast.makeText(getActivity(), getString(R.string.waypoint_updated), Toast.LENGTH_SHORT).show();
		}
		mShouldSave = false;
	}
	
	/**
	 * Undoes any saves and deletes the waypoint from GAL
	 */
	protected void cancelSave() {
		// Only a stored waypoint can be deleted. Clearing mWaypoint afterwards makes shouldSave
		// return false and makes the profile receiver do nothing.
		if (mWaypointId != -1 && mWaypoint != null) {
			ImageManager.removeImages(mWaypoint.getImageFileName());
			mWaypoint.setImageFileName("");
			try {
				ServiceManager.getService().deleteWaypoint(mWaypoint.getIdx());
			} catch (RemoteException e) {
			} catch (GarminServiceException e) {
			}
			mWaypointId = -1;
			mWaypoint = null;
			mShouldSave = false;
		}
	}

	/**
	 * Ensures the photo directories exist - call before doing any photo stuff
	 */
	private void initPhotoDirectories() {
		PHOTO_DIR.mkdirs();
		THUMBS_DIR.mkdirs();

		// Puts a .nomedia file into the WaypointPictures directory
		// so the photos don't get picked up by the media scanner.
		File nomedia = new File(PHOTO_DIR, ".nomedia");
		// The .nomedia file keeps the photos out of the media scanner. If the file already exists,
		// createNewFile simply returns false.
		try {
			nomedia.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles loading of the photo into the ImageView
	 * 
	 * Note that this method loads the photo at approximately the same size as the ImageView.
	 * If you try and bypass the scaling, the photo will load at 4 times the memory it
	 * ends up actually displayed at.  The load will work okay, but in many cases this will
	 * put the program over its memory limit and crash the app.
	 */
	private void loadPhoto() {
		// Set first, so later layout changes do not decode the photo again until the flag is
		// cleared.
		mPhotoLoaded = true;
		if (mWaypoint != null) {
			String relativePath = mWaypoint.getImageFileName();
			// Only the last path segment of the stored name is used, and it is resolved against
			// PHOTO_DIR. An empty name resolves to PHOTO_DIR itself, which fails isFile, so the
			// placeholder is shown.
			File image = new File(PHOTO_DIR, new File(relativePath).getName());
			String imagePath = image.getAbsolutePath();
			mPhotoExists = image.exists() && image.isFile();
			if (mPhotoExists) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass only reads the image dimensions, which are needed to pick
				// inSampleSize before the full decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				options.inSampleSize = calculateInSampleSize(options, mWptPhoto.getWidth(), mWptPhoto.getHeight());
				options.inJustDecodeBounds = false;
				Bitmap b = BitmapFactory.decodeFile(imagePath, options);
				if (b != null) {
					mWptPhoto.setImageBitmap(b);
				}
				Matrix m = new Matrix();
				// Scale that fits the decoded bitmap to the view width. outWidth now holds the
				// sampled width. A 480 px view and a 240 px bitmap give 2.0, which expandPhoto
				// reuses to size the expanded view.
				mPhotoScale = (float)mWptPhoto.getWidth() / options.outWidth;
				m.setScale(mPhotoScale, mPhotoScale);
				mWptPhoto.setImageMatrix(m);
			}
			// No photo, so show the placeholder
			if (!mPhotoExists) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.photo_placeholder, options);
				options.inSampleSize = calculateInSampleSize(options, mWptPhoto.getWidth(), mWptPhoto.getHeight());
				options.inJustDecodeBounds = false;
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.photo_placeholder, options);
				if (b != null) {
					mWptPhoto.setImageBitmap(b);
					Matrix m = new Matrix();
					mPhotoScale = (float)mWptPhoto.getWidth() / options.outWidth;
					m.setScale(mPhotoScale, mPhotoScale);
					mWptPhoto.setImageMatrix(m);
				}
			}
		}
	}

	/**
	 * Calculates a good scale value to reduce an image to
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return The scale to apply to the image
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		// outWidth and outHeight come from the bounds-only decode.
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Only the ratio of the image's shorter side is used, so the bitmap is never sampled below
		// the view on that side. Landscape example: a 2000x1500 image into a 400x300 view gives
		// round(1500/300) = 5. Portrait example: a 1000x2000 image into a 500x500 view gives
		// round(1000/500) = 2. With a request of 0, because the view is not laid out yet, the
		// float ratio is infinite and rounds to Integer.MAX_VALUE.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			if (width > height) {
				final int heightRatio = Math.round((float) height / (float) reqHeight);
				inSampleSize = heightRatio;
			} else {
				final int widthRatio = Math.round((float) width / (float) reqWidth);
				inSampleSize = widthRatio;
			}
		}

		return inSampleSize;
	}

	/**
	 * Creates the cropping intent for photo crop request
	 * 
	 * @param photoUri URI for the picture being cropped
	 * @return The intent to be passed to startActivityForResult
	 */
	private Intent getCropImageIntent(Uri photoUri) {
		// Asks for a square crop of waypoint_image_size pixels. With return-data, the bitmap comes
		// back in the "data" extra that doCropPhoto reads.
		Intent intent = new Intent("com.android.camera.action.CROP");

		int cropSize = getResources().getDimensionPixelSize(R.dimen.waypoint_image_size);

		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropSize);
		intent.putExtra("outputY", cropSize);
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		return intent;
	}

	/**
	 * Handles selection of a photo - this starts the photo cropping process
	 * 
	 * This routine expects a valid photo was selected, it is called on the return of activity for
	 * photo selection.  So if the return was able to find something via a photo search, use this
	 * information to load the photo
	 * 
	 * @param data The intent data as returned from the activity call for selection when an image
	 * from the gallery has been selected.
	 */
	private void doSelectPhoto(Intent data) {
		String[] projection = new String[] {
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.MIME_TYPE
		};
		// loadInBackground runs synchronously on the calling thread here. The query reads the file
		// path and MIME type for the picked content URI.
		CursorLoader curload = new CursorLoader(getActivity(), data.getData(), projection, null, null, null);
		Cursor cur = curload.loadInBackground();
		cur.moveToFirst();
		String photoPath = cur.getString(cur.getColumnIndex(projection[0]));
		mPhotoMimeType = cur.getString(cur.getColumnIndex(projection[1]));
		cur.close();

		mSelectedPhoto = new File(photoPath);
		Intent intent = getCropImageIntent(Uri.fromFile(mSelectedPhoto));
		startActivityForResult(intent, REQ_CODE_PHOTO_CROP);
	}

	/**
	 * Handles the processing of a photo after it's been cropped
	 * 
	 * This routine expects a valid (possibly) cropped photo has been chosen, so if we got something back
	 * from the cropping activity, save it permanently.  The save is then:
	 * 1. Saved as a permanent photo
	 * 2. Copied as a thumbnail into the thumbnail area
	 * 3. A file entry is created in the GAL database to refer to the photo (photo name and modified date)
	 * 
	 * @param data The intent data as returned from the activity call for selection when an image has been
	 * cropped.  All we have to do is save this image into our photos directory
	 */
	private void doCropPhoto(Intent data) {
		String filename;
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap cropBitmap = (Bitmap)extras.getParcelable("data");
			String extension = ".jpg";
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			// PNG sources stay PNG. Everything else is written as JPEG.
			if (mPhotoMimeType.equals("image/png")) {
				extension = ".png";
				format = Bitmap.CompressFormat.PNG;
			}
			// A random name avoids collisions. The same name is used in both the photo and
			// thumbnail directories.
			filename = UUID.randomUUID() + extension;
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(PHOTO_DIR + "/" + filename);
				BufferedOutputStream bos = new BufferedOutputStream(fOut);
				cropBitmap.compress(format, 100, bos);
				bos.flush();
				bos.close();
				// Save thumbnail
				fOut = new FileOutputStream(THUMBS_DIR + "/" + filename);
				BufferedOutputStream thumbOut = new BufferedOutputStream(fOut);
				int thumbSize = getResources().getDimensionPixelSize(R.dimen.waypoint_thumbnail_size);
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(cropBitmap, thumbSize, thumbSize, true);
				thumbBitmap.compress(format, 100, thumbOut);
				thumbOut.flush();
				thumbOut.close();
				// The old images are removed only after the new files have been written.
				ImageManager.removeImages(mWaypoint.getImageFileName());
				// The stored name is relative. loadPhoto resolves only its file name against
				// PHOTO_DIR.
				mWaypoint.setImageFileName("Garmin/WaypointPictures/" + filename);
				
				// TODO - move this to saveWaypoint? 
				try {
					File imagefile = new File(PHOTO_DIR, filename);
					// The photo reference is stored right away, with the file's modification time
					// passed for both time values.
					int result = ServiceManager.getService().saveWaypointPhotoReference(
							"Garmin/WaypointPictures/" + filename, mWaypoint.getName(), imagefile.lastModified(), imagefile.lastModified());
					Log.d("WaypointEditFragment", "" + result);
				} catch (RemoteException e) {
				} catch (GarminServiceException e) {
				}
				mPhotoLoaded = false;
				onLayoutChange(mWptPhoto, 0, 0, 0, 0, 0, 0, 0, 0);
				mShouldSave = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fOut != null) {
					try { fOut.close(); } catch (IOException e) {}
				}
			}
		}
	}

	/**
	 * Moves the waypoint to the new location provided.
	 * 
	 * @param data An intent that contains a place that the waypoint will move to
	 */
	private void doMoveLocation(Intent data) {
		Place newLocation = Place.getFromIntent(data);
		if(newLocation != null) {
			setLocation(newLocation.toLocation());
		}
	}
	
	/**
	 * Sets the location of the current waypoint.
	 * @param loc
	 */
	private void setLocation(Location loc) {
		// Degrees are converted to semicircles before being applied to both the waypoint and the
		// coordinate view.
		double latitude = loc.getLatitude();
		double longitude = loc.getLongitude();
		SemiCirclePosition scp = new SemiCirclePosition(SemicircleMath.decmalToSemicircle(latitude),
				SemicircleMath.decmalToSemicircle(longitude));
		mWaypoint.setPosition(scp);
		mCoordinates.setLocation(scp);

		// The altitude is replaced only when the fix carries one. Otherwise the previous value
		// stays.
		if(loc.hasAltitude()) {
			float altitude = (float)loc.getAltitude();
			mWaypoint.setAltitude(altitude);
			mWptElevation.setText(String.format("%.0f %s", UnitSettings.toElevation(getActivity(), altitude), UnitSettings.getElevationUnitStringAbbrev(getActivity())));
		}
		mShouldSave = true;
	}

	/**
	 * Toggles the photo size between expanded and collapsed
	 */
	private void togglePhoto() {
		if (!mPhotoExpanded) {
			expandPhoto();
		} else {
			collapsePhoto();
		}
	}

	/**
	 * Expand the photo to show a preview
	 */
	private void expandPhoto() {
		if (!mPhotoExpanded) {
			Drawable drawable = mWptPhoto.getDrawable();
			// The action bar stays hidden while the photo is expanded. collapsePhoto shows it
			// again.
			getActivity().getActionBar().hide();
			// Grows from the collapsed height to the drawable's height scaled by mPhotoScale.
			Animation ani = new ResizeAnimation(mWptPhoto, mPhotoHeight, (int)(drawable.getMinimumHeight() * mPhotoScale));
			ani.setDuration(500);
			mWptPhoto.startAnimation(ani);
			mPhotoExpanded = true;

			// Show the popup menu to allow the photo to be changed.
			mPhotoPopup = new PopupMenu(getActivity(), mWptPhoto);
			mPhotoPopup.setOnDismissListener(this);
			mPhotoPopup.setOnMenuItemClickListener(this);
			mPhotoPopup.inflate(R.menu.waypoint_photo_options);
			setupPhotoOptions(mPhotoPopup.getMenu());
			mPhotoPopup.show();

			// Some devices won't hide the keyboard, so manually make it hide.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mWptPhoto.getWindowToken(), 0);
		}
	}

	/**
	 * Collapse the photo to save screen space
	 */
	private void collapsePhoto() {
		if (mPhotoExpanded) {
			Drawable drawable = mWptPhoto.getDrawable();
			Animation ani = new ResizeAnimation(mWptPhoto,
					(int)(drawable.getMinimumHeight() * mPhotoScale), mPhotoHeight);
			ani.setDuration(500);
			mWptPhoto.startAnimation(ani);
			getActivity().getActionBar().show();
			mPhotoExpanded = false;
			// mPhotoExpanded is cleared before dismissing. Dismissal calls onDismiss, which calls
			// collapsePhoto again, and that second call must do nothing.
			if (mPhotoPopup != null) {
				mPhotoPopup.dismiss();
				mPhotoPopup = null;
			}
		}
	}

	/**
	 * Shows a menu to allow the user to do locationy type things
	 */
	private void showLocationMenu() {
		PopupMenu popup = new PopupMenu(getActivity(), mLocationMenu);
		// Dismissing this menu also calls collapsePhoto, which does nothing unless the photo is
		// expanded.
		popup.setOnDismissListener(this);
		popup.setOnMenuItemClickListener(this);
		popup.inflate(R.menu.waypoint_edit_location);
		popup.show();
		// Some devices won't hide the keyboard, so manually make it hide.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mWptPhoto.getWindowToken(), 0);
	}

	/**
	 * Process the photo menu
	 * 
	 * @param menu The menu object to process
	 */
	private void setupPhotoOptions(Menu menu) {
		MenuItem item = menu.findItem(R.id.removeImage);
		if (item != null) {
			// The remove option is only visible when a photo file was found by the last loadPhoto.
			item.setVisible(mPhotoExists);
		}
	}


	/**
	 * Reports unsaved changes by comparing each widget with mWaypoint, using the same parsing and
	 * unit conversion as saveWaypoint. Float values must match exactly.
	 */
	public boolean shouldSave() {
		// If we already know it's a save, we don't need to perform the tests
		if (mShouldSave) return true;
		// If we know there is no waypoint, then we definitely can't save it (edge case)
		if (mWaypoint == null) return false;
		
		String s;

		// If the name changed
		if (!mWaypoint.getName().equals(mWptName.getText().toString())) return true;

		// If the note changed
		if (!mWaypoint.getComment().equals(mWptNote.getText().toString())) return true;

		// If the depth changed
		s = mWptDepth.getText().toString().split(" ")[0];
		if (s.length() != 0 && !s.matches("\\D+")) {
			float depth = Float.parseFloat(s.replace(',', '.'));
			float newMeters = UnitSettings.toMeters(depth, SettingsManager.getDepthUnits(getActivity()));
			if (mWaypoint.getDepth() != newMeters) return true;
		} else if (mWaypoint.getDepth() != 1.0E25f) {
			return true;
		}

		// If the position changed
		try {
			SemiCirclePosition pos = mCoordinates.getLocation();
			SemiCirclePosition wpos = mWaypoint.getPosition();
			// Coordinates that cannot be parsed count as unchanged.
			if (pos.getLatitude() != wpos.getLatitude() || pos.getLongitude() != wpos.getLongitude()) return true;
		} catch (Exception e) {
			// The location couldn't be parsed, so as it has not actually changed, we ignore this
		}
		
		// If the altitude changed
		s = mWptElevation.getText().toString().split(" ")[0];
		if (s.length() != 0 && ! s.matches("\\D+")) {
			float elevation = Float.parseFloat(s);
			float newMeters = UnitSettings.toMeters(elevation, UnitSettings.Elevation.Setting.get(getActivity()));
			if (mWaypoint.getAltitude() != newMeters) return true;
		} else if (mWaypoint.getAltitude() != 1.0E25f) {
			return true;
		}

		return false;
	}

	@Override
	public void onFinishEditProximity(float proximity) {
		if (proximity != mWaypoint.getProximityDistance()) {
			mWaypoint.setProximityDistance(proximity);
		}
		// Marked dirty even when the distance is the same as before.
		mShouldSave = true;
	}
	
	public static class ConfirmationDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			return builder.setMessage(getString(R.string.waypoint_delete_confirm))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
						// Relies on the edit fragment being added with the tag "main".
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Find the edit fragment for this fragment 
							Fragment currentFragment = getFragmentManager().findFragmentByTag("main");
							// Undo any changes and delete the waypoint
							((WaypointEditFragment)currentFragment).cancelSave();
							// Send the delete result to the calling activity
							getActivity().setResult(WaypointEditFragment.RESULT_DELETED);
							getActivity().finish();
						}
					})
					.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.create();
		}
	}

	/**
	 * Coordinate edits are picked up when shouldSave or saveWaypoint reads mCoordinates.
	 */
	@Override
	public void onCoordinateValueChanged() {
	}
}
