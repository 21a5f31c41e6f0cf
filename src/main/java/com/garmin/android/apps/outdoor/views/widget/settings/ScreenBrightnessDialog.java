package com.garmin.android.apps.outdoor.views.widget.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.garmin.android.apps.outdoor.R;

public class ScreenBrightnessDialog extends Activity implements SeekBar.OnSeekBarChangeListener {

    int mNewBrightness;
    int mOldBrightness = 255;
    int mOldBrightnessMode;
    private boolean mModeSwitched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_brightness_dialog);

        // If either read throws, the mode is not switched to manual. mOldBrightness keeps 255
        // unless the first read had already succeeded.
        try {
            mOldBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            mOldBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            // Switch to manual brightness so the chosen value takes effect
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
            mModeSwitched = true;
        } catch (Settings.SettingNotFoundException e) {
            // Keep the default brightness if the settings cannot be read
        }
        mNewBrightness = mOldBrightness;

        Button okBtn = (Button) findViewById(R.id.screen_brightness_dialog_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The seekbar only changed this window's brightness. This write is what saves the
                // choice to the system setting.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mNewBrightness);
                mModeSwitched = false; // manual mode stays, so the chosen brightness holds
                ScreenBrightnessDialog.this.finish();

                // Refresh the activity on top so it reflects the new setting
                Intent intent = new Intent(getApplicationContext(), Refresh.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ACTIVITY_NEW_TASK is required because the application context used to start
                // it is not an Activity.
                getApplicationContext().startActivity(intent);
            }
       });
        Button cancelBtn = (Button) findViewById(R.id.screen_brightness_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Cancel writes no brightness (onDestroy puts the old mode back). It only puts the old
                // value back on this window, scaled to 0..1, so 128 gives about 0.50.
                lp.screenBrightness = mOldBrightness / 255.0f;
                getWindow().setAttributes(lp);
                ScreenBrightnessDialog.this.finish();
            }
       });
        SeekBar seekBar = (SeekBar) findViewById(R.id.screen_brightness_dialog_seekbar);
        // Progress 0..254 maps to brightness 1..255
        seekBar.setMax(254);
        // The offset matches the 0..254 progress range, so an old brightness of 1 gives progress
        // 0.
        seekBar.setProgress(mOldBrightness - 1);
        // The listener is attached after setProgress, so the initial position does not fire
        // onProgressChanged. mNewBrightness keeps the old brightness until the bar moves.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This is the inverse of the offset in onCreate. Progress 0 gives brightness 1, so the
        // value never reaches 0.
        mNewBrightness = progress + 1;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // This previews on this window only: 255 maps to 1.0 and 1 to about 0.004.
        lp.screenBrightness = mNewBrightness / 255.0f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mModeSwitched) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mOldBrightnessMode);
        }
    }
}
