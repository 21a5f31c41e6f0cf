/*
 * onCreateView parses the arguments, gets the entry strategy from CoordinateFormatFactory and lets
 * it build its fields inside coordinates_frame, seeded with the starting position. The strategy
 * reports each edit through onCoordinateValueChanged, which keeps Done enabled only while the
 * entry is valid. onClick reads the position through getLocation and converts semicircles to
 * degrees.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.SemiCirclePosition;

/**
 * Entry of a position in one coordinate format. Arguments: "coordinateType" (the format's enum
 * name) and "location" (the SemiCirclePosition shown first). Done returns RESULT_OK with the
 * entered position as "latitude" and "longitude" in degrees.
 */
public class CoordinatesFragment extends Fragment implements CoordinateFormat.CoordinateChangeListener,
        View.OnClickListener {

    private CoordinateFormat mCoordinates;
    private SemiCirclePosition mLocation;
    private Button mDoneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coordinates, container, false);

        Bundle args = getArguments();
        // Enum.valueOf throws if "coordinateType" is missing or is not a constant name.
        CoordinateFormatType type = CoordinateFormatType.valueOf(args.getString("coordinateType"));
        mLocation = (SemiCirclePosition) args.getParcelable("location");

        mDoneButton = (Button) view.findViewById(R.id.btn_done);
        mDoneButton.setOnClickListener(this);

        TextView formatLabel = (TextView) view.findViewById(R.id.format_label);
        formatLabel.setText(CoordinateFormat.getCoordinateStringForType(getActivity(), type));

        // GEO_INVALID gives null, so no fields are built and getLocation falls back to mLocation.
        mCoordinates = CoordinateFormatFactory.getCoordinateFormat(type, this);
        if (mCoordinates != null) {
            // The fields are built before the position is set; for CoordinateFormatGeneric, the
            // fields exist only after createView.
            mCoordinates.createView(getActivity(), (ViewGroup) view.findViewById(R.id.coordinates_frame));
            mCoordinates.setLocation(mLocation);
        }
        return view;
    }

    /**
     * The entered position; the one given in the arguments until the entry view exists. Null when
     * the entry does not convert.
     */
    public SemiCirclePosition getLocation() {
        if (mCoordinates == null) {
            return mLocation;
        }
        return mCoordinates.getLocation();
    }

    @Override
    public void onCoordinateValueChanged() {
        // The strategy calls this listener only after the factory returned it, so mCoordinates is
        // not null here.
        mDoneButton.setEnabled(mCoordinates.isValid());
    }

    @Override
    public void onClick(View v) {
        SemiCirclePosition position = getLocation();
        // When the entry does not convert, the tap does nothing and the screen stays open.
        if (position == null) {
            return;
        }
        Intent data = new Intent();
        // Semicircles map 2^31 to 180 degrees, so 1073741824 becomes 90.0.
        data.putExtra(CoordinateFormat.COORDINATE_LATITUDE, SemicircleMath.semicircleToDecmal(position.getLatitude()));
        data.putExtra(CoordinateFormat.COORDINATE_LONGITUDE, SemicircleMath.semicircleToDecmal(position.getLongitude()));
        // The result goes on the host activity, because the fragment closes that activity.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
