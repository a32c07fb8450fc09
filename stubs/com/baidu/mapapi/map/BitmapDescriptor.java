// Stand-in for Baidu Map SDK's BitmapDescriptor (com.baidu.mapapi.map): an icon, which the screen
// recycles when done with it; nothing is drawn, so it holds no image.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    private boolean recycled;

    BitmapDescriptor() {
    }

    public void recycle() {
        recycled = true;
    }

    public boolean isRecycled() {
        return recycled;
    }
}
