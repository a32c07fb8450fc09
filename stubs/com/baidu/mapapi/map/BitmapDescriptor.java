// Stand-in for Baidu Map SDK's BitmapDescriptor (com.baidu.mapapi.map): an icon, kept as its
// drawable resource id since nothing is drawn.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    private final int resourceId;
    private boolean recycled;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void recycle() {
        recycled = true;
    }

    public boolean isRecycled() {
        return recycled;
    }
}
