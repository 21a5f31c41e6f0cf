/*
 * Contract for a single trip-computer data cell: callers read its size and panel type, choose a
 * layout with initLayout, and then push in a title, a main value, secondary text, and an image
 * with an optional rotation.
 */
package com.garmin.android.apps.outdoor.tripcomputer;

import android.text.SpannableStringBuilder;

import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;

/**
 * Panel Cell View
 */
public interface IPanelCellView {

    public enum PanelSize {
        HUGE_PANEL,
        BIG_PANEL,
        SMALL_PANEL,
        NAV_PANEL
    };

    public PanelSize getSize();
    public PanelCell.PanelType getType();

    public void initLayout(PanelCell.PanelLayoutType layout);
    public void setData(SpannableStringBuilder data);
    public void setData(String data);
    public void setSubData(String units);
    public void setTitle(String title);
    public void setImageResource(int resId);
    public void setImageRotation(int degrees);

}
