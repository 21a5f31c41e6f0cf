/*
 * Image button that shows a track color and lets the user pick another. Each click builds a modal
 * ListPopupWindow anchored to the button and backed by TrackColorAdapter's fixed list of 17
 * colors. A picked color goes first to the registered OnTrackColorSelectedListener. Only when it
 * returns true does setTrackColor store the color and swap the image; the popup closes either way.
 */
package com.garmin.android.apps.outdoor.tracks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.Track;
import com.garmin.android.gal.objs.Track.TrackColor;

public class TrackColorSpinner extends ImageButton implements OnClickListener {

	private OnTrackColorSelectedListener mListener;
	private ListPopupWindow mTrackColorPopup;
	/**
	 * This field is what getTrackColor returns until setTrackColor is called; no image is applied
	 * for it here.
	 */
	private TrackColor mTrackColor = TrackColor.CYAN;

	public TrackColorSpinner(Context context) {
		this(context, null);
	}

	public TrackColorSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrackColorSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	public TrackColor getTrackColor() {
		return mTrackColor;
	}

	public void setTrackColor(TrackColor trackColor) {
		mTrackColor = trackColor;
		// The stored color and the shown image change together, so they stay in step.
		setImageResource(Track.getTrackColorResource(trackColor));
	}

	/**
	 * Must be set before the user picks a color, since the item click calls it.
	 */
	public void setOnTrackColorSelectedListener(OnTrackColorSelectedListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		Context context = getContext();
		// A new popup is built on each click, so the field refers to the most recent one.
		mTrackColorPopup = new ListPopupWindow(context);
        mTrackColorPopup.setAnchorView(this);
        mTrackColorPopup.setModal(true);
        mTrackColorPopup.setAdapter(new TrackColorAdapter(context));
        mTrackColorPopup.setOnItemClickListener(new OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			Track.TrackColor trackColor = (Track.TrackColor) parent.getItemAtPosition(position);
    			// A listener that rejects the color leaves both the stored color and the image
    			// unchanged.
    			if (mListener.onTrackColorSelected(trackColor)) {
    			    setTrackColor(trackColor);
    			}
    			mTrackColorPopup.dismiss();
    		}
        });

        mTrackColorPopup.show();
	}

	private class TrackColorAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		/**
		 * This order is the popup order: position 0 is BLACK and position 16 is LT_BLUE.
		 */
		TrackColor[] colors = {
				TrackColor.BLACK,
				TrackColor.DK_RED,
				TrackColor.DK_GREEN,
				TrackColor.DK_YELLOW,
				TrackColor.DK_BLUE,
				TrackColor.DK_MAGENTA,
				TrackColor.DK_CYAN,
				TrackColor.LT_GRAY,
				TrackColor.DK_GRAY,
				TrackColor.RED,
				TrackColor.GREEN,
				TrackColor.YELLOW,
				TrackColor.BLUE,
				TrackColor.MAGENTA,
				TrackColor.CYAN,
				TrackColor.WHITE,
				TrackColor.LT_BLUE
		};

		public TrackColorAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return colors.length;
		}

		@Override
		public TrackColor getItem(int position) {
			return colors[position];
		}

		@Override
		public long getItemId(int position) {
			// The item id is the enum ordinal, not the list position, so ids need not match
			// positions.
			return colors[position].ordinal();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.color_picker_item, parent, false);
			}
			// Every row, recycled or new, gets its background reset, because a recycled row still
			// shows its old color.
			convertView.setBackgroundResource(Track.getTrackColorResource(colors[position]));
			return convertView;
		}
	}

    public interface OnTrackColorSelectedListener {
        /**
         * Notifies that a track color has been selected
         * @return true if the color has been changed
         */
        boolean onTrackColorSelected(Track.TrackColor color);
    }
}
