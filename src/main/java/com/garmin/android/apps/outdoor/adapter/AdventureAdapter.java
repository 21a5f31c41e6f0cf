/*
 * Shows adventure search results as rows with a type and difficulty image, a name, a distance and
 * a duration. getView sends each position to getSearchListItemView. That method inflates
 * adventure_list_item only when no recycled row is passed in, keeps the row's four views in a
 * holder stored on the row's tag, and fills them from getTitleValue, getDetailValue and
 * getDetail2Value. When there is no image, the inherited mIndentAll flag decides between INVISIBLE
 * and GONE.
 */
package com.garmin.android.apps.outdoor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.adventures.AdventureTypeDifficultyRatingDrawable;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.Time;
import com.garmin.android.gal.objs.AdventureInfoAttribute;
import com.garmin.android.gal.objs.SearchResult;

import java.util.List;

public class AdventureAdapter extends SearchResultAdapter<SearchResult> {

	public AdventureAdapter(final Context ctx) {
		super(ctx);
	}

	public AdventureAdapter(Context ctx, List<SearchResult> items) {
		super(ctx, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SearchResult item = (SearchResult)getItem(position);
		return getSearchListItemView(convertView, parent, item);
	}

	@Override
	public String getTitleValue(SearchResult object) {
		return object.getName();
	}

	@Override
	public String getDetailValue(SearchResult adventure) {
		final float dist = AdventureInfoAttribute.getDistance(adventure);
		final UnitSettings.UnitValueStrings distanceStrings = UnitSettings.getDistanceStrings(mContext, dist, UnitSettings.UnitStyle.AutoUnits);
		// The value and unit strings are joined directly, with no separator between them.
		return distanceStrings.value + distanceStrings.units;
	}

	public String getDetail2Value(SearchResult adventure) {
		final int duration = AdventureInfoAttribute.getDuration(adventure);
		// The duration is multiplied by 1000 before formatting, so a duration of 90 is passed on
		// as 90000.
		return Time.formatHoursMinutesWithUnits(duration*1000);
	}

	@Override
	public View getSearchListItemView(View convertView, ViewGroup parent, SearchResult object) {
		SearchListItemHolder2 holder;
		// The holder is built only for a newly inflated row, so each row view runs findViewById
		// once.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adventure_list_item, parent, false);
			holder = new SearchListItemHolder2();
			holder.mImage = (ImageView)convertView.findViewById(R.id.image);
			holder.mTitle = (TextView)convertView.findViewById(R.id.text);
			holder.mDetail = (TextView)convertView.findViewById(R.id.detail);
			holder.mDetail2 = (TextView)convertView.findViewById(R.id.detail2);
			convertView.setTag(holder);
		} else {
			// A recycled view is expected to carry a SearchListItemHolder2 in its tag, because
			// this method put it there when the view was inflated.
			holder = (SearchListItemHolder2)convertView.getTag();
		}

		// The drawable may be null. The branches below handle that case, so each row's image
		// visibility is set again whether or not the row was recycled.
		final Drawable ti = AdventureTypeDifficultyRatingDrawable.getAdventureTypeDifficultyRatingDrawable(mContext, object, 60, 55);

		if (ti != null) {
			holder.mImage.setImageDrawable(ti);
			holder.mImage.setVisibility(View.VISIBLE);
		} else if (mIndentAll) {
			//leave this component enabled but not visible, so that all the text lines up
			holder.mImage.setVisibility(View.INVISIBLE);
		} else {
			//disable this component to save layout time
			holder.mImage.setVisibility(View.GONE);
		}

		holder.mTitle.setText(getTitleValue(object));
		holder.mDetail.setText(getDetailValue(object));
		holder.mDetail2.setText(getDetail2Value(object));

		return convertView;
	}
}
