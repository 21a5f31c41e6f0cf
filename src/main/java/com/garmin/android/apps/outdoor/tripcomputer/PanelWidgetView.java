/*
 * Renders one trip-computer panel cell into a home-screen app widget through RemoteViews. The
 * constructor picks a layout from the panel size and the updater's layout type, loads the title,
 * and then attaches itself to the PanelCell updater in widget display mode. Each setter stores its
 * value in a field and calls updateView. updateView rebuilds a full RemoteViews from all stored
 * fields and pushes it for the widget id, so every push carries the whole current state rather
 * than a change. The image is either a resource id or a rotated arrow bitmap, and the two image
 * setters clear each other.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.widget.RemoteViews;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;

public class PanelWidgetView implements IPanelCellView {
    private String mData;
    private String mSubdata;
    /**
     * -1 means no image resource, and updateView skips the resource step while it holds that
     * value.
     */
    private int mImage = -1;
    private int mImageRotation = -1;
    /**
     * Only setImageRotation decodes this. updateView reads it only when a rotation is set, so it
     * is non-null whenever it is used.
     */
    private Bitmap mBitmap = null;
    private String mTitle;
    private PanelCell.PanelType mType;
    private PanelCell mUpdater;
    private IPanelCellView.PanelSize mSize;
    private int mLayoutRes;
    private int mAppWidgetId;
    private Context mContext;

    /**
     * mContext and mSize must be assigned before initLayout, because it switches on mSize and
     * loads titles through mContext. initLayout ends in setTitle, which calls updateView, so the
     * widget is pushed once during construction. setView then lets the updater push values into
     * this view.
     */
    public PanelWidgetView(Context context, PanelCell.PanelType type, PanelCell updater, IPanelCellView.PanelSize size, int appWidgetId) {
        mContext = context;
        mType = type;
        mUpdater = updater;
        mAppWidgetId = appWidgetId;
        mSize = size;
        initLayout(updater.getLayout());
        updater.setView(this);
        updater.setDisplayMode(PanelCell.PanelDisplayMode.WIDGET);
    }

    @Override
    public void initLayout(PanelCell.PanelLayoutType layout) {
        // Huge and big sizes get their own one-line and two-line layouts, any other size falls to
        // the small ones, and all sizes share the image layout. A layout type outside the three
        // cases leaves mLayoutRes as it was.
        switch(mSize) {
        case HUGE_PANEL:
            switch(layout) {
            case TITLE_DATA:
                mLayoutRes = R.layout.data_field_1line_huge;
                break;
            case TITLE_DATA_2LINE:
                mLayoutRes = R.layout.data_field_2line_huge;
                break;
            case TITLE_IMAGE:
                mLayoutRes = R.layout.data_field_image;
                break;
            default:
                break;
            }
            break;
        case BIG_PANEL:
            switch(layout) {
            case TITLE_DATA:
                mLayoutRes = R.layout.data_field_1line_big;
                break;
            case TITLE_DATA_2LINE:
                mLayoutRes = R.layout.data_field_2line_big;
                break;
            case TITLE_IMAGE:
                mLayoutRes = R.layout.data_field_image;
                break;
            default:
                break;
            }
            break;
        default:
            switch(layout) {
            case TITLE_DATA:
                mLayoutRes = R.layout.data_field_1line_small;
                break;
            case TITLE_DATA_2LINE:
                mLayoutRes = R.layout.data_field_2line_small;
                break;
            case TITLE_IMAGE:
                mLayoutRes = R.layout.data_field_image;
                break;
            default:
                break;
            }
            break;
        }
        // Reloads the title for the current size, which also pushes an update with the newly
        // chosen layout.
        setTitle(mContext);
    }

    /**
     * Each title array is indexed by the panel type's ordinal, so its order must match the
     * PanelType declaration order. Huge and big share the big array.
     */
    private void setTitle(Context context) {
        String[] titles = null;
        
        switch(mSize) {
            case HUGE_PANEL:
            case BIG_PANEL:
                titles = context.getResources().getStringArray(R.array.big_panel_titles);
                break;
            case SMALL_PANEL:
                titles = context.getResources().getStringArray(R.array.small_panel_titles);
                break;
        }

        String title = titles[mType.ordinal()];
        setTitle(title);
    }

    @Override
    public PanelCell.PanelType getType() {
        return mType;
    }

    @Override
    public IPanelCellView.PanelSize getSize() {
        return mSize;
    }

    /**
     * Re-runs layout selection with the updater's current layout type, and that also refreshes the
     * title and the widget.
     */
    public void setSize(IPanelCellView.PanelSize size) {
        mSize = size;
        initLayout(mUpdater.getLayout());
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
        updateView();
    }

    @Override
    public void setData(String data) {
        mData = data;
        updateView();
    }

    @Override
    public void setData(SpannableStringBuilder data) {
        // toString drops any spans, so the widget shows plain text only.
        mData = data.toString();
        updateView();
    }

    @Override
    public void setSubData(String subdata) {
        mSubdata = subdata;
        updateView();
    }

    @Override
    public void setImageResource(int resource) {
        mImage = resource;
        // Clearing the rotation stops updateView from overwriting this resource with the arrow
        // bitmap.
        mImageRotation = -1;
        updateView();
    }

    @Override
    public void setImageRotation(int rotation) {
        // Clears the resource so only the rotated arrow sets the image. The arrow drawable is
        // decoded again on every call.
        mImage = -1;
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heading_arrow);
        mImageRotation = rotation;
        updateView();
    }

    public void updateView() {
        // Fields still null are not set, so the layout's own defaults show for them.
        RemoteViews views = new RemoteViews(mContext.getPackageName(), mLayoutRes);
        views.setBoolean(R.id.panel_layout, "setEnabled", false);

        if(mTitle != null) {
            views.setTextViewText(R.id.title, mTitle);
        }

        if(mData != null) {
            views.setTextViewText(R.id.data, mData);
        }

        if(null != mSubdata) {
            views.setTextViewText(R.id.subdata, mSubdata);
        }

        if(mImage != -1) {
            views.setImageViewResource(R.id.image, mImage);
        }

        // -1 means no rotation is set (setImageResource clears it); any other value is taken as degrees.
        if(mImageRotation != -1) {
            Matrix matrix = new Matrix();
            matrix.postRotate(mImageRotation);
            // createBitmap sizes the result to the rotated bounds, so a 40x60 arrow rotated by 90
            // comes out 60x40. Passing true filters the result.
            Bitmap rotatedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
            views.setImageViewBitmap(R.id.image, rotatedBitmap);
        }

        AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
        // Replaces the widget's view for this id with the freshly built RemoteViews.
        awm.updateAppWidget(mAppWidgetId, views);
    }

    public void enableUpdates() {
        mUpdater.enableUpdates();
    }

    public void disableUpdates() {
        mUpdater.disableUpdates();
    }

}
