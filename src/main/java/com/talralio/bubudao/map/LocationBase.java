/*
 * Wraps Baidu location, map drawing and geocoding. The context-only constructor prepares the
 * LocationClient and GeoCoder, while the one taking a MapView prepares only the map, so locating
 * methods need the first kind and marker methods the second. After startLoc, the listener handles
 * the first fix (or one forced by AccountInfo.needRefreshLoaction): it stores city, coordinates
 * and locationData, saves them to "userLatLng" and starts a reverse geocode, whose result posts an
 * OnLocationEvent and saves "userLocation". Markers gather through setMark and are drawn together
 * by satrtMarkShow.
 */
package com.talralio.bubudao.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.event.OnLocationEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图基类
 */
public class LocationBase implements OnGetGeoCoderResultListener {
    private Context context;
    private MapView mapView;
    public LatLng point;
    public BaiduMap baiduMap;
    public LocationClient locClient;
    private MyLocationListner myListener;
    /**
     * Lets only the first received fix set currentCityName through the listener's second block.
     */
    private boolean requestInfo=true;
    private MyLocationData locationData;
    public String currentAddress;
    public OverlayOptions option;
    /**
     * True until the first fix is handled; later fixes are ignored unless
     * AccountInfo.needRefreshLoaction is set.
     */
    private Boolean isFirstGeo=true;
    public String currentCityName;//当前所在城市
    public String currentCityCode;//城市编码
    private SharedPreferences sharePreferences;
    private SharedPreferences.Editor editor;
    private MapStatusUpdate mMapStatusUpdate;
    // 搜索相关
    private GeoCoder mSearch = null;
    private Boolean moveMark=false;
    /**
     * Every setMark adds to this list and nothing here clears it, so each satrtMarkShow draws all
     * markers added so far.
     */
    private List<OverlayOptions> optionses=new ArrayList<OverlayOptions>();



    public LocationBase(Context context) {
        this.context = context;
        myListener=new MyLocationListner();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        initLoc();
    }

    public LocationBase(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        initMap();
    }

    public void initMap() {
        myListener=new MyLocationListner();
        //去除缩放比例尺
        mapView.showScaleControl(false);
        //去除缩放按钮
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
    }

    public void initLoc(){
        locClient=new LocationClient(context);
        locClient.registerLocationListener(myListener);
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true);
        // Fixes come in bd09ll, Baidu's own latitude and longitude system, the same one its map
        // uses.
        option.setCoorType("bd09ll");
        // Asks for a fix about every 1000 ms, though after the first one the listener only acts
        // when a refresh is forced.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        locClient.setLocOption(option);
    }

    public void setMark(double lat,double lng,int bitResource){
        LatLng point=new LatLng(lat,lng);
        BitmapDescriptor bitmap =BitmapDescriptorFactory.fromResource(bitResource);
        option=new MarkerOptions().position(point).icon(bitmap);
        optionses.add(option);
    }

    public void satrtMarkShow(){
        addTasksToBaiduMapAsMarker(optionses);
    }

    private void addTasksToBaiduMapAsMarker(List<OverlayOptions> optionss) {
        // Clearing removes every overlay, including a marker placed by setOneLandMark, before the
        // collected markers are added.
        baiduMap.clear();
        OverlayManager overlayManager;
        overlayManager = new OverlayManager(baiduMap) {
            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }

            @Override
            public List<OverlayOptions> getOverlayOptions() {
                // Returns the field rather than the parameter; satrtMarkShow passes that same
                // list, so both are the same.
                return optionses;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        };
        overlayManager.addToMap();
        // Moves and zooms the map so that all added markers fit in view.
        overlayManager.zoomToSpan();
    }

    public void startLoc(){
        locClient.start();
    }


    public void searchAddressByPoint(LatLng latLng) {
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(latLng));
    }

    public void searchPointByAddress(String city, String address) {
        mSearch.geocode(new GeoCodeOption().city(city).address(address));
    }

    /**
     * Needs a received fix, since it reads locationData. Coordinates are stored as float, with
     * fewer digits than the double text that saveLatLng keeps.
     */
    public void saveLocation() {
        sharePreferences = context.getSharedPreferences("userLocation", Context.MODE_PRIVATE);
        editor = sharePreferences.edit();
        editor.putFloat("lat", (float) locationData.latitude);
        editor.putFloat("lng", (float) locationData.longitude);
        editor.putString("city", currentCityName);
        editor.putString("cityCode",currentCityCode);
        editor.commit();
    }

    public void saveLatLng() {
        SharedPreferences share = context.getSharedPreferences("userLatLng", Context.MODE_PRIVATE);
        SharedPreferences.Editor editors = share.edit();
        editors.putString("lat", locationData.latitude + "");
        editors.putString("lng", locationData.longitude + "");
        editors.commit();
    }


    /**
     * Static, so shared by all instances; null until some instance handles its first fix.
     */
    public static Double mineLat, mineLng;

    //计算距离
    public static double getDistance(Double lat1, Double lng1, Double lat2,
                                     Double lng2) {
        LatLng p1 = new LatLng(lat1, lng1);
        LatLng p2 = new LatLng(lat2, lng2);
        return DistanceUtil.getDistance(p1, p2);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // Pairs the found address with the coordinates of the fix that started the search, then
        // persists city and coordinates.
        EventBus.getDefault().post(new OnLocationEvent(reverseGeoCodeResult.getAddress(), String.valueOf(locationData.latitude), String.valueOf(locationData.longitude)));
        saveLocation();
    }


    public void isMoveMark(Boolean moveMark) {
        this.moveMark=moveMark;
    }

    public void setOneLandMark(double lat,double lng,String flag){
        baiduMap.clear();
        LatLng point=new LatLng(lat,lng);
        BitmapDescriptor bitmap =null;
        // "send" picks one marker icon and any other flag the other; flag must not be null.
        if(flag.equals("send")){
            bitmap= BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_ji);
        }else{
            bitmap= BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_shou);
        }
        option=new MarkerOptions().position(point).icon(bitmap);
        Marker marker= (Marker) baiduMap.addOverlay(option);
        Bundle bundle=new Bundle();
        bundle.putInt("marker_type", 3);
        bundle.putInt("marker_index", 3);
        marker.setExtraInfo(bundle);
        // Centers on the point at zoom level 17.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 17F));
    }

    private class MyLocationListner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Another part can set AccountInfo.needRefreshLoaction to have the next fix
                // handled again; it is reset here so only one extra fix is taken.
                if (isFirstGeo||AccountInfo.needRefreshLoaction) {
                    currentCityName = location.getCity();
                    currentCityCode=location.getCityCode();
                    mineLat = location.getLatitude();
                    mineLng = location.getLongitude();
                    isFirstGeo = false;
                    AccountInfo.needRefreshLoaction=false;
                    point=new LatLng(location.getLatitude(), location.getLongitude());
                    locationData = new MyLocationData.Builder()
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude())
                            .accuracy(location.getRadius()).build();
                    // The reverse geocode answers in onGetReverseGeoCodeResult, which reads
                    // locationData, as does saveLatLng, so locationData must be set before both.
                    searchAddressByPoint(point);
                    saveLatLng();
                }
                if(requestInfo){
                    currentCityName = location.getCity();
                    requestInfo=false;
                }
            }
        }

    }





}
