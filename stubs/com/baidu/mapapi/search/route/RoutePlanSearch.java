// Stand-in for Baidu Map SDK's RoutePlanSearch (com.baidu.mapapi.search.route): route planning is not
// rebuilt; a driving request is answered with one route line between its two plan nodes, delivered
// to the listener on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Starts a search; false when there is no listener to answer or the search was destroyed. */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || listener == null) {
            return false;
        }
        final DrivingRouteResult result;
        if (option.from == null || option.to == null
                || option.from.getLocation() == null || option.to.getLocation() == null) {
            result = new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
                    Collections.<DrivingRouteLine>emptyList());
        } else {
            List<DrivingRouteLine> lines = new ArrayList<>();
            lines.add(new DrivingRouteLine(option.from.getLocation(), option.to.getLocation()));
            result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
        }
        final OnGetRoutePlanResultListener target = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    target.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
