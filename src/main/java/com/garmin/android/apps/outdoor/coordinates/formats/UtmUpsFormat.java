package com.garmin.android.apps.outdoor.coordinates.formats;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormat;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormatParser;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.views.widget.CoordinatesEditText;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Strategy class that customizes the look and feel of coordinates that in the 
 * UTM/UPS format.
 */
public class UtmUpsFormat extends CoordinateFormat {

	/** The first part of the coordinate entry. */
	protected CoordinatesEditText mFirstField;

	/** The second part of the coordinate entry. */
	protected CoordinatesEditText mSecondField;

	/** The third part of the coordinate entry. */
	protected CoordinatesEditText mThirdField;

	/** Last part of the coordinate entry. */
	protected CoordinatesEditText mFourthField;

	public UtmUpsFormat(CoordinateChangeListener listener) {
		super(CoordinateSettings.CoordinateFormatType.GEO_UTM, listener);
	}

	@Override
	public String getCoordinateLabel() {

		return "UTM";
	}

	@Override
	public void createView(Context context, ViewGroup container) {
		// Inflate the view using the provided parent which 
		// will also ensure that it's attached to that parent
		LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null container the inflater attaches the layout and returns the container
		// itself, so the lookups below search the whole container.
		View v = inflater.inflate(R.layout.coordinate_format_utm_ups, container);

		// Grab the edit text associated with the coordinate and cast it
		// to the CoordinatesEditText
		mFirstField
				= (CoordinatesEditText) v.findViewById(R.id.first_field);
		mSecondField
				= (CoordinatesEditText) v.findViewById(R.id.second_field);
		mThirdField = (CoordinatesEditText) v.findViewById(R.id.third_field);
		mFourthField
				= (CoordinatesEditText) v.findViewById(R.id.fourth_field);

		// Add listeners to track changes to the coordinates
		mFirstField.addTextChangedListener(this);
		// Every field reports its text changes to this object, so any setText on a field,
		// including from initWithParts, calls back here.
		mSecondField.addTextChangedListener(this);
		mThirdField.addTextChangedListener(this);
		mFourthField.addTextChangedListener(this);

		// Set the listener for the various fields
		mFirstField.setListener(this);
		mSecondField.setListener(this);
		mThirdField.setListener(this);
		mFourthField.setListener(this);

		// Set the masks used
		mFirstField.setMask("##");
		mSecondField.setMask("#");
		mThirdField.setMask("#######");
		mFourthField.setMask("#######");

		// Set the valid characters that are allowed in the coordinate entries
		// The second field excludes 'I' and 'O'
		List<Integer> secondFieldExceptions = new ArrayList<Integer>(2);
		secondFieldExceptions.add(Integer.valueOf('I'));
		secondFieldExceptions.add(Integer.valueOf('O'));
		mFirstField.setValidCharacters(2, null);
		// The second field uses character set 1 instead of 2, and also rejects 'I' and 'O'.
		mSecondField.setValidCharacters(1, secondFieldExceptions);
		mThirdField.setValidCharacters(2, null);
		mFourthField.setValidCharacters(2, null);
	}

	@Override
	public void initWithParts(String[] coordinates) {

		// Expects an array that has an entry at each of the four grid part indexes. Setting the
		// text fires this object's text watchers.
		mFirstField.setText(coordinates[CoordinateFormatParser.FIRST_GRID_PART]);
		mSecondField.setText(coordinates[CoordinateFormatParser.SECOND_GRID_PART]);
		mThirdField.setText(coordinates[CoordinateFormatParser.THIRD_GRID_PART]);
		mFourthField.setText(coordinates[CoordinateFormatParser.FOURTH_GRID_PART]);
	}

	@Override
	public String[] getCoordinateParts() {

		// Sized for four parts, so every FIRST..FOURTH_GRID_PART index must be below 4.
		String[] coordinateParts = new String[4];

		coordinateParts[CoordinateFormatParser.FIRST_GRID_PART]
				= mFirstField.getMaskedText();

		coordinateParts[CoordinateFormatParser.SECOND_GRID_PART]
				= mSecondField.getMaskedText();

		coordinateParts[CoordinateFormatParser.THIRD_GRID_PART]
				= mThirdField.getMaskedText();

		coordinateParts[CoordinateFormatParser.FOURTH_GRID_PART]
				= mFourthField.getMaskedText();

		return coordinateParts;
	}

