// Stand-in for the SwipeListView library: written from this project's callers. Rows are a
// FrameLayout holding a back view under a front view; a left swipe slides the front view open.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwipeListView extends ListView {

    private BaseSwipeListViewListener listener;
    private int swipeMode = 3;
    private float offsetLeft;
    private final int touchSlop;

    // Row root -> front view, learnt from recycle; fronts whose swipe is turned off.
    private final Map<View, View> fronts = new HashMap<View, View>();
    private final Set<View> disabledFronts = new HashSet<View>();

    // The touch in progress.
    private float downX, downY;
    private int downPosition;
    private View downFront;
    private boolean swiping;

    private final OnClickListener frontClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onClickFrontView(getPositionForView(v));
        }
    };

    private final OnClickListener backClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onClickBackView(getPositionForView(v));
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    /** 0 turns swiping off; any other value (the project uses 3) allows left swipes. */
    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    /** Only the "reveal" action (0) is used and supported. */
    public void setSwipeActionLeft(int action) {
    }

    /** Pixels of the front view left showing when a row is open. */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /** Rows move without animation; callers pass 0. */
    public void setAnimationTime(long time) {
    }

    /** Long press never opens a row; callers pass false. */
    public void setSwipeOpenOnLongPress(boolean open) {
    }

    /** Called by the adapters on every bind: resets a reused row and wires its taps. */
    public void recycle(View front, int position) {
        View row = (View) front.getParent();
        fronts.put(row, front);
        disabledFronts.remove(front);
        front.setTranslationX(0);
        front.setOnClickListener(frontClick);
        row.setOnClickListener(backClick);
    }

    public void setItemSwipeEnabled(View front, int position, boolean enabled) {
        if (enabled) {
            disabledFronts.remove(front);
        } else {
            disabledFronts.add(front);
        }
    }

    /** Does what a completed left swipe does. */
    public void dismiss(int position) {
        listener.onOpened(position, false);
    }

    public void closeAnimate(int position) {
        View front = frontAt(position);
        if (front != null) {
            front.setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onTouchEvent(ev);
    }

    private View frontAt(int position) {
        return fronts.get(getChildAt(position - getFirstVisiblePosition()));
    }

    private boolean canSwipe(int position, View front) {
        if (front == null || swipeMode == 0 || disabledFronts.contains(front)) {
            return false;
        }
        // -1 (keep the list's mode) also allows it.
        return listener.onChangeSwipeMode(position) != 0;
    }

    private float openDistance() {
        return downFront.getWidth() - offsetLeft;
    }

    /** Follows a left swipe on a row's front view; returns true while it owns the touch. */
    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            downPosition = pointToPosition((int) downX, (int) downY);
            downFront = downPosition == INVALID_POSITION ? null : frontAt(downPosition);
            if (!canSwipe(downPosition, downFront)) {
                downFront = null;
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (downFront == null) {
                return false;
            }
            float dx = ev.getX() - downX;
            if (!swiping) {
                float dy = Math.abs(ev.getY() - downY);
                if (dy > touchSlop) {
                    // The list scrolls instead.
                    downFront = null;
                    return false;
                }
                if (dx > -touchSlop || -dx < dy) {
                    return false;
                }
                swiping = true;
                // Keep the pager around the list from taking the sideways drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // End the list's own handling of this touch (scroll, pressed state).
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            downFront.setTranslationX(Math.max(Math.min(dx, 0), -openDistance()));
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!swiping) {
                return false;
            }
            swiping = false;
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && downX - ev.getX() > openDistance() / 2) {
                downFront.setTranslationX(-openDistance());
                listener.onOpened(downPosition, false);
            } else {
                downFront.setTranslationX(0);
            }
            downFront = null;
            return true;
        }
        return false;
    }
}
