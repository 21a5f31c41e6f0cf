package com.garmin.android.apps.outdoor.views.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

/**
 * Overwrite-mode entry through a mask. In the mask '#' marks a position the user types and any
 * other character is a literal that the cursor steps over and that is filled in by itself. Each
 * typed character replaces the one at its position; characters outside the allowed set are
 * dropped and reported. Only single typed characters are checked: text set by the program and
 * pasted text pass unchanged.
 */
public class MaskedTextWatcher implements TextWatcher {

	/** Character sets for {@link #setValidCharacters(int, List)}. */
	public static final int CHARACTERS_ANY = 0;
	public static final int CHARACTERS_LETTERS = 1;
	public static final int CHARACTERS_DIGITS = 2;

	/** The mask character for a position the user types. */
	public static final char MASK_ENTRY = '#';

	public interface DataEntryEventListener {
		/** A typed character was outside the allowed set and has been removed. */
		public void onInvalidCharacterEntered(EditText edit, char c);

		/** The last position of the mask has been typed. */
		public void onEntryComplete(EditText edit);

		/**
		 * A character was typed at formatIndex, the position within this field. Returns whether
		 * the entry is valid.
		 */
		public boolean onValidate(EditText edit, int formatIndex);
	}

	private final EditText mEditText;
	private String mMask;
	private boolean mValidate;
	private int mCharacterSet = CHARACTERS_ANY;
	private List<Integer> mExcludedCharacters;
	private DataEntryEventListener mListener;
	private boolean mSelfChange;
	private int mInsertStart;
	private int mInsertCount;

	public MaskedTextWatcher(EditText editText) {
		mEditText = editText;
	}

	public String getMask() {
		return mMask;
	}

	public void setMask(String mask) {
		mMask = mask;
	}

	public void setValidate(boolean validate) {
		mValidate = validate;
	}

	public void setListener(DataEntryEventListener listener) {
		mListener = listener;
	}

	public void setValidCharacters(int characterSet, List<Integer> excluded) {
		mCharacterSet = characterSet;
		mExcludedCharacters = excluded;
	}

	/** While set, changes pass without checks (used while the program sets the text). */
	public void setSelfChange(boolean selfChange) {
		mSelfChange = selfChange;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!mSelfChange) {
			mInsertStart = start;
			mInsertCount = count;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mSelfChange || mInsertCount != 1) {
			return;
		}
		mInsertCount = 0;

		int pos = mInsertStart;
		char typed = s.charAt(pos);
		char c = (mCharacterSet == CHARACTERS_LETTERS) ? Character.toUpperCase(typed) : typed;

		if (!isValidCharacter(c)) {
			mSelfChange = true;
			s.delete(pos, pos + 1);
			mSelfChange = false;
			if (mListener != null) {
				mListener.onInvalidCharacterEntered(mEditText, typed);
			}
			return;
		}

		int entryIdx = pos;
		int cursor;
		mSelfChange = true;
		if (mMask == null) {
			if (c != typed) {
				s.replace(pos, pos + 1, String.valueOf(c));
			}
			cursor = pos + 1;
		} else {
			// Take the typed character out, then write it over the next entry position, with the
			// literals before it.
			s.delete(pos, pos + 1);
			while (entryIdx < mMask.length() && mMask.charAt(entryIdx) != MASK_ENTRY) {
				entryIdx++;
			}
			if (entryIdx >= mMask.length()) {
				// The field is full.
				mSelfChange = false;
				return;
			}
			s.replace(pos, Math.min(entryIdx + 1, s.length()), mMask.substring(pos, entryIdx) + c);
			cursor = entryIdx + 1;
			while (cursor < mMask.length() && mMask.charAt(cursor) != MASK_ENTRY) {
				if (cursor >= s.length()) {
					s.append(mMask.charAt(cursor));
				}
				cursor++;
			}
		}
		mEditText.setSelection(Math.min(cursor, s.length()));
		mSelfChange = false;

		if (mListener != null) {
			if (mValidate && !mListener.onValidate(mEditText, entryIdx)) {
				return;
			}
			if (mMask != null && cursor >= mMask.length()) {
				mListener.onEntryComplete(mEditText);
			}
		}
	}

	private boolean isValidCharacter(char c) {
		if (mExcludedCharacters != null && mExcludedCharacters.contains(Integer.valueOf(c))) {
			return false;
		}
		switch (mCharacterSet) {
		case CHARACTERS_LETTERS:
			return c >= 'A' && c <= 'Z';
		case CHARACTERS_DIGITS:
			return c >= '0' && c <= '9';
		default:
			return !Character.isISOControl(c);
		}
	}
}
