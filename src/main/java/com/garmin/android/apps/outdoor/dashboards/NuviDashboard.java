/*
 * Shows a driving dashboard over the map with a guidance banner, a turn bubble with distance and
 * arrow, a speed panel that can be tinted when over the limit, a speed-limit badge and a left data
 * panel. updateNavState pulls a NavInfo snapshot from the service and redraws all of these; it
 * runs on navigation state-change events through mHandler, once on resume, and every second from a
 * Timer while resumed. onResume registers the event handler and starts the timer, and onPause
 * undoes both, so the two calls must stay paired. The left panel shows one panel type while
 * navigating and another when not, each stored in its own setting. The user picks these through a
 * selection activity whose result is handled in onActivityResult, and updateDataPanels applies
 * them.
 */
package com.garmin.android.apps.outdoor.dashboards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.jni.GalEventManager;
import com.garmin.android.apps.outdoor.map.AbstractMapActivity;
import com.garmin.android.apps.outdoor.resources.ResourceManager;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.tripcomputer.IPanelCellView.PanelSize;
import com.garmin.android.apps.outdoor.tripcomputer.NuviDashNavPanelSelectionActivity;
import com.garmin.android.apps.outdoor.tripcomputer.PanelCellView;
import com.garmin.android.apps.outdoor.tripcomputer.PanelViewFactory;
import com.garmin.android.apps.outdoor.tripcomputer.TripComputerActivity;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell.PanelType;
import com.garmin.android.apps.outdoor.views.widget.MapLegend;
import com.garmin.android.apps.outdoor.views.widget.UnitValueView;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.jni.VoiceManager;
import com.garmin.android.gal.objs.Event.Type;
import com.garmin.android.gal.objs.EventHandler;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.NavInfo;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static com.garmin.android.apps.outdoor.settings.NuviDashboardSettings.NuviDashBoardNavPanelSetting;
import static com.garmin.android.apps.outdoor.settings.NuviDashboardSettings.NuviDashBoardNonNavPanelSetting;
import static com.garmin.android.apps.outdoor.settings.NuviDashboardSettings.NuviDashboardSpeedWarningSetting;

/**
 * mListener and mProximityText are not declared here, so they are inherited from
 * AbstractDashboard.
 */
public class NuviDashboard extends AbstractDashboard {
    /**
     * Milliseconds, used as both the initial delay and the repeat period of the refresh timer
     * started in onResume.
     */
    private static final long NAV_UPDATE_RATE = 1000;

    private View mBanner;
    private UnitValueView mDistanceText;
    private FrameLayout mLeftNavLayout;

    /**
     * Panel fields are fragment state, so they outlive onDestroyView and are re-added to the new
     * layout in onCreateView; when updateDataPanels builds one state's panel it sets the other
     * state's field to null.
     */
    private PanelCellView mLeftNavPanel;
    private PanelCellView mLeftNonNavPanel;

    private View mNavBackground;
    private TextView mNavText;
    private FrameLayout mSpeedLayout;
    private RelativeLayout mSpeedLimitLayout;
    private TextView mSpeedLimitText;
    private ImageView mTurnArrow;
    private View mTurnBubble;
    private PanelCellView mSpeedPanel;

