// Stand-in for Baidu Map SDK's MassTransitRouteResult (com.baidu.mapapi.search.route): only driving routes are
// searched here, so this result is named by the listener but never delivered.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {

    private MassTransitRouteResult() {
        super(ERRORNO.RESULT_NOT_FOUND);
    }
}
