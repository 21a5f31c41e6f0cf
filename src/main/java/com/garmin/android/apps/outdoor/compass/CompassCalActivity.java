package com.garmin.android.apps.outdoor.compass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garmin.android.apps.outdoor.R;

/**
 * This activity will give the user instructions for calibrating the compass.
 */
public class CompassCalActivity extends Activity implements SensorEventListener {

   /**
    * This enum is used for storing the calibration status values.
    */
   private enum CalibrationStatus {
      /** Failed. */
      FAILED(-1),
      /** Uncalibrated. */
      UNCALIBRATED(0),
      /** Calibrated. */
      CALIBRATED(1);

      private int value;

      private CalibrationStatus(int val) {
         value = val;
      }

      /**
       * This method can be used to get the enum reference for the given value.
       * @param code The integer value corresponding to a status.
       * @return The status from the enum.
       */
      public static CalibrationStatus valueOf(int code) {
         // This is a linear search over the three constants. It overloads the generated
         // valueOf(String) and throws for any unknown code.
         for (CalibrationStatus status : CalibrationStatus.values()) {
            if (status.value == code)
               return status;
         }
         throw new IllegalArgumentException("Illegal calibration status: " + code);
      }
   }

   // constants used for calculating status
   private static final double SPIN_THRESHOLD = 0.33;
   /**
    * Progress values are totals rather than deltas, so the flip step needs a higher threshold than
    * the spin step.
    */
   private static final double FLIP_THRESHOLD = 0.66;
   private static final double MIN_MS_PER_STEP = 5000.0;
   /**
    * Only used in the twist step: if the accelerometer is calibrated and the magnetometer is still
    * uncalibrated after 20000 ms, the magnetometer is marked failed.
    */
   private static final double MAX_MS_LAST_STEP = 20000.0;

   private Sensor mAccelSensor;
   private Sensor mMagSensor;
   private Sensor mManCalSensor;
   private CalibrationStatus mAccelCalibrationStatus;
   private CalibrationStatus mMagCalibrationStatus;
   /** An image view for showing the correct animation for each step. */
   private ImageView mAnimation;
   /** The time that the current step was started. */
   private long mStartTime;
   /** Used to determine if calibration is in progress. */
   private boolean mCalibrationInProgress;
   /** Used to determine which animation is being played. */
   private CalibrationAxis mCalibrationAxis;

   /**
    * The onCreate method will start a dialog to explain calibration to the user.
    * The animations will be controlled during the calibration using an image view.
    * @param savedInstanceState The Bundle.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.compass_cal);
      
      final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setMessage(R.string.compass_message);
      dialog.setTitle(R.string.pref_calibrate_compass_title);
      dialog.setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            startCalibration();
         }
      });
      dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            finish();
         }
      });
      // The dialog cannot be dismissed, so the user has to pick Start or Cancel.
      dialog.setCancelable(false);
      dialog.show();

      mAnimation = (ImageView) this.findViewById(R.id.animation);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Leaving the screen mid-calibration ends the run. With no CALIBRATED pair, the else branch
      // shows the generic failure dialog with a retry button.
      stopCalibration();
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      // The flag is cleared first, so stopCalibration only unregisters the sensors and shows no
      // result dialog.
      mCalibrationInProgress = false;
      stopCalibration();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   /**
    * This method will start the calibration sensors and animation.
    */
   private void startCalibration() {
      // Both statuses go back to UNCALIBRATED so the latch in onSensorChanged accepts new codes. A
      // retry also restarts at the spin step with a fresh timer.
      mMagCalibrationStatus = CalibrationStatus.UNCALIBRATED;
      mAccelCalibrationStatus = CalibrationStatus.UNCALIBRATED;
      mStartTime = System.currentTimeMillis();
      mCalibrationInProgress = true;
      mCalibrationAxis = CalibrationAxis.SPIN;

      // preset any sensor values we might need
      final SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      mAccelSensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      mMagSensor = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
      // device specific manual calibration sensor
      mManCalSensor = manager.getDefaultSensor(202);

      // register sensor listeners
      manager.registerListener(this, mAccelSensor, SensorManager.SENSOR_DELAY_FASTEST);
      manager.registerListener(this, mMagSensor, SensorManager.SENSOR_DELAY_FASTEST);
      manager.registerListener(this, mManCalSensor, SensorManager.SENSOR_DELAY_FASTEST);

      // start animation
      mAnimation.setImageResource(R.drawable.compass_cal_spin);
      final AnimationDrawable drawable = (AnimationDrawable) mAnimation.getDrawable();
      // setImageResource replaces the drawable, so the animation has to be fetched and started
      // after it is set.
      drawable.start();

      // keep the screen on
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }

