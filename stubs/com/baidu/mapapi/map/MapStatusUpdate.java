// Stand-in for Baidu Map SDK's MapStatusUpdate (com.baidu.mapapi.map): a change of centre and/or zoom,
// which BaiduMap does not keep since nothing is drawn.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    MapStatusUpdate() {
    }
}
