// Stand-in for Baidu Map SDK's Overlay (com.baidu.mapapi.map): something added to the map.
package com.baidu.mapapi.map;

public abstract class Overlay {

    private final int zIndex;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }
}