    /**
     * Created in onCreate on the main thread, so handleMessage runs on the UI thread where
     * updateNavState may touch views.
     */
    private Handler mHandler;
    private EventHandler mEventHandler;
    /**
     * A new Timer is made on every onResume because a cancelled java.util.Timer cannot schedule
     * further tasks.
     */
    private Timer mTimer;
    private AbstractMapActivity mMapActivity;
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    private static final int PANEL_SELECT_ACTIVITY = 99;
    /**
     * Resource id resolved from the theme's textColorPrimary, given to getColor to restore the
     * speed panel colours.
     */
    private int mDefaultSpeedColor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AbstractMapActivity or this cast throws; onCreateView hands it the
        // zoom buttons and the legend.
        mMapActivity = (AbstractMapActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only TYPE_NAV_STATE_CHANGE triggers a refresh; the other subscribed types fall
                // through the switch and are covered by the one-second timer.
                switch (GalEventManager.getEvent(msg.what)) {
                    case TYPE_NAV_STATE_CHANGE:
                        updateNavState();
                        break;
                }
            }
        };

        List<Type> eventTypes = new ArrayList<>(3);
        eventTypes.add(Type.TYPE_NAV_STATE_CHANGE);
        eventTypes.add(Type.TYPE_NAV_RTE_CALC_STARTED);
        eventTypes.add(Type.TYPE_NAV_RTE_IS_NAVIGATING);
        // The EventHandler pairs the UI-thread Handler with the event types; it only receives
        // events between registerHandler in onResume and unregisterHandler in onPause.
        mEventHandler = new EventHandler(mHandler, eventTypes);

        TypedValue colorId = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, colorId, true);
        mDefaultSpeedColor = colorId.resourceId;
    }

    @Override
    public void updateGuidanceTextDisplay(boolean show) {
    }

    @Override
    public View onCreateDashboardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.dashboard_nuvi, container, false);

        mNavBackground = v.findViewById(R.id.nav_background);
        mNavText = (TextView) v.findViewById(R.id.nav_text);

        mDistanceText = (UnitValueView) v.findViewById(R.id.distance);
        mDistanceText.setUnitsStyle(UnitSettings.UnitStyle.NavUnits);

        mTurnArrow = (ImageView) v.findViewById(R.id.turn_arrow);

        mLeftNavLayout = (FrameLayout) v.findViewById(R.id.left_nav_panel);
        mSpeedLayout = (FrameLayout) v.findViewById(R.id.speed_layout);
        mSpeedLimitLayout = (RelativeLayout) v.findViewById(R.id.speed_limit_layout);

        mSpeedLimitText = (TextView) v.findViewById(R.id.speed_limit_text);

        mBanner = v.findViewById(R.id.banner);
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aV) {
                // Clicks are forwarded only when a listener has been set; otherwise the tap does
                // nothing.
                if (mListener != null)
                    mListener.onGuidanceTextClicked();
            }
        });

        mTurnBubble = v.findViewById(R.id.bubble);
        mTurnBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aV) {
                // The listener is notified first, then the next turn instruction is replayed; a
                // service failure is only logged.
                if (mListener != null)
                    mListener.onGuidanceBubbleClicked();

                try {
                    VoiceManager.playNextTurnInstruction();
                } catch (GarminServiceException e) {
                    e.printStackTrace();
                }
            }
        });

        mSpeedLimitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user switch the speed warning; updateNavState reads the setting on each
                // refresh, so a change shows within one timer period.
                SpeedWarningDialogFragment dialog = new SpeedWarningDialogFragment();
                dialog.show(getFragmentManager(), "speedWarningDialog");
            }
        });

        mSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TripComputerActivity.class));
            }
        });

        // add speed panel view
        mSpeedPanel = PanelViewFactory.getPanelView(getActivity(), PanelType.SPEED, PanelSize.NAV_PANEL);
        // The speed panel is built anew with every view and, unlike the left panel, is not kept
        // across view recreation.
        mSpeedLayout.addView(mSpeedPanel);

        mLeftNavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current navigation flag goes with the request under "nuvi_dash_nav_status";
                // if the service call fails the extra is left out but the activity is still
                // started.
                Intent intent = new Intent(getActivity(), NuviDashNavPanelSelectionActivity.class);
                try {
                    boolean isNavigating = ServiceManager.getService().isNavigating();
                    intent.putExtra("nuvi_dash_nav_status", isNavigating);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (GarminServiceException e) {
                    e.printStackTrace();
                }
                startActivityForResult(intent, PANEL_SELECT_ACTIVITY);
            }
        });
        // add correct panel view based on navigation state
        if (mLeftNavPanel != null) {
            // A retained panel may still be a child of the previous layout; it must be detached
            // first or addView throws IllegalStateException. The navigation panel wins if both
            // fields are set.
            if (mLeftNavPanel.getParent() != null) {
                ((ViewGroup) mLeftNavPanel.getParent()).removeView(mLeftNavPanel);
            }
            mLeftNavLayout.addView(mLeftNavPanel);
        } else if (mLeftNonNavPanel != null) {
            if (mLeftNonNavPanel.getParent() != null) {
                ((ViewGroup) mLeftNonNavPanel.getParent()).removeView(mLeftNonNavPanel);
            }
            mLeftNavLayout.addView(mLeftNonNavPanel);
        }

        // These controls live in this layout but are owned and driven by the map activity.
        mMapActivity.setZoomButtons((ImageButton) v.findViewById(R.id.btn_zoom_in),
                (ImageButton) v.findViewById(R.id.btn_zoom_out));

        mMapActivity.setLegend((MapLegend) v.findViewById(R.id.map_legend));

        mProximityText = (TextView) v.findViewById(R.id.proximity_alert_text);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the legend the map activity was given in onCreateView.
        mMapActivity.updateLegend();

        // Registering before the immediate updateNavState call means the views are filled at once
        // instead of waiting for the first event or timer tick.
        GalEventManager.registerHandler(mEventHandler);

        updateNavState();

        mTimer = new Timer();
        // TimerTask.run executes on the Timer's background thread, so the work is posted to the UI
        // thread, where views may be changed.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            private Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    updateNavState();
                }
            };

            @Override
            public void run() {
                getActivity().runOnUiThread(mRunnable);
            }
        }, NAV_UPDATE_RATE, NAV_UPDATE_RATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: events stop arriving and the timer's future runs are cancelled, so no
        // refresh reaches a paused fragment.
        GalEventManager.unregisterHandler(mEventHandler);
        mTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        // Clearing the left layout detaches the retained panel views so onCreateView can attach
        // them to the next layout.
        super.onDestroyView();

        // remove the panels from the layout
        mLeftNavLayout.removeAllViews();
    }

    /**
     * Redraws every dashboard element from one NavInfo and navigation flag; a RemoteException or
     * GarminServiceException is logged and skips any updates after the failing call.
     */
    private void updateNavState() {
        try {
            IGarminOsService service = ServiceManager.getService();

            NavInfo navInfo = service.getNavInfo();
            mNavText.setText(navInfo.getAutoText());

            // once laid out, match the background height to the guidance text
            mNavText.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so it runs once per registration; each refresh
                    // registers a fresh one-shot listener.
                    mNavText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ViewGroup.LayoutParams params = mNavBackground.getLayoutParams();
                    // Copies the text's laid-out height so the background follows the guidance
                    // text as it wraps to more or fewer lines.
                    params.height = mNavText.getHeight();
                    mNavBackground.setLayoutParams(params);
                }
            });

            Activity activity = getActivity();
            // The guidance text above is updated even when detached; unit conversion, settings and
            // resources below need an attached activity.
            if (activity != null) {
                boolean isNavigating = service.isNavigating();

                // The badge appears only for a positive limit that is not the
                // NavInfo.INVALID_DISTANCE marker; otherwise it is removed from the layout.
                if (navInfo.getSpeedLimit() > 0 && navInfo.getSpeedLimit() != NavInfo.INVALID_DISTANCE) {
                    mSpeedLimitText.setText(UnitSettings.toSpeed(activity, navInfo.getSpeedLimit()));
                    mSpeedLimitLayout.setVisibility(View.VISIBLE);
                } else {
                    mSpeedLimitLayout.setVisibility(View.GONE);
                }

                // Both values are converted to the user's display units so the comparison below
                // matches what the driver reads.
                float speed = UnitSettings.toSpeedFloat(getActivity(), navInfo.getCurrentSpeed());
                float limit = UnitSettings.toSpeedFloat(getActivity(), navInfo.getSpeedLimit());

                if (NuviDashboardSpeedWarningSetting.get(getActivity())) {
                    // Rounded display values are compared: 50.4 against a 50.0 limit rounds to 50
                    // and 50, not over; 50.6 rounds to 51 and is over. A limit of zero or less
                    // never counts as over.
                    if (navInfo.getSpeedLimit() > 0 && Math.round(speed) > Math.round(limit)) {
                        mSpeedLayout.setBackgroundResource(R.drawable.map_nuvi_rightdash_over);
                        mSpeedPanel.setDataColor(getResources().getColor(R.color.std_textColor));
                        mSpeedPanel.setSubDataColor(getResources().getColor(R.color.std_textColor));
                        mSpeedPanel.setTitleColor(getResources().getColor(R.color.std_textColor));
                    } else {
                        // This branch and the one below restore the same default look, whether the
                        // warning is off or the speed is within the limit.
                        mSpeedLayout.setBackgroundResource(R.drawable.map_nuvi_rightdash);
                        mSpeedPanel.setDataColor(getResources().getColor(mDefaultSpeedColor));
                        mSpeedPanel.setSubDataColor(getResources().getColor(mDefaultSpeedColor));
                        mSpeedPanel.setTitleColor(getResources().getColor(mDefaultSpeedColor));
                    }
                } else {
                    mSpeedLayout.setBackgroundResource(R.drawable.map_nuvi_rightdash);
                    mSpeedPanel.setDataColor(getResources().getColor(mDefaultSpeedColor));
                    mSpeedPanel.setSubDataColor(getResources().getColor(mDefaultSpeedColor));
                    mSpeedPanel.setTitleColor(getResources().getColor(mDefaultSpeedColor));
                }

                // Shown only while navigating with a route mode other than NAV_GOTO_OFF; when
                // hidden, the distance and arrow keep their last values.
                if (isNavigating && NavigationManager.getNavMode() != Route.NavMode.NAV_GOTO_OFF) {
                    mTurnBubble.setVisibility(View.VISIBLE);

                    mDistanceText.setDistance(navInfo.getDistanceToNextTurn());

                    NavInfo.TurnArrowIconType index = navInfo.getTurnArrowIndex();
                    mTurnArrow.setImageResource(ResourceManager.getNuviDashArrowIconResId(index));
                } else {
                    mTurnBubble.setVisibility(View.GONE);
                }

                // Runs on every refresh, so the left panel follows navigation start and stop
                // within one timer period.
                updateDataPanels(isNavigating);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested class so the framework can recreate the dialog through its no-argument
     * constructor.
     */
    public static class SpeedWarningDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int index;
            List<String> optionList = Arrays.asList(getResources().getStringArray(R.array.speed_warning_options));
            // Preselects the option whose label matches the current setting; if the label is
            // missing, indexOf returns -1 and the dialog starts with nothing checked.
            index = optionList.indexOf(getString(R.string.speed_warning_on));
            if (!NuviDashboardSpeedWarningSetting.get(getActivity())) {
                index = optionList.indexOf(getString(R.string.speed_warning_off));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            Dialog dialog = builder.setTitle(getString(R.string.nuvi_speed_warning_dialog))
                    .setCancelable(true)
                    .setSingleChoiceItems(R.array.speed_warning_options, index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The tapped label is compared with the on and off strings; any other
                            // label leaves the setting unchanged, and the dialog is dismissed
                            // either way.
                            String value = (String) ((AlertDialog) dialog).getListView().getAdapter().getItem(id);
                            if (getString(R.string.speed_warning_on).equals(value)) {
                                NuviDashboardSpeedWarningSetting.set(getActivity(), true);
                            } else if (getString(R.string.speed_warning_off).equals(value)) {
                                NuviDashboardSpeedWarningSetting.set(getActivity(), false);
                            }
                            dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        // Does nothing; the AlertDialog button dismisses the dialog by itself.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .create();

            return dialog;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selection or any other request code leaves the panels untouched.
        if (requestCode == PANEL_SELECT_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // When the extra is absent, 27 is used; it matches no case below, so the type stays
            // ETA_AT_DEST.
            int type = data.getIntExtra("selected_panel_index", 27);
            PanelType panelType = PanelType.ETA_AT_DEST;
            PanelSize size = PanelSize.NAV_PANEL;
            // Only the listed values pick another type; any other value keeps ETA_AT_DEST.
            switch (type) {
                case 59:
                    panelType = PanelType.TIME_TO_DEST;
                    break;
                case 21:
                    panelType = PanelType.DISTANCE_TO_DEST;
                    break;
                case 23:
                    panelType = PanelType.ELEVATION;
                    break;
                case 35:
                    panelType = PanelType.HEADING;
                    break;
                case 58:
                    panelType = PanelType.TIME_OF_DAY;
                    break;
            }
            // This view is never shown; it only confirms the factory can build the type and
            // supplies the value to store.
            PanelCellView view = PanelViewFactory.getPanelView(getActivity(), panelType, size);
            PanelCellView navPanel;
            try {
                boolean isNavigating = ServiceManager.getService().isNavigating();
                // The choice is saved under the setting for the current navigation state, and that
                // state's field is cleared so updateDataPanels rebuilds the panel from the new
                // setting.
                if (view != null) {
                    if (isNavigating) {
                        NuviDashBoardNavPanelSetting.set(getActivity(), view.getType().getValue());
                        mLeftNavPanel = null;
                    } else {
                        NuviDashBoardNonNavPanelSetting.set(getActivity(), view.getType().getValue());
                        mLeftNonNavPanel = null;
                    }
                } else {
                    if (isNavigating) {
                        // When the factory returns null, the panel is rebuilt from the stored
                        // setting, used as an index into PanelType.values(); the field is set, so
                        // updateDataPanels only adds it if the layout is empty.
                        navPanel = PanelViewFactory.getPanelView(getActivity(), PanelType.values()[NuviDashBoardNavPanelSetting.get(getActivity())], size);
                        mLeftNavPanel = navPanel;
                    } else {
                        navPanel = PanelViewFactory.getPanelView(getActivity(), PanelType.values()[NuviDashBoardNonNavPanelSetting.get(getActivity())], size);
                        mLeftNonNavPanel = navPanel;
                    }
                }
                updateDataPanels(isNavigating);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GarminServiceException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the left layout showing the panel for the given state. A null field means the panel is
     * built from its setting, the layout is cleared and the other state's field is set to null. A
     * retained panel is only re-added when the layout has no child, as after onDestroyView. For
     * example, when navigation starts while mLeftNavPanel is null, the navigation panel replaces
     * the non-navigation one.
     */
    private void updateDataPanels(boolean isNavigating) {
        if (isNavigating) {
            if (mLeftNavPanel == null) {
                mLeftNavPanel = PanelViewFactory.getPanelView(getActivity(), PanelType.values()[NuviDashBoardNavPanelSetting.get(getActivity())], PanelSize.NAV_PANEL);
                mLeftNavLayout.removeAllViews();
                mLeftNavLayout.addView(mLeftNavPanel);
                mLeftNonNavPanel = null;
            } else if (mLeftNavLayout.getChildCount() == 0) {
                mLeftNavLayout.addView(mLeftNavPanel);
            }
        } else {
            if (mLeftNonNavPanel == null) {
                mLeftNonNavPanel = PanelViewFactory.getPanelView(getActivity(), PanelType.values()[NuviDashBoardNonNavPanelSetting.get(getActivity())], PanelSize.NAV_PANEL);
                mLeftNavLayout.removeAllViews();
                mLeftNavLayout.addView(mLeftNonNavPanel);
                mLeftNavPanel = null;
            } else if (mLeftNavLayout.getChildCount() == 0) {
                mLeftNavLayout.addView(mLeftNonNavPanel);
            }
        }
    }
}
