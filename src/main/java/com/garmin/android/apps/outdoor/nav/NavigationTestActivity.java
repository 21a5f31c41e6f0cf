/*
 * Shows a destination passed in the intent and lets the user start or stop route navigation to it
 * through the Garmin OS service, showing the service's current navigation state. The display is
 * refreshed in three ways: on resume, when a nav-state-change event reaches the Handler registered
 * with GalEventManager between onResume and onPause, and by a one-second timer. updateNavState
 * copies the state, calculating text, active route and nav info from the service into fields, then
 * a main-thread runnable renders them. onClick reads the stored state to decide whether the button
 * stops navigation or starts a new route in the mode chosen in the spinner.
 */
package com.garmin.android.apps.outdoor.nav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.jni.GalEventManager;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.EventHandler;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.NavInfo;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NavigationTestActivity extends Activity implements View.OnClickListener
{

	/**
	 * Key of the MapPoint extra that onCreate reads as the destination; without it the header
	 * keeps its layout text and Go stays disabled while inactive.
	 */
	public static String			MAPPOINT_FIELD	= "mappoint";

	private MapPoint				mDestination;

	/**
	 * Service state code, labelled in updateNavState as 0 inactive, 1 calculating, 2 activating, 3
	 * navigating, 4 pending; onClick treats any nonzero value as active.
	 */
	private int						mNavigationState;
	private String					mCalcText;
	private Route					mActiveRoute;
	private NavInfo					mNavInfo;

	private TextView				mNavStateView;
	private TextView				mCalcTextView;
	private TextView				mHasRouteView;
	private TextView				mNavInfoView;

	private Spinner					mSpinner;
	private Button					mActionButton;

	private Handler					mHandler;
	private EventHandler			mEventHandler;
	private Timer					mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigationtest);

		Intent intent = getIntent();
		mDestination = intent.getParcelableExtra(MAPPOINT_FIELD);

		if (mDestination != null)
		{
			((TextView) findViewById(R.id.title)).setText(mDestination.getName());
			((TextView) findViewById(R.id.address)).setText(String.format("%d, %d", mDestination.getPosn().getLatitude(),
			    mDestination.getPosn().getLongitude()));
		}

		// create handler
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				// get the event type
				Event.Type type = GalEventManager.getEvent(message.what);
				Event event = null;
				event = message.getData().getParcelable("event");

				switch (type)
				{
					// Only nav-state changes trigger a refresh; any other event type that arrives
					// is ignored here.
					case TYPE_NAV_STATE_CHANGE:
						updateNavState();
						break;
				}
			}
		};

		// build event handler
		List<Event.Type> types = new ArrayList<Event.Type>(3);
		types.add(Event.Type.TYPE_NAV_STATE_CHANGE);
		types.add(Event.Type.TYPE_NAV_RTE_CALC_STARTED);
		types.add(Event.Type.TYPE_NAV_RTE_IS_NAVIGATING);
		// Events reach mHandler only while this handler is registered, from onResume until
		// onPause.
		mEventHandler = new EventHandler(mHandler, types);

		mSpinner = (Spinner) findViewById(R.id.navmode);
		// These labels double as keys: onClick compares the selected string against them to choose
		// the route mode, so editing one here means editing the match there too.
		final String options[] =
		{ "Automobile Driving", "Cycling", "Pedestrian Walking" };
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(aa);

		mActionButton = (Button) findViewById(R.id.actionButton);
		mActionButton.setOnClickListener(this);

		mNavStateView = (TextView) findViewById(R.id.navstate);
		mCalcTextView = (TextView) findViewById(R.id.calcstate);
		mHasRouteView = (TextView) findViewById(R.id.hasRoute);
		mNavInfoView = (TextView) findViewById(R.id.details);

		// Polls the state every 1000 ms after a 1000 ms delay. The timer's thread hands each poll to
		// the main thread, so the fields that updateNavState fills are only used there.
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						updateNavState();
					}
				});

			}
		}, 1000, 1000);
	}

	@Override
	public void onDestroy()
	{
		// The poll started in onCreate ends with the screen.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshing right after registering picks up any state change that happened while paused.
		GalEventManager.registerHandler(mEventHandler);
		updateNavState();
	}

	@Override
	public void onPause()
	{
		GalEventManager.unregisterHandler(mEventHandler);
		super.onPause();
	}

	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
				case R.id.actionButton:
					// Any nonzero state counts as active, so the same button cancels route
					// calculation, a pending route or live navigation.
					if (mNavigationState != 0)
						ServiceManager.getService().stopNavigating(true);
					else
					{
						// start navigation
						int modeType = Route.Mode.MODE_AUTOMOTIVE.ordinal();
						String selected = (String) mSpinner.getSelectedItem();
						if (selected.equals("Automobile Driving"))
							modeType = Route.Mode.MODE_AUTOMOTIVE.ordinal();
						else if (selected.equals("Cycling"))
							modeType = Route.Mode.MODE_BICYCLE.ordinal();
						else if (selected.equals("Pedestrian Walking"))
							modeType = Route.Mode.MODE_PEDESTRIAN.ordinal();

						// With no destination nothing is requested; the inactive branch of
						// updateNavState also disables the button in that case.
						if (mDestination != null)
						{
							List<MapPoint> vias = new ArrayList<MapPoint>(1);
							vias.add(mDestination);

							// The destination becomes the single via of a new route; progress
							// shows up through state events and polling, not a return value.
							ServiceManager.getService().newRouteWithVias(vias, modeType);
						}
					}
					break;
			}
		}
		catch (RemoteException e)
		{
		}
		catch (GarminServiceException e)
		{
		}
	}

	private void updateNavState()
	{
		try
		{
			// Every caller shown runs on the main thread (onResume, the main-thread Handler, the
			// timer via runOnUiThread), so the runnable below runs at once.
			IGarminOsService service = ServiceManager.getService();
			mNavigationState = service.getNavState();
			mCalcText = service.getCalculatingText();
			mActiveRoute = service.getActiveRoute();
			mNavInfo = service.getNavInfo();

			runOnUiThread(new Runnable()
			{

				public void run()
				{
					// update the nav state
					switch (mNavigationState)
					{
						case 3:
							mNavStateView.setText("Navigating");
							mActionButton.setEnabled(true);
							mActionButton.setText("Stop Navigating");
							break;
						case 2:
							mNavStateView.setText("Activating");
							mActionButton.setEnabled(true);
							mActionButton.setText("Stop Navigating");
							break;
						case 4:
							mNavStateView.setText("Pending");
							mActionButton.setEnabled(true);
							mActionButton.setText("Stop Navigating");
							break;
						case 1:
							mNavStateView.setText("Calculating Route");
							mActionButton.setEnabled(true);
							mActionButton.setText("Stop Navigating");
							break;
						case 0:
							mNavStateView.setText("Inactive");
							// Go is offered only when there is a destination to route to.
							mActionButton.setEnabled(mDestination != null);
							mActionButton.setText("Go");
							break;
					}

					mCalcTextView.setText(mCalcText);

					if (mActiveRoute != null)
					{
						mHasRouteView.setText("Has active route");

						// With a route but no nav info, the details text keeps its previous
						// contents.
						if (mNavInfo != null)
						{
							mNavInfoView.setText(formatNavInfo());
						}
					}
					else
					{
						mHasRouteView.setText("Does not have an active route");
						mNavInfoView.setText("");
					}
				}
			});
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (GarminServiceException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds six labelled lines from mNavInfo, which must be non-null; the only caller checks
	 * this. Values formatted with %.0f are rounded to whole numbers, e.g. 12.6 prints as "13".
	 */
	private String formatNavInfo()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append(String.format("Time to Destination: %d\n", mNavInfo.getTimeToDestination()));
		buffer.append(String.format("Current Speed: %.0f\n", mNavInfo.getCurrentSpeed()));
		buffer.append(String.format("Distance to Destination: %.0f\n", mNavInfo.getDestinationDistance()));
		buffer.append(String.format("Distance to next turn: %.0f\n", mNavInfo.getDistanceToNextTurn()));
		buffer.append(String.format("Navigation Mode: %s\n", mNavInfo.getUsageMode().name()));
		buffer.append(String.format("Auto Text: %s\n", mNavInfo.getAutoText()));
		
		return buffer.toString();
	}

}
