package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePanel extends PanelCell {

	public DatePanel(Context context) {
		super(context, PanelType.DATE, PanelLayoutType.TITLE_DATA);
	}

	@Override
	public void init() {
		updateData();
	}

	private void updateData() {
		// The cast expects the locale date format to be a SimpleDateFormat.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);

		// We want to get the date format without the year, using regexes on the pattern.
		String datePattern = ((SimpleDateFormat) dateFormat).toPattern();
		// Drops the first run of year letters and one separator on each side, so "MM/dd/yyyy"
		// becomes "MM/dd".
		String datePatternWithoutYear = datePattern.replaceFirst("\\W?[Yy]+\\W?", ""); //$NON-NLS-1$
		// Keeps only the Y/y letters, so "MM/dd/yyyy" becomes "yyyy".
		String yearPattern = datePattern.replaceAll("[^Yy]*", ""); //$NON-NLS-1$

		// Truncate the date pattern to remove the year since the year will be displayed on its own line.
		String date = android.text.format.DateFormat.format(datePatternWithoutYear, new Date()).toString();
		String year = android.text.format.DateFormat.format(yearPattern, new Date()).toString();

		// Add the formatted date to the panel
		setData(date);
		setSubData(year);
	}

}
