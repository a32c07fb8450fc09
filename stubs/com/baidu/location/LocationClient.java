// Stand-in for com.baidu.location.LocationClient of the Baidu Location SDK. There is no device to
// locate with: a run or a test hands the fix with setFix, and each requestLocation on a started
// client delivers that fix to the registered listeners on the main looper. When no fix was handed
// it delivers a failed fix (no coordinates or address, getLocType() TypeCriteriaException).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation fix;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    /** Hands the fix every client delivers from now on; null makes them deliver a failed fix. */
    public static void setFix(BDLocation location) {
        fix = location;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Posts one fix to the main looper; nothing happens unless the client is started. A listener
     * gets it if it is still registered, and the client still started, when the post runs.
     */
    public void requestLocation() {
        if (!started) {
            return;
        }
        final BDLocation location = fix != null ? fix : new BDLocation();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    if (started && listeners.contains(listener)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    /** There is no offline store to read: this asks for a fix like requestLocation. */
    public void requestOfflineLocation() {
        requestLocation();
    }
}
