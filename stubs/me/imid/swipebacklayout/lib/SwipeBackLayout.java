// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib): a FrameLayout that takes over an
// activity's content; a swipe from the tracked edge slides the content away and then finishes the
// activity, or hands the finished swipe to the OnSwipeFinishListener when one is set.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    /** Told when a swipe has gone all the way; it then decides what happens instead of finishing. */
    public interface a_2 {
        void a(float scrollPercent);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private a_2 onSwipeFinishListener;
    private Activity activity;
    private View content;
    private boolean enableGesture = true;
    private int trackingEdges = EDGE_LEFT;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves the activity's content into this layout, which takes its place in the window. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdges = edgeFlags;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void setOnSwipeFinishListener(a_2 listener) {
        onSwipeFinishListener = listener;
    }

    /**
     * Performs a whole swipe from the left edge, as the user's finger would: the listeners hear it,
     * the content slides out, then the activity finishes or the swipe-finish listener is told.
     * Returns false when swiping is switched off and nothing happens.
     */
    public boolean scrollToFinishActivity() {
        if (!enableGesture || (trackingEdges & EDGE_LEFT) == 0) {
            return false;
        }
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            listener.onEdgeTouch(EDGE_LEFT);
            listener.onScrollStateChange(STATE_DRAGGING, 0f);
            listener.onScrollOverThreshold();
            listener.onScrollStateChange(STATE_SETTLING, 1f);
        }
        if (content != null) {
            content.setTranslationX(getWidth());
        }
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            listener.onScrollStateChange(STATE_IDLE, 1f);
        }
        if (onSwipeFinishListener != null) {
            onSwipeFinishListener.a(1f);
        } else if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        return true;
    }

    /** Puts the slid-out content back in place. */
    public void b() {
        if (content != null) {
            content.setTranslationX(0f);
        }
    }
}
