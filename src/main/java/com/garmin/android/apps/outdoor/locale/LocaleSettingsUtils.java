/*
 * Resets unit and default-voice settings when the device locale differs from the locale last
 * stored in settings. updateSettingsForCurrentLocale compares the stored LL_CC string with the one
 * built by getStringFromLocale, picks US or metric units from the country code alone, then maps
 * the full locale string to an ordered list of voice part numbers. setCurrentVoiceByPartNumber
 * hands that list to a VoicesByPartNumberSearchResultListener and runs a VoiceManager voice
 * search. The listener tracks the best match across newResult callbacks and applies it in
 * searchComplete. Storing the new locale last makes a repeated broadcast for the same locale do
 * nothing.
 */
package com.garmin.android.apps.outdoor.locale;

import android.content.Context;
import android.util.Log;

import com.garmin.android.apps.outdoor.proximity.ProximityAlarmSettings;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.gal.jni.VoiceManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.Voice;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Locale change utility class.
 * Provides helper functions for locale change settings.
 *
 */
public class LocaleSettingsUtils {
    
    private static final String TAG="LocaleSettingsUtils";
    
    /**
     * Update unit and voice settings based on current locale.
     * @param context
     */
    public static void updateSettingsForCurrentLocale(Context context) {
        // This is the last locale processed, in the same LL_CC form, so each locale change is
        // applied once.
        String prefLocale = SettingsManager.CurrentLocaleSetting.get(context);
        String newLocale = getStringFromLocale(context.getResources().getConfiguration().locale);        
        Log.d(TAG, "Preference Locale: " + prefLocale + " New Locale: " + newLocale);

        // Don't do anything unless this is a new locale...
        if (!newLocale.equals(prefLocale)) {
            // Units depend only on the country, so es_US gets US units while en_GB gets metric.
            Locale locale = context.getResources().getConfiguration().locale;
            
            // Change the units based on the country of the current locale.
            if (locale.getCountry().equals("US")) {
                // Pressure is millibars in both branches, and the proximity radius unit is only
                // written in the metric branch.
                SettingsManager.setDepthUnits(context, UnitSettings.Depth.Feet);
                UnitSettings.Distance.Setting.set(context, UnitSettings.Distance.Statute);
                SettingsManager.setPressureUnits(context, UnitSettings.Pressure.Millibars);
                UnitSettings.Elevation.Setting.set(context, UnitSettings.Elevation.Feet);
                SettingsManager.setVerticalSpeedUnits(context, UnitSettings.VerticalSpeed.FeetMinute);
                SettingsManager.setTemperatureUnits(context, UnitSettings.Temperature.Fahrenheit);
            } else {
                SettingsManager.setDepthUnits(context, UnitSettings.Depth.Meters);
                UnitSettings.Distance.Setting.set(context, UnitSettings.Distance.Metric);
                SettingsManager.setPressureUnits(context, UnitSettings.Pressure.Millibars);
                UnitSettings.Elevation.Setting.set(context, UnitSettings.Elevation.Meters);
                SettingsManager.setVerticalSpeedUnits(context, UnitSettings.VerticalSpeed.MetersMinute);
                SettingsManager.setTemperatureUnits(context, UnitSettings.Temperature.Celsius);
                ProximityAlarmSettings.RadiusDisplayUnitSetting.set(context, 
                        ProximityAlarmSettings.RadiusUnits.METERS);
            }
            
            // Based on locale, change the default voice for that locale.
            // Part numbers are listed in order of preference.

            if (newLocale.equals("en_US")) {
                // Arguments are in preference order: if the search reports only the second and
                // third of these, the second is chosen.
                setCurrentVoiceByPartNumber("006-D3278-00", "006-D3276-00", "006-D2022-00");
            } else if (newLocale.equals("es_US")) {
                setCurrentVoiceByPartNumber("006-D3264-00", "006-D3263-00", "006-D2823-00");
            } else if (newLocale.equals("ar_EG") || newLocale.equals("fa_IR")) {
                // Both locales share one preference list.
                setCurrentVoiceByPartNumber("006-D3239-00", "006-D0872-00");
            } else if (newLocale.equals("bg_BG")) {
                setCurrentVoiceByPartNumber("006-D0634-00");
            } else if (newLocale.equals("cs_CZ")) {
                setCurrentVoiceByPartNumber("006-D0582-00");
            } else if (newLocale.equals("da_DK")) {
                setCurrentVoiceByPartNumber("006-D3246-00", "006-D0404-00");
            } else if (newLocale.equals("de_DE")) {
                setCurrentVoiceByPartNumber("006-D3254-00", "006-D3255-00", "006-D2028-00",
                        "006-D0400-00");
            } else if (newLocale.equals("el_GR")) {
                setCurrentVoiceByPartNumber("006-D0583-00");
            } else if (newLocale.equals("en_GB")) {
                setCurrentVoiceByPartNumber("006-D3275-00", "006-D3274-00",
                        "006-D2023-00", "006-D2024-00");
            } else if (newLocale.equals("en_AU")) {
                setCurrentVoiceByPartNumber("006-D3240-00", "006-D3241-00");
            } else if (newLocale.equals("es_ES")) {
                setCurrentVoiceByPartNumber("006-D3269-00", "006-D2030-00");
            } else if (newLocale.equals("fi_FI")) {
                setCurrentVoiceByPartNumber("006-D0403-00");
            } else if (newLocale.equals("fr_FR")) {
                setCurrentVoiceByPartNumber("006-D3253-00", "006-D3252-00", "006-D2025-00");
            } else if (newLocale.equals("hr_HR")) {
                setCurrentVoiceByPartNumber("006-D0581-00");
            } else if (newLocale.equals("hu_HU")) {
                setCurrentVoiceByPartNumber("006-D0584-00");
            } else if (newLocale.equals("it_IT")) {
                setCurrentVoiceByPartNumber("006-D3260-00", "006-D2029-00");
            } else if (newLocale.equals("lv_LV")) {
                // Matching here skips both the voice search and the error log below, so the
                // current voice is kept.
                ; /* No voice for this */
            } else if (newLocale.equals("nb_NO")) {
                setCurrentVoiceByPartNumber("006-D3265-00");
            } else if (newLocale.equals("nl_NL")) {
                setCurrentVoiceByPartNumber("006-D3247-00", "006-D2027-00");
            } else if (newLocale.equals("pl_PL")) {
                setCurrentVoiceByPartNumber("006-D0585-00");
            } else if (newLocale.equals("pt_PT")) {
                setCurrentVoiceByPartNumber("006-D3249-00", "006-D0408-00");
            } else if (newLocale.equals("ru_RU")) {
                setCurrentVoiceByPartNumber("006-D0586-00");
            } else if (newLocale.equals("sk_SK")) {
                setCurrentVoiceByPartNumber("006-D0631-00");
            } else if (newLocale.equals("sl_SI")) {
                setCurrentVoiceByPartNumber("006-D0587-00");
            } else if (newLocale.equals("sv_SE")) {
                setCurrentVoiceByPartNumber("006-D3270-00", "006-D0405-00");
            } else if (newLocale.equals("tr_TR")) {
                setCurrentVoiceByPartNumber("006-D0636-00");
            } else {
                // Any unlisted locale, including one with no country such as "en_", keeps the
                // current voice.
                Log.e(TAG, "Default voice not found for " + newLocale);
            }

            // The locale is stored even when no voice mapping exists, so an unmapped locale is not
            // reprocessed until the locale changes again.
            SettingsManager.CurrentLocaleSetting.set(context, newLocale);
        }
    }
    
