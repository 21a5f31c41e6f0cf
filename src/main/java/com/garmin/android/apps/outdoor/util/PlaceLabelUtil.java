package com.garmin.android.apps.outdoor.util;

import android.content.Context;
import android.text.TextUtils;

import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.framework.util.location.AddressAttribute;
import com.garmin.android.framework.util.location.AddressFormatter;
import com.garmin.android.framework.util.location.Place;

import java.util.List;

/**
 * This class is used to obtain a meaningful label 
 * to describe a place.
 *
 */
public class PlaceLabelUtil {
	/**
	 * Names the field getLabelForPlace drew from, in the same priority order.
	 */
	public enum LabelSource {
		INTERSECTION,
		NAME,
		ADDRESS,
		COORDINATES
	};
	
	/**
	 * Priority is intersection, then name, then street, then coordinates. getLabelSourceField must
	 * keep the same order and tests so the two agree.
	 */
	public static String getLabelForPlace(Context context, Place place) {
		String label;
		List<String> intersectionStreets;
		// Try to obtain the label from the intersection streets
		if (AddressAttribute.hasIntersectionStreets(place) && ((intersectionStreets =
				AddressAttribute.getIntersectionStreets(place)) != null && intersectionStreets.size() > 1)) {
			// Lists of two or more street names are joined, as in "A & B". Shorter
			// lists fall through to the name.
			StringBuilder sb = new StringBuilder();
			for(String stName:intersectionStreets) {
				if (sb.length() != 0) {
					sb.append(" & ");
				}
				sb.append(stName);
			}
			label = sb.toString();
		} else if(!TextUtils.isEmpty(place.getName())) {
			label = place.getName();
		} else if (AddressAttribute.hasAddress(place) && 
				!(label = AddressFormatter.getStreet(place)).isEmpty());
		else {
			// Reached when there is no name and the street is empty. The empty-bodied branch above
			// assigns the street to label as a side effect of its test.
			CoordinateSettings.FormattedCoordinates coords = CoordinateSettings.formatCoordinates(context, place.toLocation());
			// If the coordinates cannot be formatted, the label is the empty string.
			if (coords == null)
				label = "";
			else
				label = coords.topHemisphere + coords.topCharacters + " " + coords.bottomHemisphere + coords.bottomCharacters;
		}
		return label;
	}

	public static LabelSource getLabelSourceField(Place place) {
		LabelSource field;
		List<String> intersectionStreets;
		// Try to obtain the label from the intersection streets
		if (AddressAttribute.hasIntersectionStreets(place) && ((intersectionStreets =
				AddressAttribute.getIntersectionStreets(place)) != null && intersectionStreets.size() > 1)) {
			field = LabelSource.INTERSECTION;
		} else if(!TextUtils.isEmpty(place.getName())) {
			field = LabelSource.NAME;
		} else if (AddressAttribute.hasAddress(place) && 
				!AddressFormatter.getStreet(place).isEmpty())
			field = LabelSource.ADDRESS;
		else {
			field = LabelSource.COORDINATES;
		}
		return field;
	}
}
