/*
 * Swipe-to-refresh container that considers intercepting a drag only once the finger has moved at
 * least 300 pixels down from where it touched. setCanScroll(true) turns interception off entirely.
 * It also forces a single orange progress color whatever colors callers pass.
 */
package cn.ellator.thmovie.film.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XWalkViewSwipeRefreshLayout extends SwipeRefreshLayout {

    public XWalkViewSwipeRefreshLayout(Context context) {

        super(context);
    }

    public XWalkViewSwipeRefreshLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    private float downY;
    private float moveY;
    private float upY;
    private boolean canScroll = false;

    public void setCanScroll(Boolean canScroll) {

        this.canScroll = canScroll;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                downY = ev.getY();

                break;

            }
            case MotionEvent.ACTION_MOVE: {

                moveY = ev.getY();
                // Example: down at y=100 and a move to y=350 is 250, under 300, so returns false;
                // a move to 450 is 350 and falls through. Upward moves give negative differences
                // and are never intercepted.
                if (moveY - downY < 300) {
                    return false;
                }

                break;

            }

        }
        // When canScroll is true this always returns false and leaves every gesture to the
        // children.
        return !canScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void setColorSchemeResources(int... colorResIds) {

        // The passed resource IDs are ignored; holo_orange_light is always the only scheme color.
        super.setColorSchemeResources(android.R.color.holo_orange_light);
    }
}