    /**
     * Varargs let each locale pass any number of part numbers; an empty list can never match a
     * voice.
     */
    private static void setCurrentVoiceByPartNumber(String... preferredVoicePartNumbers) {        
        ISearchResultListener<Voice> listener = 
                new VoicesByPartNumberSearchResultListener(preferredVoicePartNumbers);
        // Each call builds a fresh listener, so match state never carries over between searches.
        VoiceManager.getVoices(listener).execute();
    }

    /**
     * Ranks each voice reported by the search by its part number's position in the preference
     * list, and sets the best one when the search completes.
     */
    private static class VoicesByPartNumberSearchResultListener implements ISearchResultListener<Voice> {
        private List<String> mVoicesArray;
        /**
         * MAX_VALUE means no listed voice has been seen yet; any real index is smaller.
         */
        private int mBestIndex	  = Integer.MAX_VALUE;
        private int mBestVoiceId  = -1;
        /**
         * Whether the best match so far is already the current voice, in which case searchComplete
         * does nothing.
         */
        private boolean mIsCurrentVoice = false;

        public VoicesByPartNumberSearchResultListener(String[] preferredVoicePartNums) {
            // indexOf on this list gives each part number's rank; a part number listed twice ranks
            // by its first position.
            mVoicesArray = Arrays.asList(preferredVoicePartNums);
        }
        
        @Override
        public void newResult(Voice voice) {
            // Remember the voice whose part number comes earliest in the preference list.
            int index = mVoicesArray.indexOf(voice.getVoicePartNumber());
            // Voices whose part number is not in the list are ignored.
            if (index == -1)
                return;

            // The comparison is strict, so a tie keeps the voice seen first. With list [A, B, C]
            // and results C then A, C sets the best index to 2, then A lowers it to 0, so A wins.
            if (index < mBestIndex) {
                mBestIndex = index;
                mBestVoiceId = voice.getVoiceId();
                // The flag is overwritten together with the id, so it always describes the chosen
                // voice.
                mIsCurrentVoice = voice.getIsCurrentVoice();
            }
        }

        /**
         * No voice is set on cancellation, because only searchComplete applies the choice.
         */
        @Override
        public void searchCancelled() {
            // Nothing to do in this case. 
        }

        @Override
        public void searchCancelRequested() {
            // Nothing to do in this case. 
        }

        @Override
        public void searchComplete() {
            
            // Skips the call when nothing matched or the best match is already current.
            if (!mIsCurrentVoice && mBestIndex != Integer.MAX_VALUE) {
                // We have a result for best candidate voice.
                try {
                    VoiceManager.setCurrentVoice(mBestVoiceId);
                } catch (GarminServiceException ex) {
                    // A failure is only logged; nothing in this class retries it.
                    Log.e(TAG, String.format("Best voice was %d (idx %d), but failed to set it.", 
                            mBestVoiceId, mBestIndex));
                }
            }
        }

        @Override
        public void searchError() {
            // Only logs; the voice is changed only from searchComplete.
            Log.d(TAG, "Error searching voices");
        }
    }
    
    /**
     * @param locale {@link Locale}
     * @return The string representation of locale in format LL_CC, 
     * where LL is the lowercase_two_letter ISO 639 language code and CC is the uppercase
     * two-letter ISO 3166-1 alpha-2 country code.(ex. en_US)
     */
    public static String getStringFromLocale(Locale locale) {
        // Locale("en", "US") gives "en_US"; a locale without a country gives "en_", which matches
        // no voice branch.
        StringBuilder br = new StringBuilder();
        br.append(locale.getLanguage());
        br.append("_");
        br.append(locale.getCountry());
        return br.toString();
    }
}
