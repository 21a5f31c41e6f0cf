/*
 * Draws a horizontal two-knob range slider over a scale of 1 to 5, or 0 to 5 when mIsNillable is
 * set, with a faint full-width track and a solid segment between the knobs. onTouchEvent grabs the
 * knob nearest the press, moves it with the finger without letting it cross the other knob, clamps
 * both values to the scale, and notifies the listener after each event. sliderToScreen and
 * screenToSlider convert between scale values and x positions inside the padding. While a knob is
 * pressed, setPressed locks every scrolling ancestor so the drag is not lost to scrolling.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.garmin.android.apps.outdoor.views.widget.ChildLockOnScrollView;

public class RangeView extends View
{
    private Paint mPaint = new Paint();

    private boolean mMinPressed = false;
    private boolean mMaxPressed = false;
    /**
     * The default range is 2 to 4 on the slider scale; values are floats and are never snapped to
     * whole steps.
     */
    private float mMinValue = 2;
    private float mMaxValue = 4;

    /**
     * Owners set these public fields directly; mColor tints both the track and the range segment,
     * and when the drawables are null each knob falls back to a fixed brown 14 by 28 px rounded
     * rectangle.
     */
    public int mColor = Color.BLUE;
    public Drawable mNormalDrawable = null;
    public Drawable mPressedDrawable = null;
    /**
     * Reused for the fallback knobs so onDraw allocates no rectangle per frame.
     */
    private RectF tempRect = new RectF();

    /**
     * When false, the min knob is neither drawn nor hit-tested, so only the max knob can be
     * dragged.
     */
    public boolean mMinEnabled = true;
    /**
     * Widens the scale to 0 to 5 and changes the clamping in onTouchEvent so that a max below 0.95
     * becomes 0.
     */
    public boolean mIsNillable = false;

    private OnRangeChangeListener mOnRangeChangeListener = null;


    public static interface OnRangeChangeListener
    {
        public abstract void rangeUpdate( RangeView ruler );
    }


    public RangeView( Context context )
    {
        super( context );
    }


    public RangeView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }


    public RangeView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }


    /**
     * Stores both values without clamping or ordering them, redraws, and notifies the listener
     * just as a drag does.
     */
    public void setRange( float min, float max )
    {
        mMinValue = min;
        mMaxValue = max;
        invalidate();
        sendRangeUpdate();
    }


    public float getRangeMin()
    {
        return mMinValue;
    }


    public float getRangeMax()
    {
        return mMaxValue;
    }


    @Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        // The raw value 29 carries no mode bits, so it reads as an unspecified height spec and
        // View's default sizing takes the suggested minimum, making the view 29 px tall whatever
        // the parent offers.
        super.onMeasure( widthMeasureSpec, getSuggestedMinimumHeight() );
    }


    @Override
    protected int getSuggestedMinimumHeight()
    {
        // This should be a function over density
        return 29;
    }


    @Override
    public void onDraw( Canvas canvas )
    {
        // Draw the track
        mPaint.setAntiAlias( true );
        mPaint.setStyle( Paint.Style.FILL );
        // An alpha of 51 out of 255 draws the full track at about 20% of mColor's opacity.
        mPaint.setColor( Color.argb( 51, Color.red( mColor ), Color.green( mColor ), Color.blue( mColor ) ) );
        // The track is a 2 px band from height/2 - 3 to height/2 - 1 across the padded width.
        canvas.drawRect( getPaddingLeft(), getHeight() / 2 - 3, getWidth() - getPaddingRight(), getHeight() / 2 - 1, mPaint );

        // Calculate the screen position of min and max values
        float maxScreen = sliderToScreen( mMaxValue );

        // Everything is drawn 7 px right of the sliderToScreen position, which is the centre of
        // the 14 px fallback knob.
        float minScreen = sliderToScreen( mMinValue );

        mPaint.setStyle( Paint.Style.FILL );
        mPaint.setColor( mColor );
        // The solid segment runs between the two knob centres.
        canvas.drawRect( minScreen + 7, getHeight() / 2 - 3, maxScreen + 7, getHeight() / 2 - 1, mPaint );

        if ( mMinEnabled == true ) // Draw the minimum knob only if it is enabled
        {

            // Draw the minimum knob with light and dark button states
            if ( mMinPressed && mPressedDrawable != null )
            {
                // Drawable knobs are centred horizontally on the knob position plus 7, anchored at
                // the top, and sized to the drawable's minimum size.
                int left = (int) ( minScreen + 7 - mPressedDrawable.getMinimumWidth() / 2 );
                int top = 0;
                int right = left + mPressedDrawable.getMinimumWidth();
                int bottom = top + mPressedDrawable.getMinimumHeight();
                mPressedDrawable.setBounds( left, top, right, bottom );
                mPressedDrawable.draw( canvas );
            }
            else
            {
                if ( mNormalDrawable != null )
                {
                    int left = (int) ( minScreen + 7 - mNormalDrawable.getMinimumWidth() / 2);
                    int top = 0;
                    int right = left + mNormalDrawable.getMinimumWidth();
                    int bottom = top + mNormalDrawable.getMinimumHeight();
                    mNormalDrawable.setBounds( left, top, right, bottom );
                    mNormalDrawable.draw( canvas );
                }
                else
                {
                    mPaint.setStyle( Paint.Style.FILL );
                    mPaint.setColor( 0xFF59351C );
                    tempRect.set( minScreen, 0, minScreen + 14, 28 );
                    canvas.drawRoundRect( tempRect, 5, 5, mPaint );
                    mPaint.setStyle( Paint.Style.STROKE );

                }
            }
        }
        // Draw the maximum knob with light and dark button states
        if ( mMaxPressed && mPressedDrawable != null )
        {
            // Unlike the min knob, the max knob is always drawn, whatever mMinEnabled says.
            int left = (int) ( maxScreen + 7 - mPressedDrawable.getMinimumWidth() / 2 );
            int top = 0;
            int right = left + mPressedDrawable.getMinimumWidth();
            int bottom = top + mPressedDrawable.getMinimumHeight();
            mPressedDrawable.setBounds( left, top, right, bottom );
            mPressedDrawable.draw( canvas );
        }
        else
        {
            if ( mNormalDrawable != null )
            {
                int left = (int) ( maxScreen + 7 - mNormalDrawable.getMinimumWidth() / 2 );
                int top = 0;
                int right = left + mNormalDrawable.getMinimumWidth();
                int bottom = top + mNormalDrawable.getMinimumHeight();
                mNormalDrawable.setBounds( left, top, right, bottom );
                mNormalDrawable.draw( canvas );
            }
            else
            {
                mPaint.setStyle( Paint.Style.FILL );
                mPaint.setColor( 0xFF59351C );
                tempRect.set( maxScreen, 0, maxScreen + 14, 28 );
                canvas.drawRoundRect( tempRect, 5, 5, mPaint );
            }

        }
    }


    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        // A disabled view still consumes the touch, but it changes nothing and sends no update.
        if ( isEnabled() == false )
        {
            return true;
        }

        switch ( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
                if ( !mMinPressed && !mMaxPressed )
                {
                    float maxScreen = sliderToScreen( mMaxValue );
                    float minScreen = sliderToScreen( mMinValue );

                    // When the knobs are within 20 px of each other, the touch is resolved by
                    // side: a press right of the screen position of value 2.5 takes the min knob,
                    // and any other press takes the max knob.
                    if ( mMinEnabled && Math.abs( maxScreen - minScreen ) < 20 )
                    {
                        if ( event.getX() > sliderToScreen( 2.5f ) )
                        {
                            mMinPressed = true;
                            mMinValue = screenToSlider( event.getX() );
                        }
                        else
                        {
                            mMaxPressed = true;
                            mMaxValue = screenToSlider( event.getX() );
                        }
                    }
                    else if ( event.getX() > maxScreen - 20 && event.getX() < maxScreen + 20 )
                    {
                        // Otherwise a press within 20 px of a knob grabs it, with max checked
                        // before min; a press away from both leaves neither knob pressed, so the
                        // drag code below moves nothing.
                        mMaxPressed = true;
                        mMaxValue = screenToSlider( event.getX() );
                    }
                    else if ( mMinEnabled && event.getX() > minScreen - 20 && event.getX() < minScreen + 20 )
                    {
                        mMinPressed = true;
                        mMinValue = screenToSlider( event.getX() );
                    }
                    // Setting the pressed state also locks or unlocks scrolling ancestors through
                    // the override of setPressed.
                    setPressed( mMinPressed || mMaxPressed );
                }
                // Falls through to handle the touch position like a move

            case MotionEvent.ACTION_MOVE:
                // The dragged knob follows the finger but stops at the other one: with max at 3,
                // dragging min to 3.6 leaves min at 3.
                float tempValue = screenToSlider( event.getX() );

                if ( mMinPressed )
                {
                    if ( tempValue > mMaxValue )
                    {
                        mMinValue = mMaxValue;
                    }
                    else
                    {
                        mMinValue = tempValue;
                    }
                }
                else if ( mMaxPressed )
                {
                    if ( tempValue < mMinValue )
                    {
                        mMaxValue = mMinValue;
                    }
                    else
                    {
                        mMaxValue = tempValue;
                    }
                }
                // After the drag, a non-nillable min floors at 1; a nillable min floors at 0 and a
                // max under 0.95 becomes 0 (0.9 gives 0); in both modes max is capped at 5.
                if ( mIsNillable == false && mMinValue < 1.0f )
                {
                    mMinValue = 1.0f;
                }
                else if ( mIsNillable == true )
                {
                    if ( mMinValue < 0.0f )
                    {
                        mMinValue = 0.0f;
                    }
                    if ( mMaxValue < .95f )
                    {
                        mMaxValue = 0;
                    }
                }
                if ( mMaxValue > 5.0f )
                {
                    mMaxValue = 5f;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel releases both knobs without applying the last touch position.
                mMinPressed = false;
                mMaxPressed = false;
                setPressed( false );
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Up repeats the move logic for the final position and then releases both knobs.
                tempValue = screenToSlider( event.getX() );

                if ( mMinPressed )
                {
                    if ( tempValue > mMaxValue )
                    {
                        mMinValue = mMaxValue;
                    }
                    else
                    {
                        mMinValue = tempValue;
                    }
                }
                else if ( mMaxPressed )
                {
                    if ( tempValue < mMinValue )
                    {
                        mMaxValue = mMinValue;
                    }
                    else
                    {
                        mMaxValue = tempValue;
                    }
                }
                if ( mIsNillable == false && mMinValue < 1.0f )
                {
                    mMinValue = 1.0f;
                }
                else if ( mIsNillable == true )
                {
                    if ( mMinValue < 0.0f )
                    {
                        mMinValue = 0.0f;
                    }
                    if ( mMaxValue < .95f )
                    {
                        mMaxValue = 0;
                    }
                }
                if ( mMaxValue > 5.0f )
                {
                    mMaxValue = 5f;
                }
                invalidate();

                mMinPressed = false;
                mMaxPressed = false;

                setPressed( false );

                break;
        }

        // Every handled event notifies the listener, including cancel and presses that hit no
        // knob.
        sendRangeUpdate();

        return true;
    }


    private void sendRangeUpdate()
    {
        if ( mOnRangeChangeListener != null )
        {
            mOnRangeChangeListener.rangeUpdate( this );
        }
    }


    private float sliderToScreen( float slider )
    {
        float sliderDiff = ( getWidth() - getPaddingLeft() - getPaddingRight() );
        // With a 410 px width and 5 px padding on each side (a 400 px span), non-nillable value 1
        // maps to 0, 3 to 200 and 5 to 400; the trailing -5 shifts every knob left.
        float screenValue = getPaddingLeft() + ( ( slider - ( mIsNillable ? 0 : 1 ) ) / ( mIsNillable ? 5.0f : 4.0f ) ) * sliderDiff - 5.0f;
        return screenValue;
    }


    private float screenToSlider( float screen )
    {
        float sliderDiff = ( getWidth() - getPaddingLeft() - getPaddingRight() );
        // Converts back without the 5 px shift: with the same 400 px span, x 205 gives 4 * 200 /
        // 400 + 1 = 3; positions beyond the track give out-of-range values that onTouchEvent then
        // limits.
        float sliderValue = ( ( ( mIsNillable ? 5 : 4 ) * ( screen - getPaddingLeft() ) ) / sliderDiff ) + ( mIsNillable ? 0 : 1 );
        return sliderValue;
    }


    /**
     * Holds a single listener; passing null stops updates.
     */
    public void setOnRangeChangeListener( OnRangeChangeListener l )
    {
        mOnRangeChangeListener = l;
    }


    // Lock scrolling parents while a knob is pressed so the drag is not taken over by scrolling.
    @Override
    public void setPressed( boolean pressed )
    {
        ViewParent parent = getParent();

        // The loop walks the whole ancestor chain, so every ChildLockOnScrollView above is locked
        // or unlocked, not only the nearest.
        while ( parent != null )
        {
            if ( parent instanceof ChildLockOnScrollView )
            {
                ChildLockOnScrollView parentLayout = (ChildLockOnScrollView) parent;
                parentLayout.setLockedOn( pressed );
            }
            parent = parent.getParent();
        }

        super.setPressed( pressed );
    }
}
