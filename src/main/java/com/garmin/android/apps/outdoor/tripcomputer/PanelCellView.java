/*
 * A single data cell on screen. It inflates one of several field layouts, chosen by its PanelSize
 * and the PanelLayoutType that its PanelCell reports, fills in a localized title, and lets the
 * PanelCell push values in through the setters. The constructor links the two with setView, and
 * window attach and detach switch the PanelCell's updates on and off. Each setter first
 * re-resolves its cached child view if that reference is still null, so the calls do nothing when
 * the inflated layout has no such child.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;

import java.util.Arrays;

public class PanelCellView extends FrameLayout implements IPanelCellView {

    private TextView mTitleView;
    private TextView mDataView;
    private TextView mSubDataView;
    private ImageView mImageView;
    /**
     * The PanelCell that supplies this cell's values and layout choice. It is told about this view
     * in the constructor.
     */
    private PanelCell mUpdater;

    private PanelSize mSize;
    private PanelCell.PanelType mType;

    public PanelCellView(Context context, PanelCell.PanelType type, PanelSize size, PanelCell updater) {
        super(context);

        // Nothing has been inflated into this view yet, so these lookups can come back null. The
        // setters repeat the lookup on demand.
        mTitleView = (TextView) findViewById(R.id.title);
        mDataView = (TextView) findViewById(R.id.data);
        mSubDataView = (TextView) findViewById(R.id.subdata);
        mImageView = (ImageView) findViewById(R.id.image);

        mType = type;
        mSize = size;
        mUpdater = updater;
        // The layout must be inflated before setView hands this view to the updater, so that the
        // updater's first writes find their child views.
        initLayout(updater.getLayout());
        mUpdater.setView(this);
    }

    @Override
    public void initLayout(PanelCell.PanelLayoutType layout) {
        // NAV_PANEL always uses the tiny one-line layout. BIG_PANEL uses the big layouts.
        // SMALL_PANEL and HUGE_PANEL both fall to the small layouts. If a layout type matches no
        // case, nothing is inflated, and setTitle then finds no title view.
        switch (mSize) {
            case NAV_PANEL:
                inflateView(getContext(), R.layout.data_field_1line_tiny);
                break;
            case BIG_PANEL:
                switch (layout) {
                    case TITLE_DATA:
                        inflateView(getContext(), R.layout.data_field_1line_big);
                        break;
                    case TITLE_DATA_2LINE:
                        inflateView(getContext(), R.layout.data_field_2line_big);
                        break;
                    case TITLE_IMAGE:
                        inflateView(getContext(), R.layout.data_field_image);
                        break;
                }
                break;
            default:
                switch (layout) {
                    case TITLE_DATA:
                        inflateView(getContext(), R.layout.data_field_1line_small);
                        break;
                    case TITLE_DATA_2LINE:
                        inflateView(getContext(), R.layout.data_field_2line_small);
                        break;
                    case TITLE_IMAGE:
                        inflateView(getContext(), R.layout.data_field_image);
                        break;
                }
                break;
        }
        // The title is set after inflation because it needs the title view that the layout
        // provides.
        setTitle(getContext());
    }

    private void inflateView(Context context, int layoutResource) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root given, the layout is attached as a child of this FrameLayout.
        inflater.inflate(layoutResource, this);
    }

    private void setTitle(Context context) {
    	String title = null;
    	String[] panelLabels;
    	int[] panelsInPanelSet;

    	// The big and small title arrays are indexed by the PanelType ordinal, so their order must
    	// follow the enum. HUGE_PANEL matches no case and leaves the title null.
    	switch (mSize) {
        case BIG_PANEL:
            panelLabels = context.getResources().getStringArray(R.array.big_panel_titles);
            title = panelLabels[mType.ordinal()];
            break;
        case SMALL_PANEL:
            panelLabels = context.getResources().getStringArray(R.array.small_panel_titles);
            title = panelLabels[mType.ordinal()];
            break;
        case NAV_PANEL:
            if (mType == PanelCell.PanelType.SPEED) {
                panelLabels = context.getResources().getStringArray(R.array.tiny_panel_titles);
                title = panelLabels[mType.ordinal()];
            } else {

                panelLabels = context.getResources().getStringArray(R.array.nav_panel_titles);
                panelsInPanelSet = context.getResources().getIntArray(R.array.tripcomputer_panel_keys_nuvi_dash_nav);
                // binarySearch requires the key array to be sorted in ascending order. The index
                // it finds is then used in the nav title array, so both resources must be parallel
                // and must contain this type's value, or the index is negative.
                int index = Arrays.binarySearch(panelsInPanelSet, mType.getValue());

                title = panelLabels[index];
            }
            break;
        default:
            break;
        }
    	setTitle(title);
    }

    @Override
    public void setTitle(String title) {
        if (mTitleView == null) {
            mTitleView = (TextView) findViewById(R.id.title);
        }
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public String getTitle() {
        // Returns an empty string, not null, when the layout has no title view.
        return (mTitleView == null) ? "" : mTitleView.getText().toString();
    }

    @Override
    public void setData(SpannableStringBuilder data) {
        if (mDataView == null) {
            mDataView = (TextView) findViewById(R.id.data);
        }
        if (mDataView != null) {
            // BufferType.SPANNABLE keeps the builder's spans, such as mixed text sizes, when the
            // text is displayed.
            mDataView.setText(data, TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public void setData(String data) {
        if (mDataView == null) {
            mDataView = (TextView) findViewById(R.id.data);
        }
        if (mDataView != null) {
            mDataView.setText(data);
        }
    }

    @Override
    public void setSubData(String units) {
        if (mSubDataView == null) {
            mSubDataView = (TextView) findViewById(R.id.subdata);
        }
        if (mSubDataView != null) {
            mSubDataView.setText(units);
        }
    }

    public void setImageDrawable(Drawable image) {
        if (mImageView == null) {
            mImageView = (ImageView) findViewById(R.id.image);
        }
        if (mImageView != null) {
            mImageView.setImageDrawable(image);
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (mImageView == null) {
            mImageView = (ImageView) findViewById(R.id.image);
        }
        if (mImageView != null) {
            mImageView.setImageResource(resId);
        }
    }

    public void setImageBitmap(Bitmap bm) {
        if (mImageView == null) {
            mImageView = (ImageView) findViewById(R.id.image);
        }
        if (mImageView != null) {
            mImageView.setImageBitmap(bm);
        }
    }

    @Override
    public void setImageRotation(int degrees) {
        if (mImageView == null) {
            mImageView = (ImageView) findViewById(R.id.image);
        }
        if (mImageView != null) {
            mImageView.setRotation(degrees);
        }
    }

    public void setTitleColor(int color) {
        if (mTitleView == null) {
            mTitleView = (TextView) findViewById(R.id.title);
        }
        if (mTitleView != null) {
            mTitleView.setTextColor(color);
        }
    }

    public void setSubDataColor(int color) {
        if (mSubDataView == null) {
            mSubDataView = (TextView) findViewById(R.id.subdata);
        }
        if (mSubDataView != null) {
            mSubDataView.setTextColor(color);
        }
    }

    public void setDataColor(int color) {
        if (mDataView == null) {
            mDataView = (TextView) findViewById(R.id.data);
        }
        if (mDataView != null) {
            mDataView.setTextColor(color);
        }
    }

    @Override
    public PanelCell.PanelType getType() {
        return mType;
    }

    @Override
    public PanelSize getSize() {
        return mSize;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Updates run only while the cell is on screen. Detaching stops them before the view is
        // torn down.
        mUpdater.enableUpdates();
    }

    @Override
    protected void onDetachedFromWindow() {
        mUpdater.disableUpdates();
        super.onDetachedFromWindow();
    }

}
