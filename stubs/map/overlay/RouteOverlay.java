// Stand-in for the Baidu Map demo's route overlay (map.overlay.RouteOverlay): puts a driving route on
// the map as a line with start and terminal markers, and passes taps on those markers to
// onRouteNodeClick.
package map.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class RouteOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap baiduMap;
    private final List<Marker> nodeMarkers = new ArrayList<>();
    private DrivingRouteLine routeLine;

    public RouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public abstract BitmapDescriptor getStartMarker();

    public abstract BitmapDescriptor getTerminalMarker();

    public abstract int getLineColor();

    /** A tap on route node i (0 the start, 1 the terminal); true when handled. */
    public abstract boolean onRouteNodeClick(int i);

    public void setRouteLine(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    public void addToMap() {
        if (routeLine == null) {
            return;
        }
        LatLng start = routeLine.getStarting();
        LatLng terminal = routeLine.getTerminal();
        baiduMap.addOverlay(new PolylineOptions().points(Arrays.asList(start, terminal)).color(getLineColor()));
        nodeMarkers.clear();
        nodeMarkers.add((Marker) baiduMap.addOverlay(new MarkerOptions().position(start).icon(getStartMarker())));
        nodeMarkers.add((Marker) baiduMap.addOverlay(new MarkerOptions().position(terminal).icon(getTerminalMarker())));
    }

    /** Nothing is drawn, so there is no view to fit to the route. */
    public void zoomToSpan() {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = nodeMarkers.indexOf(marker);
        return index >= 0 && onRouteNodeClick(index);
    }
}
