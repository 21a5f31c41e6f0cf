package com.garmin.android.gal.widget;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.garmin.android.gal.internal.MapCommand;

import java.lang.ref.WeakReference;

/**
 * This class controls all interaction between the map view and a user's finger input.
 * It does this by listening to touch and gesture input and then calling the correct
 * map method (via the mapCommandExecutor) to support that interaction.
 */
public class MapViewTouchInterpreter extends GestureDetector.SimpleOnGestureListener {

    private static final String LOG_TAG = MapViewTouchInterpreter.class.getName();

    /**
     * The upper bound on what makes a reasonable scale factor in pinch-to-zoom operations.
     */
    private static final float REASONABLE_SCALE_MAX = 10.0f;

    /**
     * The lower bound on what makes a reasonable scale factor in pinch-to-zoom operations.
     */
    private static final float REASONABLE_SCALE_MIN = 0.1f;

    /**
     * Divisor applied to fling velocities before they are sent to the map.
     */
    private static final int FLICK_DAMPING_FACTOR = 3;

    /**
     * A pinch does nothing until the accumulated scale factor leaves the range from this value to
     * PINCH_THRESHOLD_TOP. For example, three frames of 1.05 give 1.05, 1.1025 and then 1.1576,
     * which is past the top bound.
     */
    private static final float PINCH_THRESHOLD_BOTTOM = .85f;

    private static final float PINCH_THRESHOLD_TOP = 1.15f;

    /**
     * This value also means "no zoom": applyTranslationAndZoomOnAnchorPoint skips its zoom branch
     * when it receives exactly this value.
     */
    private static final float PINCH_FACTOR_START = 1.0f;

    public interface MapCommandExecutor {

        /**
         * Runs the given MapCommand on the map.
         *
         * @param command the command to be executed by the map
         * @return the post-execution state of the command
         */
        public MapCommand runMapCommand(MapCommand command);
    }

    private ScaleGestureDetector mScaleGestureDetector;

    private GestureDetector mGestureDetector;

    private float mPinchFactor;

    private boolean mPointerDown = false;

    private boolean mFromPinch = false;

    private boolean mDownReceived = false;

    private long mEventStreamStart = 0;

    private boolean mIgnoringEndOfPinch = false;

    public enum SwipeDirection {
        SWIPE_DOWN, SWIPE_UP, NO_SWIPE
    };

    // Keep track of the last swipe direction so we can send only direction change updates.
    private SwipeDirection mLastSwipeDirection = SwipeDirection.NO_SWIPE;

    /**
     * Returns true while the current pinch's stream is being ignored and either event shares that
     * stream's down time. The first event from any other stream clears mIgnoringEndOfPinch as a
     * side effect.
     */
    private boolean isPartOfPinchZoom(MotionEvent e1, MotionEvent e2) {
        boolean isPartOfPinchZoom = false;

        // Events that belong to the event stream of a pinch are rejected
        if (mIgnoringEndOfPinch) {
            if (e1.getDownTime() == mEventStreamStart ||
                    e2.getDownTime() == mEventStreamStart) {
                isPartOfPinchZoom = true;
            } else {
                mIgnoringEndOfPinch = false;
            }
        }

        return isPartOfPinchZoom;
    }

    private boolean isPartOfPinchZoom(MotionEvent e1) {
        boolean isPartOfPinchZoom = false;

        // Events that belong to the event stream of a pinch are rejected
        if (mIgnoringEndOfPinch) {
            if (e1.getDownTime() == mEventStreamStart) {
                isPartOfPinchZoom = true;
            } else {
                mIgnoringEndOfPinch = false;
            }
        }

        return isPartOfPinchZoom;
    }

    MapCommandExecutor mMapCommandExecutor;

    private WeakReference<MapView> map;

    private TwoFingerGestureDetector mTwoFingerGestureDetector;

    /**
     * Constructor for the MapViewTouchInterpreter. Sets up the class structure
     * correctly for future processing.
     */
    public MapViewTouchInterpreter(MapCommandExecutor mapCommandExecutor, Context context, MapView mapView) {

        Log.d(LOG_TAG, "MapViewTouchInterpreter()");

        this.mMapCommandExecutor = mapCommandExecutor;

        mScaleGestureDetector = new ScaleGestureDetector(context,
                new PinchZoomListener());

        mGestureDetector = new GestureDetector(context, this);

        mGestureDetector.setIsLongpressEnabled(false);

        mTwoFingerGestureDetector = new TwoFingerGestureDetector(
                new TwoFingerListener());

        mLastSwipeDirection = SwipeDirection.NO_SWIPE;
        map = new WeakReference<MapView>(mapView);
    }

