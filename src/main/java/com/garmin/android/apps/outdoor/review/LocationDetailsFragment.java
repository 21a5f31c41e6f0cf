/*
 * Shows the details of one place in a fragment, read from the Place in the arguments, and lets the
 * user act on it. onCreateView binds the views and captures state; onResume and every edit result
 * call populateDetails, which refills each section and may save a looked-up elevation back into
 * the place. For places flagged "tide", a station table and a chart are fetched for mActiveDate
 * and drawn, and the date menu item redraws them for another day. The menu items save, edit,
 * search near, change the date or open chart notes, and the Go button starts navigation.
 */
package com.garmin.android.apps.outdoor.review;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.gpx.GpxHelper;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.FormatUtils;
import com.garmin.android.apps.outdoor.util.PlaceDrawableUtil;
import com.garmin.android.apps.outdoor.util.PlaceLabelUtil;
import com.garmin.android.apps.outdoor.waypoints.WaypointEditActivity;
import com.garmin.android.apps.outdoor.whereto.WhereToActivity;
import com.garmin.android.framework.util.location.AddressAttribute;
import com.garmin.android.framework.util.location.AddressFormatter;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.jni.AltimeterManager;
import com.garmin.android.gal.jni.CustomPoisManager;
import com.garmin.android.gal.jni.WaypointManager;
import com.garmin.android.gal.objs.AlertAttribute;
import com.garmin.android.gal.objs.CommentAttribute;
import com.garmin.android.gal.objs.ContactInfoAttribute;
import com.garmin.android.gal.objs.DateAttribute;
import com.garmin.android.gal.objs.ElevationDepthAttribute;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.MarineCurrentTable;
import com.garmin.android.gal.objs.MarineServicesAttribute;
import com.garmin.android.gal.objs.MarineTideTable;
import com.garmin.android.gal.objs.MdbMarineChartInfoAttribute;
import com.garmin.android.gal.objs.MdbMarineHeightDepthAttribute;
import com.garmin.android.gal.objs.MdbTypeSubtypeAttribute;
import com.garmin.android.gal.objs.NavaidAttribute;
import com.garmin.android.gal.objs.ParagraphAttribute;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.UdbDataAttribute;
import com.garmin.android.gal.service.ServiceManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Fragment displays information about a std or user location. This screen is
 * launched when user search results or a user location is tapped. Displays
 * information that is found in the location details attribute.
 */
