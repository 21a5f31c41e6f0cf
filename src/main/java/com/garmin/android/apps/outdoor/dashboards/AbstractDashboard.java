package com.garmin.android.apps.outdoor.dashboards;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.AbstractMapActivity;
import com.garmin.android.apps.outdoor.views.widget.DashboardToggleButton;
import com.garmin.android.apps.outdoor.views.widget.GuidanceTextView;
import com.garmin.android.apps.outdoor.views.widget.MapLegend;
import com.garmin.android.apps.outdoor.views.widget.NorthArrowButton;

/**
 * AbstractDashboard class.
 *
 * Provides common functionality for dashboard fragments.
 *
 */
public abstract class AbstractDashboard extends Fragment implements View.OnClickListener {
   /**
    * DashboardListener interface used for callbacks
    */
   public interface DashboardListener {
      boolean getDashboardDisplayed();
      boolean getGuidanceTextDisplayed();

      void onDashboardViewCreated();
      void onDashboardResume();
      void onDashboardShow();
      void onDashboardHide();
      void onGuidanceTextClicked();
      void onGuidanceBubbleClicked();
   }

   /** Base DashboardListener used by this dashboard */
   protected DashboardListener mListener;
   /** Map activity hosting this dashboard */
   protected AbstractMapActivity mMapActivity;
   /** Container used to hold dashboard content */
   protected LinearLayout mDashboardContainer;

   /** Guidance text view */
   private GuidanceTextView mGuidanceText;
   /** Dashboard Toggle button */
   protected DashboardToggleButton mDashboardToggle;
   protected TextView mProximityText;

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Both casts share one try block. If the host is a DashboardListener but not an
      // AbstractMapActivity, the catch keeps the listener and clears only mMapActivity. That host
      // gets a dashboard without the map parts, but still receives callbacks.
      try {
         mListener = (DashboardListener)activity;
         mMapActivity = (AbstractMapActivity)activity;
      } catch (Exception e) {
         mListener = (activity instanceof DashboardListener) ? (DashboardListener)activity : null;
         mMapActivity = null;
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v;
      if (mMapActivity != null) {
         // [Map dashboard] We have a map, so we're going to add the concrete
         // class view to the base map dashboard view.
         v = inflater.inflate(R.layout.dashboard_map, container, false);
         // The concrete view is created first and may be null. Null hides both the toggle and the
         // container below.
         View dashboardView = onCreateDashboardView(inflater, container, savedInstanceState);

         // Grab elements from the base map dashboard that the concrete classes might
         // be using, or might want to update. This includes the guidance text view,
         // the proximity text view, the dashboard toggle button, the container that
         // the concrete class will add its view to, etc.

         mDashboardContainer = (LinearLayout)v.findViewById(R.id.dashboard_container);

         mGuidanceText = (GuidanceTextView)v.findViewById(R.id.guidance_text);
         mGuidanceText.setOnClickListener(this);
         // The guidance text starts visible and is hidden only when a listener says so. Without a
         // listener it stays shown.
         if (mListener != null) {
            if (!mListener.getGuidanceTextDisplayed()) {
               hideGuidanceText();
            }
         }

         // Set up the dashboard toggle button
         mDashboardToggle = (DashboardToggleButton)v.findViewById(R.id.dashboard_toggle);
         mDashboardToggle.setOnClickListener(this);

          // The container is kept even when it is hidden. hideDashboard and showDashboard still
          // act on it, since they only check it for null.
          if (dashboardView != null) {
              // Add the concrete class fragment view to the base map fragment
              mDashboardContainer.addView(dashboardView);
              mDashboardContainer.setOnClickListener(this);
          } else {
              // The concrete class has no dashboard view, so hide the
              // toggle button and the container
              mDashboardToggle.setVisibility(View.GONE);
              mDashboardContainer.setVisibility(View.GONE);
          }

          // Get the zoom buttons for the map and give them to mMapActivity so it can
          // do any necessary housekeeping.
          mMapActivity.setZoomButtons((ImageButton)v.findViewById(R.id.btn_zoom_in), (ImageButton)v.findViewById(R.id.btn_zoom_out));

          mMapActivity.setLegend((MapLegend)v.findViewById(R.id.map_legend));

          // The proximity text exists only in the map layout. For non-map dashboards it stays
          // null, and updateProximityTextDisplay does nothing.
          mProximityText = (TextView)v.findViewById(R.id.proximity_alert_text);
      } else {
         // Without a map host, the concrete view is returned as is. The container, guidance text
         // and toggle stay null, so the show, hide and guidance methods become no-ops.
         v = onCreateDashboardView(inflater, container, savedInstanceState);
      }

      return v;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      if (mListener != null) {
         mListener.onDashboardViewCreated();
      }
   }