    class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {

        private float lastFocusX;

        private float lastFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            Log.d(LOG_TAG, "onScaleBegin()");

            // Cancels any pointerDown already sent to the map, so that the pinch does not also end
            // as a press.
            mouseCancel();

            mPinchFactor = PINCH_FACTOR_START;

            mPinchStarted = false;

            // Fling, scroll and tap callbacks from this same down-time stream are dropped from now
            // on.
            mIgnoringEndOfPinch = true;

            lastFocusX = detector.getFocusX();

            lastFocusY = detector.getFocusY();

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            Log.d(LOG_TAG, "onScale(scaleFactor =" + detector.getScaleFactor() + ")");

            float scaleFactor = detector.getScaleFactor();

            // Unreasonable scale factors are ignored.
            if (!scaleFactorIsReasonable(scaleFactor)) {
                Log.d(LOG_TAG, "onScale( unreasonable scale factor detected )");

            } else {

                int focusX = (int) detector.getFocusX();
                int focusY = (int) detector.getFocusY();

                // The frame that crosses a threshold resets the product to 1.0 and zooms by its
                // own scaleFactor only. The factors from earlier frames are discarded, not
                // applied.
                mPinchFactor *= scaleFactor;

                if (mPinchFactor < PINCH_THRESHOLD_BOTTOM
                        || mPinchFactor > PINCH_THRESHOLD_TOP) {
                    mPinchFactor = PINCH_FACTOR_START;
                    mPinchStarted = true;
                }

                if (mPinchStarted) {

                    applyTranslationAndZoomOnAnchorPoint(focusX
                            - lastFocusX, focusY - lastFocusY, scaleFactor, focusX,
                            focusY);

                }
                // The focus is tracked even before the pinch starts. The first applied translation
                // therefore covers one frame of focus movement, not all the drift since
                // onScaleBegin.
                lastFocusX = focusX;
                lastFocusY = focusY;
            }

            return true;
        }