public class LocationDetailsFragment extends Fragment implements
		View.OnClickListener, GpxHelper.IGpxSharer {

	/**
	 * Log tag for save failures and for tide or current lookups that fail or don't apply.
	 */
	public static final String sTAG = LocationDetailsFragment.class
			.getSimpleName();

	/**
	 * Request code for the waypoint editor; onActivityResult acts only on results that carry this
	 * code.
	 */
	public static final int REQ_CODE_EDIT = 1000;

	/** GPX helper object. */
	private GpxHelper mGpxHelper = null;

	/** The location which is going to be reviewed. */
	protected Place mPlace;

	/** Address for the location. */
	protected TextView mAddress;

	/** Phone number for the location. */
	protected TextView mPhoneNumber;

	/** Elevation for the location. */
	protected TextView mElevation;

	/** Depth for the location. */
	protected TextView mDepth;

	/** Distance from the location. */
	protected TextView mDistance;

	/** Lat/Lon for the location. */
	protected TextView mLocation;

	/** Comment for the location. */
	protected TextView mComment;

	/** Homepage for the location. */
	protected TextView mHomepage;

	/** Email for the location. */
	protected TextView mEmail;

	/** Alert info for the location. */
	protected TextView mAlertInfo;

	/** Date for the location. */
	protected TextView mDate;

	/** More info label for the location. */
	protected TextView mMoreInfo;

	/** Image for the location. */
	protected ImageView mImage;

	/** Go button. */
	protected Button mGoButton;

	/** Save button. */
	protected Button mSaveButton;

	/** Main layout used for resetting background color. */
	protected RelativeLayout mMainLayout;

	/** Tide information heading layout. */
	protected LinearLayout mTideHeading;

	/** Tide information card layout. */
	protected LinearLayout mTideCard;

	/** Tide information card title. */
	protected TextView mTideCardTitle;

	/** Tide information table. */
	protected TableLayout mTideTable;

	/** Tide chart layout. */
	protected RelativeLayout mChartContainer;

	/**
	 * Built from the same arguments as mPlace; populateDetails asks it for the origin used in the
	 * distance row.
	 */
	private SearchNearHelper mSearchNearHelper;

	/** The date active for calculating tide information. */
	private Date mActiveDate;

	/**
	 * Default text color of the address view, captured in onCreateView before any white image
	 * styling; revertTextViewFromImage restores it.
	 */
	protected int mNormalTextColor;

	/**
	 * Binds every view before anything fills it, so populateDetails in onResume can rely on
	 * non-null fields. The day starts as now and can be changed from the menu.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.location_details, container, false);

		mAddress = (TextView) view.findViewById(R.id.address);
		mPhoneNumber = (TextView) view.findViewById(R.id.phone);
		mElevation = (TextView) view.findViewById(R.id.elevation);
		mDepth = (TextView) view.findViewById(R.id.depth);
		mDistance = (TextView) view.findViewById(R.id.distance);
		mLocation = (TextView) view.findViewById(R.id.location);
		mComment = (TextView) view.findViewById(R.id.comment);
		mHomepage = (TextView) view.findViewById(R.id.homepage);
		mEmail = (TextView) view.findViewById(R.id.email);
		mAlertInfo = (TextView) view.findViewById(R.id.alert_info);
		mDate = (TextView) view.findViewById(R.id.date);
		mMoreInfo = (TextView) view.findViewById(R.id.more_info);
		mImage = (ImageView) view.findViewById(R.id.image);
		mGoButton = (Button) view.findViewById(R.id.go);
		mGoButton.setOnClickListener(this);
		mMainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
		mTideHeading = (LinearLayout) view
				.findViewById(R.id.tide_details_heading);
		mTideCard = (LinearLayout) view.findViewById(R.id.tide_details_card);
		mTideCardTitle = (TextView) view
				.findViewById(R.id.tide_details_heading_text);
		mTideTable = (TableLayout) view.findViewById(R.id.tide_table);
		mChartContainer = (RelativeLayout) view
				.findViewById(R.id.chart_container);

		mActiveDate = new Date();

		mPlace = Place.getFromBundle(getArguments());

		mSearchNearHelper = new SearchNearHelper(getArguments());

		// Read here, while the view still has its inflated style, because populateDetails may
		// later turn all text white.
		mNormalTextColor = mAddress.getTextColors().getDefaultColor();

		setHasOptionsMenu(true);

		return view;
	}

	/**
	 * Runs after onCreateView, so the place and views exist. The details are rebuilt on each
	 * resume, and the GPX helper is created only after that.
	 */
	@Override
	public void onResume() {
		super.onResume();
		populateDetails();
		mGpxHelper = new GpxHelper(this, getActivity());
	}

	/**
	 * The share item is bound only if onResume has already created the GPX helper; otherwise it is
	 * inflated but not bound.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.location_details, menu);
		MenuItem item = menu.findItem(R.id.menu_item_share);
		if (mGpxHelper != null) {
			mGpxHelper.bindShareMenu(getActivity(), item);
		}
	}

	/**
	 * Called back by GpxHelper to write the current place to a temporary GPX file for sharing; the
	 * helper's result is passed straight back.
	 */
	@Override
	public boolean createShareGpx() {
		return GpxHelper.createTempGpx(getActivity(), mPlace);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Save and edit are mutually exclusive: places with a valid user-waypoint index hide save
		// and keep edit, and all others hide edit.
		if (UdbDataAttribute.hasValidUdbWptIdx(mPlace)) {
			// Don't show save/copy from std to user wpts option for
			// std wpts that were created from user wpts
			menu.findItem(R.id.menu_save).setVisible(false);
		} else {
			// Don't show edit menu option for std wpts
			menu.findItem(R.id.menu_edit).setVisible(false);
		}

		boolean isMarineChart = MdbMarineChartInfoAttribute.hasChartID(mPlace);
		menu.findItem(R.id.menu_chart_notes).setVisible(isMarineChart);

		// Change date is shown only for places with the "tide" flag, the same flag
		// updateTideAndCurrentInfo checks before fetching data.
		boolean isTidePlace = mPlace.getAttributes().getBoolean("tide", false);
		menu.findItem(R.id.menu_change_date).setVisible(isTidePlace);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			String label;
			// If the place's label doesn't come from its coordinates, use
			// that label. Otherwise use a default name.
			PlaceLabelUtil.LabelSource labelSource = PlaceLabelUtil
					.getLabelSourceField(mPlace);
			// Example: a place labelled only by its coordinates gets the default name instead of a
			// coordinate string.
			if (labelSource != PlaceLabelUtil.LabelSource.COORDINATES) {
				label = PlaceLabelUtil.getLabelForPlace(getActivity(), mPlace);
			} else {
				label = FormatUtils.getDefaultName(getActivity());
			}

			int newWptIdx = WaypointManager.createNewWaypointFromPlace(mPlace,
					label);
			// The manager returns -1 on failure; the failure is only logged, and the item still
			// counts as handled.
			if (newWptIdx != -1) {
				Intent i = new Intent(getActivity(), WaypointEditActivity.class);
				i.putExtra("WAYPOINT_ID", newWptIdx);
				startActivity(i);
			} else {
				Log.e(sTAG, "Failed to create new waypoint");
			}
			return true;
		case R.id.menu_edit:
			// Unlike save, the editor starts for a result so that onActivityResult can reload or
			// close this screen.
			Intent i = new Intent(getActivity(), WaypointEditActivity.class);
			i.putExtra("WAYPOINT_ID",
					UdbDataAttribute.getUdbWptIdx(mPlace));
			startActivityForResult(i, REQ_CODE_EDIT);
			return true;

		case R.id.menu_search_near:
			Intent findNearIntent = new Intent(getActivity(),
					WhereToActivity.class);
			// Tags the intent with this place as the search centre before WhereToActivity is
			// started.
			SearchNearHelper.attachSearchNearPlaceToIntent(mPlace,
					SearchNearHelper.SearchNear.PLACE, findNearIntent);
			startActivity(findNearIntent);
			return true;

		case R.id.menu_change_date:
			// date and time
			final Calendar c = Calendar.getInstance();
			// The picker starts on the current active day. The calendar is final so the listener
			// below can update it.
			c.setTime(mActiveDate);
			DatePickerDialog datePickerDialog = new DatePickerDialog(
					getActivity(), new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Only year, month and day are replaced, so the time of day in
							// mActiveDate is kept. Example: 14:30 on one day becomes 14:30 on the
							// picked day.
							c.set(Calendar.YEAR, year);
							c.set(Calendar.MONTH, monthOfYear);
							c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

							// The shared Date is changed in place, not replaced, and the tide
							// views are redrawn for the new day right away.
							mActiveDate.setTime(c.getTimeInMillis());
							updateTideAndCurrentInfo();
						}

					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
			return true;

        case R.id.menu_chart_notes:
            ((LocationDetailsActivity)getActivity()).startChartNotesReview();
            return true;
		}
		// Ids not handled above return false, so the selection is passed on.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_EDIT:
			// A result code of 1 from the editor closes the whole host activity. Any other result
			// reloads the waypoint by its index and copies it into mPlace, so the existing object
			// stays shared, and then refills the screen.
			if (resultCode == 1) {
				getActivity().finish();
			} else {
				Place place = WaypointManager
						.createWaypointSearchResult(UdbDataAttribute
								.getUdbWptIdx(mPlace));
				mPlace.copy(place);
				populateDetails();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Populates details that can be found in the location details attribute.
	 */
	private void populateDetails() {
		// Every section is shown or hidden from scratch on each call, which is what lets onResume
		// and the edit result call this again without leftover views.
		if (mPlace != null) {
			Activity activity = getActivity();
			ActionBar actionBar = activity.getActionBar();

			if (DateAttribute.hasDate(mPlace)) {
				mDate.setVisibility(View.VISIBLE);
				mDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
						DateFormat.SHORT).format(DateAttribute.getDate(mPlace)));
			} else {
				mDate.setVisibility(View.GONE);
				// When the date row is hidden, 5 dp of bottom padding is added to the distance row
				// instead; at density 2.0 that is (int)(10 + 0.5) = 10 px.
				mDistance.setPadding(
						0,
						0,
						0,
						(int) (5 * getResources().getDisplayMetrics().density + 0.5f));
			}

			Drawable loc = PlaceDrawableUtil.getImageForPlace(activity, mPlace,
					480, 480);
			// With an image, the layout turns black and every text row gets white, shadowed text.
			// Without one, the background goes transparent and the normal color comes back.
			if (loc != null) {
				mMainLayout.setBackgroundColor(Color.BLACK);
				mImage.setImageDrawable(loc);
				mImage.setVisibility(View.VISIBLE);
				prepTextViewForImage(mAddress);
				prepTextViewForImage(mPhoneNumber);
				prepTextViewForImage(mElevation);
				prepTextViewForImage(mDepth);
				prepTextViewForImage(mDistance);
				prepTextViewForImage(mLocation);
				prepTextViewForImage(mComment);
				prepTextViewForImage(mHomepage);
				prepTextViewForImage(mEmail);
				prepTextViewForImage(mAlertInfo);
				prepTextViewForImage(mDate);
			} else {
				mImage.setVisibility(View.GONE);
				mMainLayout.setBackgroundColor(Color.TRANSPARENT);
				revertTextViewFromImage(mAddress);
				revertTextViewFromImage(mPhoneNumber);
				revertTextViewFromImage(mElevation);
				revertTextViewFromImage(mDepth);
				revertTextViewFromImage(mDistance);
				revertTextViewFromImage(mLocation);
				revertTextViewFromImage(mComment);
				revertTextViewFromImage(mHomepage);
				revertTextViewFromImage(mEmail);
				revertTextViewFromImage(mAlertInfo);
				revertTextViewFromImage(mDate);
			}

			actionBar.setTitle(PlaceLabelUtil.getLabelForPlace(activity, mPlace));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);

			if (AddressFormatter.hasAddressToDisplay(mPlace)) {
				mAddress.setVisibility(View.VISIBLE);
				mAddress.setText(AddressFormatter.getSummary(mPlace));
			} else {
				mAddress.setVisibility(View.GONE);
			}

			// The display phone number wins. Otherwise the raw address phone is used if it is
			// non-null and non-empty, and it is formatted with PhoneNumberUtils first. If neither
			// exists, the row is hidden.
			if (AddressAttribute.hasAddress(mPlace)) {
				// Test and retrieve the display phone number first, then fall
				// back to the phone number in the address.
				if (AddressAttribute.hasDisplayPhoneNumber(mPlace)) {
					mPhoneNumber.setVisibility(View.VISIBLE);
					mPhoneNumber
							.setText(String.format(
									"%s: %s",
									getResources().getString(
											R.string.phone_data_label),
									AddressAttribute
											.getDisplayPhoneNumber(mPlace)));
					// Turn phone numbers into links.
					Linkify.addLinks(mPhoneNumber, Linkify.PHONE_NUMBERS);
				} else if (AddressAttribute.getAddress(mPlace).getPhone() != null
						&& !AddressAttribute.getAddress(mPlace).getPhone()
								.isEmpty()) {
					mPhoneNumber.setVisibility(View.VISIBLE);
					mPhoneNumber
							.setText(String.format(
									"%s: %s",
									getResources().getString(
											R.string.phone_data_label),
									PhoneNumberUtils.formatNumber(AddressAttribute
											.getAddress(mPlace).getPhone())));
					// Turn phone numbers into links.
					Linkify.addLinks(mPhoneNumber, Linkify.PHONE_NUMBERS);
				} else {
					mPhoneNumber.setVisibility(View.GONE);
				}
			} else {
				mPhoneNumber.setVisibility(View.GONE);
			}

			// The labelled comment goes through Html.fromHtml so any markup in it is rendered. The
			// link movement method makes links in it tappable.
			if (CommentAttribute.hasComment(mPlace)
					&& !CommentAttribute.getComment(mPlace).isEmpty()) {
				mComment.setVisibility(View.VISIBLE);
				mComment.setText(Html.fromHtml(String.format("%s: %s",
						getResources()
								.getString(R.string.comment_data_label),
						CommentAttribute.getComment(mPlace))));
				mComment.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				mComment.setVisibility(View.GONE);
			}

			if (ContactInfoAttribute.hasHomepage(mPlace)
					&& !ContactInfoAttribute.getHomepage(mPlace).isEmpty()) {
				mHomepage.setVisibility(View.VISIBLE);
				mHomepage.setText(String.format("%s: %s",
						getResources().getString(R.string.homepage_data_label),
						ContactInfoAttribute.getHomepage(mPlace)));
				Linkify.addLinks(mHomepage, Linkify.WEB_URLS);
			} else {
				mHomepage.setVisibility(View.GONE);
			}

			if (ContactInfoAttribute.hasEmail(mPlace)
					&& !ContactInfoAttribute.getEmail(mPlace).isEmpty()) {
				mEmail.setVisibility(View.VISIBLE);
				mEmail.setText(String.format("%s: %s",
						getResources().getString(R.string.email_data_label),
						ContactInfoAttribute.getEmail(mPlace)));
				Linkify.addLinks(mEmail, Linkify.EMAIL_ADDRESSES);
			} else {
				mEmail.setVisibility(View.GONE);
			}

			// The alert row needs the alert to be enabled and a distance to be set. A minimum
			// speed is added only when it is positive.
			if (AlertAttribute.isEnabled(mPlace)
					&& AlertAttribute.hasDistance(mPlace)) {
				StringBuilder sb = new StringBuilder();
				sb.append(getResources().getString(R.string.alert_info));
				sb.append(":\n");
				sb.append(UnitSettings.toDistanceString(activity,
						AlertAttribute.getDistance(mPlace)));
				if (AlertAttribute.hasMinSpeed(mPlace)
						&& AlertAttribute.getMinSpeed(mPlace) > 0) {
					sb.append("\n");
					// The stored minimum speed is divided by 100 before formatting; for example,
					// 250 becomes 2.5.
					sb.append(UnitSettings.toSpeedString(activity,
							AlertAttribute.getMinSpeed(mPlace) / 100.0f));
				}
				mAlertInfo.setVisibility(View.VISIBLE);
				mAlertInfo.setText(sb.toString());
			} else {
				mAlertInfo.setVisibility(View.GONE);
			}

			boolean shouldDisplayElev = true;
			// For the three listed MDB types the elevation row is hidden even when an elevation is
			// known.
			if (MdbTypeSubtypeAttribute.hasType(mPlace)) {
				int type = MdbTypeSubtypeAttribute.getType(mPlace);
				if (type == 32
						|| type == 33
						|| type == 34) {
					shouldDisplayElev = false;
				}
			}

			// 1.0e25f is treated here as "no elevation", both for the stored attribute and for the
			// altimeter result.
			float elev = 1.0e25f;
			if (ElevationDepthAttribute.hasElevation(mPlace)
					&& ElevationDepthAttribute.getElevation(mPlace) != 1.0e25f) {
				// A stored, non-sentinel elevation is used as is; otherwise the altimeter is asked
				// for the elevation at the place's latitude and longitude.
				elev = ElevationDepthAttribute.getElevation(mPlace);
			} else {
				// get elevation for this point
				elev = AltimeterManager
						.getElevationForPosition(new SemiCirclePosition(mPlace
								.getLat(), mPlace.getLon()));
			}

			// A valid elevation is written back only when it will be shown, so places of the
			// hidden types never get a looked-up value stored.
			if (elev != 1.0e25f && shouldDisplayElev) {
				// If it is a valid elevation then store it in the attributes.
				ElevationDepthAttribute.setElevation(mPlace, elev);
				mElevation.setVisibility(View.VISIBLE);
				mElevation
						.setText(String.format("%s: %s", getResources()
								.getString(R.string.elevation),
								UnitSettings.toElevationString(activity, elev)));
			} else {
				mElevation.setVisibility(View.GONE);
			}

			// Depth uses the same 1.0e25f sentinel but no lookup: with no stored valid depth, the
			// row is hidden.
			if (ElevationDepthAttribute.hasDepth(mPlace)
					&& ElevationDepthAttribute.getDepth(mPlace) != 1.0e25f) {
				mDepth.setVisibility(View.VISIBLE);
				mDepth.setText(String.format("%s: %s", getResources()
						.getString(R.string.depth), UnitSettings
						.toDepthString(activity,
								ElevationDepthAttribute.getDepth(mPlace))));
			} else {
				mDepth.setVisibility(View.GONE);
			}

			Location searchOrigin = mSearchNearHelper
					.getLocationBasedOnSearchNearOption(getActivity());
			// With no origin from the search-near helper, the row is hidden. Otherwise the
			// straight-line distance in metres from Location.distanceTo is formatted in the user's
			// units.
			if (searchOrigin != null) {
				mDistance.setVisibility(View.VISIBLE);
				Location loc2 = mPlace.toLocation();
				float distance = loc2.distanceTo(searchOrigin);

				mDistance.setText(String.format("%s: %s", getResources()
						.getString(R.string.distance),
						UnitSettings.toDistanceString(activity, distance)));
			} else {
				mDistance.setVisibility(View.GONE);
			}

			// set location setting, and convert it based on user coordinate
			// settings
			CoordinateSettings.FormattedCoordinates coords = CoordinateSettings
					.formatCoordinates(activity, mPlace.toLocation());
			// The two formatted coordinates are joined as hemisphere plus digits, with a space
			// between them.
			mLocation.setText(coords.topHemisphere + coords.topCharacters + " "
					+ coords.bottomHemisphere + coords.bottomCharacters);

			// Only the first image of a gpi file is displayed.
			if (mPlace.getAttributes().getInt("gpi_file_idx") != 0
					&& mPlace.getAttributes().getInt("image_count") > 0) {
				// For places from a GPI file that have images, image 0 is loaded and shown; this
				// needs mPlace to be a SearchResult, and the text styling chosen above is left as
				// it is.
				Bitmap bitmap = CustomPoisManager.getGpiImage(
						(SearchResult) mPlace, 0);
				mImage.setImageBitmap(bitmap);
				mImage.setVisibility(View.VISIBLE);
			}

			boolean isMoreInfoVisible = false;
			// The text is cleared first because each section below appends to it; without this,
			// every repopulate would add the same lines again.
			mMoreInfo.setText(null);
			if (MdbMarineHeightDepthAttribute.hasHeight(mPlace)
					&& MdbMarineHeightDepthAttribute.getHeight(mPlace) != 9.9E24F) {
				isMoreInfoVisible = true;
				mMoreInfo.append(String.format("\n%s: %s",
						getString(R.string.marine_height),
						UnitSettings.toShortDepthString(activity,
								MdbMarineHeightDepthAttribute.getHeight(mPlace))));
			}

			if (MdbMarineHeightDepthAttribute.hasDepth(mPlace)
					&& MdbMarineHeightDepthAttribute.getDepth(mPlace) != 9.9E24F) {
				isMoreInfoVisible = true;
				mMoreInfo.append(String.format("\n%s: %s",
						getString(R.string.depth), UnitSettings
								.toShortDepthString(activity,
										MdbMarineHeightDepthAttribute
												.getDepth(mPlace))));
			}

			if (MdbMarineHeightDepthAttribute.hasMaxDepth(mPlace)
					&& MdbMarineHeightDepthAttribute.getMaxDepth(mPlace) != 9.9E24F) {
				isMoreInfoVisible = true;
				mMoreInfo.append(String.format("\n%s %s: %s", "Max",
						getString(R.string.depth), UnitSettings
								.toShortDepthString(activity,
										MdbMarineHeightDepthAttribute
												.getMaxDepth(mPlace))));
			}

			if (MdbMarineHeightDepthAttribute.hasMinDepth(mPlace)
					&& MdbMarineHeightDepthAttribute.getMinDepth(mPlace) != 9.9E24F) {
				isMoreInfoVisible = true;
				mMoreInfo.append(String.format("\n%s %s: %s", "Min",
						getString(R.string.depth), UnitSettings
								.toShortDepthString(activity,
										MdbMarineHeightDepthAttribute
												.getMinDepth(mPlace))));
			}

			if (MarineServicesAttribute.hasMarineServicesString(mPlace)
					&& !MarineServicesAttribute.getMarineServicesString(mPlace)
							.isEmpty()) {
				isMoreInfoVisible = true;
				// The services, navaid and paragraph strings are appended as they are, with no
				// label or leading newline.
				mMoreInfo.append(MarineServicesAttribute
						.getMarineServicesString(mPlace));
			}

			if (NavaidAttribute.hasNavaidString(mPlace)
					&& !NavaidAttribute.getNavaidString(mPlace).isEmpty()) {
				isMoreInfoVisible = true;
				mMoreInfo.append(NavaidAttribute.getNavaidString(mPlace));
			}

			if (ParagraphAttribute.hasParagraph(mPlace)
					&& !ParagraphAttribute.getParagraph(mPlace).isEmpty()) {
				isMoreInfoVisible = true;
				mMoreInfo.append(ParagraphAttribute.getParagraph(mPlace));
			}

			// Tide and current views are refreshed with the rest of the details, before the
			// more-info row is shown or hidden according to whether any section added text.
			updateTideAndCurrentInfo();

			mMoreInfo
					.setVisibility(isMoreInfoVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Only runs when the place has the "tide" flag, a type, a subtype and raw "mdb_data". Type 29
	 * with a subtype accepted by isTideStation is drawn as a tide station; any other type 29
	 * subtype is drawn as a current station. RemoteException and GarminServiceException are logged,
	 * and the tide views are cleared and hidden so no stale day is shown.
	 */
	private void updateTideAndCurrentInfo() {
		if (mPlace.getAttributes().getBoolean("tide", false)
				&& MdbTypeSubtypeAttribute.hasType(mPlace)
				&& MdbTypeSubtypeAttribute.hasSubtype(mPlace)
				&& mPlace.getAttributes().containsKey("mdb_data")) {
			int type = MdbTypeSubtypeAttribute.getType(mPlace);
			int subtype = MdbTypeSubtypeAttribute.getSubtype(mPlace);
			// The raw MDB bytes, type and subtype are passed unchanged to the service together
			// with the day.
			byte[] mdbdata = mPlace.getAttributes().getByteArray("mdb_data");

			try {
				if (type == 29
						&& isTideStation(subtype)) {
					// The service takes the day in whole seconds; for example, 1,700,000,123,456
					// ms becomes 1,700,000,123 s.
					populateTideStationDetails(ServiceManager.getService()
							.getTideStationData(type, subtype, mdbdata,
									mActiveDate.getTime() / 1000L));
				} else if (type == 29) {
					populateCurrentStationDetails(ServiceManager.getService()
							.getCurrentStationData(type, subtype, mdbdata,
									mActiveDate.getTime() / 1000L));
				} else {
					// A tide-flagged place of any other type only logs a warning, and the tide
					// views are left as they were.
					Log.w(sTAG,
							"Got tide attribute, but this is not a tide or current station");
				}
			} catch (RemoteException e) {
				clearTideInfo(e);
			} catch (GarminServiceException e) {
				clearTideInfo(e);
			}
		}
	}

	/**
	 * Shared by both exception paths. It logs the cause, then empties the table and the chart and
	 * hides the heading and card.
	 */
	private void clearTideInfo(Throwable e) {
		Log.e(sTAG, "Unable to get tide or current data", e);
		mTideTable.removeAllViews();
		mChartContainer.removeAllViews();
		mTideHeading.setVisibility(View.GONE);
		mTideCard.setVisibility(View.GONE);
	}

	/**
	 * A null table changes nothing, so views from an earlier draw stay as they were. Otherwise the
	 * card title becomes the active date with its year, and the table is rebuilt as level, time
	 * and height rows.
	 */
	private void populateTideStationDetails(MarineTideTable tideTable) {
		if (tideTable != null) {
			mTideCardTitle.setText(DateUtils.formatDateTime(getActivity(),
					mActiveDate.getTime(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
			mTideHeading.setVisibility(View.VISIBLE);
			mTideCard.setVisibility(View.VISIBLE);
			mTideTable.removeAllViews();

			MarineTideTable.TidePoint[] hiloData = tideTable.getHighLowTable();
			for (int i = 0; i < hiloData.length; ++i) {
				// Skip entries that carry no tide data.
				if (hiloData[i].getLevel() == MarineTideTable.TideLevel.TID_NO_TIDE) {
					continue;
				}

				TableRow row = new TableRow(getActivity());

				String levelText = "";
				// Levels other than high or low tide still get a row, with an empty label.
				switch (hiloData[i].getLevel()) {
				case TID_HIGH_TIDE:
					levelText = getString(R.string.high_tide);
					break;
				case TID_LOW_TIDE:
					levelText = getString(R.string.low_tide);
					break;
				default:
					break;
				}

				TextView level = new TextView(getActivity());
				level.setText(levelText);

				TextView time = new TextView(getActivity());
				time.setText(android.text.format.DateFormat.getTimeFormat(
						getActivity()).format(hiloData[i].getTime()));

				TextView height = new TextView(getActivity());
				height.setText(UnitSettings.toShortDepthString(getActivity(),
						hiloData[i].getHeight()));
				height.setGravity(Gravity.RIGHT);

				row.addView(level);
				row.addView(time);
				row.addView(height);

				mTideTable.addView(row);
			}

			// Graph of tide data
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			// Series 0 holds the water level, one point per entry of the height table, converted
			// to the user's depth unit and plotted at index x.
			XYSeries heightSeries = new XYSeries("water_level");
			dataset.addSeries(heightSeries);

			XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
			XYSeriesRenderer heightRenderer = new XYSeriesRenderer();
			multiRenderer.addSeriesRenderer(0, heightRenderer);
			// The area below the level line is filled with the tide fill color.
			XYSeriesRenderer.FillOutsideLine heightColor = XYSeriesRenderer.FillOutsideLine.BELOW;
			heightColor
					.setColor(getResources().getColor(R.color.tide_chart_fill_color));
			heightRenderer.addFillOutsideLine(heightColor);

			float[] heightTable = tideTable.getHeightTable();
			for (int i = 0; i < heightTable.length; ++i) {
				float heightOrDepth = UnitSettings.toDepth(heightTable[i],
						getActivity());
				heightSeries.add(i, heightOrDepth);
			}
			// The origin line is registered as renderer 1 to match the order of the series in the
			// dataset. The Y axis spans the table's own minimum and maximum heights in the same
			// unit as the points.
			multiRenderer.addSeriesRenderer(1,
					getOriginLine(dataset, heightTable.length));
			addXLabels(multiRenderer, heightTable.length);

			multiRenderer.setYTitle(UnitSettings.getDepthUnitString(
					getActivity(), false));
			multiRenderer.setYAxisMax(UnitSettings.toDepth(
					tideTable.getMaxHeight(), getActivity()));
			multiRenderer.setYAxisMin(UnitSettings.toDepth(
					tideTable.getMinHeight(), getActivity()));
			setupRenderers(multiRenderer, heightRenderer);

			// Draws a smoothed line chart (smoothness 0.3). The container is emptied first, so
			// only one chart is ever shown.
			GraphicalView chartView = ChartFactory.getCubeLineChartView(
					getActivity(), dataset, multiRenderer, 0.3f);
			mChartContainer.removeAllViews();
			mChartContainer.addView(chartView);
		}
	}

	/**
	 * Follows the same steps as the tide version, but rows hold level, time, speed and heading,
	 * and the chart plots speed from the velocity table. A null table leaves the views unchanged.
	 */
	private void populateCurrentStationDetails(MarineCurrentTable currentTable) {
		if (currentTable != null) {
			mTideCardTitle.setText(DateUtils.formatDateTime(getActivity(),
					mActiveDate.getTime(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
			mTideHeading.setVisibility(View.VISIBLE);
			mTideCard.setVisibility(View.VISIBLE);
			mTideTable.removeAllViews();

			MarineCurrentTable.CurrentPoint[] hiloData = currentTable
					.getMaxMinSlackTable();
			for (int i = 0; i < hiloData.length; ++i) {
				// Skip entries that carry no current data.
				if (hiloData[i].getLevel() == MarineCurrentTable.CurrentLevel.TID_NO_CURRENT) {
					continue;
				}

				TableRow row = new TableRow(getActivity());

				String levelText = "";
				// Maximum, minimum and slack levels get the max flood, max ebb and slack water
				// labels; any other level gets an empty label.
				switch (hiloData[i].getLevel()) {
				case TID_MAXIMUM_CURRENT:
					levelText = getString(R.string.max_flood);
					break;
				case TID_MINIMUM_CURRENT:
					levelText = getString(R.string.max_ebb);
					break;
				case TID_SLACK_CURRENT:
					levelText = getString(R.string.slack_water);
					break;
				default:
					break;
				}

				TextView level = new TextView(getActivity());
				level.setText(levelText);

				TextView time = new TextView(getActivity());
				time.setText(android.text.format.DateFormat.getTimeFormat(
						getActivity()).format(hiloData[i].getTime()));

				TextView speed = new TextView(getActivity());
				speed.setText(UnitSettings.toSpeedString(getActivity(),
						hiloData[i].getVelocity().getSpeed(), true));
				speed.setGravity(Gravity.RIGHT);

				TextView heading = new TextView(getActivity());
				heading.setGravity(Gravity.RIGHT);

				// Slack rows leave the heading column blank. Other rows show the angle rounded to
				// whole degrees plus the north-reference letter; for example, 123.6 with true
				// north gives "124° T".
				if (hiloData[i].getLevel() == MarineCurrentTable.CurrentLevel.TID_SLACK_CURRENT) {
					heading.setText("");
				} else {
					HeadingSettings.HeadingNorthRef headingNorthRef = HeadingSettings.HeadingNorthRef.Setting
							.get(getActivity());
					String prefix = "M"; // magnetic north (and "Default")
					switch (headingNorthRef) {
					case HEADING_NORTH_REF_TRUE:
						prefix = "T";
						break;
					case HEADING_NORTH_REF_GRID:
						prefix = "G";
						break;
					case HEADING_NORTH_REF_USER:
						prefix = "U";
						break;
					default:
						break;
					}

					heading.setText(String.format("%.0f\u00b0 %s", hiloData[i]
							.getVelocity().getAngle(), prefix));
				}

				row.addView(level);
				row.addView(time);
				row.addView(speed);
				row.addView(heading);

				mTideTable.addView(row);
			}

			// Graph of current data
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			XYSeries currentSeries = new XYSeries("current_speed");
			dataset.addSeries(currentSeries);

			XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
			XYSeriesRenderer currentRenderer = new XYSeriesRenderer();
			multiRenderer.addSeriesRenderer(0, currentRenderer);
			// Two fills with different colors are added to the speed line: the tide fill color for
			// BOUNDS_ABOVE and blue for BOUNDS_BELOW.
			XYSeriesRenderer.FillOutsideLine currentMinColor = XYSeriesRenderer.FillOutsideLine.BOUNDS_ABOVE;
			currentMinColor.setColor(getResources().getColor(
					R.color.tide_chart_fill_color));
			currentRenderer.addFillOutsideLine(currentMinColor);
			XYSeriesRenderer.FillOutsideLine currentMaxColor = XYSeriesRenderer.FillOutsideLine.BOUNDS_BELOW;
			currentMaxColor.setColor(Color.BLUE);
			currentRenderer.addFillOutsideLine(currentMaxColor);
			MarineCurrentTable.CurrentVelocity[] velocityTable = currentTable
					.getVelocityTable();
			for (int i = 0; i < velocityTable.length; ++i) {
				float speedOrPressure = UnitSettings.toSpeedFloat(
						getActivity(), velocityTable[i].getSpeed());
				currentSeries.add(i, speedOrPressure);
			}
			multiRenderer.addSeriesRenderer(1,
					getOriginLine(dataset, velocityTable.length));
			addXLabels(multiRenderer, velocityTable.length);

			multiRenderer.setYTitle(UnitSettings
					.getSpeedUnitString(getActivity()));
			// The Y axis spans the table's minimum and maximum velocity speeds, converted with the
			// same toSpeedFloat call as the plotted points.
			multiRenderer.setYAxisMax(UnitSettings.toSpeedFloat(getActivity(),
					currentTable.getMaxVelocity().getSpeed()));
			multiRenderer.setYAxisMin(UnitSettings.toSpeedFloat(getActivity(),
					currentTable.getMinVelocity().getSpeed()));
			setupRenderers(multiRenderer, currentRenderer);

			GraphicalView chartView = ChartFactory.getCubeLineChartView(
					getActivity(), dataset, multiRenderer, 0.3f);
			mChartContainer.removeAllViews();
			mChartContainer.addView(chartView);
		}
	}

	/**
	 * For height or depth data, zero may not be at the minimum value on the
	 * graph. Draw a line that represents zero.
	 */
	private XYSeriesRenderer getOriginLine(XYMultipleSeriesDataset dataset,
			int length) {
		// Adds a flat two-point series at y = 0 from the first to the last index; with length 49
		// that is (0,0) to (48,0). Callers must register the returned renderer at index 1.
		XYSeries originSeries = new XYSeries("origin");
		originSeries.add(0, 0);
		originSeries.add(length - 1, 0);
		dataset.addSeries(originSeries); // this better be second
		XYSeriesRenderer originRenderer = new XYSeriesRenderer();
		originRenderer.setColor(getResources().getColor(
				R.color.elevation_plot_line_color));
		return originRenderer;
	}

	/**
	 * Gives the data line its color and sets chart-wide colors, grid, labels and margins. Zoom and
	 * pan are turned off so the chart stays fixed in the card.
	 */
	private void setupRenderers(XYMultipleSeriesRenderer multiRenderer,
			XYSeriesRenderer renderer) {
		renderer.setColor(getResources().getColor(
				R.color.elevation_plot_line_color));
		renderer.setChartValuesSpacing(4);
		multiRenderer.setMarginsColor(getResources().getColor(
				R.color.weather_no_padding_card_btm));
		multiRenderer.setAxesColor(getResources().getColor(
				R.color.elevation_plot_line_color));
		multiRenderer.setYLabelsColor(0, getResources().getColor(
				R.color.elevation_plot_labels_color));
		multiRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		multiRenderer.setGridColor(Color.LTGRAY);
		multiRenderer.setShowCustomTextGrid(true);
		multiRenderer.setShowLegend(false);
		multiRenderer.setLabelsColor(getResources().getColor(
				R.color.elevation_plot_labels_color));
		multiRenderer.setMargins(new int[] { 8, 24, 8, 8 }); // top, left,
																// bottom, right
		multiRenderer.setZoomEnabled(false, false);
		multiRenderer.setPanEnabled(false, false);
	}

	private void addXLabels(XYMultipleSeriesRenderer multiRenderer, int count) {
		// Zero automatic labels means only the text labels added below appear on the X axis.
		multiRenderer.setXLabels(0);
		multiRenderer.setXLabelsColor(getResources().getColor(
				R.color.elevation_plot_labels_color));
		// Each step of 8 indices is labelled as four hours, so index 48 closes the day, giving two
		// points per hour. The 24-hour set runs 0–20 and back to 0; the 12-hour set uses 12, 4, 8.
		if (android.text.format.DateFormat.is24HourFormat(getActivity())) {
			multiRenderer.addXTextLabel(0, "0");
			multiRenderer.addXTextLabel(8, "4");
			multiRenderer.addXTextLabel(16, "8");
			multiRenderer.addXTextLabel(24, "12");
			multiRenderer.addXTextLabel(32, "16");
			multiRenderer.addXTextLabel(40, "20");
			multiRenderer.addXTextLabel(48, "0");
		} else {
			multiRenderer.addXTextLabel(0, "12");
			multiRenderer.addXTextLabel(8, "4");
			multiRenderer.addXTextLabel(16, "8");
			multiRenderer.addXTextLabel(24, "12");
			multiRenderer.addXTextLabel(32, "4");
			multiRenderer.addXTextLabel(40, "8");
			multiRenderer.addXTextLabel(48, "12");
		}

		// Add an unlabeled tick mark on the X axis every other data point
		for (int i = 1; i < count; ++i) {
			if (i % 8 == 0) {
				continue;
			} else if (i % 2 == 0) {
				multiRenderer.addXTextLabel(i, "");
			}
		}
	}

	/**
	 * Only the listed subtypes are treated as tide stations; for type 29, every other subtype is
	 * drawn as a current station.
	 */
	private boolean isTideStation(int subtype) {
		return (subtype == 0
				|| subtype == 1
				|| subtype == 2
				|| subtype == 3 || subtype == 6);
	}

	/**
	 * Prepares the text to display over an image.
	 * 
	 * @param textView
	 */
	private void prepTextViewForImage(TextView textView) {
		// A black shadow of radius 5 behind white text keeps the text readable over the black
		// background and the image.
		textView.setShadowLayer(5, 0, 0, Color.BLACK);
		textView.setTextColor(Color.WHITE);
	}

	/**
	 * Reverts the text back to normal so it is displayed on normal background.
	 * 
	 * @param textView
	 */
	private void revertTextViewFromImage(TextView textView) {
		// A radius of 0 removes the shadow set for image mode, and the color goes back to the one
		// captured in onCreateView.
		textView.setShadowLayer(0, 0, 0, 0);
		textView.setTextColor(mNormalTextColor);
	}

	@Override
	public void onClick(View v) {
		// Only the Go button is registered with this listener; navigation starts to the current
		// place, including any changes made after an edit.
		if (v == mGoButton) {
			NavigationLaunchActivity.startNavigation(getActivity(), mPlace);
		}
	}
}
