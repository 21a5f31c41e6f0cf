package com.garmin.android.apps.outdoor.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormatFactory;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.apps.outdoor.coordinates.formats.DegreesFormat;
import com.garmin.android.gal.objs.SemiCirclePosition;

/**
 * A latitude or a longitude (attribute latLonType: 0 latitude, 1 longitude) entered in a dialog
 * through a DegreesFormat. The value, handed to the change listener and persisted, is the angle in
 * semicircles as a decimal String.
 */
public class LatLonPreference extends DialogPreference {

    public static final int TYPE_LATITUDE = 0;
    public static final int TYPE_LONGITUDE = 1;

    private final int mLatLonType;
    private DegreesFormat mFormat;

    public LatLonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray atts = context.obtainStyledAttributes(attrs, R.styleable.LatLonPreference);
        mLatLonType = atts.getInt(R.styleable.LatLonPreference_latLonType, TYPE_LATITUDE);
        atts.recycle();
        setDialogLayoutResource(R.layout.lat_lon_preference);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        boolean longitude = (mLatLonType == TYPE_LONGITUDE);
        mFormat = (DegreesFormat) CoordinateFormatFactory.getCoordinateFormat(
                longitude ? CoordinateFormatType.GEO_LON : CoordinateFormatType.GEO_LAT, null);
        mFormat.createView(getContext(), (ViewGroup) view.findViewById(R.id.coordinates_frame));

        int value = Integer.parseInt(getPersistedString("0"));
        mFormat.setLocation(longitude ? new SemiCirclePosition(0, value) : new SemiCirclePosition(value, 0));
    }

    /**
     * OK stores the entered angle, unless it does not convert or the listener refuses it.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) {
            return;
        }
        SemiCirclePosition position = mFormat.getLocation();
        if (position == null) {
            return;
        }
        String value = Integer.toString(
                (mLatLonType == TYPE_LONGITUDE) ? position.getLongitude() : position.getLatitude());
        if (callChangeListener(value)) {
            persistString(value);
        }
    }
}
