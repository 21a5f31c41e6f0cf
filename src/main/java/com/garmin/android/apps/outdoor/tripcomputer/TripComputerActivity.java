/*
 * Hosts the trip computer as a ViewPager of panel pages, each backed by a PanelConfig stored under
 * its page index. When started with the setup extra, the same activity serves as the setup screen.
 * The page count lives in settings, and createAdapter rebuilds the adapter from it. Insert, remove
 * and restore-defaults first rewrite the stored configs and count, then rebuild the adapter and
 * reselect a page. In normal mode a menu item relaunches this activity in setup mode at the
 * current page, and the adapter is rebuilt when that returns. Panel locking is a persisted flag
 * that setup mode overrides to unlocked.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.dashboards.DashboardActivity;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TripComputerActivity extends DashboardActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Settings suffix for the dashboard choice. getDashboardSettingSuffix returns "NONE" instead
     * while in setup mode.
     */
    private static final String DASHBOARD_SETTING_SUFFIX = "trip_computer";
    private PanelViewAdapter mAdapter;

    private Button mPanelSizeButton;
    private Button mInsertButton;
    private Button mRemoveButton;
    private boolean mLockPanels;
    private boolean mIsSetupMode;

    private ViewPager mPager;

    /**
     * Selected page. Insert and remove work relative to it, and the setup launch passes it on.
     */
    private int mCurrentPage = 0;

    public static final String SETUP_MODE = "setup";
    public static final String SELECTED_PAGE = "page";

    /**
     * Weak references, so entries in this list do not keep attached fragments reachable.
     */
    private List<WeakReference<TripComputerFragment>> mFragments = new ArrayList<WeakReference<TripComputerFragment>>();

    public TripComputerActivity() {
        super(R.array.tripcomputer_dashboards, SettingsManager.DashboardType.RECREATIONAL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the availability check fails, no views are bound and the button, pager and adapter
        // fields stay null.
        if (GarminOsService.ensureGarminOsAvailable(this)) {
            setContentView(R.layout.tripcomputer);

            mPanelSizeButton = (Button) findViewById(R.id.panel_size_button);
            mPanelSizeButton.setOnClickListener(this);
            mInsertButton = (Button) findViewById(R.id.insert_button);
            mInsertButton.setOnClickListener(this);
            mRemoveButton = (Button) findViewById(R.id.remove_button);
            mRemoveButton.setOnClickListener(this);

            mIsSetupMode= getIntent().getBooleanExtra(SETUP_MODE, false);
            
            int page = getIntent().getIntExtra(SELECTED_PAGE, 0);

            mPager = (ViewPager)findViewById(R.id.trip_computer_panels);

            // Setup mode always starts unlocked and leaves the stored lock setting untouched.
            if(mIsSetupMode) {
                mLockPanels = false;
            } else {
                mLockPanels = SettingsManager.getTripComputerLockPanels(this);
            }

            // Must run after mIsSetupMode and mLockPanels are set, because the adapter is built
            // from both.
            createAdapter();

            if (mIsSetupMode) {
                findViewById(R.id.dashboard).setVisibility(View.INVISIBLE);
                findViewById(R.id.setupbuttons).setVisibility(View.VISIBLE);
            }

            mPager.setCurrentItem(page);
            // Called directly so mCurrentPage and the size button label match the page taken from
            // the intent.
            this.onPageSelected(page);
            enableRemove();
        } 
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Exact class comparison, so subclasses of TripComputerFragment are not tracked.
        if(fragment.getClass() == TripComputerFragment.class) {
            mFragments.add(new WeakReference<TripComputerFragment>((TripComputerFragment) fragment));
        }
    }

    @Override
    public boolean isDisplayedOnMap() {
        return false;
    }

    @Override
    public void onDashboardChanged(SettingsManager.DashboardType newType) {
        // do nothing
    }

    @Override
    public String getDashboardSettingSuffix() {
        return mIsSetupMode ? "NONE" : DASHBOARD_SETTING_SUFFIX;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        boolean result;

        // Setup mode inflates only the setup menu and returns without the base class menu items.
        if(mIsSetupMode) {
            inflater.inflate(R.menu.trip_computer_setup, menu);
            result = true;
        } else {
            inflater.inflate(R.menu.trip_computer, menu);
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem lock = menu.findItem(R.id.lockPanels);

        // findItem returns null when the inflated menu has no lock item.
        if(lock != null) {
            if(mLockPanels) {
                lock.setTitle(R.string.tripcomputer_menu_unlock_data_panels);
            } else {
                lock.setTitle(R.string.tripcomputer_menu_lock_data_panels);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.reset:
            ConfirmationDialogFragment confirmation = new ConfirmationDialogFragment();
            confirmation.show(getFragmentManager(), "confirmationDialog");
            break;
        case R.id.setup:
            Intent i = new Intent(this, TripComputerActivity.class);
            i.putExtra(TripComputerActivity.SETUP_MODE, true);
            i.putExtra(TripComputerActivity.SELECTED_PAGE, mCurrentPage);
            // onActivityResult ignores both the request code and the result code, so any return
            // rebuilds the pages.
            startActivityForResult(i, 1);
            break;
        case R.id.lockPanels:
            // In setup mode only the stored flag flips, and the open pages keep their current lock
            // state.
            mLockPanels = !mLockPanels;
            if(!mIsSetupMode) {
                mAdapter.lockPanels(mLockPanels);
            }
            SettingsManager.setTripComputerLockPanels(this, mLockPanels);
            break;
        case R.id.restoreDefaults:
            restoreDefaults();
            break;
        }
        // Every case, handled or not, still passes the item on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds from settings, since setup may have changed the count and configs. Selection
        // state then goes back to page 0.
        createAdapter();
        this.onPageSelected(0);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.remove_button:
            removePanel();
            break;
        case R.id.insert_button:
            createPanel();
            break;
        case R.id.panel_size_button:
            // The size toggle acts on the adapter's current panel view and does nothing when there
            // is none.
            PanelView pv = mAdapter.getPanelView();
            if (pv != null) {
                pv.togglePanelMode();
                updateModeButton();
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        mCurrentPage = page;

        updateModeButton();
    }

    private void updateModeButton() {
        // The label names the mode the toggle switches to: a stored MODE_BIG shows the
        // small-numbers text. Outside setup mode the label is never set here.
        if(mIsSetupMode) {
            PanelConfig.PanelMode pm = PanelConfig.PanelMode.MODE_SMALL;
            try {
                // The stored value is a PanelMode ordinal. An index outside the enum lands in the
                // catch.
                pm = PanelConfig.PanelMode.values()[SettingsManager.getTripComputerPanelMode(this, mCurrentPage)];
            } catch (IndexOutOfBoundsException e) {
                // unknown stored mode, keep MODE_SMALL
            }
            if (pm == PanelConfig.PanelMode.MODE_BIG) {
                mPanelSizeButton.setText(getString(R.string.tripcomputer_small_numbers));
            } else {
                mPanelSizeButton.setText(getString(R.string.tripcomputer_big_numbers));
            }
        }
    }
    /**
     * Reads the number of Trip Computer panels from the settings
     * The number of actual panels and the panel configurations can later be found in the <code>PanelConfig</code> corresponding
     * <code>PanelView</code>
     */
    private void createAdapter() {
        int numPanels = SettingsManager.getTripComputerNumPanels(this);
        // Zero means no panels are stored. restoreDefaults saves one panel, sets the count to 1
        // and calls back into createAdapter, which then takes the else branch.
        if(numPanels == 0) {
            restoreDefaults();
        } else {
            mAdapter = new PanelViewAdapter(getFragmentManager(), numPanels, !mIsSetupMode, mLockPanels);
            mPager.setAdapter(mAdapter);

            // The indicator is rebound on every rebuild and forwards page changes to
            // onPageSelected.
            UnderlinePageIndicator pageIndicator = (UnderlinePageIndicator) findViewById(R.id.underline_page_indicator);
            pageIndicator.setViewPager(mPager);
            pageIndicator.setOnPageChangeListener(this);
        }
    }

    /**
     * Inserts a  new <code>PanelView</code> after the current page
     * Moves any existing <code>PanelView</code>s after the current page up by one
     */
    private void createPanel() {
        // Example: with 3 pages and page 1 selected, the new page is 2, the loop copies config 2
        // to 3, the new config is saved at 2, and the count becomes 4.
        int newPage = mCurrentPage + 1;

        // create the panel
        PanelConfig pc = new PanelConfig(this, newPage);

        // shift the other panels
        for(int i = mAdapter.getCount() - 1; i >= newPage; i--) {
            PanelConfig p = new PanelConfig(this, i);
            p.loadConfig();
            p.copyTo(p.getPanelIndex() + 1);
        }

        // save the new panel
        pc.saveConfig();

        // persist the new panel count
        SettingsManager.setTripComputerNumPanels(this, mAdapter.getCount() + 1);

        // update the page adapter
        createAdapter();
        mPager.setCurrentItem(newPage);
        this.onPageSelected(newPage);
        enableRemove();
    }

    /**
     * Removes the current <code>PanelView</code>
     * Moves any existing <code>PanelView</code>s after the current page down by one
     */
    private void removePanel() {
        // The last remaining panel cannot be removed, and enableRemove disables the button in that
        // case.
        if(mAdapter.getCount() > 1) {
            // shift the remaining panels down
            for(int i = mCurrentPage + 1; i < mAdapter.getCount(); i++) {
                PanelConfig p = new PanelConfig(this, i);
                p.loadConfig();
                p.copyTo(p.getPanelIndex() - 1);
            }

            // persist the new panel count
            SettingsManager.setTripComputerNumPanels(this, mAdapter.getCount() - 1);

            // update the page adapter
            createAdapter();
            // The selection moves only when the last page was removed. For example, removing page
            // 3 of 4 leaves 3 pages and selects page 2.
            int newPage = mCurrentPage;
            while(newPage >= mAdapter.getCount()) {
                newPage--;
            }
            mPager.setCurrentItem(newPage);
            this.onPageSelected(newPage);
            enableRemove();
        }
    }

    /**
     * Saves a default panel configuration and resets the panel count to one.
     */
    private void restoreDefaults() {
        PanelConfig pc = PanelConfig.defaultPanelConfig(this);
        pc.saveConfig();

        SettingsManager.setTripComputerNumPanels(this, 1);
        createAdapter();
        // The page resets after the rebuild, since only one page remains.
        mCurrentPage = 0;
        this.onPageSelected(mCurrentPage);
        enableRemove();
    }

    private void enableRemove() {
        mRemoveButton.setEnabled(mAdapter.getCount() > 1);
    }

    /**
     * Static nested class, as DialogFragment requires, so the framework can recreate it without
     * the activity instance.
     */
    public static class ConfirmationDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Not cancelable, so back or an outside tap does not dismiss it. Only yes or no closes
            // it.
            return builder.setMessage(getString(R.string.tripcomputer_reset_trip_data))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // The max speed reset only runs if the trip data reset succeeds. A
                                // service error is shown in a toast, and the dialog closes either way.
                                TripComputerManager.resetTripComputerData();
                                TripComputerManager.resetMaxSpeed();
                            } catch (GarminServiceException e) {
                                Toast.makeText(getActivity(), R.string.tripcomputer_reset_error,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // No only closes the dialog and resets nothing.
                            dialog.cancel();
                        }
                    })
                    .create();
        }
    }

}