        /**
         * Given a scale factor, returns whether or not it's reasonable
         *
         * @param scaleFactor the scale factor of the pinch motion
         * @return whether or not the scaleFactor makes sense
         */
        private boolean scaleFactorIsReasonable(float scaleFactor) {
            // Both bounds are exclusive, so 0.1 and 10.0 themselves are rejected.
            if (scaleFactor > REASONABLE_SCALE_MIN &&
                    scaleFactor < REASONABLE_SCALE_MAX) {
                return true;
            }

            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            Log.d(LOG_TAG, "onScaleEnd()");

            float scaleFactor = detector.getScaleFactor();

            // Unreasonable scale factors are ignored.
            if (!scaleFactorIsReasonable(scaleFactor)) {
                Log.d(LOG_TAG, "onScaleEnd( unreasonable scale factor detected )");
            } else {
                mPinchFactor *= scaleFactor;
                // The map is only weakly held and may already be collected, so the dispatch is
                // skipped when get() returns null.
                MapView myMap = map.get();
                if (myMap != null)
                    myMap.dispatchMapZoomed();
            }
            // Clearing this flag lets two-finger swipes and taps act again.
            mPinchStarted = false;
        }
    }

    class TwoFingerListener implements TwoFingerGestureDetector.OnTwoFingerGestureListener {

        public boolean onSwipeDown(TwoFingerGestureDetector detector) {
            // A tilt is sent only when the direction differs from the last recorded one.
            // mLastSwipeDirection is reset to NO_SWIPE only on ACTION_DOWN, so one gesture in one
            // direction sends one tilt.
            if (mLastSwipeDirection != SwipeDirection.SWIPE_DOWN) {
                MapCommand command = MapCommand.tiltMap(false /*decrement*/ );
                executeCommand(command);
                MapView myMap = map.get();
                if (myMap != null)
                    myMap.dispatchMapTilted(false);
            }
            mLastSwipeDirection = SwipeDirection.SWIPE_DOWN;
            return true;
        }

        public boolean onSwipeUp(TwoFingerGestureDetector detector) {
            if (mLastSwipeDirection != SwipeDirection.SWIPE_UP) {
                MapCommand command = MapCommand.tiltMap(true /*increment*/ );
                executeCommand(command);
                MapView myMap = map.get();
                if (myMap != null)
                    myMap.dispatchMapTilted(true);
            }

            mLastSwipeDirection = SwipeDirection.SWIPE_UP;
            return true;
        }

        @Override
        public boolean onSwipeY(TwoFingerGestureDetector twoFingerDetector) {
            // Swipes are refused while a pinch is zooming.
            if (mPinchStarted) {
                return false;
            } else {
                // A positive magnitude means the fingers moved toward larger screen y. It is
                // routed to onSwipeUp, which increments the tilt.
                if (twoFingerDetector.getYSwipeMagnitude() > 0) {
                    onSwipeUp(twoFingerDetector);
                } else {
                    onSwipeDown(twoFingerDetector);
                }
            }
            return true;
        }

        @Override
        public boolean onRotateTwist(TwoFingerGestureDetector twoFingerDetector) {

            // This is called on every move event once a rotation is detected, each time with that
            // event's delta only.
            rotateMap(twoFingerDetector.getRotateDegrees());

            return false;
        }

        @Override
        public boolean onTwoFingerTap(TwoFingerGestureDetector twoFingerDetector) {
            if (!mPinchStarted) {
                MapCommand command = MapCommand.zoomOut();
                executeCommand(command);
            }
            return true;
        }

    }

    /** Main Entry Point for incoming screen touches */

    public boolean onTouchEvent(MotionEvent event) {

        // A new down time marks the start of a new event stream
        if (mEventStreamStart != event.getDownTime()) {
            // A changed down time means a new event stream, so any ignore state left by an earlier
            // pinch no longer applies.
            mEventStreamStart = event.getDownTime();
            mIgnoringEndOfPinch = false;
        }

        // Track whether the current stream began with a regular down event
        // or was entered in the middle (e.g. after a pinch).
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mFromPinch = false;
            mDownReceived = true;
            mLastSwipeDirection = SwipeDirection.NO_SWIPE;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mDownReceived = false;
        } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            mouseCancel();
        } else if (!mDownReceived) {
            // A stream that arrives without ACTION_DOWN is marked, so that its eventual mouseUp
            // sends penCancel rather than pointerUp.
            mFromPinch = true;
            mDownReceived = true;
        }

        /*
         * The order of the detectors below matters: two-finger gestures first,
         * then scaling, then single-finger gestures, and finally a plain pointer up.
         */
        mTwoFingerGestureDetector.onTouchEvent(event);
        // While a swipe or two-finger tap is flagged, the scale and single-finger detectors never
        // see the event.
        if (mTwoFingerGestureDetector.isSwipe() && !mPinchStarted) {
            Log.d(LOG_TAG, "OnTouch: mTwoFingerGest");
        } else if (mTwoFingerGestureDetector.isTwoFingerTap()) {
            Log.d(LOG_TAG, "OnTouch: isTwoFingerTap");
        } else {
            mScaleGestureDetector.onTouchEvent(event);
            boolean zoomGest = mScaleGestureDetector.isInProgress();
            if (zoomGest) {
                Log.d(LOG_TAG, "OnTouch: scaleGestureDetect isInProgress");
            } else if (mTwoFingerGestureDetector.isRotate()) {
                // DO NOTHING, rotation is handled by the two finger listener
                Log.d(LOG_TAG, "OnTouch: isRotate");
            } else {
                // An ACTION_UP that the gesture detector does not consume still releases any
                // pointerDown sent earlier.
                boolean singleFingerGest = mGestureDetector.onTouchEvent(event);
                if (singleFingerGest) {
                    Log.d(LOG_TAG, "OnTouch: gestureDetect");
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            Log.d(LOG_TAG, "ending mouseup");
                            mouseUp(event);
                            break;
                        default:
                    }
                }
            }
        }

        return true;
    }

    public boolean onDoubleTap(MotionEvent e) {
        Log.d(LOG_TAG, "onDoubleTap()");

        // The map is centred first, so the zoom-in that follows is about the tapped point.
        MapCommand command = MapCommand.centerMapOnScreenCoord((int) e.getX(),
                (int) e.getY());

        this.executeCommand(command);

        command = MapCommand.zoomIn();
        this.executeCommand(command);

        return true;
    }

    public boolean onDown(MotionEvent e) {
        Log.d(LOG_TAG, "onDown()");
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Dampen the fling velocity
        velocityX /= FLICK_DAMPING_FACTOR;
        velocityY /= FLICK_DAMPING_FACTOR;

        if (!isPartOfPinchZoom(e1, e2)) {

            Log.d(LOG_TAG, "onFling()");
            this
                    .executeCommand(MapCommand.pointerFlick((int) -velocityX,
                            (int) -velocityY));
        }

        return true;
    }

    public void onLongPress(MotionEvent e) {
        Log.d(LOG_TAG, "onLongPress()");
        return;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Two-finger scrolls that belong to a pinch are rejected
        if (isPartOfPinchZoom(e1, e2) && e2.getPointerCount() == 2) {
            return true;
        }

        Log.d(LOG_TAG, "onScroll()");

        // A pan must not leave a pending press on the map.
        mouseCancel();

        // Pan only, no zoom
        applyTranslationAndZoomOnAnchorPoint(-distanceX, -distanceY, PINCH_FACTOR_START,
                (int) e2.getX(), (int) e2.getY());

        return true;
    }

    public void onShowPress(MotionEvent e) {
        Log.d(LOG_TAG, "onShowPress()");
        return;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {

        // A tap is sent as a down/up pair at one point. If mFromPinch is set, the up becomes
        // penCancel.
        if (!isPartOfPinchZoom(e)) {
            Log.d(LOG_TAG, "onSingleTapUp()");

            mouseDown(e);
            mouseUp(e);
        }

        return true;
    }

    private void mouseDown(MotionEvent e) {
        this.mouseDown((int) e.getX(), (int) e.getY());
    }

    private void mouseDown(int x, int y) {
        // At most one pointerDown is outstanding. mouseUp and mouseCancel are the only places that
        // clear it.
        if (!mPointerDown) {
            executeCommand(MapCommand.pointerDown(x, y));
            mPointerDown = true;
        }
    }

    private void mouseUp(MotionEvent e) {
        this.mouseUp((int) e.getX(), (int) e.getY());
    }

    private void mouseUp(int x, int y) {
        if (mPointerDown) {
            if (mFromPinch) {
                executeCommand(MapCommand.penCancel());
            } else {
                executeCommand(MapCommand.pointerUp(x, y));
            }
            mPointerDown = false;
        }
    }

    private boolean mPinchStarted = false;

    public void mouseCancel() {
        if (mPointerDown) {
            executeCommand(MapCommand.penCancel());
            mPointerDown = false;
            // mDownReceived is reset only when a press was pending. The next event that is not a
            // down then marks the stream as mFromPinch.
            mDownReceived = false;
        }
    }

    private void rotateMap(float angleDegrees) {
        MapCommand command = null;
        // The delta is added to the current goal rotation and wrapped once into [-180, 180]. For
        // example, 170 + 20 = 190 becomes -170.
        command = executeCommand(MapCommand.getGoalRotate());
        float fNewGoalRotate = command.getArgFloat1() + angleDegrees;

        if (fNewGoalRotate > 180f) {
            fNewGoalRotate -= 360f;
        } else if (fNewGoalRotate < -180f) {
            fNewGoalRotate += 360f;
        }

        command = MapCommand.rotateTo(fNewGoalRotate);
        this.executeCommand(command);
    }

    /**
     * Executes the given MapCommand and returns the executed command (so that it can
     * be used to retrieve the results)
     *
     * @return the MapCommand returned by the executor
     */
    private MapCommand executeCommand(MapCommand command) {

        command = mMapCommandExecutor.runMapCommand(command);

        return command;
    }

    /**
     * A zoom greater than 1 zooms in, dividing meters per pixel. For example, old 10 with zoom 2
     * gives 5, unless getZoomMin returns a larger value. The anchor stays under the finger.
     */
    private void applyTranslationAndZoomOnAnchorPoint(float transX, float transY,
            float zoom, float anchorX, float anchorY) {

        // these will be calculated when this method finds a new zoom scale
        float anchorDeltaX = 0, anchorDeltaY = 0;

        MapCommand command = executeCommand(MapCommand.getGoalZoom());
        float oldMetersPerPixel = command.getArgFloat1();
        float newMetersPerPixel = oldMetersPerPixel;

        // This is an exact float comparison, so a pinch frame of exactly 1.0 pans only.
        if (zoom != PINCH_FACTOR_START) { // search for new zoom scale - never
                                            // skip this block if zoom is
                                            // changing

            newMetersPerPixel = oldMetersPerPixel / zoom;
            float limitMetersPerPixel;
            // Zooming in floors meters per pixel at the getZoomMin result. Zooming out caps it at
            // the getZoomMax result.
            if (zoom > PINCH_FACTOR_START) {
                command = executeCommand(MapCommand.getZoomMin());
            } else {
                command = executeCommand(MapCommand.getZoomMax());
            }
            limitMetersPerPixel = command.getArgFloat1();
            // restrain new zoom scale to a valid range
            if (zoom > PINCH_FACTOR_START) {
                newMetersPerPixel = Math.max(newMetersPerPixel, limitMetersPerPixel);
            } else {
                newMetersPerPixel = Math.min(newMetersPerPixel, limitMetersPerPixel);
            }
            // This is the factor actually applied after clamping. It is 1 when the map is already
            // at the limit, which makes both anchor deltas zero.
            float truezoom = oldMetersPerPixel / newMetersPerPixel;

            // zooming on anchor point is equivalent to zooming on the focal
            // point, then translating the anchor point towards or away from
            // the focal point (according to zoom scale), and adding this
            // translation to the actual translation that is in progress.
            command = executeCommand(MapCommand.getFocalPoint());
            float focalX = command.getArgInt1();
            float focalY = command.getArgInt2();
            // The focal point is offset from the view centre. If the view has been collected, it
            // is left uncorrected.
            if (map.get() != null) {
                focalX = focalX + (map.get().getWidth() / 2);
                focalY = focalY + (map.get().getHeight() / 2);
            }

            float anchorVecX = anchorX - focalX;
            float anchorVecY = anchorY - focalY;
            // With truezoom 2 and an anchor 100 px right of the focal point, anchorDeltaX = 100 -
            // 200 = -100.
            anchorDeltaX = anchorVecX - (truezoom * anchorVecX);
            anchorDeltaY = anchorVecY - (truezoom * anchorVecY);

            // apply new zoom scale
            if (newMetersPerPixel != oldMetersPerPixel) {
                executeCommand(MapCommand.zoomTo(newMetersPerPixel));
            }
        }

        // subtract the fractional part left over from the previous move

        float finalTransX, finalTransY;
        // The fraction that moveTo's int cast dropped last time is carried into this move. A
        // centre of 10.3 is sent as 10 and leaves 0.3. That 0.3 is subtracted here, so the next
        // centre lands 0.3 further along.
        finalTransX = transX - translationRemainderX;
        finalTransY = transY - translationRemainderY;

        // only move if we have translation or an anchor offset
        if (finalTransX != 0 || finalTransY != 0 || anchorDeltaX != 0 || anchorDeltaY != 0) {

            // This is the inverse of the first truezoom. It rescales the summed translation to the
            // new zoom.
            float truezoom = newMetersPerPixel / oldMetersPerPixel;
            command = executeCommand(MapCommand.getGoalPosition());

            int isValid = command.getArgInt3();
            // When the position query fails, the previous remainders are kept unchanged.
            if (isValid == 1) {
                int centerX = command.getArgInt1();
                int centerY = command.getArgInt2();

                float translationHalfWayX = finalTransX + anchorDeltaX;
                float translationHalfWayY = finalTransY + anchorDeltaY;
                translationHalfWayX *= truezoom;
                translationHalfWayY *= truezoom;

                float newCenterX = centerX - translationHalfWayX;
                float newCenterY = centerY - translationHalfWayY;

                // save remainder
                translationRemainderX = newCenterX - (float) Math.floor(newCenterX);
                translationRemainderY = newCenterY - (float) Math.floor(newCenterY);

                executeCommand(MapCommand.moveTo((int) newCenterX, (int) newCenterY));

            } else { // don't save translation error
                Log.d(LOG_TAG, "Java Side: Get Position Failed");
            }
        }

    }

    /**
     * The remainders persist across gestures, because nothing resets them.
     */
    private float translationRemainderX;

    private float translationRemainderY;
}
