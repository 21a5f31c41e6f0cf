package com.garmin.android.apps.outdoor.views.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garmin.android.apps.outdoor.R;

/**
 * ListView whose rows can be dragged to a new position while the reorder state is ACTIVE. A drag
 * starts on a row's visible drag handle (R.id.dragimage), so the rest of the row keeps its clicks;
 * the drop listener then gets the row's old and new positions.
 */
public class DraggableListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public enum ReorderState {
        NONE,
        ACTIVE
    }

    private static final float DRAGGED_ALPHA = 0.5f;

    private DropListener mDropListener;
    private ReorderState mReorderState = ReorderState.NONE;
    private int mDragFrom = INVALID_POSITION;
    private View mDragView;

    public DraggableListView(Context context) {
        super(context);
    }

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    /**
     * Leaving the ACTIVE state ends a drag in progress without a drop.
     */
    public void setReorderState(ReorderState state) {
        mReorderState = state;
        if (state != ReorderState.ACTIVE) {
            endDrag();
        }
    }

    public ReorderState getReorderState() {
        return mReorderState;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mReorderState == ReorderState.ACTIVE && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                View row = getChildAt(position - getFirstVisiblePosition());
                View handle = row != null ? row.findViewById(R.id.dragimage) : null;
                if (handle != null && handle.getVisibility() == View.VISIBLE) {
                    Rect bounds = new Rect();
                    handle.getDrawingRect(bounds);
                    offsetDescendantRectToMyCoords(handle, bounds);
                    if (bounds.contains(x, y)) {
                        mDragFrom = position;
                        mDragView = row;
                        mDragView.setAlpha(DRAGGED_ALPHA);
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }

        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Scrolls while the finger is near the top or bottom edge.
                int edge = getHeight() / 6;
                if (y < edge) {
                    smoothScrollBy(-edge, 0);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(edge, 0);
                }
                break;

            case MotionEvent.ACTION_UP:
                int from = mDragFrom;
                int to = getDropPosition((int) ev.getX(), y);
                endDrag();
                if (to != from && mDropListener != null) {
                    mDropListener.drop(from, to);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    /**
     * The row under the point; above the first row or below the last one it is the nearest row.
     */
    private int getDropPosition(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            View first = getChildAt(0);
            position = (first != null && y < first.getTop()) ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        return Math.max(0, Math.min(position, getCount() - 1));
    }

    private void endDrag() {
        if (mDragView != null) {
            mDragView.setAlpha(1f);
            mDragView = null;
        }
        mDragFrom = INVALID_POSITION;
    }
}
