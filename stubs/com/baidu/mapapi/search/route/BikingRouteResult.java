// Stand-in for Baidu Map SDK's BikingRouteResult (com.baidu.mapapi.search.route): only driving routes are
// searched here, so this result is named by the listener but never delivered.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {

    private BikingRouteResult() {
        super(ERRORNO.RESULT_NOT_FOUND);
    }
}