	/**
	 * Moves focus through the four fields in order and wraps from the last back to the first.
	 * Entries that are not one of the four fields are ignored.
	 */
	@Override
	public void onEntryComplete(EditText entry) {

		// If a part of the coordinate entry is complete then
		// advance to the next coordinate part.
		if (entry.equals(mFirstField)) {

			mSecondField.requestFocus();
		} else if (entry.equals(mSecondField)) {

			mThirdField.requestFocus();
		} else if (entry.equals(mThirdField)) {

			mFourthField.requestFocus();
		} else if (entry.equals(mFourthField)) {

			// Wrap around to the first field
			mFirstField.requestFocus();
		}
	}

	@Override
	public boolean isValid() {

		// The coordinate is valid when all the parts are valid
		return mFirstField.isValid() && mSecondField.isValid()
				&& mThirdField.isValid() && mFourthField.isValid();
	}

	/**
	 * Checks one character of the whole coordinate with the service. If the service returns a
	 * different string, the fields are rewritten with it and their cursors are kept. Returns false
	 * when editText is not one of the four fields, when the result is null, or when the service
	 * throws.
	 */
	@Override
	public boolean onValidate(EditText editText, int formatIndex) {

		// first, format the coordinate parts with the current format
		String originalString = CoordinateFormatParser.formatCoordinates(getCoordinateParts(), mFormat);

		// Get the starting idx for each part so we can determine which
		// coordinate part the current id falls into
		int[] coordinatePartsIdx = CoordinateFormatParser.getCoordinatePartIndexes(mFormat);

		// Initialize the real index to an invalid state
		int realizedFormatIdx = -1;

		// The formatIndex is relative to the coordinate part so we need
		// to include the starting index so that it is relative to the
		// entire formatted string
		if (mFirstField.equals(editText)) {

			// Example: if the second part starts at index 3 of the formatted string and
			// formatIndex is 1, the character checked is at index 4.
			realizedFormatIdx = coordinatePartsIdx[CoordinateFormatParser.FIRST_GRID_PART]
					+ formatIndex;
		} else if (mSecondField.equals(editText)) {

			realizedFormatIdx = coordinatePartsIdx[CoordinateFormatParser.SECOND_GRID_PART]
					+ formatIndex;
		} else if (mThirdField.equals(editText)) {

			realizedFormatIdx = coordinatePartsIdx[CoordinateFormatParser.THIRD_GRID_PART]
					+ formatIndex;
		} else if (mFourthField.equals(editText)) {

			realizedFormatIdx = coordinatePartsIdx[CoordinateFormatParser.FOURTH_GRID_PART]
					+ formatIndex;
		}

		// Initialize to invalid
		boolean isValid = false;

		try {

			// Pass the formatted string along with the current index to the engine to
			// validate the string
			if (realizedFormatIdx >= 0) {
				// A null result means the character was rejected. A non-null result is the
				// accepted string, which may be corrected.
				String result = ServiceManager.getService()
		                .validateCharacter(realizedFormatIdx, originalString, mFormat.ordinal());

				if (null != result) {

					if (!originalString.equals(result)) {

						// We will want to maintain the entry point
						int firstFieldEntryPoint = mFirstField.getSelectionStart();
						int secondFieldEntryPoint = mSecondField.getSelectionStart();
						int thirdFieldEntryPoint = mThirdField.getSelectionStart();
						int fourthFieldEntryPoint = mFourthField.getSelectionStart();

						// If the result returned from the engine does not equal the original
						// string then we need to update the fields with
						// the new string
						String[] fieldStrings = CoordinateFormatParser.getCoordinateParts(result, mFormat);
						// Rewriting the fields triggers this object's text watchers again.
						initWithParts(fieldStrings);
						mFirstField.setSelection(firstFieldEntryPoint);
						mSecondField.setSelection(secondFieldEntryPoint);
						mThirdField.setSelection(thirdFieldEntryPoint);
						mFourthField.setSelection(fourthFieldEntryPoint);
					}

					// Coordinate is valid
					isValid = true;
				} else {

					// Coordinate is invalid
					isValid = false;
				}
			}
		} catch (RemoteException e) {
			// If the service fails, isValid stays false and the field is marked invalid.
			e.printStackTrace();
		} catch (GarminServiceException e) {
			e.printStackTrace();
		}

		// We know the specific field that the callback came from so
		// we can update that field State
		CoordinatesEditText mapEditText = (CoordinatesEditText) editText;
		// editText must be a CoordinatesEditText, otherwise the cast above throws
		// ClassCastException.
		mapEditText.setValid(isValid);

		return isValid;
	}

}
