package com.garmin.android.apps.outdoor.coordinates;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.apps.outdoor.views.widget.CoordinatesEditText;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Entry for the grid formats that have no view of their own: an optional first part (zone or
 * grid square) and two more parts (easting and northing, or what the format has instead). The
 * parts take any characters; the service checks each typed one.
 */
public class CoordinateFormatGeneric extends CoordinateFormat {

    /** The first part of the coordinate entry; hidden when the format has none. */
    protected CoordinatesEditText mFirstField;

    /** The second part of the coordinate entry. */
    protected CoordinatesEditText mSecondField;

    /** The third part of the coordinate entry. */
    protected CoordinatesEditText mThirdField;

    private final boolean mHasFirstField;

    /**
     * @param hasFirstField whether the format has a first part before the two others
     */
    public CoordinateFormatGeneric(CoordinateFormatType format, CoordinateChangeListener listener,
            boolean hasFirstField) {
        super(format, listener);
        mHasFirstField = hasFirstField;
    }

    /**
     * The format's short name, e.g. "MGRS" for GEO_MGRS.
     */
    @Override
    public String getCoordinateLabel() {
        return mFormat.name().substring("GEO_".length());
    }

    @Override
    public void createView(Context context, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.coordinate_format_generic, container);

        mFirstField = (CoordinatesEditText) v.findViewById(R.id.first_field);
        mSecondField = (CoordinatesEditText) v.findViewById(R.id.second_field);
        mThirdField = (CoordinatesEditText) v.findViewById(R.id.third_field);

        if (!mHasFirstField) {
            mFirstField.setVisibility(View.GONE);
        }

        for (CoordinatesEditText field : new CoordinatesEditText[] { mFirstField, mSecondField, mThirdField }) {
            field.addTextChangedListener(this);
            field.setListener(this);
        }
    }

    @Override
    public void initWithParts(String[] parts) {
        mFirstField.setText(mHasFirstField ? parts[CoordinateFormatParser.FIRST_GRID_PART] : "");
        mSecondField.setText(parts[CoordinateFormatParser.SECOND_GRID_PART]);
        mThirdField.setText(parts[CoordinateFormatParser.THIRD_GRID_PART]);
    }

    @Override
    public String[] getCoordinateParts() {
        String[] parts = new String[3];
        parts[CoordinateFormatParser.FIRST_GRID_PART] = mHasFirstField ? mFirstField.getMaskedText() : "";
        parts[CoordinateFormatParser.SECOND_GRID_PART] = mSecondField.getMaskedText();
        parts[CoordinateFormatParser.THIRD_GRID_PART] = mThirdField.getMaskedText();
        return parts;
    }

    @Override
    public boolean isValid() {
        return (!mHasFirstField || mFirstField.isValid()) && mSecondField.isValid()
                && mThirdField.isValid();
    }

    /**
     * Moves focus to the next shown part, wrapping from the last to the first.
     */
    @Override
    public void onEntryComplete(EditText entry) {
        if (entry.equals(mFirstField)) {
            mSecondField.requestFocus();
        } else if (entry.equals(mSecondField)) {
            mThirdField.requestFocus();
        } else if (entry.equals(mThirdField)) {
            (mHasFirstField ? mFirstField : mSecondField).requestFocus();
        }
    }

    /**
     * Checks the typed character with the service. Its offset in the joined string follows from
     * the parts, which formatCoordinates joins with single spaces. A corrected string from the
     * service is written back into the parts.
     */
    @Override
    public boolean onValidate(EditText editText, int formatIndex) {
        String[] parts = getCoordinateParts();
        String original = CoordinateFormatParser.formatCoordinates(parts, mFormat);

        int offset = 0;
        int realizedFormatIdx = -1;
        CoordinatesEditText[] fields = { mFirstField, mSecondField, mThirdField };
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(editText)) {
                realizedFormatIdx = offset + formatIndex;
                break;
            }
            if (!parts[i].isEmpty()) {
                offset += parts[i].length() + 1;
            }
        }

        boolean isValid = false;
        try {
            if (realizedFormatIdx >= 0) {
                String result = ServiceManager.getService()
                        .validateCharacter(realizedFormatIdx, original, mFormat.ordinal());
                if (result != null) {
                    if (!original.equals(result)) {
                        String[] resultParts = CoordinateFormatParser.getCoordinateParts(result, mFormat);
                        if (resultParts != null) {
                            int selection = editText.getSelectionStart();
                            initWithParts(resultParts);
                            editText.setSelection(Math.min(selection, editText.length()));
                        }
                    }
                    isValid = true;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }

        ((CoordinatesEditText) editText).setValid(isValid);
        return isValid;
    }
}
