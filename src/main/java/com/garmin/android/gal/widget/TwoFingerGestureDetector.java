package com.garmin.android.gal.widget;

import android.util.Log;
import android.view.MotionEvent;

/**
 * Detects two finger gesture events and provides a callback interface.
 */
public class TwoFingerGestureDetector {
    private static final String TAG = "TwoFingerGestureDetector";

    /**
     * The time threshold for how long two pointers can touch the screen to
     * count as a two finger tap.
     */
    private static final long TWO_FINGER_TAP_HOLD_THRESHOLD = 250;

    /**
     * The maximum cumulative movement magnitude before a tap
     * is considered a swipe (unit: pixels)
     */
    private static final long TWO_FINGER_TAP_DIST_THRESHOLD = 5;

    /**
     * The time threshold within which two pointers must touch and leave the
     * screen to count as a two finger tap.
     */
    private static final long TWO_FINGER_DELAY_THRESHOLD = 50;

    /**
     * These ID's represent the current active pointers in the motion event stream.
     */
    private int ptrID1, ptrID2;

    /**
     * These are the pointers' positions at the last processed move. Values from down events are
     * never used for deltas, because the first two-pointer move after a reset only records
     * positions.
     */
    private float fX, fY, sX, sY;

    private static final int INVALID_POINTER_ID = -1;

    private static final long INVALID_FINGER_TIME = -1L;

    /**
     * This Boolean will allow the angle method to reset once two fingers are
     * placed on the screen.
     */
    private boolean firstTouch;

    private float mXDistance, mYDistance, mAngle;

    /**
     * These totals accumulate from the first two-pointer move after the last reset.
     */
    private float mCumYDistance, mCumXDistance, mCumAngle;

    private static final float ANGLE_THRESHOLD = 15f;

    /**
     * For a rotation, the absolute value of ((nfX - nsX) + (nfY - nsY)) / 2 must also exceed
     * this value.
     */
    private static final float DIST_THRESHOLD_ROT = 40f;// Currently in pixels

    private static final float DIST_THRESHOLD_Y = 100f;// Currently in pixels

    /**
     * A class implementing the {@link OnTwoFingerGestureListener}
     * interface.
     */
    private OnTwoFingerGestureListener mListener;

    /**
     * This returns the same flag as isSwipeY.
     */
    public boolean isSwipe() {
        return mIsSwipeY;
    }

    public boolean isSwipeY() {
        return mIsSwipeY;
    }

    public boolean isRotate() {
        return mIsRotate;
    }

    public boolean isTwoFingerTap() {
        return mIsTwoFingerTap;
    }

    public float getRotateDegrees() {
        return mAngle;
    }

    public float getYSwipeMagnitude() {
        return mYDistance;
    }

    public TwoFingerGestureDetector(OnTwoFingerGestureListener listener) {
        super();
        mListener = listener;
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
    }

    /**
     * A flag which, when true, marks a vertical two-finger swipe.
     */
    private boolean mIsSwipeY = false;

    /**
     * A flag which, when true, marks a two-finger rotation.
     */
    private boolean mIsRotate = false;

    /**
     * A flag which, when true, marks a two-finger tap gesture.
     */
    private boolean mIsTwoFingerTap = false;

    private long actionDownTime = INVALID_FINGER_TIME;
    private long actionUpTime = INVALID_FINGER_TIME;
    private long actionPointerDownTime = INVALID_FINGER_TIME;
    private long actionPointerUpTime = INVALID_FINGER_TIME;

