/*
 * Builds the editing view for the latitude/longitude formats and converts between that view and
 * the string parts that CoordinateFormatParser uses. createView must run first: it inflates the
 * layout, sets the field masks for the format, and registers this object as text, entry and
 * spinner listener, and every other method reads the views it stores. initWithParts and
 * getCoordinateParts walk the parts in the same order, latitude pair before longitude pair, and
 * skip the half the format lacks. Each typed character goes through onValidate, which formats the
 * whole coordinate, asks the service to check it, and may rewrite both fields with the service's
 * corrected text.
 */
package com.garmin.android.apps.outdoor.coordinates.formats;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormat;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormatParser;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.apps.outdoor.views.widget.CoordinatesEditText;
import com.garmin.android.apps.outdoor.views.widget.MaskedTextWatcher;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Strategy class for the latitude/longitude formats: degrees (GEO_DEG), degrees and minutes
 * (GEO_DM), degrees, minutes and seconds (GEO_DMS), and a latitude (GEO_LAT) or a longitude
 * (GEO_LON) alone, which use the minutes style. Each half is a hemisphere spinner and a value.
 */
public class DegreesFormat extends CoordinateFormat {

	/**
	 * Set by createView; null until it runs.
	 */
	protected Spinner mLatitudeHemisphere;
	protected CoordinatesEditText mLatitudeField;
	protected Spinner mLongitudeHemisphere;
	protected CoordinatesEditText mLongitudeField;

	/**
	 * The hemisphere labels, kept so a spinner position can be mapped to and from the label text
	 * used in the parts.
	 */
	private String[] mLatitudeHemispheres;
	private String[] mLongitudeHemispheres;

	public DegreesFormat(CoordinateFormatType format, CoordinateChangeListener listener) {
		super(format, listener);
	}

	@Override
	public String getCoordinateLabel() {
		// The hemisphere spinners tell what the fields hold.
		return "";
	}

	/**
	 * Only GEO_LON lacks a latitude, so every other type, GEO_LAT included, returns true.
	 */
	private boolean hasLatitude() {
		return mFormat != CoordinateFormatType.GEO_LON;
	}

	private boolean hasLongitude() {
		return mFormat != CoordinateFormatType.GEO_LAT;
	}

	/**
	 * The container may be null: the view is then built without a parent.
	 */
	@Override
	public void createView(Context context, ViewGroup container) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a container, the inflated layout is attached to it and inflate returns the
		// container, so the lookups below search inside it.
		View v = inflater.inflate(R.layout.coordinate_format_degrees, container);

		mLatitudeHemisphere = (Spinner) v.findViewById(R.id.latitude_hemisphere);
		mLatitudeField = (CoordinatesEditText) v.findViewById(R.id.latitude_field);
		mLongitudeHemisphere = (Spinner) v.findViewById(R.id.longitude_hemisphere);
		mLongitudeField = (CoordinatesEditText) v.findViewById(R.id.longitude_field);

		mLatitudeHemispheres = context.getResources().getStringArray(R.array.northern_southern_hemispheres);
		mLongitudeHemispheres = context.getResources().getStringArray(R.array.eastern_western_hemispheres);
		initHemisphere(context, mLatitudeHemisphere, mLatitudeHemispheres);
		initHemisphere(context, mLongitudeHemisphere, mLongitudeHemispheres);

		// Longitude masks have one more degree digit than latitude masks because longitudes reach
		// 180 degrees.
		switch (mFormat) {
		case GEO_DEG:
			mLatitudeField.setMask("##.#####\u00b0");
			mLongitudeField.setMask("###.#####\u00b0");
			break;
		case GEO_DMS:
			mLatitudeField.setMask("##\u00b0##'##.#\"");
			mLongitudeField.setMask("###\u00b0##'##.#\"");
			break;
		default:
			mLatitudeField.setMask("##\u00b0##.###'");
			mLongitudeField.setMask("###\u00b0##.###'");
			break;
		}

		for (CoordinatesEditText field : new CoordinatesEditText[] { mLatitudeField, mLongitudeField }) {
			field.addTextChangedListener(this);
			field.setListener(this);
			// Only digits can be typed; the mask supplies the degree, minute and second marks.
			field.setValidCharacters(MaskedTextWatcher.CHARACTERS_DIGITS, null);
		}

