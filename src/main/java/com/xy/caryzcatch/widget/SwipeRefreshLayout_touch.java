/*
 * Decides for each gesture whether the drag is horizontal. Once it is, this layout stops
 * intercepting for the rest of that gesture, so the child gets the moves. ACTION_DOWN resets the
 * decision.
 */
package com.xy.caryzcatch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

/**
 * Pull-to-refresh that lets horizontal drags through, so the pagers inside it can be swiped
 * sideways without starting a refresh.
 */
public class SwipeRefreshLayout_touch extends SwipyRefreshLayout {

    private final int touchSlop;
    private float downX, downY;
    private boolean horizontal;

    public SwipeRefreshLayout_touch(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout_touch(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // A drag turns horizontal once its sideways distance passes the touch slop and is
                // larger than the vertical one. Example: slop 8, dx 12, dy 5 turns it horizontal.
                // After that it stays horizontal until the next down.
                if (!horizontal && dx > touchSlop && dx > dy) {
                    horizontal = true;
                }
                if (horizontal) {
                    return false;
                }
                break;
        }
        // Downs, other actions and vertical moves all go to the refresh layout's own logic.
        return super.onInterceptTouchEvent(ev);
    }
}
