/*
 * Shows the details of one alarm and marks its control cabinet on a Baidu map. onCreate reads the
 * "type" extra. For "detail" it queries the server with the id of the serialized Alarm. For "push"
 * it takes an alarm id and, when MyApplication.isPush is set, first exchanges the saved refresh
 * token for an access token, then loads the alarm and the user's info. The alarm response is
 * parsed on the network thread and applied on the UI thread, which fills the text views and draws
 * the cabinet marker. Tokens, role and real name are kept in static HttpUtil fields, and MapView
 * lifecycle calls are forwarded from onPause, onResume and onDestroy.
 */
package com.gartedex.streetlamp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.SDKInitializer;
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
import com.gartedex.streetlamp.cls.Alarm;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.db.SharedPreference;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.gson.AlarmDetail;
import com.gartedex.streetlamp.gson.Login;
import com.gartedex.streetlamp.gson.MobileInfoReq;
import com.gartedex.streetlamp.gson.UserInfo;
import com.gartedex.streetlamp.service.MqttMsgService;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Screen reached through an intent whose "type" extra selects how the alarm is found: by a pushed
 * id or by a passed Alarm object.
 */
public class AlarmDetailActivity extends BasicActivity implements View.OnClickListener{


    ImageView back;
    /**
     * Set only on the "detail" path, from the serialized "alarm" extra.
     */
    Alarm alarm;
    /**
     * Set only on the "push" path, and read later by the login callback when it queries the
     * detail.
     */
    String alarmId;
    /**
     * Either "push" or "detail"; onClick reads it again to decide what happens on leaving.
     */
    String type;
    TextView cabinet;
    TextView alarmName;
    TextView alarmLevel;
    TextView alarmContent;
    TextView occurTime;
    TextView alarmState;
    public LocationClient locationClient;
    private MapView mapView;
    public BaiduMap baiduMap;
    private double lastZoom = 0.0;
    /**
     * Holds the overlay most recently added by drawMarker.
     */
    public Marker marker;
    private LatLng point;
    /**
     * Inflated once and reused for every marker; its current contents are snapshotted into a
     * bitmap each time a marker is drawn.
     */
    public View markerView;
    private double zoom = 0.0;

