/*
 * Shows one cinema on a Baidu map, locates the user on request, plans a driving route to the
 * cinema and hands off to an installed navigation app. initData reads the cinema name, address and
 * a "lat,lng" text from the intent. It parses the coordinates into destination, places the end
 * marker there and anchors an info window to that point. The info window's button first clears the
 * map and runs a driving search from stored preference coordinates to destination. Once
 * relabelled, the same button opens a chooser that builds an app-specific intent for destination.
 * The location client is only started from the my-position button, and it feeds the my-location
 * layer through the inner LocationReceiver.
 */
package cn.ellator.thmovie.film.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import map.overlay.RouteOverlay;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.StringUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 影院地图
 */
public class CinemaMapActivity extends MFBaseActivity implements View.OnClickListener {

    public static final String LOG_TAG = "CinemaMapActivity";

    // 当前位置
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private BDLocationListener locationListener;
    private Button myPositionButton;
    private Button mapStyleButton;
    private ViewGroup.LayoutParams layoutParams;

    // 影院信息
    private String cinemaName;
    private String cinemaAddress;
    /**
     * Holds the intent's "latlng" text as latitude, comma, longitude, for example "31.23,121.47";
     * showCinemaLocation parses it into destination.
     */
    private String latLngText;

    // 规划路线
    private com.baidu.mapapi.model.LatLng destination;
    /**
     * Replaced by a fresh instance on each planDrivingRoute call; searchDrivingRoute and onDestroy
     * use whichever instance it holds at the time.
     */
    private com.baidu.mapapi.search.route.RoutePlanSearch routeSearch;

    // 规划按钮
    private Button routeButton;

    // 规划界面
    protected InfoWindow infoWindow;
    /**
     * Stays true until the first location fix arrives. Only that fix recentres the map on the
     * user, so later fixes just move the location dot.
     */
    boolean firstLocate = true;

