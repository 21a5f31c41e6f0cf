/*
 * A set of trip-computer data cells that can be shown as either a big-panel layout with two slots
 * or a small-panel layout with six slots. setPanelIndex loads a PanelConfig and builds a
 * PanelCellView in every slot of both layouts, then shows only the layout for the current mode. A
 * click on a cell records its slot and tells the listener. updateSelectedPanel then replaces that
 * slot's cell, mirrors the change between big slots 0–1 and small slots 0–1, and writes every
 * slot's type back through savePanelConfig. Changing the mode also saves the configuration.
 * setPanelIndex must run before any method that uses mConfig.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;

/**
 * Used to display a collection of panels. Panels can move/resize
 * 
 */
public class PanelView extends FrameLayout implements View.OnClickListener {

    public interface PanelClickListener {
        /**
         * Receives the cell whose inner panel_layout was clicked.
         */
        public void onPanelClicked(PanelCellView view);
    }

    private Context mContext;

    /**
     * Containers for the two modes. Only one of them is visible at a time, after loadPanels.
     */
    private LinearLayout mBigPanel;
    private LinearLayout mSmallPanel;

    /**
     * Slot containers. Each one holds a single PanelCellView as child 0, and savePanelConfig reads
     * that child.
     */
    private RelativeLayout mBigPanelView0;
    private RelativeLayout mBigPanelView1;
    private RelativeLayout mSmallPanelView0;
    private RelativeLayout mSmallPanelView1;
    private RelativeLayout mSmallPanelView2;
    private RelativeLayout mSmallPanelView3;
    private RelativeLayout mSmallPanelView4;
    private RelativeLayout mSmallPanelView5;

    private PanelConfig mConfig;
    private PanelClickListener mListener;
    /**
     * The slot that was clicked last. It stays set after updateSelectedPanel, so a later update
     * replaces the same slot again.
     */
    private RelativeLayout mSelectedPanel;

