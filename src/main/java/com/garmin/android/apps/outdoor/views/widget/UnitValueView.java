/*
 * Shows a distance as a value followed by its units, each styled with its own text appearance
 * taken from layout attributes or from default styles. setDistance formats the number through
 * UnitSettings using the current unit style, then spans the value and unit parts separately.
 */
package com.garmin.android.apps.outdoor.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.UnitSettings;

public class UnitValueView extends TextView {
	private UnitSettings.UnitStyle mUnitsStyle;
	
	private TextAppearanceSpan mDistanceSpan;
	private TextAppearanceSpan mUnitsSpan;
	
	public UnitValueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mUnitsStyle = UnitSettings.UnitStyle.AutoUnits;
		
		if (!isInEditMode()) {
			// Indices 0 and 1 of the styleable select the value and units appearances; in the
			// layout editor both spans stay null.
			TypedArray atts = context.obtainStyledAttributes(attrs, R.styleable.UnitValueView);
			mDistanceSpan = new TextAppearanceSpan(context, atts.getResourceId(0, R.style.TextAppearance_DayNight_Large));
			mUnitsSpan = new TextAppearanceSpan(context, atts.getResourceId(1, R.style.TextAppearance_DayNight));
			atts.recycle();
		}
	}

	public UnitValueView(Context context) {
		this(context, null);
	}

	public UnitValueView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Only stores the style; the shown text changes on the next setDistance.
	 */
	public void setUnitsStyle(UnitSettings.UnitStyle units) {
		mUnitsStyle = units;
	}
	
	public UnitSettings.UnitStyle getUnitsStyle() {
		return mUnitsStyle;
	}
	
	public void setDistance(float distance) {
		UnitSettings.UnitValueStrings dist = UnitSettings.getDistanceStrings(getContext(), distance, mUnitsStyle);
		
		// The value's length splits the two spans; a value "1.5" with units "km" gives "1.5km",
		// with the value style on 0–3 and the units style on 3–5.
		int unitIdx = dist.value.length();
		if (unitIdx > 0) {
			SpannableString unitString = SpannableString.valueOf(dist.value + dist.units);
			unitString.setSpan(mDistanceSpan, 0, unitIdx, 0);
			unitString.setSpan(mUnitsSpan, unitIdx, unitString.length(), 0);
			setText(unitString);
		} else {
			// An empty value clears the text rather than showing the units alone.
			setText("");
		}
	}
}
