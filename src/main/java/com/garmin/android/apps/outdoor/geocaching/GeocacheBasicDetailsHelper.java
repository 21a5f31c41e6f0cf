/*
 * Fills a geocache details layout from a GeocacheDetails and its SearchResult. populateLayout
 * looks up each text view by id, formats one value per view, and passes it to one of two helpers
 * that either show the text or hide the view. The code and owner name become tappable links only
 * when GeocacheCodes recognizes them. Distance appears only when a reference location is
 * available. getLocalizedStringForType supplies the text for the type row.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.PlaceDrawableUtil;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.SearchResult;

import java.text.DateFormat;
import java.util.Date;

public class GeocacheBasicDetailsHelper {

	public static final int LAYOUT = R.layout.geocache_basic_details;
	public static final int RESOURCE_ID = R.id.geocache_basic_details_layout;


	private static TextView getTextView(ViewGroup layout, int resId) {
		return (TextView) layout.findViewById(resId);
	}

	/**
	 * Hides the view for null or zero-length text. Whitespace-only text still counts as present
	 * here, unlike in the labeled variant below.
	 */
	private static void setTextOnTextViewOrMakeGone(TextView textView, CharSequence text) {
		if ((text != null) && (text.length() != 0)) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The text is trimmed only for the emptiness test; the displayed string keeps its original
	 * spacing. For example, label Foo and text bar produce "Foo: bar".
	 */
	private static void setLabelAndTextOnTextViewOrMakeGone(TextView textView, String label, String text) {
		if (text != null && !text.trim().isEmpty()) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(String.format("%s: %s", label, text));
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	public static void populateLayout(Context context, SearchNearHelper searchNearHelper, ViewGroup basicDetailsLayout, SearchResult result, GeocacheDetails details) {
		TextView name = getTextView(basicDetailsLayout, R.id.name);
		TextView type = getTextView(basicDetailsLayout, R.id.type);
		TextView code = getTextView(basicDetailsLayout, R.id.code);
		TextView distance = getTextView(basicDetailsLayout, R.id.distance);
		TextView date = getTextView(basicDetailsLayout, R.id.date);
		TextView owner = getTextView(basicDetailsLayout, R.id.owner);
		TextView address = getTextView(basicDetailsLayout, R.id.address);
		TextView coordinates = getTextView(basicDetailsLayout, R.id.coordinates);
		
		// Name
		setTextOnTextViewOrMakeGone(name, details.getName());

		// Type
		GeocacheInfoAttribute.GeocacheType geocacheType = details.getGeocacheType();
		setTextOnTextViewOrMakeGone(type, getLocalizedStringForType(context, geocacheType));
		// The icon is chosen from the SearchResult rather than from the details' type. It is
		// attached even when the type view was just hidden.
		Drawable geocacheTypeIcon = context.getResources().getDrawable(PlaceDrawableUtil.getGeocacheTypeResourceIdForPlace(context, result));
		// setCompoundDrawables draws a drawable only within bounds already set on it, so without
		// this the icon would not appear.
		geocacheTypeIcon.setBounds(0, 0, 24, 24);
		type.setCompoundDrawables(geocacheTypeIcon, null, null, null);
		
		// Code
		SpannableString gcCode = new SpannableString(details.getGCCode());
		
		// Links only codes whose whole text matches the code pattern and whose prefix maps to a
		// Groundspeak or Opencaching cache. The span covers the entire code.
		if ( (GeocacheCodes.getCodeTypeForCode(gcCode) == GeocacheCodes.CodeType.GroundspeakCache)
			|| (GeocacheCodes.getCodeTypeForCode(gcCode) == GeocacheCodes.CodeType.OpencachingCache) ) 
			gcCode.setSpan(new NoUnderlineURLSpan(GeocacheCodes.getUrlForCode(gcCode)), 0, gcCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Without LinkMovementMethod, the URL span would render but not respond to taps.
		code.setMovementMethod(LinkMovementMethod.getInstance());
		setTextOnTextViewOrMakeGone(code, gcCode);
		
		// Distance
		String infoDistanceStr = null;
		// Both the helper and its reference location may be missing. In that case infoDistanceStr
		// stays null and the distance row is hidden. distanceTo yields metres, which UnitSettings
		// then formats.
		if (searchNearHelper != null) {
			Location locationRef = searchNearHelper.getLocationBasedOnSearchNearOption(context);
			if (locationRef != null) {
				Location infoLocation = result.toLocation();
				float infoDistance = infoLocation.distanceTo(locationRef);
				infoDistanceStr = UnitSettings.toDistanceString(context, infoDistance);
			}
		}
		setLabelAndTextOnTextViewOrMakeGone(distance, context.getResources().getString(R.string.distance), infoDistanceStr);

		// Date
		Date geocacheDate = details.getTime();
		String dateStr = null;
		if (geocacheDate != null) {
			// Uses the default locale's short date style, then inserts the result as the argument
			// of the created_on format string.
			dateStr = DateFormat.getDateInstance(DateFormat.SHORT).format(geocacheDate);
			dateStr = context.getResources().getString(R.string.created_on, dateStr);
		}
		setTextOnTextViewOrMakeGone(date,  dateStr);

		// Owner
		CharSequence ownerTextStr = null;
		// The owner row appears only when the trimmed placed-by name is non-empty. Its text is the
		// "by" string, a space, then the name.
		SpannableString placedBy = new SpannableString(details.getPlaceBy().trim());
		if (placedBy.length() != 0) {
			ownerTextStr = context.getResources().getString(R.string.by);
			String ownerId = details.getOwnerId();
			// The name is linked only when the owner id is a Groundspeak user code; otherwise it
			// stays plain text.
			if ((ownerId != null) && (GeocacheCodes.getCodeTypeForCode(ownerId) == GeocacheCodes.CodeType.GroundspeakUser)) {
				placedBy.setSpan(new NoUnderlineURLSpan(GeocacheCodes.getUrlForCode(ownerId)), 0, placedBy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			ownerTextStr = TextUtils.concat(ownerTextStr, " ", placedBy);
		}

		owner.setMovementMethod(LinkMovementMethod.getInstance());
		setTextOnTextViewOrMakeGone(owner,  ownerTextStr);

		// Address
		String addressString = null;
		// addressString is never assigned a value, so the address row is always hidden.
		setTextOnTextViewOrMakeGone(address, addressString);

		CoordinateSettings.FormattedCoordinates formattedCoordinates =
				CoordinateSettings.formatCoordinates(context, result.toLocation());
		// A space follows the label only when the label is non-empty. For example, a null label,
		// hemisphere N and characters 45 give "N45"; label Lat with the same parts gives "Lat
		// N45".
		String topLabel = (formattedCoordinates.topLabel != null ? formattedCoordinates.topLabel : "") +
			(formattedCoordinates.topLabel != null && !formattedCoordinates.topLabel.isEmpty() ? " " : "")
			+ formattedCoordinates.topHemisphere + formattedCoordinates.topCharacters;
		String bottomLabel = (formattedCoordinates.bottomLabel != null ? formattedCoordinates.bottomLabel : "") +
			(formattedCoordinates.bottomLabel != null && !formattedCoordinates.bottomLabel.isEmpty() ? " " : "")
			+ formattedCoordinates.bottomHemisphere + formattedCoordinates.bottomCharacters;
		// The coordinates view is never hidden; both lines are always set.
		coordinates.setText(topLabel + "\n" + bottomLabel);
	}

	/**
	 * Any type without its own case falls to the default and reads as a traditional cache. Unknown
	 * maps to the puzzle cache string.
	 */
	public static String getLocalizedStringForType(Context context, GeocacheInfoAttribute.GeocacheType geocacheType) {
		int resId;
		switch (geocacheType) {
			default:
				resId = R.string.traditional_cache;
				break;
			
			case Multi:
				resId = R.string.multi_cache;
				break;
			
			case Event:
				resId = R.string.event_cache;
				break;
			
			case Unknown:
				resId = R.string.puzzle_cache;
				break;

			case MegaEventCache:
				resId = R.string.mega_event_cache;
				break;

			case Earth:
				resId = R.string.earth_cache;
				break;

			case Letterbox:
				resId = R.string.letterbox_cache;
				break;

			case TrashOut:
				resId = R.string.trashout_cache;
				break;

			case Webcam:
				resId = R.string.webcam_cache;
				break;

			case Wherigo:
				resId = R.string.wherigo_cache;
				break;

			case Virtual:
				resId = R.string.virtual_cache;
				break;
		}
		
		return context.getResources().getString(resId);
	}
}