    // 终点覆盖物
    BitmapDescriptor endMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_end);

    /**
     * 定位图层显示模式
     */
    private MyLocationConfiguration.LocationMode locationMode;

    {
        // Starts at NORMAL, which is the first step of the cycle in switchLocationMode.
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
    }

    /**
     * Index into the filtered list of installed apps built in showNavigationChooser, not into a
     * fixed list of three.
     */
    private int selectedMapApp = 0;

    /**
     * Each chooser branch overwrites this before startActivity. If building the URI fails, it
     * keeps its earlier value.
     */
    private Intent navIntent = new Intent();

    /**
     * 标记监听器
     */
    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            baiduMap.showInfoWindow(infoWindow);
            return true;
        }
    };

    @Override
    public int getLayoutResID() {
        return R.layout.activity_cinema_map;
    }

    @Override
    public void initView() {
        // Registers this activity with AppManager, which also finishes it on back in onBackPressed
        // and onClick.
        AppManager.getInstance().addActivity(this);
        Logger.debug(LOG_TAG, "activity size = " + AppManager.getActivityStack().size());
        initHeader();

        // 当前位置
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        // Almost every other method uses baiduMap, so initView must run before initData and the
        // click handlers.
        baiduMap = mapView.getMap();

        myPositionButton = (Button) findViewById(R.id.location_my_position);
        myPositionButton.setOnClickListener(this);

        mapStyleButton = (Button) findViewById(R.id.map_style);
        mapStyleButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 影院信息
        Intent intent = getIntent();
        // With a null intent all three fields stay null; the null latLngText then takes the 0,0
        // branch of showCinemaLocation.
        if (intent != null) {
            cinemaName = intent.getStringExtra("cinemaName");
            cinemaAddress = intent.getStringExtra("cinemaAddress");
            latLngText = intent.getStringExtra("latlng");
        }

        // 普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // 缩放级别
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));

        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // init receiver
        initLocation();
        // The steps below must stay in this order: showCinemaLocation sets destination before
        // showCinemaPopup anchors the InfoWindow to it.
        baiduMap.setOnMarkerClickListener(markerClickListener);

        // 显示影院位置坐标点
        showCinemaLocation();

        // 影院信息框
        showCinemaPopup();
    }

    /**
     * 显示影院位置坐标点
     */
    private void showCinemaLocation() {

        // With no coordinate text, no marker is added and destination takes the same 0,0 as unreadable text.
        if (StringUtils.isEmpty(latLngText)) {
            destination = new com.baidu.mapapi.model.LatLng(0.0, 0);
            return;
        }

        double latitude = 0.0;
        double longitude = 0;

        // For "31.23,121.47" the text before the comma gives 31.23 and the text after gives
        // 121.47. With no comma, indexOf returns -1 and substring(0, -1) throws, leaving 0,0. With
        // "31.2,x", latitude parses first, longitude throws, and the catch resets latitude, so the
        // result is again 0,0.
        try {
            latitude = Double.parseDouble(latLngText.substring(0, latLngText.indexOf(",")));
            longitude = Double.parseDouble(latLngText.substring(latLngText.indexOf(",") + 1));
        } catch (Exception e1) {
            latitude = 0.0;
        }

        // Passing animate as true pans the map to the cinema as soon as the marker is placed.
        addDestinationMarker(latitude, longitude, cinemaName, true);
    }

    private void planDrivingRoute() {
        routeSearch = RoutePlanSearch.newInstance();

        // 规划路线
        float latitude = PreferenceUtil.getFloat(this, "latitude", 0f);
        // The start point comes from the stored "latitude" and "longitude" floats, which default
        // to 0 when unset, not from the live location client.
        float longitude = PreferenceUtil.getFloat(this, "longitude", 0f);

        final PlanNode startNode = PlanNode.withLocation(new com.baidu.mapapi.model.LatLng(latitude, longitude));
        // The end node is the cinema's destination, or 0,0 when its coordinates could not be read.
        final PlanNode endNode = PlanNode.withLocation(destination);

        // Only the driving callback has a body, since this class requests only driving routes.
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult result) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                // The info window is shown again first, because the route button called
                // baiduMap.clear(), which removed it.
                baiduMap.showInfoWindow(infoWindow);
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    Logger.error("baiduMap", "起终点或途经点地址有岐义");
                } else if (result.error == SearchResult.ERRORNO.PERMISSION_UNFINISHED) {
                    // 鉴权未完成时再次进行检索
                    Logger.error("baiduMap", "权限鉴定未完成,再次尝试");
                    // The retry reuses the same routeSearch and listener, so its answer comes back
                    // to this method. This repeats as long as the SDK still reports authentication
                    // unfinished.
                    searchDrivingRoute(startNode, endNode);
                } else if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(CinemaMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
                    // The overlay replaces markerClickListener, so marker taps no longer reopen
                    // the info window through that listener.
                    baiduMap.setOnMarkerClickListener(overlay);
                    // Draws only the first route line. zoomToSpan fits the whole route in view,
                    // and the following animation then recentres on destination.
                    overlay.setRouteLine(result.getRouteLines().get(0));
                    overlay.addToMap();
                    overlay.zoomToSpan();
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(destination));
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }
        };

        routeSearch.setOnGetRoutePlanResultListener(listener);
        routeSearch.drivingSearch((new DrivingRoutePlanOption()).from(startNode).to(endNode));
    }

    private void searchDrivingRoute(PlanNode start, PlanNode end) {
        // Needs planDrivingRoute to have run, because that method creates routeSearch and attaches
        // the result listener.
        routeSearch.drivingSearch((new DrivingRoutePlanOption()).from(start).to(end));
    }

    /**
     * 添加目的地标记
     */
    private void addDestinationMarker(double latitude, double longitude, String title, boolean animate) {
        // Overwrites destination, which route planning, the info window anchor and every
        // navigation intent read.
        destination = new com.baidu.mapapi.model.LatLng(latitude, longitude);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions overlay = new MarkerOptions().position(destination).icon(endMarkerIcon).zIndex(9).draggable(true);
        // 在地图上添加Marker，并显示
        Marker marker = (Marker) baiduMap.addOverlay(overlay);
        // The title is stored on the marker, while taps on it are handled by markerClickListener.
        marker.setTitle(title);

        if (animate) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(destination));
        }
    }

    /**
     * 初始化标题栏信息
     */
    private void initHeader() {
        // These inherited fields hold the header views. topBarBackButton holds the back_bt view, which
        // setBackDrawable decorates.
        topBarTitle = (TextView) findViewById(R.id.header_title);
        topBarTitle.setText("影院地图");

        // 返回按钮
        backLayout = (LinearLayout) findViewById(R.id.left_back_layout);
        backLayout.setOnClickListener(this);
        topBarBackButton = (TextView) findViewById(R.id.back_bt);
        setBackDrawable(R.drawable.ic_back_btn_press);
        topBarBackButton.setOnClickListener(this);
    }


    private void setBackDrawable(int drawableId) {
        Drawable backIcon = getResources().getDrawable(drawableId);
        // setCompoundDrawables draws a drawable using its own bounds, so bounds are set here to
        // the drawable's minimum size; without them the icon does not appear.
        backIcon.setBounds(0, 0, backIcon.getMinimumWidth(), backIcon.getMinimumHeight());

        topBarBackButton.setCompoundDrawables(backIcon, null, null, null);
    }

    public void initLocation() {
        // The client is configured and given its listener here but not started; requestMyLocation
        // starts it.
        locationClient = new LocationClient(this);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); //打开gps
        // bd09ll is Baidu's latitude and longitude system, so fixes can go straight to
        // setMyLocationData on this map.
        option.setCoorType("bd09ll"); //设置坐标类型
        // 1000 * 60 * 2 = 120000 ms, so once started the client requests a fix every two minutes.
        option.setScanSpan(1000 * 60 * 2);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setIsNeedLocationDescribe(true);//设置是否需要位置描述信息

        locationClient.setLocOption(option);
        // An inner-class instance bound to this activity, so its callback can reach baiduMap,
        // mapView and firstLocate.
        locationListener = this.new LocationReceiver();

        locationClient.registerLocationListener(locationListener);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onBackPressed() {
        // Finishing is delegated to AppManager instead of calling super.onBackPressed().
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back text and its surrounding layout share the same close action.
            case R.id.back_bt:
            case R.id.left_back_layout: {
                // 回退
                AppManager.getInstance().finishActivity(this);
                break;
            }

            case R.id.location_my_position: {
                // 定位我的位置
                requestMyLocation();
                break;
            }

            case R.id.map_style: {
                // 切换模式
                switchLocationMode();
                break;
            }
            default:
                break;
        }
    }

    private void requestMyLocation() {
        // start() runs before requestLocation() on every tap, because a fix can only be requested
        // from a running client.
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * 切换地图显示模式
     */
    private void switchLocationMode() {

        // Cycles NORMAL to FOLLOWING to COMPASS and back to NORMAL, labelling the button with the
        // mode just applied. From the initial NORMAL, one tap gives "跟随" (FOLLOWING), a second
        // gives "罗盘" (COMPASS), and a third returns to "普通" (NORMAL).
        switch (locationMode) {
            case NORMAL: {
                mapStyleButton.setText("跟随");
                locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                // true turns on direction display, and the null marker leaves the layer's default
                // location icon in place.
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
                break;
            }

            case COMPASS: {
                mapStyleButton.setText("普通");
                locationMode = MyLocationConfiguration.LocationMode.NORMAL;
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
                break;
            }

            case FOLLOWING: {
                mapStyleButton.setText("罗盘");
                locationMode = MyLocationConfiguration.LocationMode.COMPASS;
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
                break;
            }

            default:
                break;
        }
    }

    /**
     * 显示影院信息框
     */
    private void showCinemaPopup() {
        // Inflated with no parent because the view is shown inside the InfoWindow, not in the
        // activity layout.
        final View popupView = LayoutInflater.from(this).inflate(R.layout.include_map_window_layout, null);

        TextView tvCinemaName = (TextView) popupView.findViewById(R.id.tv_cinema_name_map);
        TextView tvCinemaAddress = (TextView) popupView.findViewById(R.id.tv_cinema_adress_map);
        routeButton = (Button) popupView.findViewById(R.id.bt_cinema_route_map);

        tvCinemaName.setText(cinemaName);
        tvCinemaAddress.setText(cinemaAddress);
        routeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The button's label doubles as its state. Any other label means the route has not
                // been planned, so a tap relabels the button, clears the map and plans the route.
                // Later taps, seeing "导航->", open the chooser.
                if ("导航->".equals(routeButton.getText())) {

                    showNavigationChooser();

                } else {

                    routeButton.setText("导航->");

                    // Clearing also removes the cinema marker; the route overlay then draws its
                    // own start and end markers.
                    baiduMap.clear();

                    // 规划路线
                    planDrivingRoute();
                }
            }
        });

        // Anchored at destination with a fixed vertical offset of -67, which is why destination
        // must already be set.
        infoWindow = new InfoWindow(popupView, destination, -67);

        baiduMap.showInfoWindow(infoWindow);
    }

    /**
     * 显示导航应用选择
     */
    private void showNavigationChooser() {
        // Apps are checked in a fixed order and only installed ones are listed, so dialog
        // positions refer to this filtered list. For example, with only AMap and Google Maps
        // installed, position 0 means AMap.
        final List<String> mapApps = new ArrayList<String>();
        if (MobileUtil.isPackageInstalled(this, "com.baidu.BaiduMap")) {
            mapApps.add("百度地图");
        }
        if (MobileUtil.isPackageInstalled(this, "com.autonavi.minimap")) {
            mapApps.add("高德地图");
        }
        if (MobileUtil.isPackageInstalled(this, "com.google.android.apps.maps")) {
            mapApps.add("谷歌地图");
        }
        // With no supported app installed, a toast is shown instead of the dialog.
        if (mapApps.size() > 0) {
            String[] mapAppNames = new String[mapApps.size()];
            for (int i = 0; i < mapApps.size(); i++) {
                mapAppNames[i] = mapApps.get(i);
            }
            // Reset so that pressing OK without choosing picks the first entry, matching the
            // preselected item 0.
            selectedMapApp = 0;
            // Not cancelable, so the user must press OK or cancel to leave it.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("请选择一种导航应用")
                    .setSingleChoiceItems(mapAppNames, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedMapApp = which;
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The switch matches the label strings, so these cases must stay
                            // identical to the labels added above.
                            String mapApp = mapApps.get(selectedMapApp);
                            switch (mapApp) {
                                // 百度地图
                                case "百度地图":
                                    try {
                                        // The URI carries destination's latitude and longitude as
                                        // decimal text; a URISyntaxException is only logged.
                                        navIntent = Intent.getIntent("intent://map/direction?" +
                                                "destination=latlng:" + destination.latitude + "," + destination.longitude + "|name:我的目的地&" +
                                                "mode=driving&" +
                                                "src=exampleco|示例应用#Intent;" +
                                                "scheme=bdapp;" +
                                                "package=com.baidu.BaiduMap;" +
                                                "end");

                                    } catch (URISyntaxException e1) {
                                        Logger.debug("intent", e1.getMessage());
                                    }

                                    break;

                                // 高德地图
                                case "高德地图":
                                    try {
                                        navIntent = Intent.getIntent("androidamap://navi?sourceApplication=影院&poiname=我的目的地&lat=" + destination.latitude + "&lon=" + destination.longitude + "&dev=0");
                                    } catch (URISyntaxException e1) {
                                        e1.printStackTrace();
                                    }

                                    break;

                                // 谷歌地图
                                case "谷歌地图":
                                    // Google Maps takes "lat,lng" as the query, and setPackage
                                    // restricts the intent to that app.
                                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + destination.latitude + "," + destination.longitude);
                                    navIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    navIntent.setPackage("com.google.android.apps.maps");
                                    break;
                            }

                            // Launches whichever intent the matching branch built.
                            startActivity(navIntent);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();

        } else {
            DialogUtil.showToast(this, "暂未检测到相关地图应用,请先去下载一个吧");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu MapView needs the activity's resume, pause and destroy calls forwarded to it.
        mapView.onResume();
        //友盟统计
        MobclickAgent.onPageStart("CinemaMapActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd("CinemaMapActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
        }

        if (endMarkerIcon != null) {
            // Releases the end marker bitmap created when the field was initialised.
            endMarkerIcon.recycle();
        }

        if (locationClient != null) {
            // stopLocation unregisters the listener before stopping, so no further fixes reach
            // LocationReceiver.
            stopLocation();
        }

        if (routeSearch != null) {
            routeSearch.destroy();
        }

        baiduMap.clear();
    }

    public void stopLocation() {
        Logger.debug(LOG_TAG, "stopLocation");
        if (locationClient != null) {
            if (locationListener != null) {
                locationClient.unRegisterLocationListener(locationListener);
            }
            locationClient.stop();
        }
    }

    @Override
    public void evaluateJs(String url) {
    }

    @Override
    protected void refreshPage() {
    }

    /**
     * 实现定位回调监听
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores a null fix, and fixes that arrive when there is no map view.
            if (location != null && mapView != null) {
                // The address text is assembled only for the debug logs at the end of this method.
                StringBuffer sb = new StringBuffer(256);
                sb.append("Address:");
                sb.append(location.getAddress());
                sb.append("\nAddrStr:"); //获取地址描述
                sb.append(location.getAddrStr());
                sb.append("\nStreet:"); //获取街道信息
                sb.append(location.getStreet());

                // Accuracy and coordinates come from the fix, while direction is always passed as
                // 100.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                if (baiduMap != null && locData != null) {
                    baiduMap.setMyLocationData(locData);
                    // Only the first fix recentres the map; firstLocate is cleared so later fixes
                    // leave the view where the user put it.
                    if (firstLocate) {
                        firstLocate = false;
                        com.baidu.mapapi.model.LatLng myLocation = new com.baidu.mapapi.model.LatLng(location.getLatitude(), location.getLongitude());
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myLocation));
                    }
                }

                Logger.debug(LOG_TAG, "Country:" + location.getCountry());
                Logger.debug(LOG_TAG, "City:" + location.getCity());
                Logger.debug(LOG_TAG, sb.toString());
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Supplies start and end icons and a line colour to the RouteOverlay base for the drawn
     * driving route.
     */
    private class DrivingRouteOverlay extends RouteOverlay {

        public DrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start);
        }

        @Override
        public int getLineColor() {
            return Color.parseColor("#4cc3fe");
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_end);
        }

        @Override
        public boolean onRouteNodeClick(int i) {
            // Returns true, treating a tap on a route node as handled without doing anything else.
            return true;
        }
    }
}