		// A hidden row keeps its views, so the fields still exist; isValid and getCoordinateParts
		// skip them through hasLatitude and hasLongitude.
		if (!hasLatitude()) {
			v.findViewById(R.id.latitude_row).setVisibility(View.GONE);
		}
		if (!hasLongitude()) {
			v.findViewById(R.id.longitude_row).setVisibility(View.GONE);
		}
	}

	private void initHemisphere(Context context, Spinner spinner, String[] hemispheres) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, hemispheres);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
	}

	/**
	 * A label that is not in the array leaves the spinner where it was.
	 */
	private static void setHemisphere(Spinner spinner, String[] hemispheres, String hemisphere) {
		for (int i = 0; i < hemispheres.length; i++) {
			if (hemispheres[i].equals(hemisphere)) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	private static String getHemisphere(Spinner spinner, String[] hemispheres) {
		// The selected position indexes the label array, so the adapter must hold that same array.
		return hemispheres[spinner.getSelectedItemPosition()];
	}

	/**
	 * Parts: hemisphere and value of the latitude, then of the longitude; GEO_LAT and GEO_LON
	 * have only their own two.
	 */
	@Override
	public void initWithParts(String[] parts) {
		// Advances once per part read, so for GEO_LON the longitude pair is read from the slots
		// the latitude pair would otherwise fill.
		int part = CoordinateFormatParser.FIRST_GRID_PART;
		if (hasLatitude()) {
			setHemisphere(mLatitudeHemisphere, mLatitudeHemispheres, parts[part++]);
			mLatitudeField.setText(parts[part++]);
		}
		if (hasLongitude()) {
			setHemisphere(mLongitudeHemisphere, mLongitudeHemispheres, parts[part++]);
			mLongitudeField.setText(parts[part++]);
		}
	}

	@Override
	public String[] getCoordinateParts() {
		// Four slots when both halves are present, two for a single-half format, filled in the
		// order initWithParts reads them.
		String[] parts = new String[(hasLatitude() && hasLongitude()) ? 4 : 2];
		int part = CoordinateFormatParser.FIRST_GRID_PART;
		if (hasLatitude()) {
			parts[part++] = getHemisphere(mLatitudeHemisphere, mLatitudeHemispheres);
			parts[part++] = mLatitudeField.getMaskedText();
		}
		if (hasLongitude()) {
			parts[part++] = getHemisphere(mLongitudeHemisphere, mLongitudeHemispheres);
			parts[part++] = mLongitudeField.getMaskedText();
		}
		return parts;
	}

	@Override
	public boolean isValid() {
		// A hidden half counts as valid, so GEO_LAT checks only the latitude field.
		return (!hasLatitude() || mLatitudeField.isValid())
				&& (!hasLongitude() || mLongitudeField.isValid());
	}

	/**
	 * Moves focus from the latitude to the longitude and back.
	 */
	@Override
	public void onEntryComplete(EditText entry) {
		// In a single-half format the other field is hidden, so focus stays where it is.
		if (entry.equals(mLatitudeField) && hasLongitude()) {
			mLongitudeField.requestFocus();
		} else if (entry.equals(mLongitudeField) && hasLatitude()) {
			mLatitudeField.requestFocus();
		}
	}

	/**
	 * Checks one typed character of the whole coordinate with the service, as UtmUpsFormat does;
	 * a corrected string is written back into the fields.
	 */
	@Override
	public boolean onValidate(EditText editText, int formatIndex) {
		// The service checks a character by its index in the whole formatted coordinate, not in
		// the field, so the full string is built first.
		String originalString = CoordinateFormatParser.formatCoordinates(getCoordinateParts(), mFormat);
		int[] coordinatePartsIdx = CoordinateFormatParser.getCoordinatePartIndexes(mFormat);

		int realizedFormatIdx = -1;
		if (mLatitudeField.equals(editText)) {
			// The character's offset in the field is shifted by where the latitude value starts in
			// the formatted string: if it starts at index 2, character 3 of the field is checked
			// at index 5.
			realizedFormatIdx = coordinatePartsIdx[CoordinateFormatParser.SECOND_GRID_PART] + formatIndex;
		} else if (mLongitudeField.equals(editText)) {
			// Without a latitude, the longitude value is the second part, right after its
			// hemisphere.
			int valuePart = hasLatitude() ? CoordinateFormatParser.FOURTH_GRID_PART
					: CoordinateFormatParser.SECOND_GRID_PART;
			realizedFormatIdx = coordinatePartsIdx[valuePart] + formatIndex;
		}

		boolean isValid = false;
		try {
			// An edit in neither field leaves the index at -1, so no call is made and the field is
			// marked invalid.
			if (realizedFormatIdx >= 0) {
				String result = ServiceManager.getService()
						.validateCharacter(realizedFormatIdx, originalString, mFormat.ordinal());
				// A null result leaves isValid false, so the character counts as refused.
				if (result != null) {
					if (!originalString.equals(result)) {
						String[] fieldStrings = CoordinateFormatParser.getCoordinateParts(result, mFormat);
						if (fieldStrings != null) {
							// Cursor positions are saved before initWithParts replaces the text
							// and put back afterwards, capped at the new length so a shorter
							// correction cannot put the cursor past the end.
							int latitudeEntryPoint = mLatitudeField.getSelectionStart();
							int longitudeEntryPoint = mLongitudeField.getSelectionStart();
							initWithParts(fieldStrings);
							mLatitudeField.setSelection(Math.min(latitudeEntryPoint, mLatitudeField.length()));
							mLongitudeField.setSelection(Math.min(longitudeEntryPoint, mLongitudeField.length()));
						}
					}
					isValid = true;
				}
			}
		} catch (RemoteException e) {
			// A service failure leaves isValid false, so the field is marked invalid.
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}

		((CoordinatesEditText) editText).setValid(isValid);
		return isValid;
	}
}
