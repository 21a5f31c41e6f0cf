/*
 * Fills a grid slot with a titled panel that has no update logic of its own; init sets its data
 * text empty.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

public class EmptyPanel extends PanelCell {

	public EmptyPanel(Context context) {
		super(context, PanelType.EMPTY_PANEL, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init() {
		setData("");
	}

}
