package com.garmin.android.apps.outdoor.geocaching;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link that opens its URL when tapped but is drawn without an underline.
 */
public class NoUnderlineURLSpan extends URLSpan {

    public NoUnderlineURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
