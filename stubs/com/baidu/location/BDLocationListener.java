// Stand-in for com.baidu.location.BDLocationListener of the Baidu Location SDK: the callback a
// LocationClient hands each fix to.
package com.baidu.location;

public interface BDLocationListener {

    /** Called on the main thread with the fix, or with a fix whose getLocType() is an error type. */
    void onReceiveLocation(BDLocation location);
}
