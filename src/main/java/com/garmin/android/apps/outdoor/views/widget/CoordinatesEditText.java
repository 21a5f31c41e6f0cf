package com.garmin.android.apps.outdoor.views.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garmin.android.apps.outdoor.R;

import java.util.List;

/**
 * One part of a coordinate entry: an EditText typed through a mask (see MaskedTextWatcher).
 * Attributes: mask, validate (report each typed character to the listener's onValidate) and
 * invalidColor (the text colour while the part is marked invalid).
 */
public class CoordinatesEditText extends EditText {

	/** Stands in getMaskedText for a mask position not typed yet. */
	public static final char BLANK = '_';

	private MaskedTextWatcher mWatcher;
	private boolean mValid = true;
	private ColorStateList mValidColors;
	private int mInvalidColor;

	public CoordinatesEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mWatcher = new MaskedTextWatcher(this);

		TypedArray atts = context.obtainStyledAttributes(attrs, R.styleable.CoordinatesEditText);
		mWatcher.setMask(atts.getString(R.styleable.CoordinatesEditText_mask));
		mWatcher.setValidate(atts.getBoolean(R.styleable.CoordinatesEditText_validate, false));
		mInvalidColor = atts.getColor(R.styleable.CoordinatesEditText_invalidColor, Color.RED);
		atts.recycle();

		mValidColors = getTextColors();
		addTextChangedListener(mWatcher);
	}

	public CoordinatesEditText(Context context) {
		this(context, null);
	}

	public CoordinatesEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public void setMask(String mask) {
		mWatcher.setMask(mask);
	}

	public void setListener(MaskedTextWatcher.DataEntryEventListener listener) {
		mWatcher.setListener(listener);
	}

	/**
	 * @param characterSet one of MaskedTextWatcher.CHARACTERS_ANY, _LETTERS, _DIGITS
	 * @param excluded character codes refused besides, or null
	 */
	public void setValidCharacters(int characterSet, List<Integer> excluded) {
		mWatcher.setValidCharacters(characterSet, excluded);
	}

	/**
	 * Text set by the program is taken as it is, without the entry checks.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		// The super constructor sets the text before the watcher exists.
		if (mWatcher == null) {
			super.setText(text, type);
			return;
		}
		mWatcher.setSelfChange(true);
		try {
			super.setText(text, type);
		} finally {
			mWatcher.setSelfChange(false);
		}
	}

	/**
	 * The text laid over the mask, so that it is always as long as the mask: positions not typed
	 * yet show BLANK, literals show themselves. Without a mask, the text.
	 */
	public String getMaskedText() {
		String text = getText().toString();
		String mask = mWatcher.getMask();
		if (mask == null) {
			return text;
		}
		StringBuilder masked = new StringBuilder(mask.length());
		for (int i = 0; i < mask.length(); i++) {
			if (i < text.length()) {
				masked.append(text.charAt(i));
			} else {
				char m = mask.charAt(i);
				masked.append(m == MaskedTextWatcher.MASK_ENTRY ? BLANK : m);
			}
		}
		return masked.toString();
	}

	/**
	 * Valid when not marked invalid and every position is typed (a part without a mask must not
	 * be empty).
	 */
	public boolean isValid() {
		String mask = mWatcher.getMask();
		boolean complete = (mask == null) ? length() > 0 : length() >= mask.length();
		return mValid && complete;
	}

	public void setValid(boolean valid) {
		mValid = valid;
		if (valid) {
			setTextColor(mValidColors);
		} else {
			setTextColor(mInvalidColor);
		}
	}
}
