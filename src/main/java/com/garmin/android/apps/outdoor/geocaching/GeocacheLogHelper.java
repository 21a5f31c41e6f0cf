/*
 * Fills one geocache log view: the trimmed finder name (a tappable link when the finder id is a
 * Groundspeak user code), the localized log type, the date, and the log text rendered from HTML
 * with code links added. Each field goes through setTextOnTextViewOrMakeGone, so a field with no
 * content is hidden. The rating row is always hidden.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GeocacheLog;

import java.util.Date;

public class GeocacheLogHelper {
	
	/**
	 * The layout populateLayout expects; it must contain finder, type, date, text and
	 * rating_layout views, or the lookups return null and populateLayout fails.
	 */
	public static final int LAYOUT = R.layout.geocache_log;

	private static TextView getTextView(ViewGroup layout, int id) {
		return (TextView) layout.findViewById(id);
	}

	/**
	 * Null or empty text hides the view with GONE so it takes no space; otherwise the view is set
	 * VISIBLE again, undoing a hide from an earlier call on the same layout.
	 */
	private static void setTextOnTextViewOrMakeGone(TextView textView, CharSequence text) {
		if (text == null || text.length() == 0) {
			textView.setVisibility(View.GONE);
			return;
		}
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
	}
	
	public static void populateLayout(Context context, ViewGroup layout, GeocacheLog log) {
		TextView finder = getTextView(layout, R.id.finder);
		TextView type = getTextView(layout, R.id.type);
		TextView date = getTextView(layout, R.id.date);
		TextView text = getTextView(layout, R.id.text);
		View ratingLayout = layout.findViewById(R.id.rating_layout);
		
		String finderId = log.getFinderId();
		CharSequence finderStr;
		// log.getFinder() must be non-null because it is trimmed here; the span covers the whole
		// name, and finders with other code types get plain text.
		SpannableString ss = new SpannableString(log.getFinder().trim());
		if (GeocacheCodes.getCodeTypeForCode(finderId) == GeocacheCodes.CodeType.GroundspeakUser) {
			ss.setSpan(new NoUnderlineURLSpan(GeocacheCodes.getUrlForCode(finderId)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} 
		finderStr = ss;
		setTextOnTextViewOrMakeGone(finder, finderStr);
		// Needed so taps on the URL span open the link.
		finder.setMovementMethod(LinkMovementMethod.getInstance());
	
		String typeString = null;
		// Unknown gives null and hides the view; other types with no string get "" from
		// getLocalizedStringForType, which hides it too.
		if (log.getLogType() != GeocacheLog.Type.Unknown) {
			typeString = getLocalizedStringForType(context, log.getLogType());
		} 
		setTextOnTextViewOrMakeGone(type, typeString);
		
		String dateString = null;
		Date dateObj = log.getDate();
		if (dateObj != null) {
			// FORMAT_SHOW_DATE shows the date only, without the time of day.
			dateString = DateUtils.formatDateTime(context, dateObj.getTime(), (DateUtils.FORMAT_SHOW_DATE));
		} 
		setTextOnTextViewOrMakeGone(date, dateString);
		
		setTextOnTextViewOrMakeGone(text, Html.fromHtml(log.getText()));
		// Runs after the text is set, so links are added to the rendered text rather than the raw
		// HTML.
		GeocacheCodes.addLinks(text);
		ratingLayout.setVisibility(View.GONE);
	}
	

	/**
	 * Types without a case return "" rather than null.
	 */
	public static String getLocalizedStringForType(Context context, GeocacheLog.Type logType) {
		switch (logType) {
		case Found:
			return context.getResources().getString(R.string.found_it);

		case NotFound:
			return context.getResources().getString(R.string.did_not_find);

		case NeedsRepair:
			return context.getResources().getString(R.string.needs_maintenance);

		case Unattempted:
			return context.getResources().getString(R.string.unattempted);

		default:
			break;
		}
		
		return "";
	}

	
}