   /**
    * This method will stop the calibration.
    */
   private void stopCalibration() {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      manager.unregisterListener(this, mAccelSensor);
      manager.unregisterListener(this, mMagSensor);
      manager.unregisterListener(this, mManCalSensor);

      if (mCalibrationInProgress) {
         // The flag is cleared before the dialogs, so a second call (for example onPause after
         // onBackPressed) only unregisters the listeners.
         mCalibrationInProgress = false;
         final AnimationDrawable drawable = (AnimationDrawable) mAnimation.getDrawable();
         drawable.stop();
         // The spin image is put back so a retry starts from the first step's animation.
         mAnimation.setImageResource(R.drawable.compass_cal_spin);

         final android.app.AlertDialog.Builder dialog;
         // Success needs both sensors CALIBRATED. Any other mix, including both UNCALIBRATED,
         // takes the failure branch.
         if (mAccelCalibrationStatus == CalibrationStatus.CALIBRATED && mMagCalibrationStatus == CalibrationStatus.CALIBRATED) {
            dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.compass_calibration_success);
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  finish();
               }
            });
            dialog.show();
         } else {
            dialog = new AlertDialog.Builder(this);

            // If both sensors failed, the accelerometer failure is the one reported.
            if (mAccelCalibrationStatus == CalibrationStatus.FAILED)
               dialog.setMessage(R.string.compass_calibration_accel_failure);
            else if (mMagCalibrationStatus == CalibrationStatus.FAILED)
               dialog.setMessage(R.string.compass_calibration_mag_failure);
            else
               dialog.setMessage(R.string.compass_calibration_failure);

            dialog.setPositiveButton(R.string.compass_calibration_retry, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  startCalibration();
               }
            });
            dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  finish();
               }
            });
            dialog.setCancelable(false);
            dialog.show();
         }
      }
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
      // not used in this activity
   }

   @Override
   public void onSensorChanged(SensorEvent event) {
      switch (event.sensor.getType()) {
      // The status codes are latched. Once a status leaves UNCALIBRATED, later events never
      // overwrite it. A code other than -1, 0 or 1 makes valueOf throw.
      case 202: // manual calibration sensor
         if (mAccelCalibrationStatus == CalibrationStatus.UNCALIBRATED)
            mAccelCalibrationStatus = CalibrationStatus.valueOf((int) event.values[2]);
         if (mMagCalibrationStatus == CalibrationStatus.UNCALIBRATED)
            mMagCalibrationStatus = CalibrationStatus.valueOf((int) event.values[0]);

         // check for full calibration success or failure
         if (mMagCalibrationStatus == CalibrationStatus.CALIBRATED && mAccelCalibrationStatus == CalibrationStatus.CALIBRATED) {
            playNotification(true);
            stopCalibration();
         } else if (mMagCalibrationStatus == CalibrationStatus.FAILED || mAccelCalibrationStatus == CalibrationStatus.FAILED) {
            playNotification(false);
            stopCalibration();
         }

         // Map confidence levels to the animation drawables
         // b/c this is set as a total value, not a delta, per axis
         
         if ((mCalibrationAxis == CalibrationAxis.SPIN) && (event.values[3] > SPIN_THRESHOLD || mAccelCalibrationStatus == CalibrationStatus.CALIBRATED)
               && (event.values[1] > SPIN_THRESHOLD || mMagCalibrationStatus == CalibrationStatus.CALIBRATED)
               && (System.currentTimeMillis() - mStartTime) >= MIN_MS_PER_STEP) {
            playNotification(true);
            mAnimation.setImageResource(R.drawable.compass_cal_flip);
            final AnimationDrawable drawable = (AnimationDrawable) mAnimation.getDrawable();
            drawable.start();
            mCalibrationAxis = CalibrationAxis.FLIP;
            // Restarting the timer makes the next step wait its own full 5000 ms.
            mStartTime = System.currentTimeMillis();
         } else if ((mCalibrationAxis == CalibrationAxis.FLIP) && (event.values[3] > FLIP_THRESHOLD || mAccelCalibrationStatus == CalibrationStatus.CALIBRATED)
               && (event.values[1] > FLIP_THRESHOLD || mMagCalibrationStatus == CalibrationStatus.CALIBRATED)
               && (System.currentTimeMillis() - mStartTime) >= MIN_MS_PER_STEP) {
            playNotification(true);
            mAnimation.setImageResource(R.drawable.compass_cal_twist);
            final AnimationDrawable drawable = (AnimationDrawable) mAnimation.getDrawable();
            drawable.start();
            mCalibrationAxis = CalibrationAxis.TWIST;
            mStartTime = System.currentTimeMillis();
         } else if (mCalibrationAxis == CalibrationAxis.TWIST && (mAccelCalibrationStatus == CalibrationStatus.CALIBRATED)
               && (mMagCalibrationStatus == CalibrationStatus.UNCALIBRATED) && (System.currentTimeMillis() - mStartTime) >= MAX_MS_LAST_STEP) {

            // special failure case, when you can never get mag calibration to mag fail
            mMagCalibrationStatus = CalibrationStatus.FAILED;
         }
         break;
      default:        
         break;
     }
   }

   private enum CalibrationAxis {
      SPIN, FLIP, TWIST
   }

   /**
    * Success plays the default notification ringtone and failure plays a tone. Any exception from
    * either is swallowed, so a sound problem never interrupts calibration.
    */
   private void playNotification(boolean success) {
      try {
         if (success) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(this, notification);
            r.play();
         } else {
            // This can throw an unchecked runtime exception
            ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            toneGen.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 400);
         }
      } catch (Exception e) {
         // do nothing
      }
   }
}
