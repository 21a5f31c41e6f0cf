package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's ViewPager under the name the guidance-point pager extends; it adds
 * nothing.
 */
public class ViewPager2 extends ViewPager {

    public ViewPager2(Context context) {
        super(context);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
