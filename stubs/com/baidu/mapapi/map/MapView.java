// Stand-in for Baidu Map SDK's MapView (com.baidu.mapapi.map): the map is not rendered; the view
// hosts the info window and owns a BaiduMap that keeps what the screen puts on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing is drawn, so there are no zoom controls to show. */
    public void showZoomControls(boolean show) {
    }

    /** Nothing is drawn, so there is no rendering to resume. */
    public void onResume() {
    }

    /** Nothing is drawn, so there is no rendering to pause. */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
