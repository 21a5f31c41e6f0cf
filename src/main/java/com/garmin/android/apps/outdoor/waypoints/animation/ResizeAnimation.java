/*
 * Animates a view's layout height between two pixel values. On each frame the framework calls
 * applyTransformation with an interpolated fraction; that sets the height and requests a new
 * layout.
 */
package com.garmin.android.apps.outdoor.waypoints.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a View up or down from a previous height to a new height.
 */
public class ResizeAnimation extends Animation {

    private View mView;
    private int mCurrentHeight;
    private int mTargetHeight;
    
    public ResizeAnimation(View view, int oldHeight, int targetHeight) {
        mView = view;
        mCurrentHeight = oldHeight;
        mTargetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear blend, truncated toward zero by the cast: from 100 to 300 at fraction 0.25 gives
        // 100 + 200 * 0.25 = 150.
        int newHeight = (int) (mCurrentHeight + (mTargetHeight - mCurrentHeight) * interpolatedTime);

        mView.getLayoutParams().height = newHeight;
        
        mView.requestLayout();
    }
    
    @Override
    public boolean willChangeBounds() {
        // True tells the framework the view's bounds change while the animation runs.
        return true;
    }
}
