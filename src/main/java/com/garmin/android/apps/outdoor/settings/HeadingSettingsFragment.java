/*
 * Shows the heading preference screen from an XML resource and keeps its widgets in step with the
 * stored HeadingSettings values. Each list preference carries an enum ordinal as a string, so a
 * change is parsed back into the enum and stored, and populatePreferences then rewrites every
 * widget from storage. Picking the user north reference stores nothing at once: it opens a dialog
 * of three digit pickers and an east/west spinner, and only OK saves both the reference and the
 * signed offset. A broadcast receiver, live from onResume to onPause, reloads the widgets when the
 * active profile changes, and the calibrate entry launches compass calibration.
 */
package com.garmin.android.apps.outdoor.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.compass.CompassCalActivity;
import com.garmin.android.apps.outdoor.preference.ValueListPreference;

public class HeadingSettingsFragment extends PreferenceFragment implements 
Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

  private ValueListPreference mDisplayPref;
  private ValueListPreference mNorthRefPref;
  private ValueListPreference mGoToLinePref;
  private SwitchPreference mAutoModePref;
  private Preference mCalibratePref;

  /**
   * The heading settings are all PROFILE settings, so a profile switch changes what storage
   * returns and the widgets are refreshed to match.
   */
  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      populatePreferences();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The preferences must be inflated before findPreference can find them; each cast below relies
    // on the resource declaring that key with a matching type.
    addPreferencesFromResource(R.xml.heading_preferences);

    mDisplayPref = (ValueListPreference) findPreference(getString(R.string.key_heading_display));
    mDisplayPref.setOnPreferenceChangeListener(this);
    mNorthRefPref = (ValueListPreference) findPreference(getString(R.string.key_north_ref));
    mNorthRefPref.setOnPreferenceChangeListener(this);
    mGoToLinePref = (ValueListPreference) findPreference(getString(R.string.key_go_to_line));
    mGoToLinePref.setOnPreferenceChangeListener(this);
    mAutoModePref = (SwitchPreference) findPreference(getString(R.string.key_compass_mode));
    mAutoModePref.setOnPreferenceChangeListener(this);
    mCalibratePref = findPreference(getString(R.string.key_calibrate_compass));
    mCalibratePref.setOnPreferenceClickListener(this);

    // Overwrites whatever values the widgets hold with the ones stored for the current profile.
    populatePreferences();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Registration is paired with the unregister in onPause so the receiver is only active while
    // the screen is resumed.
    getActivity().registerReceiver(mReceiver, new IntentFilter("com.garmin.android.ACTIVE_PROFILE_CHANGED"));
  }

  @Override
  public void onPause() {
    super.onPause();

    getActivity().unregisterReceiver(mReceiver);
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // The new value is an ordinal string, for example "1" maps to HEADING_DISPLAY_NUMERIC_DEGREES;
    // a value that is not numeric or out of range makes parse or indexing throw.
    if (preference == mDisplayPref) {
      String stringValue = (String) newValue;
      HeadingSettings.HeadingDisplay.Setting.set(getActivity(), 
          HeadingSettings.HeadingDisplay.values()[Integer.parseInt(stringValue)]);
    } else if (preference == mNorthRefPref) {
      String stringValue = (String) newValue;
      // The user choice (ordinal "3") is deferred to the dialog, which stores the reference only
      // on OK, so the stored setting is unchanged here.
      if (stringValue.equals(Integer.toString(HeadingSettings.HeadingNorthRef.HEADING_NORTH_REF_USER.ordinal()))) {
        showUserNorthOffsetDialog();
      } else {
        HeadingSettings.HeadingNorthRef.Setting.set(getActivity(), 
            HeadingSettings.HeadingNorthRef.values()[Integer.parseInt(stringValue)]);
      }
    } else if (preference == mGoToLinePref) {
      String stringValue = (String) newValue;
      HeadingSettings.HeadingGoToLine.Setting.set(getActivity(), 
          HeadingSettings.HeadingGoToLine.values()[Integer.parseInt(stringValue)]);
    } else if (preference == mAutoModePref) {
      // A SwitchPreference reports its new state as a Boolean.
      boolean boolValue = (Boolean) newValue;
      HeadingSettings.HeadingCompassAutoModeSetting.set(getActivity(), boolValue);
    }

    // Reloads every widget from storage; for the deferred user choice this shows the still-stored
    // reference until the dialog saves.
    populatePreferences();
    return true;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    boolean handled = false;

    if (preference == mCalibratePref) {
      Intent compassCal = new Intent(getActivity(), CompassCalActivity.class);
      startActivity(compassCal);

      handled = true;
    }

    // Returns false for any other preference so it is not marked as handled.
    return handled;
  }

  /**
   * Reads all four stored settings and writes them into the widgets, lists as ordinal strings such
   * as "2" for HEADING_GO_TO_LINE_CDI.
   */
  private void populatePreferences() {
    // The list preference values are the enum ordinals.
    HeadingSettings.HeadingDisplay hdgDisplay = HeadingSettings.HeadingDisplay.Setting.get(getActivity());
    HeadingSettings.HeadingNorthRef hdgRef = HeadingSettings.HeadingNorthRef.Setting.get(getActivity());
    HeadingSettings.HeadingGoToLine hdgLine = HeadingSettings.HeadingGoToLine.Setting.get(getActivity());
    boolean isCompassAutoMode = HeadingSettings.HeadingCompassAutoModeSetting.get(getActivity()).booleanValue();

    mDisplayPref.setValue(Integer.toString(hdgDisplay.ordinal()));
    mNorthRefPref.setValue(Integer.toString(hdgRef.ordinal()));
    mGoToLinePref.setValue(Integer.toString(hdgLine.ordinal()));
    mAutoModePref.setChecked(isCompassAutoMode);
  }

  private void showUserNorthOffsetDialog() {
    LayoutInflater inflater = 
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent because the dialog builder takes the view afterwards.
    View dialogBody = inflater.inflate(R.layout.user_north_ref, null);

    final Spinner eastWestSpinner = (Spinner) dialogBody.findViewById(R.id.east_west_spinner);

    final NumberPicker digitOnePicker = (NumberPicker) dialogBody.findViewById(R.id.degree_digit_one_picker);
    // The three pickers are hundreds (0–1), tens and ones digits, allowing 0 to 199 before the
    // listeners clamp the total to 180.
    digitOnePicker.setMinValue(0);
    digitOnePicker.setMaxValue(1);

    final NumberPicker digitTwoPicker = (NumberPicker) dialogBody.findViewById(R.id.degree_digit_two_picker);
    digitTwoPicker.setMinValue(0);
    digitTwoPicker.setMaxValue(9);

    final NumberPicker digitThreePicker = (NumberPicker) dialogBody.findViewById(R.id.degree_digit_three_picker);
    digitThreePicker.setMinValue(0);
    digitThreePicker.setMaxValue(9);

    // Keep the offset within 180 degrees.
    digitOnePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      // Raising hundreds to 1 with a total over 180, such as 1,9,5 = 195, resets the lower digits
      // to give exactly 180.
      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int value = 
            digitOnePicker.getValue() * 100 +
            digitTwoPicker.getValue() * 10 +
            digitThreePicker.getValue();
        if(value > 180) {
          digitTwoPicker.setValue(8);
          digitThreePicker.setValue(0);
          digitTwoPicker.postInvalidate();
          digitThreePicker.postInvalidate();
        }
      }
    });

    digitTwoPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int value = 
            digitOnePicker.getValue() * 100 +
            digitTwoPicker.getValue() * 10 +
            digitThreePicker.getValue();
        // Tens of 9 is only valid below 100, so hundreds is forced to 0 (1,9,x becomes 09x);
        // otherwise a total over 180, such as 1,8,5, drops the ones to give 180.
        if(newVal == 9) {
          digitOnePicker.setValue(0);
          digitOnePicker.postInvalidate();
        } else if(value > 180) {
          digitThreePicker.setValue(0);
          digitThreePicker.postInvalidate();
        }
      }
    });

    digitThreePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int value = 
            digitOnePicker.getValue() * 100 +
            digitTwoPicker.getValue() * 10 +
            digitThreePicker.getValue();
        // Raising the ones over the limit, such as 1,8,3 = 183, drops tens to 7, giving 173.
        if(value > 180) {
          digitTwoPicker.setValue(7);
          digitTwoPicker.postInvalidate();
        }
      }
    });

    // The stored offset is signed; its magnitude is split into digits, so -125 gives 1,2,5, and a
    // positive value selects spinner item 0 while zero or negative selects item 1.
    int value = HeadingSettings.HeadingNorthRefUserOffsetSetting.get(getActivity());
    digitOnePicker.setValue(Math.abs(value) / 100);
    digitTwoPicker.setValue(Math.abs(value) % 100 / 10);
    digitThreePicker.setValue(Math.abs(value) % 10);
    eastWestSpinner.setSelection(value > 0 ? 0 : 1);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.magnetic_variation_dialog_title);
    builder.setView(dialogBody);
    builder.setPositiveButton(android.R.string.ok, 
      new DialogInterface.OnClickListener() {
        // Rebuilds the three-digit total and negates it when the western hemisphere is selected,
        // so 0,4,5 western is stored as -45.
        public void onClick(DialogInterface dialog, int which) {
          int value = 
              digitOnePicker.getValue() * 100 +
              digitTwoPicker.getValue() * 10 +
              digitThreePicker.getValue();

          String hem = (String) eastWestSpinner.getSelectedItem();
          if(hem.equals(getResources().getString(R.string.hemisphere_western))) {
            value *= -1;
          }

          // The user reference is stored here, not in onPreferenceChange, so it only takes effect
          // once an offset is confirmed.
          HeadingSettings.HeadingNorthRef.Setting.set(getActivity(), HeadingSettings.HeadingNorthRef.HEADING_NORTH_REF_USER);
          HeadingSettings.HeadingNorthRefUserOffsetSetting.set(getActivity(), value);

          populatePreferences();
        }
      });

    // Cancelling stores nothing, so repopulating returns the list to the reference that was stored
    // before the dialog opened.
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        populatePreferences();
      }
    });

    AlertDialog magVarDialog = builder.create();
    magVarDialog.show();
  }
}
