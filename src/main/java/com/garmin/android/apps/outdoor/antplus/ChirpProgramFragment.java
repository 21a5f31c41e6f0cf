/*
 * Shows and edits the programmable data of one ANT+ geocache device and writes it back to the
 * device. onCreate takes the device id from the host activity's intent, and the shared device
 * handle and its cached data from ChirpService.Chirp. onCreateView builds the form, wires the
 * buttons and pickers, and fills the form through setData. Program and erase each build a new
 * GeocacheDeviceData in mNewChirpData, submit it and show a progress dialog.
 * ProgrammingFinishedReceiver later either copies the new data into the cached data and refills
 * the form, or shows an error toast. mCurrentDisplayDatetime is shared by the pickers, the date
 * display and the program request.
 */
package com.garmin.android.apps.outdoor.antplus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc.GeocacheDeviceData;
import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc.GeocacheRequestStatus;
import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc.IProgrammingFinishedReceiver;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormat;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormat.CoordinateChangeListener;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormatFactory;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.apps.outdoor.service.ChirpService;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.apps.outdoor.whereto.WhereToPointSelectActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.SemiCirclePosition;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ChirpProgramFragment extends Fragment implements CoordinateChangeListener
{
    /**
     * Coordinate display type read from settings in onCreate; onCreateView uses it to pick the
     * coordinate editor.
     */
    private CoordinateFormatType mFormat;
    /**
     * Coordinate editor created in onCreateView. setData and onActivityResult write the location
     * into it, and programChirp reads it back when building the request.
     */
    private CoordinateFormat mCoordinates;
    private SemiCirclePosition mLocation;

    private TextView txtLastVisitDate;
    private TextView txtLastVisitTime;

    private EditText edtHintString;
    private TextView txtIdentificationString;
    private EditText edtIdString;
    private EditText edtPIN;
    private EditText edtNumVisits;

    private Button btnFindLocation;
    private Button btnProgramChirp;
    private Button btnEraseChirp;

    /**
     * Last-visit timestamp being edited, kept in UTC; null means there is none, and programChirp
     * then sends null.
     */
    private GregorianCalendar mCurrentDisplayDatetime;
    private ProgressWaiterDialog mProgressDialog;

    /**
     * Target device id passed to every programming request.
     */
    private int mChirpId;
    private AntPlusGeocachePcc mChirp;
    /**
     * Last known device data; its PIN is used for each request, and on success its programmable
     * data is replaced.
     */
    private GeocacheDeviceData mChirpData;
    /**
     * Data of the request in flight, held until ProgrammingFinishedReceiver reports success.
     */
    private GeocacheDeviceData mNewChirpData;
    /**
     * Full PIN text from setData, which programChirp needs because the field shows only part of
     * it.
     */
    private String mPinString;
    
    /**
     * 4294967295 is 2^32 - 1, the largest unsigned 32-bit value; eraseChirp writes it, and setData
     * treats it as no PIN set.
     */
    public static final long DEFAULT_PIN = 4294967295L;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads the extras of the host activity's intent, not the fragment's own arguments.
        Bundle args = getActivity().getIntent().getExtras();

        mChirpId = args.getInt("deviceId");
        // Handle and data come from ChirpService, so they must be set there before this screen
        // opens.
        mChirp = ChirpService.Chirp.getChirp();
        mChirpData = ChirpService.Chirp.getChirpData();

        mFormat = CoordinateSettings.CoordinateFormatType.Setting.get(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View programView = inflater.inflate(R.layout.chirp_program_device, null);

        edtIdString = (EditText)programView.findViewById(R.id.editText_IdentificationString);
        edtPIN = (EditText)programView.findViewById(R.id.editText_PIN);
        edtHintString = (EditText)programView.findViewById(R.id.editText_HintString);
        edtNumVisits = (EditText)programView.findViewById(R.id.editText_NumberOfVisits);
        txtLastVisitDate = (TextView)programView.findViewById(R.id.textView_LastVisitDate);
        txtLastVisitTime = (TextView)programView.findViewById(R.id.textView_LastVisitTime);
        txtIdentificationString = (TextView)programView.findViewById(R.id.textView_IdentificationString);

        // Passes this fragment as the change listener of the coordinate editor.
        mCoordinates = CoordinateFormatFactory.getCoordinateFormat(mFormat, this);
        if(mCoordinates != null)
        {
            mCoordinates.createView(getActivity(), (ViewGroup)programView.findViewById(R.id.coordinates_frame));
            mCoordinates.setLocation(mLocation);
        }

        btnProgramChirp = (Button)programView.findViewById(R.id.button_program);
        btnProgramChirp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                programChirp();
            }
        });

        btnEraseChirp = (Button)programView.findViewById(R.id.button_erase);
        btnEraseChirp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                eraseChirp();
            }
        });

        btnFindLocation = (Button)programView.findViewById(R.id.button_find_location);
        btnFindLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                findLocation();
            }
        });

        txtLastVisitDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mCurrentDisplayDatetime == null)
                {
                    // With no stored timestamp, the first picker use starts from the current time
                    // in UTC.
                    mCurrentDisplayDatetime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                }
                DatePickerDialog d = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener()
                        {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                            {
                                // Sets only year, month and day, so any time already picked is
                                // kept.
                                mCurrentDisplayDatetime.set(year, monthOfYear, dayOfMonth);
                                updateDateAndTime();
                            }
                        }, mCurrentDisplayDatetime.get(Calendar.YEAR),  mCurrentDisplayDatetime.get(Calendar.MONTH), mCurrentDisplayDatetime.get(Calendar.DAY_OF_MONTH));

                d.show();
            }
        });

        txtLastVisitTime.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mCurrentDisplayDatetime == null)
                {
                    mCurrentDisplayDatetime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                }
                TimePickerDialog d = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener()
                        {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                            {
                                mCurrentDisplayDatetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                mCurrentDisplayDatetime.set(Calendar.MINUTE, minute);
                                updateDateAndTime();
                            }
                        }, mCurrentDisplayDatetime.get(Calendar.HOUR_OF_DAY), mCurrentDisplayDatetime.get(Calendar.MINUTE), false);

                d.show();
            }
        });

        // Must run after the views and mCoordinates are assigned, since setData writes into all of
        // them.
        setData(mChirpData);
        return programView;
    }

    private void setData(GeocacheDeviceData data)
    {
        // The read-only label and the editable field both start from the device's identification
        // string.
        txtIdentificationString.setText(String.valueOf(data.programmableData.identificationString));
        edtIdString.setText(String.valueOf(data.programmableData.identificationString));

        // Fall back to the service PIN when the device has none or the erased default
        String pinString;
        if(data.programmableData.PIN !=null && data.programmableData.PIN != DEFAULT_PIN)
        {
            pinString = String.valueOf(data.programmableData.PIN);
        }
        else
        {
            pinString = String.valueOf(ChirpService.getPin());
        }
        // Stored in full before the field is shortened, so programChirp can tell whether the field
        // was edited.
        mPinString = pinString;
        
        // Only the last five digits are shown
        if(pinString.length() >=5)
        {
            // For a PIN of 1234567 the field shows 34567.
            edtPIN.setText(pinString.substring(pinString.length() - 5));
        }
        else
        {
            edtPIN.setText(pinString);
        }

        SemiCirclePosition pos;
        if(data.programmableData.latitude != null && data.programmableData.longitude != null)
        {
            // Each coordinate is rounded half-up to five decimal places, so 12.3456789 becomes
            // 12.34568.
            pos = new SemiCirclePosition
            (
                    data.programmableData.latitude.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue(),
                    data.programmableData.longitude.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue()
            );
        }
        else
        {
            // If either coordinate is missing, the phone's last known location is shown instead.
            pos = new SemiCirclePosition(LocationHelper.getLastKnownLocation(getActivity()));
        }
        mCoordinates.setLocation(pos);

        if(data.programmableData.hintString !=null)
        {
            edtHintString.setText(String.valueOf(data.programmableData.hintString));
        }
        else
        {
            edtHintString.setText("");
        }

        if(data.programmableData.numberOfVisits != null)
        {
            edtNumVisits.setText(String.valueOf(data.programmableData.numberOfVisits));
        }
        else
        {
            edtNumVisits.setText("");
        }

        if(data.programmableData.lastVisitTimestamp != null)
        {
            // Keeps the device's calendar object as the one the pickers edit, then refreshes both
            // text fields from it.
            mCurrentDisplayDatetime = data.programmableData.lastVisitTimestamp;
            updateDateAndTime();
        }
        else
        {
            // With no stored timestamp, both fields stay blank and no time is written until a
            // picker is used.
            mCurrentDisplayDatetime = null;
            txtLastVisitDate.setText("");
            txtLastVisitTime.setText("");
        }
    }
    
    /**
     * Posts to the UI thread, so it can be called from the programming callback as well as from
     * the pickers. mCurrentDisplayDatetime must be set before the call. Both formats use a US
     * locale and UTC, so the text does not change with the phone's time zone.
     */
    public void updateDateAndTime()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat tf = new SimpleDateFormat("h:mm a",Locale.US);
                tf.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date d = mCurrentDisplayDatetime.getTime();
                txtLastVisitDate.setText(df.format(d));
                txtLastVisitTime.setText(tf.format(d));
            }
        });
    }

    /**
     * A new instance is passed with each program or erase request and receives that request's
     * final status.
     */
    private class ProgrammingFinishedReceiver implements IProgrammingFinishedReceiver
    {
        @Override
        public void onNewProgrammingFinished(GeocacheRequestStatus statusCode)
        {
            // The screen may have been left while the request ran; then there is nothing to report to.
            if (!isAdded())
            {
                return;
            }
            final StringBuilder error = new StringBuilder(getResources().getString(R.string.chirp_prog_error_label));

            // The dialog is dismissed for every status, before the result is acted on.
            if(mProgressDialog  != null)
            {
                mProgressDialog.dismiss();
            }

            switch(statusCode)
            {
                case SUCCESS:
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Only the programmable part of the cached data is replaced. It is
                            // then stored back in ChirpService and shown, which reformats the PIN
                            // and coordinates.
                            mChirpData.programmableData = mNewChirpData.programmableData;
                            ChirpService.Chirp.setChirpData(mChirpData);
                            setData(mChirpData);
                        }
                    });
                    // Returns early so that success shows no error toast.
                    return;
                case FAIL_DEVICE_COMMUNICATION_FAILURE:
                    error.append(getResources().getString(R.string.chirp_error_communication_failure));
                    break;
                case FAIL_ALREADY_BUSY_EXTERNAL:
                    error.append(getResources().getString(R.string.chirp_error_busy));
                    break;
                case FAIL_BAD_PARAMS:
                    error.append(getResources().getString(R.string.chirp_error_bad_parameters));
                    break;
                case FAIL_DEVICE_NOT_IN_LIST:
                    error.append(getResources().getString(R.string.chirp_error_not_visible));
                    break;
                case FAIL_NO_PERMISSION:
                    error.append(getResources().getString(R.string.chirp_error_no_permission));
                    break;
                case FAIL_DEVICE_DATA_NOT_DOWNLOADED:
                    error.append(getResources().getString(R.string.chirp_error_no_data));
                    break;
            }

            // A status that no case matches leaves only the error label in the message.
            final String errorStr = error.toString();
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(getActivity(), errorStr, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void programChirp()
    {
        // A fresh object is built on each press, so no values from an earlier request are carried
        // over.
        mNewChirpData = new GeocacheDeviceData();
        mNewChirpData.programmableData.identificationString = edtIdString.getText().toString();
        // The service PIN is the default and is replaced only by an acceptable new PIN below.
        mNewChirpData.programmableData.PIN = ChirpService.getPin();
        String newPin = edtPIN.getText().toString();
        // An unedited field shows only the last five digits, so the whole PIN that it shows is kept.
        if (mPinString.length() >= 5 && newPin.equals(mPinString.substring(mPinString.length() - 5)))
        {
            // Example: with a stored PIN of 1234567 and the field still showing 34567, newPin
            // becomes 1234567.
            newPin = mPinString;
        }
        // A typed PIN is used only if it is positive, is not the erased default and differs from
        // the service PIN; otherwise the service PIN set above stays.
        if(!newPin.isEmpty() && Long.parseLong(newPin) > 0 && Long.parseLong(newPin) != DEFAULT_PIN && Long.parseLong(newPin) != ChirpService.getPin())
        {
            mNewChirpData.programmableData.PIN = Long.parseLong(newPin);
        }
        // Coordinates are read from the editor and converted with
        // SemicircleMath.semicircleToDecmal before being sent.
        mNewChirpData.programmableData.latitude = new BigDecimal(SemicircleMath.semicircleToDecmal(mCoordinates.getLocation().getLatitude()));
        mNewChirpData.programmableData.longitude = new BigDecimal(SemicircleMath.semicircleToDecmal(mCoordinates.getLocation().getLongitude()));
        mNewChirpData.programmableData.hintString = edtHintString.getText().toString();

        // A cleared visits field counts as no visits.
        if(mChirpData.programmableData.numberOfVisits != null && edtNumVisits.length() > 0)
        {
            mNewChirpData.programmableData.numberOfVisits = Integer.parseInt((edtNumVisits.getText().toString()));
        }
        else
        {
            // Also taken when the device reported no visit count, whatever the field holds.
            mNewChirpData.programmableData.numberOfVisits = 0;
        }
        // Sends the same calendar object the pickers edit, or null if no time is set.
        mNewChirpData.programmableData.lastVisitTimestamp = mCurrentDisplayDatetime;

        // The dialog is created before the request because its update receiver is passed along
        // with the request.
        mProgressDialog = new ProgressWaiterDialog();

        Bundle bundle = new Bundle();
        bundle.putString(ProgressWaiterDialog.KEY_DESCRIPTION, "Programming Chirp");
        mProgressDialog.setArguments(bundle);

        // The request carries the PIN from the cached device data, not the new PIN being written.
        boolean reqSubmitted = mChirp.requestDeviceProgramming(mChirpId, mChirpData.programmableData.PIN, true,
                mNewChirpData.programmableData, new ProgrammingFinishedReceiver(), mProgressDialog.getUpdateReceiver());

        if(reqSubmitted)
        {
            mProgressDialog.show(getActivity().getFragmentManager(), "ProgrammingProgressDialog");
        }
        else
        {
            // When the request could not be submitted, the progress dialog is never shown and no
            // callback follows.
            Toast.makeText(getActivity(), getResources().getString(R.string.chirp_error_plugin_dead), Toast.LENGTH_SHORT).show();
        }

    }

    private void eraseChirp()
    {
        // Blanks every programmable field. After a successful erase, setData shows the service PIN
        // and the last known location because the device PIN is DEFAULT_PIN and the coordinates
        // are null.
        mNewChirpData = new GeocacheDeviceData();
        mNewChirpData.programmableData.identificationString = "";
        mNewChirpData.programmableData.PIN = DEFAULT_PIN;
        mNewChirpData.programmableData.latitude = null;
        mNewChirpData.programmableData.longitude = null;
        mNewChirpData.programmableData.hintString = "";
        mNewChirpData.programmableData.lastVisitTimestamp = null;
        mNewChirpData.programmableData.numberOfVisits = 0;
        mProgressDialog = new ProgressWaiterDialog();

        Bundle bundle = new Bundle();
        bundle.putString(ProgressWaiterDialog.KEY_DESCRIPTION, "Erasing Chirp");
        mProgressDialog.setArguments(bundle);

        // Goes through the same programming call and result receiver as programChirp.
        boolean reqSubmitted = mChirp.requestDeviceProgramming(mChirpId, mChirpData.programmableData.PIN, true,
                mNewChirpData.programmableData, new ProgrammingFinishedReceiver(), mProgressDialog.getUpdateReceiver());

        if(reqSubmitted)
        {
            mProgressDialog.show(getActivity().getFragmentManager(), "ProgrammingProgressDialog");
        }
        else
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.chirp_error_plugin_dead), Toast.LENGTH_SHORT).show();
        }
    }

    private void findLocation()
    {
        final Intent locIntent = new Intent(getActivity(), WhereToPointSelectActivity.class);
        locIntent.setAction(Intent.ACTION_PICK);
        // Request code 9 is the value that onActivityResult checks for.
        startActivityForResult(locIntent, 9);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and picks with no data are ignored.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK && data != null)
        {
            Place place = null;
            // A result without a place extra leaves the form unchanged.
            if(data.hasExtra("com.garmin.android.location.Place"))
            {
                place = Place.getFromIntent(data);
            }
            
            if(place!=null)
            {
                BigDecimal lat = new BigDecimal(place.getLat());
                BigDecimal lon = new BigDecimal(place.getLon());
                // Rounded to five decimal places in the same way as in setData.
                mCoordinates.setLocation(new SemiCirclePosition(lat.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue(), lon.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue()));
                // Picking a place replaces any hint text with the place's name.
                edtHintString.setText(place.getName());
            }
        }
    }

    /**
     * Left empty because programChirp reads the coordinates from the editor only when a request is
     * built.
     */
    @Override
    public void onCoordinateValueChanged()
    {
    }
}