    public AlarmDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView because the layout holds a MapView, which
        // needs the Baidu map SDK ready when it is inflated.
        SDKInitializer.initialize(getApplication());
        BasicActivity.fullScreen(this);
        setContentView(R.layout.activity_alarmdetail);
        // Views and baiduMap must exist before either query below starts, because the response
        // callback writes into them.
        initWidgetMap();
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            // The two checks are independent; a type matching neither leaves the screen unfilled
            // and starts no request.
            if (type.equals("push")) {
                alarmId = intent.getStringExtra("alarmId");
                getAccessToken();
            }
            if (type.equals("detail")) {
                alarm = (Alarm) intent.getSerializableExtra("alarm");
                queryAlarmDetailFromServer(NetAddress.getAlarmdDetailById,alarm.getId());
            }
        }
    }

    //初始化地图属性
    private void iniMapStatus(LatLng point){
        //设置中心点为所传点
        MapStatus newMapStatus = new MapStatus.Builder().target(point).zoom(15).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(newMapStatus);
        baiduMap.animateMapStatus(mMapStatusUpdate,1);
        MapStatus mapStatus = new MapStatus.Builder(baiduMap.getMapStatus()).overlook(-40).build();
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.animateMapStatus(u);
    }

    private void initWidgetMap(){
        back = findViewById(R.id.alarmdetailback);
        back.setOnClickListener(this);
        cabinet = findViewById(R.id.cabinet_detail);
        alarmName = findViewById(R.id.alarmname_detail);
        alarmLevel = findViewById(R.id.alarmlevel_detail);
        alarmContent = findViewById(R.id.alarmcontent_detail);
        occurTime = findViewById(R.id.occurtime_detail);
        alarmState = findViewById(R.id.alarmstatus_detail);

        markerView = LayoutInflater.from(BMapManager.getContext()).inflate(R.layout.mapmarker, null);

        mapView = findViewById(R.id.alarmbmapview);
        locationClient = new LocationClient(getApplicationContext());
        baiduMap = mapView.getMap();
    }

    //在地图中新建marker点
    private void requestLocation(String cabName, Double lat, Double lon) {
        //开始定位配置
        initLocation();
        //定位到所传点
        if (lat == 0.0 && lon == 0.0) {
            IToast.showTextToast(this, "获取" + cabName + "配电柜位置失败");
        } else {
            LatLng ll = new LatLng(lat, lon);
            iniMapStatus(ll);
        }
        drawMarker(cabName, lat, lon);
    }

    //定位参数配置
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setPriority(2);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        // bd09ll makes the client report latitude and longitude in the same coordinate system the
        // Baidu map uses.
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
    }

    //需要marker的点，坐标以及需要在地图上标识出来的点名字;画点
    private void drawMarker(String cabName, double lat, double lon) {
        // The text and image are set on the shared markerView before fromView snapshots it;
        // changing them after the snapshot would not alter the marker already added.
        TextView tv = markerView.findViewById(R.id.cabinetname);
        ImageView markerImg = markerView.findViewById(R.id.markerimg);
        markerImg.setImageResource(R.mipmap.location);
        // Fixes the icon at 80 by 80 pixels and centers it above the cabinet name.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(80, 80);
        layout.gravity = Gravity.CENTER;
        markerImg.setLayoutParams(layout);
        tv.setText(cabName);
        tv.setBackgroundResource(R.mipmap.hittip);
        point = new LatLng(lat, lon);
        // 构建MarkerOption，用于在地图上添加Marker
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
        // The marker can be dragged and grows in when added; its icon is the rendered markerView
        // bitmap.
        OverlayOptions options = new MarkerOptions()
                .position(point)
                .icon(bitmapDescriptor)
                .draggable(true)
                .animateType(MarkerOptions.MarkerAnimateType.grow);
        // 在地图上添加Marker，并显示
        marker = (Marker) baiduMap.addOverlay(options);
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.alarmdetailback:
                // Leaving after a push launches the activity filtered on the custom HOME action,
                // with an isPush extra of "true"; in both cases this screen then finishes.
                if(type.equals("push")) {
                    Intent intent = new Intent("android.intent.action.HOME");
                    intent.putExtra("isPush","true");
                    startActivity(intent);
                }
                if(type.equals("detail")){

                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The location client is stopped and location display is switched off before the map view
        // is destroyed.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }

    //////////////////以下均为获取refresh_token，再换取access_token,进而进行获取订阅数据活动
    private void getAccessToken() {
        // Reads the saved refresh token, which queryAutoLoginFromServer later overwrites or
        // clears.
        String refreshToken = SharedPreference.getDatum(this, null);
        // When isPush is false the detail is queried at once with the current credentials.
        // Otherwise a non-empty saved token is exchanged first, and an empty one sends the user to
        // the screen registered for the custom LOGIN action and category.
        if (!MyApplication.isPush) {
            queryAlarmDetailFromServer(NetAddress.getAlarmdDetailById,alarmId);
        }else {
            if (refreshToken.length() > 0) {
                queryAutoLoginFromServer(NetAddress.OAuth2Login, refreshToken);
            } else {
                Intent intent = new Intent("android.intent.action.LOGIN");
                intent.addCategory("android.intent.category.LOGIN");
                startActivity(intent);
            }
        }
    }



    /**
     * 使用refresh_token换权限
     *
     * @param address
     */
    public void queryAutoLoginFromServer(final String address, String rememberMe) {
        // The callback runs on an OkHttp worker thread, so UI work in the failure paths is posted
        // with runOnUiThread.
        HttpUtil.rememberLoginWithOAUTH2Refresh(address, rememberMe, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so it is consumed whichever branch
                // runs.
                String responseText = response.body().string();
                if (response.code() == 200) {
                    Login login = Utility.handLoginResponse(responseText);
                    // The new refresh token replaces the saved one, so the next push login uses
                    // it.
                    SharedPreference.SaveDatum(AlarmDetailActivity.this, "", login.getRefresh_token());
                    HttpUtil.rememberMe = login.getRefresh_token();
                    HttpUtil.token = login.getAccess_token();
                    // The static token fields are updated before the two queries below are sent,
                    // so both go out with the new access token.
                    HttpUtil.otherAuthorization = "Bearer " + login.getAccess_token();
                    queryAlarmDetailFromServer(NetAddress.getAlarmdDetailById,alarmId);
                    queryUserInfoFromServer(NetAddress.getUserInfo);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IToast.showTextToast(AlarmDetailActivity.this, "用户名或者密码不正确");
                            // Clears the saved token by storing an empty string; the next push
                            // then goes straight to login, because getAccessToken only sends a
                            // non-empty token to the server.
                            SharedPreference.SaveDatum(AlarmDetailActivity.this, null, "");
                            Intent intent = new Intent("android.intent.action.LOGIN");
                            intent.addCategory("android.intent.category.LOGIN");
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IToast.showTextToast(AlarmDetailActivity.this, "登录失败");
                    }
                });
            }
        });
    }

    //////*****************接下来是正式获取订阅的消息相关服务  */

    /**
     * 获取当前使用人员信息
     *
     * @param address
     */
    private void queryUserInfoFromServer(String address) {
        //将请求加入响应队列中
        HttpUtil.sendOkHttpRequestWithToken(address, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                // Failed and non-200 responses leave the role, the real name and the MQTT topics
                // unchanged.
                if (response.code() == 200) {
                    UserInfo userInfo = Utility.getUserInfo(responseText);
                    HttpUtil.roleCode = userInfo.getRoleCode();
                    HttpUtil.realName = userInfo.getRealName();
                    // Replaces the shared topic list with a single role-based topic and rebinds
                    // the MQTT service to it; for example, role code "R1" gives the topic "A/R1".
                    LoginActivity.mqttIdTopics.clear();
                    LoginActivity.mqttIdTopics.add("A/"+userInfo.getRoleCode());
                    MqttMsgService.reBinded(LoginActivity.mqttIdTopics);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 发送订阅信息到服务器
     * 包括所使用的手机的一些基本信息，手机平台，手机pushToken,用户等信息
     */
    private static void querySubscribeFromServer(String address) {
        HashMap<String, Object> body = HttpUtil.bodyBuilder();
        body.put("brand", MobileInfoReq.getMobileInfoReq().brand);
        body.put("pushToken", MobileInfoReq.getMobileInfoReq().pushToken);
        body.put("roleCode", MobileInfoReq.getMobileInfoReq().roleCode);
        body.put("rom", MobileInfoReq.getMobileInfoReq().rom);
        body.put("sn", MobileInfoReq.getMobileInfoReq().sn);
        body.put("ver", MobileInfoReq.getMobileInfoReq().ver);
        body.put("clientType", 1);
        String data = HttpUtil.toJson(body);
        RequestBody requestBody = RequestBody.create(HttpUtil.JSON, data);
        HttpUtil.sendOkHttpPostWithToken(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (response.code() == 200) {

                }else {

                }
            }
        }, requestBody);
    }


    /**
     * 根据可以进行当前页面报警详情信息查询
     *
     * @param address
     * @param queryParam
     */
    public void queryAlarmDetailFromServer(String address, String queryParam) {
        // Called from onCreate on the detail path, from getAccessToken and from the login
        // callback. Parsing happens on the network thread and every view update on the UI thread.
        HttpUtil.sendOkHttpRequestWithQuery(address, queryParam, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 401 is passed to HttpUtil.codeIs401 and then also hits the non-200 check
                // below, which closes the response and stops.
                if (response.code() == 401) {
                    HttpUtil.codeIs401(AlarmDetailActivity.this);
                }
                if (response.code() != 200) {
                    response.close();
                    return;
                }
                final String responseText = response.body().string();
                // An empty body ends the request quietly, with no toast and no view changes.
                if (responseText == null || responseText.length() == 0) {
                    return;
                }
                // May be null, and the UI block then changes nothing.
                final AlarmDetail alarmDetail = Utility.getAlarmDetail(responseText);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (alarmDetail != null) {
                            // Draws the map marker before the text fields are filled, using the
                            // cabinet name and its latitude and longitude.
                            requestLocation(alarmDetail.getControlCabinetName(), alarmDetail.getLat(), alarmDetail.getLon());
                            cabinet.setText(alarmDetail.getControlCabinetName());
                            alarmName.setText(alarmDetail.getName());
                            int level = alarmDetail.getLevel();
                            // Levels 0, 1 and 2 map to the labels "general", "error" and
                            // "serious", each with a matching background and color; any other
                            // level leaves alarmLevel as the layout set it.
                            if (level == 0) {
                                alarmLevel.setBackgroundResource(R.drawable.alarmlevel_c_sp);
                                alarmLevel.setTextColor(getResources().getColor(R.color.common));
                                alarmLevel.setText("一般");
                            } else if (level == 1) {
                                alarmLevel.setBackgroundResource(R.drawable.alarmlevel_e_sp);
                                alarmLevel.setTextColor(getResources().getColor(R.color.error));
                                alarmLevel.setText("错误");
                            } else if (level == 2) {
                                alarmLevel.setBackgroundResource(R.drawable.alarmlevel_s_sp);
                                alarmLevel.setTextColor(getResources().getColor(R.color.serious));
                                alarmLevel.setText("严重");
                            }
                            alarmContent.setText(alarmDetail.getContent());
                            occurTime.setText(alarmDetail.getTime());

                            // State 0 is shown as recovered and state 1 as occurred, reusing the
                            // general and error styles; other states leave the field untouched.
                            if (alarmDetail.getState() == 0) {
                                alarmState.setBackgroundResource(R.drawable.alarmlevel_c_sp);
                                alarmState.setTextColor(getResources().getColor(R.color.common));
                                alarmState.setText("恢复");
                            }
                            if (alarmDetail.getState() == 1) {
                                alarmState.setBackgroundResource(R.drawable.alarmlevel_e_sp);
                                alarmState.setTextColor(getResources().getColor(R.color.error));
                                alarmState.setText("发生");
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                IToast.showTextToast(AlarmDetailActivity.this, "获取报警详情失败");
            }
        });
    }


    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation) {
                location.getLocType();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The MapView must get the activity's pause and resume calls so the Baidu map can stop and
        // restart its rendering with the screen.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