    public boolean onTouchEvent(MotionEvent event) {
        // We will store the pointers' positions into a temporary variable
        // so we can perform some math on them using out member variables.
        float nfX = 0, nfY = 0, nsX = 0, nsY = 0;
        int pointerIndex;

        // The masked action is used, so the pointer index does not affect which case matches.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
                ptrID1 = INVALID_POINTER_ID;
                ptrID2 = INVALID_POINTER_ID;
                resetGestureMarkers();
                break;
            case MotionEvent.ACTION_UP:
                ptrID1 = INVALID_POINTER_ID;
                // The tap check runs only if this stream produced no rotate or swipe. Otherwise
                // the up time is invalidated, so a later check fails.
                if (!mIsRotate && !mIsSwipeY) {
                    actionUpTime = event.getEventTime();
                    checkTwoFingerTap();
                } else {
                    resetGestureMarkers();
                    actionUpTime = INVALID_FINGER_TIME;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Whichever pointer lifts, ptrID2 is cleared. That stops move processing until the
                // next ACTION_POINTER_DOWN.
                ptrID2 = INVALID_POINTER_ID;
                if (!mIsRotate && !mIsSwipeY) {
                    actionPointerUpTime = event.getEventTime();
                    checkTwoFingerTap();
                } else {
                    resetGestureMarkers();
                    actionPointerUpTime = INVALID_FINGER_TIME;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                ptrID1 = event.getPointerId(0);

                fX = event.getX();
                fY = event.getY();

                resetGestureMarkers();
                actionDownTime = event.getEventTime();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                {
                    // Extract the index of the pointer that touched the
                    // sensor
                    final int pointerIndex1 = event.getActionIndex();

                    sX = event.getX();
                    sY = event.getY();

                    ptrID2 = event.getPointerId(pointerIndex1);
                    resetGestureMarkers();
                    actionPointerDownTime = event.getEventTime();
                }

                break;

            case MotionEvent.ACTION_MOVE:

                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {

                    pointerIndex = event.findPointerIndex(ptrID1);
                    // If a pointer is missing from this event, its new coordinates stay 0.
                    if (pointerIndex != -1) {
                        nsX = event.getX(pointerIndex);
                        nsY = event.getY(pointerIndex);
                    }

                    pointerIndex = event.findPointerIndex(ptrID2);
                    if (pointerIndex != -1) {

                        nfX = event.getX(pointerIndex);
                        nfY = event.getY(pointerIndex);
                    }

                    // The first move after a reset only establishes baselines, so a down jump is
                    // never counted as motion.
                    if (firstTouch) {
                        Log.d(TAG, "onFirstTouch");
                        /** Reset only the local values */
                        mAngle = 0;
                        mYDistance = 0;
                        mXDistance = 0;
                        mCumAngle = 0;
                        mCumYDistance = 0;
                        mCumXDistance = 0;
                        firstTouch = false;
                    } else {
                        mAngle = angleBetweenLines(fX, fY, sX, sY, nfX, nfY, nsX, nsY);
                        mYDistance = averageDistanceBetweenPoints(fY, sY, nfY, nsY);
                        mXDistance = averageDistanceBetweenPoints(fX, sX, nfX, nsX);
                        mCumAngle += mAngle;
                        // A single wrap keeps the running angle in [-180, 180], assuming the
                        // per-move delta stays small.
                        if (mCumAngle > 180f) {
                            mCumAngle -= 360f;
                        } else if (mCumAngle < -180f) {
                            mCumAngle += 360f;
                        }
                        {
                            mCumYDistance += mYDistance;

                            mCumXDistance += mXDistance;
                        }

                    }

                    // Decide between rotation and vertical swipe; once one
                    // is detected, the other is not considered.
                    if (mListener != null) {

                        // Rotation and vertical swipe exclude each other until the next reset.
                        // When both qualify on the same event, rotation wins.
                        if (!mIsSwipeY && Math.abs(mCumAngle) > ANGLE_THRESHOLD &&//
                                Math.abs(averageDistanceBetweenPoints(nsX, nsY, nfX, nfY))//
                                        > DIST_THRESHOLD_ROT) {
                            mIsRotate = true;
                        } else if (!mIsRotate && Math.abs(mCumYDistance) > DIST_THRESHOLD_Y) {
                            mIsSwipeY = true;
                        }

                        // Once a gesture is flagged, its callback fires on every later two-pointer
                        // move.
                        if (mIsRotate) {
                            mListener.onRotateTwist(this);
                        } else if (mIsSwipeY) {
                            mListener.onSwipeY(this);
                        }
                    }

                    fX = nfX;
                    fY = nfY;
                    sX = nsX;
                    sY = nsY;
                }
                break;
        }

        return true;
    }

    /**
     * This is called at each up. All four timestamps must be set. For example, downs at 0 and 30
     * ms and ups at 200 and 220 ms give gaps of 30 and 20 (at most 50) and an overlap of 170 (at
     * most 250). If the movement is 5 px or less, that counts as a tap.
     */
    private void checkTwoFingerTap() {
        boolean rc = false;

        if (actionDownTime != INVALID_FINGER_TIME//
                && actionPointerDownTime != INVALID_FINGER_TIME//
                && actionUpTime != INVALID_FINGER_TIME//
                && actionPointerUpTime != INVALID_FINGER_TIME) {
            boolean down2downWithinThresh = Math.abs(actionDownTime - actionPointerDownTime)
                    <= TWO_FINGER_DELAY_THRESHOLD;
            boolean up2upWithinThresh = Math.abs(actionUpTime - actionPointerUpTime)
                    <= TWO_FINGER_DELAY_THRESHOLD;

            // The overlap runs from the later down to the earlier up.
            boolean totalTimeIsWithinThresh = Math.min(actionUpTime, actionPointerUpTime)
                    - Math.max(actionDownTime,
                    actionPointerDownTime) <= TWO_FINGER_TAP_HOLD_THRESHOLD;

            boolean isWithinMagnitudeThresh = false;

            // The movement measure is the sum of the absolute X and Y totals, not a straight-line
            // distance.
            if (Math.abs(mCumXDistance) + Math.abs(mCumYDistance) > TWO_FINGER_TAP_DIST_THRESHOLD)
                isWithinMagnitudeThresh = false;
            else
                isWithinMagnitudeThresh = true;

            rc = down2downWithinThresh//
                    && up2upWithinThresh//
                    && totalTimeIsWithinThresh//
                    && isWithinMagnitudeThresh//
                    && !mIsRotate//
                    && !mIsSwipeY;//

            if (rc) {
                mIsTwoFingerTap = true;
                if (mListener != null) {
                    mListener.onTwoFingerTap(this);
                }
            } else {
                mIsTwoFingerTap = false;
            }
        } else {
            mIsTwoFingerTap = false;
        }
    }

    /**
     * Gets the difference between two angles which is the angle you would need
     * to rotate angle2 to get to angle1.
     * 
     * @param Angle1 target angle in degrees
     * @param Angle2 starting angle in degrees
     * @return the difference in degrees, in the range -180 to 180
     */
    float findAngleDelta(float Angle1, float Angle2) {
        // Java % keeps the sign of the dividend, so the results lie in (-360, 360). The wrap below
        // then handles atan2 outputs. For example, To -170 and From 170 give -340, which becomes
        // +20.
        float From = ClipAngleTo0_360(Angle2);
        float To = ClipAngleTo0_360(Angle1);

        float Dist = (To - From);

        if (Dist < -180) {
            Dist += 360f;
        } else if (Dist > 180) {
            Dist -= 360f;
        }

        return Dist;
    }

    float ClipAngleTo0_360(float Angle) {
        return Angle % 360f;
    }

    /**
     * Calculates the rotational "twist" between the line through the first two
     * points and the line through the last two points. Returns the angle
     * difference in degrees.
     */
    private float angleBetweenLines(float fx1, float fy1, float fx2, float fy2, float sx1,
            float sy1, float sx2, float sy2) {
        // atan2 returns radians in [-pi, pi]. Screen y grows downward.
        float angle1 = (float) Math.atan2((fy1 - fy2), (fx1 - fx2));
        float angle2 = (float) Math.atan2((sy1 - sy2), (sx1 - sx2));

        angle1 = (float) Math.toDegrees(angle1);
        angle2 = (float) Math.toDegrees(angle2);

        return findAngleDelta(angle1, angle2);
    }

    /**
     * Average displacement of two points along one axis.
     * 
     * @param fp previous coordinate of the first point
     * @param sp previous coordinate of the second point
     * @param nfp new coordinate of the first point
     * @param nsp new coordinate of the second point
     * @return the average displacement
     */
    private float averageDistanceBetweenPoints(float fp, float sp, float nfp, float nsp) {
        // For example, 10→14 and 20→22 give (4 + 2) / 2 = 3.
        return ((nfp - fp) + (nsp - sp)) / 2f;

    }

    /**
     * Resets the gesture state.
     */
    private void resetGestureMarkers() {
        mAngle = 0;
        mCumAngle = 0;
        mCumYDistance = 0;
        mYDistance = 0f;
        mCumXDistance = 0;
        mXDistance = 0f;
        // The next two-pointer move restarts the baselines.
        firstTouch = true;
        mIsSwipeY = false;
        mIsRotate = false;
        mIsTwoFingerTap = false;
    }

    /**
     * Interface used to receive notification when a two-finger gesture event is
     * detected by a {@link TwoFingerGestureDetector}.
     */

    public interface OnTwoFingerGestureListener {

        /**
         * Detected that two pointers are rotating.
         * 
         * @param twoFingerDetector the detector that reported the gesture
         * @return whether the event was handled
         */
        public boolean onRotateTwist(TwoFingerGestureDetector twoFingerDetector);

        /**
         * Detected a basic two finger tap.
         * 
         * @param twoFingerDetector the detector that reported the gesture
         * @return whether the event was handled
         */
        public boolean onTwoFingerTap(TwoFingerGestureDetector twoFingerDetector);

        /**
         * This fires on every move while the swipe is flagged. getYSwipeMagnitude returns that
         * move's average y delta.
         */
        public boolean onSwipeY(TwoFingerGestureDetector twoFingerDetector);
    }
}
