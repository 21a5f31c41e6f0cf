/*
 * Screen for writing a geocache log entry: the user picks a log type, adds a comment, optionally
 * rates the cache on four seek bars (shown only for the VendorOX vendor), and can verify the find
 * by Chirp beacon, six-digit number, phrase or QR scan. Each successful verification leaves its
 * kind and value in fields, and saveLog reads those fields when the log action is confirmed,
 * builds a GeocacheUserLog, saves it through GeocacheManager and stops navigation. Chirp
 * verification runs asynchronously: a Handler runnable re-sends token requests to ChirpService
 * every two seconds while a local broadcast receiver waits for the reply. The reply, a timeout,
 * cancelling the progress dialog, or destroying the fragment each stop the polling and unregister
 * the receiver.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.service.ChirpService;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;
import com.garmin.android.gal.jni.GeocacheManager;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.ChirpInfo;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.GeocacheLog;
import com.garmin.android.gal.objs.GeocacheUserLog;
import com.garmin.android.gal.objs.GeocacheUserLog.VerificationType;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GeocacheLoggingFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Argument key for the geocache database index read in onCreateView; saveLog treats 0 and -1
     * as "no cache" and saves nothing.
     */
    public static final String ARGS_GDB_IDX = "gdb_idx";

    /**
     * Upper bounds of the five label bands in updateRatingLabel; a rating equal to a bound falls
     * into the lower band, e.g. exactly 1.5 still picks index 0.
     */
    private static final float FIRST_THRESHOLD = 1.5f;
    private static final float SECOND_THRESHOLD = 2.5f;
    private static final float THIRD_THRESHOLD = 3.5f;
    private static final float FOURTH_THRESHOLD = 4.5f;
    /**
     * Each label table is ordered from lowest to highest band, so index 0 is used up to 1.5 and
     * index 4 above 4.5; every table must keep exactly five entries.
     */
    private static final int[] RES_IDS_DIFFICULTY = {	R.string.difficulty_very_easy,
                                                        R.string.difficulty_easy,
                                                        R.string.difficulty_normal,
                                                        R.string.difficulty_hard,
                                                        R.string.difficulty_very_hard
                                                    };
    private static final int[] RES_IDS_TERRAIN =    {	R.string.terrain_very_easy,
                                                        R.string.terrain_easy,
                                                        R.string.terrain_normal,
                                                        R.string.terrain_hard,
                                                        R.string.terrain_very_hard
                    								};
    private static final int[] RES_IDS_SIZE = 		{ 	R.string.size_very_small,
                                                        R.string.size_small,
                                                        R.string.size_normal,
                                                        R.string.size_large,
                                                        R.string.size_very_large
                    								};
    private static final int[] RES_IDS_AWESOMENESS ={   R.string.awesomeness_very_uncool,
                                                        R.string.awesomeness_uncool,
                                                        R.string.awesomeness_normal,
                                                        R.string.awesomeness_cool,
                                                        R.string.awesomeness_very_cool
                    								};

    private Spinner 		mLogTypeSpinner = null;

    private TextView 		mVerifyButton = null;
    private ImageView 		mVerifyIcon = null;

    private EditText 		mCommentEdit = null;

    private TextView 		mDifficultyLabel = null;
    private TextView 		mTerrainLabel = null;
    private TextView 		mSizeLabel = null;
    private TextView        mAwesomenessLabel = null;

    private SeekBar 		mDifficultyBar = null;
    private SeekBar 		mTerrainBar = null;
    private SeekBar			mSizeBar = null;
    private SeekBar			mAwesomenessBar = null;

    /**
     * Index of the geocache being logged; also passed to the GeocacheManager verify calls, so
     * verification checks the same cache the log is saved for.
     */
    private int             mGdbIdx = 0;
    /**
     * Verification methods the cache accepts; stays null if fetching the details fails, and the
     * verify button is then hidden so onClick never reads it as null.
     */
    private List<GeocacheUserLog.VerificationType> mVerificationTypes = null;
    /**
     * Null until a verification succeeds; saveLog attaches a verification only when this is set,
     * and a later success overwrites an earlier one.
     */
    private VerificationType mVerificationType = null;
    /**
     * Raw value behind mVerificationType: the scanned QR text, the six-digit number as text, or
     * the typed phrase; unused for Chirp.
     */
    private String          mVerificationString = null;
    /**
     * Set just before a Chirp attempt is posted so the runnable restores its full try count
     * instead of continuing a previous attempt's count.
     */
    private boolean         mChirpAuthRestart = false;

    /**
     * Chirp device id from settings, or -1 when the stored Chirp serial does not match this
     * cache's serial.
     */
    private int				mDeviceId;
    /**
     * Token from the Chirp reply; saveLog copies it and mNonce into the ChirpInfo so both travel
     * with the log.
     */
    private long				mAuthToken;
    /**
     * Random value in 0..65534 created per Chirp attempt and sent with every token request of that
     * attempt.
     */
    private int				mNonce;

    private ProgressDialog	mChirpProgressDialog;
    /**
     * Chirp serial number read from the cache details; token requests are sent only while the
     * visible Chirp reports this serial, and replies with any other serial count as failure.
     */
    private int				mChirpSerialId;

    private Handler			mChirpAuthHandler = new Handler();
    /**
     * Polls for a Chirp token, running once immediately and then every 2000 ms until the receiver
     * or the timeout branch stops it.
     */
    private Runnable		mChirpAuthRunnable = new Runnable() {

        // Number of polling rounds per attempt; with 5 rounds at 2 s apart, the failure is
        // reported on the sixth run, about ten seconds after the first.
        private static final int AUTH_TIMEOUT = 5;

        // Kept across runs because the same Runnable instance is reposted; it is reset only on
        // restart or after a timeout.
        private int mTimeout = AUTH_TIMEOUT;

        @Override
        public void run() {
            // A new verification attempt starts with the full number of tries.
            if (mChirpAuthRestart) {
                mChirpAuthRestart = false;
                mTimeout = AUTH_TIMEOUT;
            }
            // try to authorize until timeout
            if (mTimeout > 0) {
                // Trace: runs at 0, 2, 4, 6 and 8 s take mTimeout from 5 down to 0, so the run at
                // 10 s takes the else branch.
                mTimeout--;
                // A request is sent only when the Chirp service object exists, the chosen device
                // is visible and it reports this cache's serial; otherwise this round is spent
                // without sending.
                if (!ChirpService.Chirp.isNull() &&
                        ChirpService.Chirp.isChirpVisible(mDeviceId) &&
                        ChirpService.Chirp.getChirpData().serialNumber == mChirpSerialId) {
                    Intent authIntent = new Intent(getActivity(),ChirpService.class);
                    authIntent.setAction("TOKEN");
                    authIntent.putExtra("AUTH_DEVICE_ID", mDeviceId);
                    authIntent.putExtra("AUTH_NONCE", mNonce);
                    // Sent as a long because the receiver reads the reply's serial with
                    // getLongExtra and compares it with mChirpSerialId.
                    authIntent.putExtra("AUTH_SERIAL_NUM", (long) mChirpSerialId);
                    getActivity().startService(authIntent);
                }
                // Reposted whether or not a request went out, so invisible or mismatched devices
                // still use up the tries.
                mChirpAuthHandler.postDelayed(mChirpAuthRunnable, 2000);
            } else {
                // Resetting here leaves the count ready even if a later attempt were posted
                // without the restart flag.
                mTimeout = AUTH_TIMEOUT;
                displayVerificationResult(R.string.verification_title_failure, R.string.verification_message_not_found);
                mChirpProgressDialog.dismiss();
                mChirpAuthHandler.removeCallbacks(mChirpAuthRunnable);
                // Late replies after a timeout are no longer delivered, so a token arriving after
                // the failure dialog cannot mark the find as verified.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mChirpAuthReceiver);
            }
        }
    };
    /**
     * Registered for both "TOKEN" and "CHIRP ERROR" actions; any delivered broadcast ends the
     * current attempt, with success only for a TOKEN reply that names this cache's serial.
     */
    private BroadcastReceiver mChirpAuthReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TOKEN".equals(intent.getAction()) &&
                    mChirpSerialId == intent.getLongExtra("AUTH_SERIAL_NUM",-1)) {
                // A TOKEN reply without a token extra stores -1.
                mAuthToken = intent.getLongExtra("TOKEN",-1);
                mVerificationType = VerificationType.CHIRP;
                mVerifyIcon.setImageResource(R.drawable.geocaching_opencaching_logo);
                displayVerificationResult(R.string.verification_title_success,R.string.verification_message_succeeded);

                mChirpProgressDialog.dismiss();

            } else {
                // Covers "CHIRP ERROR" broadcasts and tokens for a different serial alike.
                displayVerificationResult(R.string.verification_title_failure,R.string.verification_message_not_recognized);
                mChirpProgressDialog.dismiss();
            }
            // Stops further polling; unregistering drops both filter registrations, so the
            // receiver hears nothing more until the next attempt registers it again.
            mChirpAuthHandler.removeCallbacks(mChirpAuthRunnable);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mChirpAuthReceiver);
        }
    };

    /**
     * Builds the custom action bar and the form, hides the rating section for other vendors, and
     * loads the cache's verification options and Chirp serial.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ActionBar actionBar = getActivity().getActionBar();
        View actionBarView = inflater.inflate(R.layout.geocache_logging_actionbar, new LinearLayout(getActivity()), false);
        View cancelActionView = actionBarView.findViewById(R.id.action_cancel);
        // Cancel and log buttons in the custom action bar are handled by onClick in this fragment
        // along with the verify button.
        cancelActionView.setOnClickListener(this);
        View logActionView = actionBarView.findViewById(R.id.action_log);
        logActionView.setOnClickListener(this);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(actionBarView);

        View view = inflater.inflate(R.layout.geocache_logging, null);

        mLogTypeSpinner = (Spinner) view.findViewById(R.id.log_type);

        mVerifyButton = (TextView) view.findViewById(R.id.verify_button);
        mVerifyButton.setOnClickListener(this);
        mVerifyIcon = (ImageView) view.findViewById(R.id.verify_icon);

        mCommentEdit = (EditText) view.findViewById(R.id.comment);

        mDifficultyLabel = (TextView) view.findViewById(R.id.difficulty_label);
        mDifficultyBar = (SeekBar) view.findViewById(R.id.difficulty);
        mDifficultyBar.setOnSeekBarChangeListener(this);
        // Each label is set from the bar's initial progress before the user touches it; a progress
        // of 0 shows the plain title.
        updateRatingLabel(mDifficultyBar);

        mTerrainLabel = (TextView) view.findViewById(R.id.terrain_label);
        mTerrainBar = (SeekBar) view.findViewById(R.id.terrain);
        mTerrainBar.setOnSeekBarChangeListener(this);
        updateRatingLabel(mTerrainBar);

        mSizeLabel = (TextView) view.findViewById(R.id.size_label);
        mSizeBar = (SeekBar) view.findViewById(R.id.size);
        mSizeBar.setOnSeekBarChangeListener(this);
        updateRatingLabel(mSizeBar);

        mAwesomenessLabel = (TextView) view.findViewById(R.id.awesomeness_label);
        mAwesomenessBar = (SeekBar) view.findViewById(R.id.awesomeness);
        mAwesomenessBar.setOnSeekBarChangeListener(this);
        updateRatingLabel(mAwesomenessBar);

        final SearchResult goecacheResult = SearchResult.getFromBundle(getArguments());
        // Ratings are only offered for the VendorOX vendor; saveLog checks the same vendor, so
        // hidden bars are never read into the log.
        if (GeocacheInfoAttribute.getVendor(goecacheResult) != GeocacheInfoAttribute.GeocacheVendor.VendorOX) {
            LinearLayout ratingTitleContainer = (LinearLayout) view.findViewById(R.id.rating_title_container);
            LinearLayout ratingContentContainer = (LinearLayout) view.findViewById(R.id.rating_content_container);
            ratingTitleContainer.setVisibility(View.GONE);
            ratingContentContainer.setVisibility(View.GONE);
        }

        try {
            mGdbIdx = getArguments().getInt(ARGS_GDB_IDX);
            GeocacheDetails details = GeocacheManager.getGeocacheDetails(mGdbIdx);
            mVerificationTypes = details.getVerificationTypes();
            // With no accepted verification methods the verify button would open an empty list, so
            // it is hidden.
            if( mVerificationTypes.size()  < 1 )
                mVerifyButton.setVisibility(View.GONE);
            mChirpSerialId = details.getChirpSerialId();
        } catch (GarminServiceException e) {
            e.printStackTrace();
            // The button is hidden only when the types were never fetched; if the exception came
            // later, the fetched list is kept and the button stays.
            if (mVerificationTypes == null)
                mVerifyButton.setVisibility(View.GONE);
        }

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Assembles the log from the form and the stored verification, saves it, then stops
     * navigation; a failure to stop navigation is only logged and does not undo the save.
     */
    private void saveLog() {
        if( mGdbIdx != 0 && mGdbIdx != -1 ) {

            final int selectedOrdinal = mLogTypeSpinner.getSelectedItemPosition();
            final String comment = mCommentEdit.getText().toString();

            final GeocacheUserLog userLog = new GeocacheUserLog();
            userLog.setGdbIndex(mGdbIdx);
            // The spinner position is used as an ordinal of GeocacheLog.Type, so the spinner's
            // entries must list the types in the enum's order.
            userLog.setFoundType(GeocacheLog.Type.values()[selectedOrdinal]);
            // An empty comment is left unset rather than saved as an empty string.
            if (comment != null && ! comment.isEmpty()) {
                userLog.setComment(comment);
            }

            final SearchResult goecacheResult = SearchResult.getFromBundle(getArguments());
            if (GeocacheInfoAttribute.getVendor(goecacheResult) == GeocacheInfoAttribute.GeocacheVendor.VendorOX) {
                final float difficulty = convertProgressToRating(mDifficultyBar.getProgress());
                final float terrain = convertProgressToRating(mTerrainBar.getProgress());
                final float size = convertProgressToRating(mSizeBar.getProgress());
                final float awesomeness = convertProgressToRating(mAwesomenessBar.getProgress());
                // Ratings are all-or-nothing: if any bar is still at progress 0 (unset), none of
                // the four is stored.
                if (difficulty != 0 && terrain != 0 && size != 0 && awesomeness != 0) {
                    userLog.setDifficulty(difficulty);
                    userLog.setTerrain(terrain);
                    userLog.setSize(size);
                    userLog.setAwesomeness(awesomeness);
                }
            }

            if( mVerificationType != null ) {
                userLog.setVerificationType(mVerificationType);
                switch(mVerificationType) {
                    case QR_CODE:
                        // Takes the text after the last colon as the code, e.g. "XYZ:123456" gives
                        // 123456; with no colon lastIndexOf returns -1 and the whole string is
                        // parsed.
                        int colonIndex = mVerificationString.lastIndexOf(":");
                        String codeString = mVerificationString.substring(colonIndex+1);
                        userLog.setVerificationCode(Integer.parseInt(codeString));
                        break;
                    case NUMBER:
                        // The number was produced by formatting an int, so it parses back
                        // directly; leading zeros were already dropped.
                        userLog.setVerificationCode(Integer.parseInt(mVerificationString));
                        break;
                    case PHRASE:
                        userLog.setVerificationPhrase(mVerificationString);
                        break;
                    case CHIRP:
                        ChirpInfo chirpInfo = new ChirpInfo();
                        // The battery status setting is stored as an ordinal and mapped back
                        // through ChirpInfo.BatteryStatus.values().
                        chirpInfo.setBatteryStatus(ChirpInfo.BatteryStatus.values()[AntSensorSettings.ChirpBatteryStatus.get(getActivity())]);
                        chirpInfo.setManufacturerId(AntSensorSettings.ChirpManufacturerIdSetting.get(getActivity()));
                        chirpInfo.setModelNumber(AntSensorSettings.ChirpModelNumberSetting.get(getActivity()));
                        chirpInfo.setSerialNumber(AntSensorSettings.ChirpSerialNumberSetting.get(getActivity()));
                        chirpInfo.setNumVisits(AntSensorSettings.ChirpNumOfVisitsSetting.get(getActivity()));
                        chirpInfo.setLastVisitDate(AntSensorSettings.ChirpLastVisitTimeStamp.get(getActivity()));

                        chirpInfo.setPosition(new SemiCirclePosition(
                                AntSensorSettings.ChirpLatitude.get(getActivity()),
                                AntSensorSettings.ChirpLongitude.get(getActivity())));
                        // Nonce and token come from the last successful Chirp exchange; the
                        // remaining Chirp details are read from the stored settings.
                        chirpInfo.setNonce(mNonce);
                        chirpInfo.setAuthToken(mAuthToken);
                        chirpInfo.setBeaconText(AntSensorSettings.ChirpIdentificationSetting.get(getActivity()));
                        chirpInfo.setHintText(AntSensorSettings.ChirpHintSetting.get(getActivity()));
                        userLog.setChirpInfo(chirpInfo);
                        break;
                    default:
                        break;
                }
            }

            GeocacheManager.saveGeocacheLog(userLog);
            try {
                NavigationManager.stopNavigating();
            } catch (GarminServiceException e) {
                Log.e(GeocacheLoggingFragment.class.getSimpleName(), "Failed to stop navigation after logging geocache.");
            }
        }
    }

    /**
     * Maps seek bar progress to a rating: 0 means unset and gives 0, otherwise 1.0 plus a tenth
     * per step, e.g. progress 1 gives 1.0, 15 gives 2.4 and 41 gives 5.0.
     */
    private float convertProgressToRating(int progress) {
        return progress == 0 ? 0 : ((float)(progress-1)/10)+(float)1.0;
    }

    /**
     * Picks the label and string table by the bar's view id, then shows either the plain title
     * (rating 0) or the rating with one decimal and its band name.
     */
    private void updateRatingLabel(SeekBar seekBar) {
        float rating = convertProgressToRating(seekBar.getProgress());
        TextView updateView = null;
        int[] updateStringIds = null;
        int updateStringId = 0;
        switch(seekBar.getId()) {
            case R.id.difficulty:
                updateView = mDifficultyLabel;
                updateStringIds = RES_IDS_DIFFICULTY;
                updateStringId = R.string.geocache_difficulty;
                break;
            case R.id.terrain:
                updateView = mTerrainLabel;
                updateStringIds = RES_IDS_TERRAIN;
                updateStringId = R.string.geocache_terrain;
                break;
            case R.id.awesomeness:
                updateView = mAwesomenessLabel;
                updateStringIds = RES_IDS_AWESOMENESS;
                updateStringId = R.string.geocache_awesomeness;
                break;
            case R.id.size:
                updateView = mSizeLabel;
                updateStringIds = RES_IDS_SIZE;
                updateStringId = R.string.geocache_size;
                break;
            default:
                break;
        }
        // Unset bars show only the title, e.g. the terrain title, with no number.
        if (updateView != null && rating == 0) {
            updateView.setText(updateStringId);
        } else if (updateView != null && updateStringIds != null) {
            // Example: progress 26 gives rating 3.5, which passes the third bound (3.5 <= 3.5) and
            // shows "3.5" with the normal label from index 2.
            if (rating <= FIRST_THRESHOLD) {
                updateStringId = updateStringIds[0];
            } else if(rating <= SECOND_THRESHOLD) {
                updateStringId = updateStringIds[1];
            } else if(rating <= THIRD_THRESHOLD) {
                updateStringId = updateStringIds[2];
            } else if(rating <= FOURTH_THRESHOLD) {
                updateStringId = updateStringIds[3];
            } else {
                updateStringId = updateStringIds[4];
            }
            // String.format without a locale uses the default one, so the decimal separator
            // follows the device language.
            updateView.setText(String.format("%.1f (%s)", rating, getResources().getString(updateStringId)));
        }
    }

    /**
     * Dispatches the verify button and the two action bar buttons; other view ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.verify_button:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.geocache_verify_find);
                final Resources res = getResources();
                // The list is filled in the fixed order Chirp, number, phrase, QR code, whatever
                // order mVerificationTypes has.
                final String items[] = new String[mVerificationTypes.size()];
                int index = 0;
                if (mVerificationTypes.contains(VerificationType.CHIRP)) {
                    items[index++] = res.getString(R.string.chirp);
                }
                if (mVerificationTypes.contains(VerificationType.NUMBER)) {
                    items[index++] = res.getString(R.string.verify_number);
                }
                if (mVerificationTypes.contains(VerificationType.PHRASE)) {
                    items[index++] = res.getString(R.string.verify_phrase);
                }
                if (mVerificationTypes.contains(VerificationType.QR_CODE)) {
                    items[index++] = res.getString(R.string.verify_qr_code);
                }
                DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
                    // The chosen entry is identified by comparing its label text, so the order of
                    // items matters only for display.
                    public void onClick(DialogInterface dialog, int which) {
                        final Resources res = getResources();
                        if ( which < 0 || which > items.length ) {
                            return;
                        }
                        final String selectedItem = items[which];
                        if (selectedItem.equals(res.getString(R.string.chirp))) {
                            // nextInt(0xFFFF) returns 0..65534; a fresh nonce is made for each
                            // attempt.
                            mNonce = new SecureRandom().nextInt(0xFFFF);
                            // Only a Chirp whose stored serial matches this cache gets its device
                            // id; -1 otherwise, so the runnable's visibility check is made with
                            // -1.
                            if (AntSensorSettings.ChirpSerialNumberSetting.get(getActivity()) == mChirpSerialId) {
                                mDeviceId = AntSensorSettings.ChirpDeviceIdSetting.get(getActivity());
                            } else {
                                mDeviceId = -1;
                            }

                            String title = res.getString(R.string.chirp);
                            String message = res.getString(R.string.verify_chirp_message);

                            // Registered before polling starts so that a reply to the first
                            // request cannot be missed.
                            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                                    mChirpAuthReceiver, new IntentFilter("CHIRP ERROR"));
                            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                                    mChirpAuthReceiver, new IntentFilter("TOKEN"));

                            // The dialog is indeterminate and cancelable; cancelling it stops
                            // polling and unregisters the receiver without showing a result.
                            mChirpProgressDialog = ProgressDialog.show(getActivity(), title, message, true, true, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    mChirpAuthHandler.removeCallbacks(mChirpAuthRunnable);
                                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mChirpAuthReceiver);
                                }
                            });

                            mChirpProgressDialog.setCancelable(true);
                            mChirpProgressDialog.show();
                            // Must be set before posting so the first run resets the try count
                            // left over from a previous attempt.
                            mChirpAuthRestart = true;
                            mChirpAuthHandler.post(mChirpAuthRunnable);
                        } else if (selectedItem.equals(res.getString(R.string.verify_qr_code))) {
                            // Starts the ZXing scanner for QR codes only; the result comes back
                            // through onActivityResult.
                            IntentIntegrator intentScan =  new IntentIntegrator(GeocacheLoggingFragment.this);
                            Collection<String> desiredBarcodeFormat = Collections.unmodifiableCollection(Arrays.asList("QR_CODE"));
                            intentScan.initiateScan(desiredBarcodeFormat);
                        } else if (selectedItem.equals(res.getString(R.string.verify_number))) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.verify_number_message);
                            final LinearLayout layout = new LinearLayout(getActivity());
                            layout.setGravity(Gravity.CENTER);
                            // Six single-digit pickers, each set to a maximum of 9, make up the
                            // code from left to right.
                            final NumberPicker picker1 = new NumberPicker(getActivity());
                            picker1.setMaxValue(0);
                            picker1.setMaxValue(9);
                            layout.addView(picker1);
                            final NumberPicker picker2 = new NumberPicker(getActivity());
                            picker2.setMaxValue(0);
                            picker2.setMaxValue(9);
                            layout.addView(picker2);
                            final NumberPicker picker3 = new NumberPicker(getActivity());
                            picker3.setMaxValue(0);
                            picker3.setMaxValue(9);
                            layout.addView(picker3);
                            final NumberPicker picker4 = new NumberPicker(getActivity());
                            picker4.setMaxValue(0);
                            picker4.setMaxValue(9);
                            layout.addView(picker4);
                            final NumberPicker picker5 = new NumberPicker(getActivity());
                            picker5.setMaxValue(0);
                            picker5.setMaxValue(9);
                            layout.addView(picker5);
                            final NumberPicker picker6 = new NumberPicker(getActivity());
                            picker6.setMaxValue(0);
                            picker6.setMaxValue(9);
                            layout.addView(picker6);
                            builder.setView(layout);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Digits are combined into one int and formatted with
                                    // Locale.US, so leading zeros disappear, e.g. digits
                                    // 0,0,1,2,3,4 give "1234".
                                    String number = String.format(Locale.US, "%d", picker1.getValue() * 100000 +
                                                                                   picker2.getValue() * 10000 +
                                                                                   picker3.getValue() * 1000 +
                                                                                   picker4.getValue() * 100 +
                                                                                   picker5.getValue() * 10 +
                                                                                   picker6.getValue());
                                    // Only a code the GeocacheManager accepts for this cache is
                                    // remembered; a rejected code leaves any earlier verification
                                    // in place.
                                    if (GeocacheManager.verifyGeocacheSecretCode(mGdbIdx, number)) {
                                        mVerificationType = VerificationType.NUMBER;
                                        mVerificationString = number;
                                        mVerifyIcon.setImageResource(R.drawable.geocaching_opencaching_logo);
                                        displayVerificationResult(R.string.verification_title_success,R.string.verification_message_succeeded);
                                    } else {
                                        displayVerificationResult(R.string.verification_title_failure, R.string.verification_message_not_recognized);
                                    }
                                }
                            });
                            builder.create().show();
                        } else if (selectedItem.equals(res.getString(R.string.verify_phrase))) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.verify_phrase_message);
                            final EditText input = new EditText(getActivity());
                            builder.setView(input);
                            builder.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    String phrase = input.getText().toString();
                                    // The phrase is passed exactly as typed, with no trimming or
                                    // case change.
                                    if (GeocacheManager.verifyGeocachePhrase(mGdbIdx, phrase)) {
                                        mVerificationType = VerificationType.PHRASE;
                                        mVerificationString = phrase;
                                        mVerifyIcon.setImageResource(R.drawable.geocaching_opencaching_logo);
                                        displayVerificationResult(R.string.verification_title_success,R.string.verification_message_succeeded);
                                    } else {
                                        displayVerificationResult(R.string.verification_title_failure, R.string.verification_message_not_recognized);
                                    }
                                }
                            });
                            builder.create().show();
                        }
                        // Closes the method list; dialogs opened above stay on screen.
                        dialog.dismiss();
                    }
                };
                builder.setItems(items, listener);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
                break;
            case R.id.action_cancel:
                // Leaves without saving anything.
                getActivity().finish();
                break;
            case R.id.action_log:
                // Asks whether to find the next closest cache; yes and no both save the log and
                // close the screen, differing only in the result data.
                AlertDialog.Builder findNextDialog = new AlertDialog.Builder(getActivity());
                findNextDialog.setTitle(R.string.find_next_closest_title);
                findNextDialog.setMessage(R.string.find_next_closest_message);
                DialogInterface.OnClickListener findNextListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveLog();

                        // Stays null for "no" or when no unattempted cache is found, so the caller
                        // receives RESULT_OK without data.
                        Intent resultData = null;
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SearchResult nextGeocache = GeocacheManager.findClosestUnattemptedGeocache();

                            if (nextGeocache != null) {
                                resultData = new Intent();
                                nextGeocache.attachToIntent(resultData);
                            }
                        }
                        getActivity().setResult(Activity.RESULT_OK, resultData);
                        getActivity().finish();
                    }
                };
                findNextDialog.setPositiveButton(R.string.yes, findNextListener);
                findNextDialog.setNegativeButton(R.string.no, findNextListener);
                findNextDialog.create().show();
                break;
        }
    }

    /**
     * Handles only a finished QR scan; a cancelled scan returns without showing anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // A null parse result is reported as "not found"; a scan whose content is rejected is
            // reported as "not recognized".
            if (scanResult != null) {
                String qrCode = scanResult.getContents();
                if (GeocacheManager.verifyGeocacheQrCode(mGdbIdx, qrCode)) {
                    mVerificationType = VerificationType.QR_CODE;
                    mVerificationString = qrCode;
                    mVerifyIcon.setImageResource(R.drawable.geocaching_opencaching_logo);
                    displayVerificationResult(R.string.verification_title_success, R.string.verification_message_succeeded);
                } else {
                    displayVerificationResult(R.string.verification_title_failure, R.string.verification_message_not_recognized);
                }
            } else {
                displayVerificationResult(R.string.verification_title_failure, R.string.verification_message_not_found);
            }
        }
    }

    // SeekBar.OnSeekBarChangeListener
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Relabels on every change, including changes made in code, not only user drags.
        updateRatingLabel(seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Stops a running Chirp attempt so no runnable or broadcast reaches this fragment after it is
     * gone; unregistering a receiver that is not registered does nothing in LocalBroadcastManager.
     */
    @Override
    public void onDestroy() {
        mChirpAuthHandler.removeCallbacks(mChirpAuthRunnable);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mChirpAuthReceiver);
        super.onDestroy();
    }

    /**
     * Shows a one-button dialog with the given title and message; used for all verification
     * outcomes.
     */
    private void displayVerificationResult(int titleResId, int msgResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleResId);
        builder.setMessage(msgResId);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }
}
