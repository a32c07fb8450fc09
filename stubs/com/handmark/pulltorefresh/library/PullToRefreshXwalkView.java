// Stand-in for PullToRefresh's PullToRefreshXwalkView (com.handmark.pulltorefresh.library): pull to
// refresh around a Crosswalk XWalkView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import org.xwalk.core.XWalkView;

public class PullToRefreshXwalkView extends PullToRefreshBase<XWalkView> {

    /** True while the page can still scroll up; a pull then scrolls the page and does not refresh. */
    private boolean wipeUp;

    public PullToRefreshXwalkView(Context context) {
        super(context);
    }

    public PullToRefreshXwalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected XWalkView createRefreshableView(Context context, AttributeSet attrs) {
        return new XWalkView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        return !wipeUp;
    }

    public void setWipeUp(boolean wipeUp) {
        this.wipeUp = wipeUp;
    }
}
