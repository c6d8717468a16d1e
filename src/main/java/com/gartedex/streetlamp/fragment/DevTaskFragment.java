/*
 * Shows a Baidu map of cabinets around the user and refills it from the server as the map moves.
 * The map is first centred on a stored home position or on a live fix. Each finished move unbinds
 * MQTT, turns the zoom into a search distance and, when no query is running, posts the centre and
 * distance. Answers are compared with the previous one, so only markers of vanished cabinets are
 * removed and only new cabinets are drawn. Cabinets highlighted by the search dialog are shown
 * again as highlighted. Returned cabinet ids become MQTT topics that are rebound after every
 * query.
 */
package com.gartedex.streetlamp.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.gartedex.streetlamp.HomeActivity;
import com.gartedex.streetlamp.MyApplication;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.dialog.LookCabinet;
import com.gartedex.streetlamp.gson.CabinetBasic;
import com.gartedex.streetlamp.service.MqttMsgService;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DevTaskFragment extends Fragment {
    private View devTaskLayout;
    public TextView cancelHits;
    private MapView mapView;
    public BaiduMap baiduMap;
    public LocationClient locationClient;
    /**
     * Shared scratch position, overwritten by the location listener, by every map move and by
     * every marker draw.
     */
    private LatLng point;
    /**
     * Topics for the MQTT rebind. The list is cleared when a query starts, then gets one "SC/"
     * entry per returned cabinet id and a final "A/" entry for the role code.
     */
    private List<String> mqttIdTopics = new ArrayList<>();
    /**
     * A single inflated marker layout, reused for every marker. Each draw fills it in and then
     * turns it into a bitmap.
     */
    public View markerView;
    private boolean isFirstLocate = true;
    public EditText lookDev;
    /**
     * lastZoom is updated only by the large-zoom-change branch of the map-move handler, while zoom
     * is read at every finished move.
     */
    private double lastZoom = 0.0,zoom = 0.0;
    public Marker marker;
    /**
     * Set to false while a cabinet query is running and back to true when it ends, answered or
     * failed. Map moves only start a query while it is true.
     */
    private volatile boolean isExecuted = true;
    /**
     * All markers on the map. Being a CopyOnWriteArrayList, it lets the loops below remove markers
     * while iterating over a snapshot.
     */
    public Collection<Marker> markers;
    /**
     * Cabinets from the previous answer, which the next answer is compared against.
     */
    public Collection<CabinetBasic> lastPositions = new CopyOnWriteArrayList<>();
    /**
     * Cabinets in the latest answer that were not in the previous one. The list is rebuilt by each
     * comparison and drawn with plain markers.
     */
    public Collection<CabinetBasic> resultPositions = new CopyOnWriteArrayList<>();
    private LookCabinet lookCabinetDialog;
    public Collection<CabinetBasic> lastHitPosition = new CopyOnWriteArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        devTaskLayout = inflater.inflate(R.layout.devtask,container,false);
        // Must run before the next lines, because it is what assigns lookDev.
        initialMapWidgetAndAuthority();

        Drawable searchIcon = getResources().getDrawable(R.mipmap.look);
        // The bounds are set by hand because setCompoundDrawables draws a drawable only at the
        // bounds it already has, here 50 by 50 pixels.
        searchIcon.setBounds(0,0,50,50);
        lookDev.setCompoundDrawables(searchIcon,null,null,null);
        return devTaskLayout;
    }
    /**
     * Finds the views and wires up the highlight-cancel button, the search box, the location
     * client and the map listeners. It then asks for the first position.
     */
    private void initialMapWidgetAndAuthority(){
        // Inflated with no parent because it is never shown itself, only rendered into marker
        // bitmaps.
        markerView = LayoutInflater.from(getContext()).inflate(R.layout.mapmarker,null);
        cancelHits = devTaskLayout.findViewById(R.id.cancelNeedHits);
        cancelHits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless the search dialog exists and holds highlighted cabinets.
                if(lookCabinetDialog!=null){
                    if(lookCabinetDialog.needHitedCabinets!=null&&lookCabinetDialog.needHitedCabinets.size()>0){
                        //融合结果
                        for(CabinetBasic cab:lookCabinetDialog.needHitedCabinets){
                            // Markers are matched to cabinets by exact latitude and longitude
                            // equality. The first match is swapped for a plain marker, and the
                            // search moves on to the next cabinet.
                            for(Marker marker:markers){
                                if(marker.getPosition().longitude==cab.getLon()&&marker.getPosition().latitude==cab.getLat()){
                                    markers.remove(marker);
                                    marker.remove();
                                    drawMarker(cab);
                                    break;
                                }
                            }
                        }
                        // Clearing the list stops later queries from highlighting these cabinets
                        // again. The box text is reset to the same prompt used as its hint.
                        lookCabinetDialog.needHitedCabinets.clear();
                        lookDev.setText("请输入区域/道路/配电柜名称");
                        cancelHits.setVisibility(View.GONE);
                    }
                }
            }
        });
        markers = new CopyOnWriteArrayList<>();
        lookDev = devTaskLayout.findViewById(R.id.lookdev);
        lookDev.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                    if(!hasFocus){
                        lookDev.setHint("请输入区域/道路/配电柜名称");
                    }else {
                        // Focus is dropped as soon as it is gained, so the box acts as a button
                        // that opens the search dialog. The dialog is created once and then
                        // reused, so its highlight list survives between openings.
                        lookDev.setHint("");
                        //搜索结果弹窗&&隐藏键盘
                        lookDev.clearFocus();
                        if(lookCabinetDialog==null){
                            lookCabinetDialog = new LookCabinet(getContext());
                            lookCabinetDialog.show();
                        }else {
                            lookCabinetDialog.show();
                        }

                    }
            }
        });
        locationClient = new LocationClient(getActivity().getApplicationContext());
        locationClient.registerLocationListener(new MyLocationListener());
        mapView= devTaskLayout.findViewById(R.id.bmapview);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapStatusChangeListener(new MapStatusChangeListener());
        baiduMap.setOnMarkerClickListener(new MarkerClickListener());
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
        onRequestPermission();

    }
    /**
     * A stored home position of exactly 0,0 counts as none. In that case a live fix is requested
     * and the map is centred when it arrives; otherwise the map is centred on the stored position
     * at once.
     */
    private void requestLocation(){
        initLocation();
        if(HomeActivity.lat==0&&HomeActivity.lon==0)locationClient.start();
        else {
            point = new LatLng(HomeActivity.lat, HomeActivity.lon);
            iniMapStatus(point);//地图刷新
        }
    }
    private void initLocation(){
        // Asks for high-accuracy fixes with GPS on, in the bd09ll coordinate type.
        LocationClientOption option = new LocationClientOption();
        option.setPriority(2);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
    }
    private void iniMapStatus(LatLng point){
        // Centres the map on point with a 1 ms animation. It then builds a second status from the
        // map's current status, with overlook -40, to tilt the view.
        MapStatus mapStatus=new MapStatus.Builder().target(point).build();
        MapStatusUpdate centreUpdate=MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.animateMapStatus(centreUpdate,1);
        float  overlook=-40f;
        MapStatus overlookStatus = new MapStatus.Builder(baiduMap.getMapStatus()).overlook(overlook).build();
        MapStatusUpdate overlookUpdate = MapStatusUpdateFactory.newMapStatus(overlookStatus);
        baiduMap.animateMapStatus(overlookUpdate);
    }
    /**
     * Posts the centre and search distance to the given address. The callbacks run off the UI
     * thread, so map changes are posted to the UI thread, while topic building, the MQTT rebind
     * and the isExecuted reset happen in the callback itself.
     */
    private void queryFromServer(String address, final double lat, final double lon, final double distance){
        isExecuted = false;
        mqttIdTopics.clear();
        HashMap<String,Object> body=HttpUtil.bodyBuilder();
        body.put("lat",lat);
        body.put("lon",lon);
        body.put("distance",distance);
        String json =HttpUtil.toJson(body);
        RequestBody requestBody=RequestBody.create(HttpUtil.JSON,json);
        HttpUtil.sendOkHttpPostWithToken(address, new Callback() {
            @Override
            public void onResponse(@NonNull Call call,@NonNull Response response) throws IOException {
                // The body is read before the status check, so it is consumed for every status
                // code.
                final String responseText = response.body().string();
                if(response.code()==401){
                    // Non-200 answers draw nothing, but still reach the MQTT rebind and set
                    // isExecuted back to true below.
                    HttpUtil.codeIs401(getActivity());
                }
                else if(response.code()==200){
                    final List<CabinetBasic> positions = Utility.getCabnetLatLng(responseText);
                    // Nothing is drawn when parsing gives null or the fragment is detached, since
                    // getActivity() returns null then.
                    if (positions != null&&getActivity()!=null) {
                        for (CabinetBasic cabinetBasic : positions) {
                            mqttIdTopics.add("SC/"+cabinetBasic.getId());
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The comparison has to see the old list, so lastPositions is
                                // replaced only afterwards. Example: previous {A,B} and now {B,C}
                                // removes A's marker, leaves B's in place and draws C.
                                lastNowPositionContrast(lastPositions,positions);
                                lastPositions.clear();
                                for (CabinetBasic cabinetBasic : positions) {
                                    lastPositions.add(cabinetBasic);
                                }
                                if(resultPositions.size()!=0){
                                    for(CabinetBasic cabinetBasic:resultPositions){
                                        drawMarker(cabinetBasic);
                                    }
                                }
                                if(lookCabinetDialog!=null){
                                    //kan融合的新的结果有无已高亮显示的点，有的话再次高亮显示，无则不管
                                    if(lookCabinetDialog.needHitedCabinets!=null&&lookCabinetDialog.needHitedCabinets.size()>0){
                                        // Highlighted cabinets that still have a marker get it
                                        // swapped for a highlighted one. Highlighted cabinets with
                                        // no matching marker are skipped.
                                        for(CabinetBasic needHit:lookCabinetDialog.needHitedCabinets){
                                            for(Marker marker:markers){
                                                if(marker.getPosition().longitude==needHit.getLon()&&marker.getPosition().latitude==needHit.getLat()){
                                                    drawHitedMarker(needHit);
                                                    markers.remove(marker);
                                                    marker.remove();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                }
                        });
                    }
                }
                // Reached for every HTTP status. The role-code topic always ends the list, all
                // topics are rebound, and map moves may start queries again.
                mqttIdTopics.add("A/"+HttpUtil.roleCode);
                MqttMsgService.reBinded(mqttIdTopics);
                isExecuted= true;
            }
            @Override
            public void onFailure(@NonNull Call call,@NonNull IOException e) {
                IToast.showTextToast(MyApplication.applicationContext,"获取控制柜列表失败");
                // Only the role-code topic is rebound here, since the topic list was cleared when
                // the query began.
                mqttIdTopics.add("A/"+HttpUtil.roleCode);
                MqttMsgService.reBinded(mqttIdTopics);
                isExecuted= true;
            }
        },requestBody);
    }
    /**
     * Same as drawMarker except for the hittip background and the "hit" title.
     */
    private void drawHitedMarker(CabinetBasic cabinetBasic){
        //定义Maker坐标点
        TextView tv = markerView.findViewById(R.id.cabinetname);
        ImageView markerImg = markerView.findViewById(R.id.markerimg);
        int imgId = getMakerImgId(cabinetBasic.getMainSwitch(), cabinetBasic.getState());
        markerImg.setImageResource(imgId);
        String tipName = cabinetBasic.getName() + " " + String.format("%.1f", cabinetBasic.getP()) + "kW";
        tv.setText(tipName);
        point = new LatLng(cabinetBasic.getLat(), cabinetBasic.getLon());
        tv.setBackgroundResource(R.mipmap.hittip);
        String titleText = "hit";
        // The bitmap is taken after the image and text are set, so each marker keeps its own
        // picture even though markerView is reused.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmapDescriptor)
                .draggable(true)
                .animateType(MarkerOptions.MarkerAnimateType.none);
        marker = (Marker) (baiduMap.addOverlay(option));
        marker.setTitle(titleText);

        // The id and name are read back by MarkerClickListener when the marker is tapped.
        Bundle bundle = new Bundle();
        bundle.putString("id", cabinetBasic.getId());
        bundle.putString("name", cabinetBasic.getName());
        marker.setExtraInfo(bundle);
        markers.add(marker);

    }
    //描绘Maker
    private void drawMarker(CabinetBasic cabinetBasic){
        //定义Maker坐标点

        TextView tv = markerView.findViewById(R.id.cabinetname);
        ImageView markerImg = markerView.findViewById(R.id.markerimg);
        int imgId = getMakerImgId(cabinetBasic.getMainSwitch(), cabinetBasic.getState());
        markerImg.setImageResource(imgId);
        // Label is the name plus the power to one decimal; for example, a name "C1" with P 3.456
        // gives "C1 3.5kW".
        String tipName = cabinetBasic.getName() + " " + String.format("%.1f", cabinetBasic.getP()) + "kW";
        tv.setText(tipName);
        point = new LatLng(cabinetBasic.getLat(), cabinetBasic.getLon());
        tv.setBackgroundResource(R.mipmap.tip);
        String titleText = "unhit";

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmapDescriptor)
                .draggable(true)
                .animateType(MarkerOptions.MarkerAnimateType.none);
        marker = (Marker) (baiduMap.addOverlay(option));
        marker.setTitle(titleText);

        Bundle bundle = new Bundle();
        bundle.putString("id", cabinetBasic.getId());
        bundle.putString("name", cabinetBasic.getName());
        marker.setExtraInfo(bundle);
        markers.add(marker);
    }
    /**
     * Checks run in order. A closed switch with state 1 gives off, and a mainSwitch of 1 gives on
     * whatever the state. Only after that do states 2 and 3 give broken and maintenance; anything
     * else, such as mainSwitch 0 with state 4, gives offline.
     */
    public static int getMakerImgId(int mainSwitch,int state){
        int imgId;
        /*mainSwitch-1-合闸 0-关闸；
            state -1-online 2-broken 3-maintenance*/
        if(state==1&&mainSwitch==0)imgId = R.mipmap.off;
        else if(mainSwitch==1) imgId=R.mipmap.on;
        else if(state==2)imgId=R.mipmap.broken;
        else if(state==3)imgId=R.mipmap.maintenance;
        else imgId=R.mipmap.offline;
        return imgId;
    }
    //地图级别与查询距离的换算
    public static double zoomToDistance(double zoom){
        // Each zoom band multiplies a base of 11, and bands are open below and closed above. Zoom
        // 16.5 falls in (16,17] and gives 1100, zoom 18.5 gives 330, and zoom 4 gives 11,000,000.
        // Every real zoom hits an earlier band; only NaN, which fails every comparison, reaches
        // the last else.
        double distance = 11;
        if(zoom>18)distance=distance*30;
        else if(zoom>17&&zoom<=18)distance=distance*50;
        else if(zoom>16&&zoom<=17)distance=distance*100;
        else if(zoom>15&&zoom<=16)distance=distance*200;
        else if(zoom>14&&zoom<=15)distance=distance*500;
        else if(zoom>13&&zoom<=14)distance=distance*1000;
        else if(zoom>12&&zoom<=13)distance=distance*2000;
        else if(zoom>11&&zoom<=12)distance=distance*5000;
        else if (zoom>10&&zoom<=11)distance=distance*10000;
        else if (zoom>9&&zoom<=10)distance=distance*20000;
        else if (zoom>8&&zoom<=9)distance=distance*25000;
        else if (zoom>7&&zoom<=8)distance=distance*50000;
        else if (zoom>6&&zoom<=7)distance=distance*100000;
        else if (zoom>5&&zoom<=6)distance=distance*200000;
        else if (zoom>4&&zoom<=5)distance=distance*500000;
        else if (zoom<=4)distance=distance*1000000;
        else  distance=distance*2000000;
        return distance;
    }
    /**
     * Positions are matched by exact latitude and longitude, not by id. With a non-empty previous
     * list, markers of cabinets no longer returned are removed, and only cabinets missing from the
     * previous list are kept. With an empty previous list, every returned cabinet is kept. The
     * result is the shared resultPositions field, cleared on each call.
     */
    public Collection<CabinetBasic> lastNowPositionContrast(Collection<CabinetBasic> lastPositions, Collection<CabinetBasic> positions) {
        resultPositions.clear();
        if (lastPositions.size() != 0) {
            for (CabinetBasic lastcab : lastPositions) {
                boolean removed = true;
                for (CabinetBasic cab : positions) {
                    //如果一致, 不删除
                    if (cab.getLon() == lastcab.getLon() && cab.getLat() == lastcab.getLat()) {
                        removed = false;
                    }
                }
                //如果不一致, 删除过旧数据
                if(removed){
                    // There is no break here, so every marker at a vanished position is removed.
                    for(Marker marker:markers){
                        if(marker.getPosition().latitude==lastcab.getLat()&&marker.getPosition().longitude==lastcab.getLon()){
                            markers.remove(marker);
                            marker.remove();
                        }
                    }
                }

            }
            for (CabinetBasic cab : positions) {
                boolean isNew = true;
                for (CabinetBasic lastCab : lastPositions) {
                    if (lastCab.getLon() == cab.getLon() && lastCab.getLat() == cab.getLat())
                        isNew = false;
                }
                if (isNew)
                    resultPositions.add(cab);
            }

        }
        if(lastPositions.size()==0){
            for(CabinetBasic cab:positions)
                resultPositions.add(cab);
        }
        return resultPositions;
    }
    private void onRequestPermission(){
        requestLocation();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates and releases the map view when the fragment is destroyed.
        locationClient.stop();
        mapView.onDestroy();
        baiduMap.setMyLocationEnabled(false);
    }
    @Override
    public void onDetach() {

        super.onDetach();
        baiduMap.setMyLocationEnabled(false);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Passes the fragment's pause and resume on to the MapView, which needs these lifecycle
        // calls.
        mapView.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    class MarkerClickListener implements BaiduMap.OnMarkerClickListener{
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Opens the screen for the custom CABINET action and category, carrying the id and
            // name stored in the marker by the draw methods.
            Intent intent = new Intent("android.intent.action.CABINET");
            intent.addCategory("android.intent.category.CABINET");
            Bundle bundle = marker.getExtraInfo();
            String id = bundle.getString("id");
            String name = bundle.getString("name");
            intent.putExtra("id",id);
            intent.putExtra("name",name);
            startActivity(intent);
            return false;
        }
    }
    class MapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener{
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) { }
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) { }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) { }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Each finished move unbinds MQTT first. The query callback rebinds with the new
            // cabinet topics.
            MqttMsgService.disBinded();
            zoom = baiduMap.getMapStatus().zoom;
            // The zoom change is measured against lastZoom. Either branch queries the new centre
            // with the distance for this zoom when no query is running, and only the first branch
            // also stores the new zoom in lastZoom.
            double zoomChange = Math.abs(zoom - lastZoom);
            double distance = zoomToDistance(zoom);
            point = baiduMap.getMapStatus().target;
            //如果比上次加载marker图级别距离大于3且非第一次加载，且距是否执行完毕为true时执行
            if(zoomChange>3&&(!isFirstLocate)&&isExecuted){
                lastZoom = zoom;
                queryFromServer(NetAddress.getCabinetListAddr,point.latitude,point.longitude,distance);
                isFirstLocate = false;
            }else {
                if(isExecuted)
                    queryFromServer(NetAddress.getCabinetListAddr,point.latitude,point.longitude,distance);
            }
        }
    }
    public class MyLocationListener implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Only GPS and network fixes recentre the map; all other result types are ignored.
            if(bdLocation.getLocType()==BDLocation.TypeGpsLocation||bdLocation.getLocType()==BDLocation.TypeNetWorkLocation){
                        point = new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());
                        iniMapStatus(point);

            }
        }
    }
}