   @Override
   public void onResume() {
      super.onResume();
     
      if (mMapActivity != null) {
    	  // The north arrow lives in the dashboard_map layout. It is looked up only when that
    	  // layout was inflated.
    	  mMapActivity.setNorthArrow((NorthArrowButton) getView().findViewById(R.id.btn_north_arrow));
      }
     
      if (mGuidanceText != null) {
         // Guidance updates are started here and stopped in onPause, so they run only while the
         // fragment is resumed.
         mGuidanceText.startUpdates();
      }

      if (mListener != null) {
         mListener.onDashboardResume();
      }

      // hideDashboard calls onDashboardHide. The listener therefore gets a hide callback during
      // every resume in which the dashboard is not displayed.
      if (mListener != null) {
         if (!mListener.getDashboardDisplayed()) {
            hideDashboard();
         }
      }
   }

   @Override
   public void onPause() {
      super.onPause();

      if (mGuidanceText != null) {
         mGuidanceText.stopUpdates();
      }
   }

   /**
    * Hide the guidance text view
    */
   private void hideGuidanceText() {
      mGuidanceText.setVisibility(View.GONE);
   }

   /**
    * Toggle dashboard open/closed state
    */
   private void toggleDashboard() {
      // Only GONE counts as closed. An INVISIBLE container would be treated as open and hidden.
      boolean show = (mDashboardContainer.getVisibility() == View.GONE);
      if (show) {
         showDashboard();
      } else {
         hideDashboard();
      }
   }

   /**
    * Hide the dashboard
    */
   public void hideDashboard() {
      // mDashboardToggle is assumed non-null whenever the container is, because both are set in
      // the map branch.
      if (mDashboardContainer != null) {
         mDashboardContainer.setVisibility(View.GONE);
         mDashboardToggle.updateState(false);

         if (mListener != null) {
            mListener.onDashboardHide();
         }
      }
   }

   /**
    * Show the dashboard
    */
   public void showDashboard() {
      if (mDashboardContainer != null) {
         mDashboardContainer.setVisibility(View.VISIBLE);
         mDashboardContainer.setOnClickListener(this);
         mDashboardToggle.updateState(true);

         if (mListener != null) {
            mListener.onDashboardShow();
         }
      }
   }

   /**
    * Update display/hidden state of the guidance text
    * @param show True if the guidance text should be shown, false if it
    *             should be hidden
    */
   public void updateGuidanceTextDisplay(boolean show) {
      if (mGuidanceText != null) {
         if (show) {
            mGuidanceText.setVisibility(View.VISIBLE);
         } else {
            mGuidanceText.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Update proximity text display to show or hidden state
    */
   public void updateProximityTextDisplay(String text) {
      if (mProximityText != null) {
         mProximityText.setText(text);
         // text must not be null. An empty string clears the text and hides the view.
         if (text.equalsIgnoreCase("")) {
            mProximityText.setVisibility(View.GONE);
         } else {
            mProximityText.setVisibility(View.VISIBLE);
         }
      }
   }

   /**
    * Concrete classes must implement this for their onCreateView
    * Concrete class fragments will use onCreateDashboardView instead
    * of onCreateView.
    */
   public abstract View onCreateDashboardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

   /**
    * Respond to clicks on items in the dashboard (and the dashboard
    * toggle button) as well as the guidance text view.
    */
   public void onClick(View view) {
      // Clicks on the container match neither branch here. Subclasses such as AltimeterDashboard
      // handle their own views after calling super.
      if (mDashboardToggle == view) {
         toggleDashboard();
      } else if (mGuidanceText == view) {
         if (mListener != null) {
            mListener.onGuidanceTextClicked();
         }
      }
   }
}