    public PanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflate the panel layout into this.
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.trip_computer_panel, this, true); // attachToRoot = true

        mBigPanel = (LinearLayout) findViewById(R.id.big_numbers_panel);
        mSmallPanel = (LinearLayout) findViewById(R.id.small_numbers_panel);
        // Both containers start hidden. loadPanels shows one of them once the configuration is
        // known.
        mBigPanel.setVisibility(INVISIBLE);
        mSmallPanel.setVisibility(INVISIBLE);

        mBigPanelView0 = (RelativeLayout) findViewById(R.id.bigPanel0);
        mBigPanelView1 = (RelativeLayout) findViewById(R.id.bigPanel1);
        mSmallPanelView0 = (RelativeLayout) findViewById(R.id.smallPanel0);
        mSmallPanelView1 = (RelativeLayout) findViewById(R.id.smallPanel1);
        mSmallPanelView2 = (RelativeLayout) findViewById(R.id.smallPanel2);
        mSmallPanelView3 = (RelativeLayout) findViewById(R.id.smallPanel3);
        mSmallPanelView4 = (RelativeLayout) findViewById(R.id.smallPanel4);
        mSmallPanelView5 = (RelativeLayout) findViewById(R.id.smallPanel5);
    }

    public PanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelView(Context context) {
        this(context, null, 0);
    }

    public void setPanelIndex(int index) {
        // The constructor starts with empty panels, and loadConfig then replaces them with the
        // stored values for this index.
        mConfig = new PanelConfig(mContext, index);
        mConfig.loadConfig();
        loadPanels();
    }

    public void loadPanels() {

        // Stored panel values are PanelType ordinals, so they index straight into values(). For
        // example, a stored 0 yields the first enum constant.
        PanelCell.PanelType[] types = PanelCell.PanelType.values();

        int[] bigPanelTypes = mConfig.getPanels(PanelConfig.PanelMode.MODE_BIG);
        // The cells for both modes are built now, so toggling the mode only changes visibility.
        mBigPanelView0.addView(PanelViewFactory.getPanelView(mContext, types[bigPanelTypes[0]], IPanelCellView.PanelSize.BIG_PANEL));
        mBigPanelView1.addView(PanelViewFactory.getPanelView(mContext, types[bigPanelTypes[1]], IPanelCellView.PanelSize.BIG_PANEL));

        int[] smallPanelTypes = mConfig.getPanels(PanelConfig.PanelMode.MODE_SMALL);
        mSmallPanelView0.addView(PanelViewFactory.getPanelView(mContext, types[smallPanelTypes[0]], IPanelCellView.PanelSize.SMALL_PANEL));
        mSmallPanelView1.addView(PanelViewFactory.getPanelView(mContext, types[smallPanelTypes[1]], IPanelCellView.PanelSize.SMALL_PANEL));
        mSmallPanelView2.addView(PanelViewFactory.getPanelView(mContext, types[smallPanelTypes[2]], IPanelCellView.PanelSize.SMALL_PANEL));
        mSmallPanelView3.addView(PanelViewFactory.getPanelView(mContext, types[smallPanelTypes[3]], IPanelCellView.PanelSize.SMALL_PANEL));
        mSmallPanelView4.addView(PanelViewFactory.getPanelView(mContext, types[smallPanelTypes[4]], IPanelCellView.PanelSize.SMALL_PANEL));
        mSmallPanelView5.addView(PanelViewFactory.getPanelView(mContext, types[smallPanelTypes[5]], IPanelCellView.PanelSize.SMALL_PANEL));
        
        View clickablePanel;
        
        // The listener is attached to the inner panel_layout view, not to the cell. onClick relies
        // on that nesting to find the cell and the slot.
        clickablePanel = mBigPanelView0.findViewById(R.id.panel_layout);
        if (clickablePanel != null) {
            clickablePanel.setOnClickListener(this);
        }

        clickablePanel = mBigPanelView1.findViewById(R.id.panel_layout);
        if (clickablePanel != null) {
            clickablePanel.setOnClickListener(this);
        }

        clickablePanel = mSmallPanelView0.findViewById(R.id.panel_layout);
        if (clickablePanel != null) {
            clickablePanel.setOnClickListener(this);
        }

        clickablePanel = mSmallPanelView1.findViewById(R.id.panel_layout);
        if (clickablePanel != null) {
            clickablePanel.setOnClickListener(this);
        }

        clickablePanel = mSmallPanelView2.findViewById(R.id.panel_layout);
        if (clickablePanel != null) {
            clickablePanel.setOnClickListener(this);
        }

        clickablePanel = mSmallPanelView3.findViewById(R.id.panel_layout);
        if (clickablePanel != null) {
            clickablePanel.setOnClickListener(this);
        }

        clickablePanel = mSmallPanelView4.findViewById(R.id.panel_layout);
        if (clickablePanel != null) {
            clickablePanel.setOnClickListener(this);
        }

        clickablePanel = mSmallPanelView5.findViewById(R.id.panel_layout);
        if (clickablePanel != null) {
            clickablePanel.setOnClickListener(this);
        }

        // The stored mode decides which container becomes visible. Anything other than MODE_BIG
        // shows the small panels.
        if (mConfig.getMode() == PanelConfig.PanelMode.MODE_BIG) {
            mBigPanel.setVisibility(VISIBLE);
            mSmallPanel.setVisibility(INVISIBLE);
        } else {
            mBigPanel.setVisibility(INVISIBLE);
            mSmallPanel.setVisibility(VISIBLE);
        }
    }

    /**
     * Flips between the two modes, and through setPanelMode the new mode is persisted at once.
     */
    public void togglePanelMode() {
        if (mConfig.getMode() == PanelConfig.PanelMode.MODE_BIG) {
            setPanelMode(PanelConfig.PanelMode.MODE_SMALL);
        } else {
            setPanelMode(PanelConfig.PanelMode.MODE_BIG);
        }
    }

    public void setPanelMode(PanelConfig.PanelMode mode) {
        mConfig.setMode(mode);
        mBigPanel.setVisibility((mode == PanelConfig.PanelMode.MODE_BIG) ? VISIBLE : INVISIBLE);
        mSmallPanel.setVisibility((mode == PanelConfig.PanelMode.MODE_SMALL) ? VISIBLE : INVISIBLE);
        // Saving here writes both the mode and the current panel types of every slot.
        savePanelConfig();
    }

    public void setListener(PanelClickListener listener) {
        mListener = listener;

    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while no listener is set, and in that case no slot is recorded.
        if (mListener != null) {
            // Identify the cell view that was clicked and let the listener know
            mSelectedPanel = (RelativeLayout) view.getParent().getParent();
            if (view.getParent() instanceof PanelCellView) {
                mListener.onPanelClicked((PanelCellView) view.getParent());
            }
        }
    }

    /**
     * @param lockedState: false - panels not clickable, true - panels clickable
     */
    public void lockPanels(boolean lockedState) {
        // Passing true makes the panels clickable and false disables them, matching the doc
        // comment rather than the method name.
        mBigPanelView0.findViewById(R.id.panel_layout).setClickable(lockedState);
        mBigPanelView1.findViewById(R.id.panel_layout).setClickable(lockedState);
        mSmallPanelView0.findViewById(R.id.panel_layout).setClickable(lockedState);
        mSmallPanelView1.findViewById(R.id.panel_layout).setClickable(lockedState);
        mSmallPanelView2.findViewById(R.id.panel_layout).setClickable(lockedState);
        mSmallPanelView3.findViewById(R.id.panel_layout).setClickable(lockedState);
        mSmallPanelView4.findViewById(R.id.panel_layout).setClickable(lockedState);
        mSmallPanelView5.findViewById(R.id.panel_layout).setClickable(lockedState);
    }

    private void savePanelConfig() {
        // Sizes match the two big slots and the six small slots that PanelConfig stores.
        int[] bigPanels = new int[2];
        int[] smallPanels = new int[6];

        // Set the new panels
        bigPanels[0] = getPanelType((PanelCellView) mBigPanelView0.getChildAt(0));
        bigPanels[1] = getPanelType((PanelCellView) mBigPanelView1.getChildAt(0));
        smallPanels[0] = getPanelType((PanelCellView) mSmallPanelView0.getChildAt(0));
        smallPanels[1] = getPanelType((PanelCellView) mSmallPanelView1.getChildAt(0));
        smallPanels[2] = getPanelType((PanelCellView) mSmallPanelView2.getChildAt(0));
        smallPanels[3] = getPanelType((PanelCellView) mSmallPanelView3.getChildAt(0));
        smallPanels[4] = getPanelType((PanelCellView) mSmallPanelView4.getChildAt(0));
        smallPanels[5] = getPanelType((PanelCellView) mSmallPanelView5.getChildAt(0));
        // setPanels copies the values into the config's arrays, and saveConfig persists them
        // together with the current mode.
        mConfig.setPanels(bigPanels, smallPanels);
        mConfig.saveConfig();
    }

    public void updateSelectedPanel(int panelType) {
        if (mSelectedPanel != null) {
            // Values outside the PanelType ordinal range are ignored, but the configuration is
            // still saved below.
            if ((panelType >= 0) && (panelType < PanelCell.PanelType.values().length)) {
                PanelCellView oldView = (PanelCellView) mSelectedPanel.getChildAt(0);
                PanelCell.PanelType newType = PanelCell.PanelType.values()[panelType];
                // The replacement keeps the old cell's size, so a big slot stays big and a small
                // slot stays small.
                PanelCellView newView = PanelViewFactory.getPanelView(mContext, newType, oldView.getSize());
                if (newView != null) {
                    mSelectedPanel.removeAllViews();
                    mSelectedPanel.addView(newView);
                    View clickablePanel = newView.findViewById(R.id.panel_layout);
                    clickablePanel.setOnClickListener(this);

                    RelativeLayout updateView = null;
                    IPanelCellView.PanelSize updateSize = IPanelCellView.PanelSize.SMALL_PANEL;

                    // Big slots 0 and 1 show the same panels as small slots 0 and 1. A change to
                    // either side is copied to the other. For example, picking a new type for
                    // small slot 1 also rebuilds big slot 1 with that type at BIG_PANEL size.
                    // Small slots 2 to 5 have no partner.
                    if (mSelectedPanel == mBigPanelView0) {
                        updateView = mSmallPanelView0;
                    } else if (mSelectedPanel == mBigPanelView1) {
                        updateView = mSmallPanelView1;
                    } else if (mSelectedPanel == mSmallPanelView0) {
                        updateView = mBigPanelView0;
                        updateSize = IPanelCellView.PanelSize.BIG_PANEL;
                    } else if (mSelectedPanel == mSmallPanelView1) {
                        updateView = mBigPanelView1;
                        updateSize = IPanelCellView.PanelSize.BIG_PANEL;
                    }

                    // Mirror the change in the matching panel of the other mode
                    if (updateView != null) {
                        updateView.removeAllViews();
                        updateView.addView(PanelViewFactory.getPanelView(mContext, newType, updateSize));
                        clickablePanel = updateView.findViewById(R.id.panel_layout);
                        if (clickablePanel != null) {
                            clickablePanel.setOnClickListener(this);
                        }
                    }
                }
            }
        }
        // This runs even when no slot is selected or the type is out of range, so it then re-saves
        // the current state unchanged.
        savePanelConfig();
    }

    private int getPanelType(PanelCellView view) {
        // An empty slot, one with no child, is stored as EMPTY_PANEL.
        return (view == null) ? PanelCell.PanelType.EMPTY_PANEL.ordinal() : view.getType().ordinal();
    }

}
