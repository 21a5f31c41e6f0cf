/*
 * Makes an editable text behave in overwrite mode: after each insertion, the character just after
 * the cursor is removed, so typed characters replace existing ones. Deletions are flagged in
 * beforeTextChanged and skipped. mSelfChange keeps the watcher's own edit from being handled
 * again.
 */
package com.garmin.android.apps.outdoor.views.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

public class OverwriteTextWatcher implements TextWatcher {
	protected boolean mSelfChange;
	protected boolean mCharDeleted;
	
	public OverwriteTextWatcher() {
		mSelfChange = false;
		mCharDeleted = false;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// after < count means fewer characters replace more, which is a deletion.
		if (!mSelfChange && after < count) {
			// A char got deleted; skip the char replacement code in #afterTextChanged().
			mCharDeleted = true;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		if (!mSelfChange) {
			if (mCharDeleted) {
				mCharDeleted = false;
				return;
			}
			
			int cursor = Selection.getSelectionEnd(s);
			
			if (cursor != -1) {
				if (s.length() > cursor) {
					mSelfChange = true;
					// Typing "9" at index 1 of "1234" gives "19234" with the cursor at 2; removing
					// index 2 leaves "1934".
					s.replace(cursor, cursor + 1, "");
					mSelfChange = false;
				}
			}
		}
	}

}
