/*
 * Hosts a RotatingCompassView and configures it from the stored heading, north reference, go-to
 * line, distance unit and zoom settings each time the fragment resumes, so changes made elsewhere
 * while it was paused take effect on return. Location listening through GarminOsLocationManager is
 * registered in onResume and unregistered in onPause. When the host is CompassActivity, a long
 * press on the compass opens CompassCalActivity; in any other host no long-click listener is set.
 */
package com.garmin.android.apps.outdoor.compass;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.jni.GarminOsLocationManager;
import com.garmin.android.apps.outdoor.settings.HeadingSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.views.widget.compass.RotatingCompassView;

/**
 * Fragment for displaying heading on a compass.
 */
public class CompassFragment extends Fragment implements View.OnLongClickListener {

   private RotatingCompassView mCompass;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated without a parent; the compass reference is taken from this view and stays null
      // until this method has run.
      final View view = inflater.inflate(R.layout.compass_fragment, null);
      this.mCompass = (RotatingCompassView) view.findViewById(R.id.rotating_compass);
      return view;
   }

   @Override
   public void onResume() {
      super.onResume();

      /* Read in the saved settings. */
      final HeadingSettings.HeadingDisplay headingDisplayStyle = HeadingSettings.HeadingDisplay.Setting.get(getActivity());
      final HeadingSettings.HeadingNorthRef northRef = HeadingSettings.HeadingNorthRef.Setting.get(getActivity());
      final HeadingSettings.HeadingGoToLine goToLineStyle = HeadingSettings.HeadingGoToLine.Setting.get(getActivity());
      final UnitSettings.Distance units = UnitSettings.Distance.Setting.get(getActivity());
      // The same setting that CompassActivity's zoom buttons write, so the level chosen there is
      // restored here.
      final int zoom = HeadingSettings.HeadingCompassZoomSetting.get(getActivity()).intValue();

      /* Send the news to the compass. */
      mCompass.setHeadingDisplayStyle(headingDisplayStyle);
      mCompass.setNorthReference(northRef);
      mCompass.setGoToLineStyle(goToLineStyle);
      mCompass.setZoomUnits(units);
      mCompass.setZoomLevel(zoom);

      // Paired with the unregister call in onPause, keeping registration limited to the resumed
      // period.
      GarminOsLocationManager.registerListener();

      if (getActivity() instanceof CompassActivity) {
         mCompass.setOnLongClickListener(this);
      }
   }

   @Override
   public void onPause() {
      super.onPause();

      GarminOsLocationManager.unregisterListener();
   }

   /**
    * Get the RotatingCompassView associated with this fragment.
    * @return the compass view.
    */
   public RotatingCompassView getCompassView() {
      return mCompass;
   }

   @Override
   public boolean onLongClick(View view) {
      final Intent calibrateIntent = new Intent(getActivity(), CompassCalActivity.class);
      startActivity(calibrateIntent);
      // Returning true consumes the long press, so no ordinary click is delivered after it.
      return true;
   }

}
