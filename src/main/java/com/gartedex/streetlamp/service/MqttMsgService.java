/*
 * Keeps a started Android Service that owns one shared static Paho MQTT client: it connects with
 * the configured broker and credentials, subscribes, and tries again after a lost connection, a
 * failed connect or missing network. startService stores the caller's Context in a static field
 * and then starts the service. onStartCommand then calls init, which builds the client and its
 * options and calls doClientConnection. Each incoming payload becomes a String and goes to
 * actionResult, which may post an alarm notification and then, depending on which activity the
 * stored Context is, parses the same payload again to refresh map markers, list rows, fragments or
 * detail views. The static topics and qos arrays are shared by the connect listener, reBinded and
 * disBinded, and must stay the same length.
 */
package com.gartedex.streetlamp.service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.gartedex.streetlamp.CabinetActivity;
import com.gartedex.streetlamp.HomeActivity;
import com.gartedex.streetlamp.LightDetailActivity;
import com.gartedex.streetlamp.MyApplication;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.cls.Light;
import com.gartedex.streetlamp.cls.LightAdapter;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.fragment.DevTaskFragment;
import com.gartedex.streetlamp.fragment.ElecParam;
import com.gartedex.streetlamp.fragment.EnviroParam;
import com.gartedex.streetlamp.fragment.LoopInfo;
import com.gartedex.streetlamp.gson.MqttAlarm;
import com.gartedex.streetlamp.gson.MqttCabinetBasic;
import com.gartedex.streetlamp.gson.MqttCabinetDetail;
import com.gartedex.streetlamp.gson.MqttCabinetDetailBody;
import com.gartedex.streetlamp.gson.MqttLightBasic;
import com.gartedex.streetlamp.gson.MqttLightBasicBody;
import com.gartedex.streetlamp.gson.MqttLoop;
import com.gartedex.streetlamp.util.SystemUtil;

import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT 服务接入
 */

public class MqttMsgService extends Service {

    /**
     * Static so the static helpers stop, reBinded and disBinded can reach it. It stays null until
     * init runs from onStartCommand, and those helpers swallow the exception they hit before that.
     */
    public static MqttAndroidClient mqttAndroidClient;
    private MqttConnectOptions mMqttConnectOptions;
    /**
     * Subscribed after every successful connect, so a set stored by reBinded is also used on later
     * reconnects; each entry pairs by index with qos.
     */
    public static String[] topics={"to"};

    /**
     * QoS 2 (exactly once) for the topic at the same index in topics.
     */
    public static int[]  qos={2};
    public final String TAG = MqttService.class.getSimpleName();
    /**
     * Broker URI, user name and password come from JVM system properties, and fall back to the
     * given default strings when a property is not set.
     */
    public String HOST = System.getProperty("streetlamp.mqttHost", "tcp://broker.example:1883");
    public String USERNAME = System.getProperty("streetlamp.mqttUser", "YOUR_MQTT_USERNAME");
    public String PASSWORD = System.getProperty("streetlamp.mqttPassword", "YOUR_MQTT_PASSWORD");
    /**
     * Client identifier passed to MqttAndroidClient, taken from SystemUtil.getIMEI().
     */
    public String CLIENTID = SystemUtil.getIMEI();

    /**
     * Set by startService and read by actionResult, which casts it to Activity. If it is not an
     * Activity, that cast throws after the notification step, so no view is refreshed.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // init runs on every start command, so each startService call builds a new client and
        // replaces the static reference.
        init();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 启动Mqtt服务
     */
    public static void startService(Context mContext) {
        // Stored before the service starts, because actionResult reads it once messages arrive.
        context = mContext;
        mContext.startService(new Intent(mContext, MqttMsgService.class));
    }

    /**
     * MQTT终止方法
     */
    public static void stop(){
        try {
            // Any failure here is ignored, including the null client before init has run.
            mqttAndroidClient.disconnect();
        }catch (Exception  e){

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is only driven through startService.
        return null;
    }

    public static void publish(String msg) {
    }

    public void response(String msg) {

    }

    /**
     * MQTT消息接收回调方法
     */
    int ct =0;
    /**
     * Registered on the client in init. A lost connection goes straight back to
     * doClientConnection, which does nothing while connected and schedules a retry while offline.
     */
    private MqttCallback mqttCallback = new MqttCallback() {

        @Override
        public void connectionLost(Throwable cause) {
            Log.e("MyService", "连接断开 ");
            doClientConnection();
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // The payload bytes are decoded with the platform default charset, which is UTF-8 on
            // Android.
            String backMessage = new String(message.getPayload());
            actionResult(backMessage);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }
    };


    /**
     * MQTT初始化
     */
    private void init() {
        // A new client is built on each init, so the callback and options are set again for it
        // here.
        mqttAndroidClient = new MqttAndroidClient(this, HOST, CLIENTID);
        mqttAndroidClient.setCallback(mqttCallback);
        mMqttConnectOptions = new MqttConnectOptions();
        // With a clean session the broker keeps no subscriptions between connections, which is why
        // onSuccess subscribes again after every connect.
        mMqttConnectOptions.setCleanSession(true);
        // Under Paho both values are in seconds: a 1000-second connect timeout and a 1000-second
        // keep-alive interval.
        mMqttConnectOptions.setConnectionTimeout(1000);
        mMqttConnectOptions.setKeepAliveInterval(1000);
        mMqttConnectOptions.setUserName(USERNAME);
        mMqttConnectOptions.setPassword(PASSWORD.toCharArray());
        // Always true here, so init always goes on to a connect attempt.
        boolean doConnect = true;

        if (doConnect) {
            doClientConnection();
        }
    }

    /**
     * MQTT连接方法
     */
    private void doClientConnection() {
        // The && short-circuits, so the network check and the retry it may schedule only run while
        // the client is disconnected.
        if (!mqttAndroidClient.isConnected() && isConnectIsNomarl()) {
            try {
                // Asynchronous: the outcome arrives later in iMqttActionListener, and no user
                // context object is passed.
                mqttAndroidClient.connect(mMqttConnectOptions, null, iMqttActionListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 判断网络是否连接
     */
    private boolean isConnectIsNomarl() {
        // The network counts as usable only when an active NetworkInfo exists and reports itself
        // available.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return true;
        } else {
            // new Handler() binds to the calling thread's Looper. Each delayed run re-enters
            // doClientConnection and comes back here, so the check repeats every 3 seconds until
            // the network returns or the client connects.
            Handler handler = new Handler();
            //网络不可用时，3秒后重试连接
            handler.postDelayed(new Runnable() {
                public void run() {
                    doClientConnection();
                }
            }, 3000);

            // false makes doClientConnection skip this attempt, leaving the delayed retry to try
            // again.
            return false;
        }
    }

    /**
     * MQTT连接监听    * 判断是否连接成功
     */
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.e("MyService", "连接成功 ");
            try {
                // Subscribes every stored topic with the QoS at the same index. A length mismatch
                // or a null array throws, the trace is printed, and nothing is subscribed.
                mqttAndroidClient.subscribe(topics,qos);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            exception.printStackTrace();
            // Retries at once; only the offline case in isConnectIsNomarl adds a 3-second delay.
            doClientConnection();
        }
    };

    /**
     * 服务销毁
     */
    @Override
    public void onDestroy() {
        try {
            // Disconnects first, then unregisterResources releases the receivers and the
            // MqttService binding the Paho Android client holds.
            mqttAndroidClient.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        mqttAndroidClient.unregisterResources();
        super.onDestroy();
    }

    /**
     * 重新订阅主题
     */
    public static void reBinded(List<String> subs){
        try {
            // Rebuilds qos to the new length with every entry 2, then subscribes the whole set.
            // For example ["a","b"] gives topics {"a","b"} and qos {2,2}. Topics subscribed
            // earlier are not unsubscribed here, and a null list or a missing client is silently
            // ignored.
            qos=new int[subs.size()];
            topics=subs.toArray(new String[subs.size()]);
            for (int i = 0; i < subs.size(); i++) {
                qos[i] = 2;
            }
            mqttAndroidClient.subscribe(topics,qos);
        }catch (Exception e){

        }
    }

    /**
     * 取消订阅主题
     */
    public static void disBinded(){
        try {
            // topics is cleared only after unsubscribe returns, so if unsubscribe throws the old
            // array is kept.
            mqttAndroidClient.unsubscribe(topics);
            topics = null;
        }catch (Exception e){

        }
    }

    /**
     * The same payload string goes to several Utility parsers in turn, and each block acts only on
     * the object it needs. Any exception anywhere stops the remaining steps and is only printed.
     */
    private void actionResult(String backMessage){
        try {
            //推送告警通知
            if(MyApplication.otherPhone){
                // Alarm notifications are built only when MyApplication.otherPhone is true and the
                // parsed alarm has a body.
                MqttAlarm mqttAlarm = Utility.getMqttAlarm(backMessage);
                if(mqttAlarm!=null && mqttAlarm.getBody()!=null){
                    String alarmId = mqttAlarm.getBody().getId();
                    Intent intent = new Intent("android.intent.action.ALARM");
                    intent.addCategory("android.intent.category.ALARM");
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                    // outside an activity context; the "push" type and alarm id travel as extras.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type","push");
                    intent.putExtra("alarmId",alarmId);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras with those of the latest alarm. FLAG_IMMUTABLE is
                    // required when targeting Android 12 and later.
                    PendingIntent pi = PendingIntent.getActivity(MyApplication.applicationContext, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // "default" is the channel id; on Android 8 and later a channel with that id
                    // must exist or the notification is not shown.
                    Notification notification = new NotificationCompat.Builder(MyApplication.applicationContext,"default")
                            .setContentTitle(mqttAlarm.getBody().getTitle())
                            .setContentText(mqttAlarm.getBody().getContent())
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.logo)
                            .setContentIntent(pi)
                            .setAutoCancel(true)
                            .build();

                    // Fixed id 1, so each new alarm replaces the previous notification instead of
                    // stacking.
                    MyApplication.manager.notify(1, notification);//显示通知
                }
            }



            Activity activity = (Activity) MqttMsgService.context;
            //服务在地图上时候的刷新
            if (activity instanceof HomeActivity) {
                FragmentManager manager = ((HomeActivity) activity).getSupportFragmentManager();
                Fragment fragment = manager.findFragmentByTag("HOMEFRAG");
                DevTaskFragment devTaskFragment = (DevTaskFragment) fragment;
                //如果没找到
                if (fragment==null||!(fragment instanceof DevTaskFragment)) {

                }else {
                    //检查是否是改动的是当前存在的操作站
                    MqttCabinetBasic mqttCabinetBasic = Utility.getCabinetStatus(backMessage);
                    // Only a cabinet status parse with a result refreshes markers; markers live in
                    // the DevTaskFragment found under tag "HOMEFRAG".
                    if(mqttCabinetBasic!=null){
                        //遍历所有的注点，找到对应的项目，然后刷新
                        for (Marker marker : devTaskFragment.markers) {
                            Bundle bundle = marker.getExtraInfo();
                            String id = bundle.getString("id");
                            String name = bundle.getString("name");
                            // Both sides get the same "SC/" prefix, so this is a plain id match.
                            // For example, id "12" and getId() "12" give "SC/12" on both sides.
                            if(("SC/"+id).equals("SC/"+mqttCabinetBasic.getId())){
                                // The old marker leaves the list here, and a rebuilt one with the
                                // same extras is appended at the end of this block.
                                devTaskFragment.markers.remove(marker);
                                //获取View
                                View view = devTaskFragment.markerView;
                                //根据选中状态设置背景
                                String titleText = "";
                                // The fragment's shared markerView is reused as a template. Its
                                // title background follows the marker title, "hit" for the
                                // selected style and anything else for the plain one, and that
                                // title is carried to the new marker.
                                TextView tv = view.findViewById(R.id.cabinetname);
                                if(marker.getTitle().equals("hit")){
                                    tv.setBackgroundResource(R.mipmap.hittip);
                                    titleText = "hit";
                                }else {
                                    tv.setBackgroundResource(R.mipmap.tip);
                                    titleText = "unhit";
                                }
                                ImageView markerImg = view.findViewById(R.id.markerimg);
                                // The icon is chosen by DevTaskFragment.getMakerImgId from the
                                // main switch and state values.
                                markerImg.setImageResource(DevTaskFragment.getMakerImgId(mqttCabinetBasic.getBody().getMainSwitch(),mqttCabinetBasic.getBody().getState()));
                                // %.1f rounds to one decimal in the default locale. For example,
                                // name "A" and P 3.456 give "A 3.5kW".
                                String tipName = name+" "+String.format("%.1f",mqttCabinetBasic.getBody().getP())+"kW";
                                tv.setText(tipName);
                                //转化成View 并更新
                                LatLng position = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                                // fromView snapshots the view into a bitmap, so every change to
                                // the shared view must come before this call.
                                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
                                // The rebuilt marker keeps the old position, stays draggable and
                                // appears with no animation.
                                OverlayOptions option = new MarkerOptions().position(position).icon(bitmapDescriptor).draggable(true).animateType(MarkerOptions.MarkerAnimateType.none);
                                //去掉原有的Marker 然后刷新
                                marker.remove();
                                //刷新完毕后的Marker
                                Marker newMarker = (Marker) devTaskFragment.baiduMap.addOverlay(option);
                                newMarker.setTitle(titleText);
                                newMarker.setExtraInfo(bundle);
                                // Copying the title and the id/name bundle lets later refreshes
                                // and selection logic treat the new marker like the old one.
                                devTaskFragment.markers.add(newMarker);
                            }
                        }
                    }
                }
            }

            //对于当前为站级的命令
            if (activity instanceof CabinetActivity) {
                //更新列表中的灯
                CabinetActivity cabinetActivity = (CabinetActivity) activity;
                // Each lamp body is matched by id against every Light in selectList. Matches get
                // power text like "35(W)" for P 35, and status "开" only for lampSwitch 1; 0 and
                // any other value give "关".
                MqttLightBasic mqttLightBasic = Utility.getLightStatus(backMessage);
                if (mqttLightBasic==null){}
                else {
                    List<MqttLightBasicBody> lightBodies = mqttLightBasic.getBody();
                    if (lightBodies==null){}
                    //说明没有订阅的灯泡
                    else {
                        //遍历该集合
                        for(MqttLightBasicBody mqttLgDetail: lightBodies){
                            for(Light light: cabinetActivity.selectList){
                                if(light.getId().equals(mqttLgDetail.getId())){
                                    light.setPower(mqttLgDetail.getP()+"(W)");
                                    if(mqttLgDetail.getLampSwitch() == 0){
                                        light.setStatus("关");
                                    }else if(mqttLgDetail.getLampSwitch()==1){
                                        light.setStatus("开");
                                    }else {
                                        light.setStatus("关");
                                    }
                                }
                            }
                        }
                        // Called once after all updates, and only when the parse gave a body list.
                        cabinetActivity.adapter.notifyDataSetChanged();
                    }

                }

                FragmentManager manager = ((CabinetActivity) activity).getSupportFragmentManager();
                // The cabinet detail parse feeds whichever of three fragment types sits under tag
                // "CABINETFRAG"; each block below fills fields only if the fragment is that type.
                Fragment fragment = manager.findFragmentByTag("CABINETFRAG");
                //获取站级命令包
                MqttCabinetDetail mqttCabinetDetail = Utility.getCabinetDetail(backMessage);
                MqttCabinetDetailBody mqttCabinetDetailBody = mqttCabinetDetail.getBody();
                //如果对上了  是特定命令后进行刷新
                if (mqttCabinetDetailBody==null){

                }else {
                    if (fragment == null||!(fragment instanceof ElecParam)) {

                    } else {
                        ElecParam elecParam = (ElecParam) fragment;
                        // Main switch 0 shows "关" and 1 shows "开". Other values leave the previous
                        // text, unlike the lamp rows, which fall back to "关".
                        if(mqttCabinetDetailBody.getMainSwitch() == 0){
                            elecParam.mainSwitch.setText("关");
                        }
                        if(mqttCabinetDetailBody.getMainSwitch()==1){
                            elecParam.mainSwitch.setText("开");
                        }
                        // Intensity gets a "%" suffix; voltages, currents and power are shown as
                        // raw String.valueOf text.
                        elecParam.intensity.setText(mqttCabinetDetailBody.getIntensity()+"%");
                        elecParam.ua.setText(String.valueOf(mqttCabinetDetailBody.getUa()));
                        elecParam.ub.setText(String.valueOf(mqttCabinetDetailBody.getUb()));
                        elecParam.uc.setText(String.valueOf(mqttCabinetDetailBody.getUc()));
                        elecParam.ia.setText(String.valueOf(mqttCabinetDetailBody.getIa()));
                        elecParam.ib.setText(String.valueOf(mqttCabinetDetailBody.getIb()));
                        elecParam.ic.setText(String.valueOf(mqttCabinetDetailBody.getIc()));
                        elecParam.activePower.setText(String.valueOf(mqttCabinetDetailBody.getP()));
                        // Run mode 1 shows "手动" and 2 shows "智能"; any other value leaves the text
                        // unchanged.
                        if(mqttCabinetDetailBody.getRunMode() == 1){
                            elecParam.runMode.setText("手动");
                        }
                        if(mqttCabinetDetailBody.getRunMode() == 2){
                            elecParam.runMode.setText("智能");
                        }
                    }
                    if (fragment == null||!(fragment instanceof LoopInfo)) {

                    } else {
                        LoopInfo loopInfo = (LoopInfo) fragment;
                        // loopInfo.nowLoop must be a valid index into the loop list; otherwise get
                        // throws and the outer catch ends handling of this message.
                        MqttLoop mqttLoop = mqttCabinetDetailBody.getLoops().get(loopInfo.nowLoop);
                        if(mqttLoop.getLoopSwitch() == 0){
                            loopInfo.loopSwitch.setText("关");
                        }
                        if(mqttLoop.getLoopSwitch() == 1){
                            loopInfo.loopSwitch.setText("开");
                        }
                        // Loop intensity gets a "%" suffix, while the output voltage, current and
                        // power are shown as raw values.
                        String  intensity = String.valueOf(mqttLoop.getIntensity());
                        loopInfo.loopIntensity.setText(intensity+"%");
                        String  outVol = String.valueOf(mqttLoop.getU());
                        loopInfo.outVol.setText(outVol);
                        String  outCurr = String.valueOf(mqttLoop.getI());
                        loopInfo.outCurr.setText(outCurr);
                        String  outPower = String.valueOf(mqttLoop.getP());
                        loopInfo.outPower.setText(outPower);
                    }
                    if (fragment == null||!(fragment instanceof EnviroParam)) {

                    } else {
                        EnviroParam enviroParam = (EnviroParam) fragment;
                        // Brightness and temperature are shown raw and humidity with "%". Each
                        // door shows "关" for 0 and "开" for 1, and any other value leaves its text
                        // as it was.
                        String sunshine = String.valueOf(mqttCabinetDetailBody.getBrightness());
                        enviroParam.sunshine.setText(sunshine);
                        enviroParam.temperature.setText(String.valueOf(mqttCabinetDetailBody.getTemp()));
                        String humidity = String.valueOf(mqttCabinetDetailBody.getHumidity());
                        enviroParam.humidity.setText(humidity+"%");
                        if(mqttCabinetDetailBody.getDoorBack() ==0){
                            enviroParam.doorBack.setText("关");
                        }
                        if(mqttCabinetDetailBody.getDoorBack() ==1){
                            enviroParam.doorBack.setText("开");
                        }
                        if(mqttCabinetDetailBody.getDoorFront() ==0){
                            enviroParam.doorFront.setText("关");
                        }
                        if(mqttCabinetDetailBody.getDoorFront() ==1){
                            enviroParam.doorFront.setText("开");
                        }
                    }
                }
            }

                // The lamp shown is identified by the static LightAdapter.id, so only body entries
                // with that id update the detail view.
                if (activity instanceof LightDetailActivity) {
                    //更新灯的状态
                    LightDetailActivity  lightDetailActivity = (LightDetailActivity)activity;
                    //获取了MqttLightBasic之后无非是刷新当前的灯光状态
                    MqttLightBasic mqttLightBasic = Utility.getLightStatus(backMessage);
                    // These returns end actionResult early, which skips nothing, since this is the
                    // last block.
                    if(mqttLightBasic ==null)    return;
                    List<MqttLightBasicBody> lightBodies = mqttLightBasic.getBody();
                    if (lightBodies==null)    return;
                    for(MqttLightBasicBody mqttLightBasicBody : lightBodies){
                        if(mqttLightBasicBody.getId().equals(LightAdapter.id)){
                            // Lamp switch 1 shows "开"; 0 and any other value show "关".
                            if(mqttLightBasicBody.getLampSwitch() == 0){
                                lightDetailActivity.lock.setText("关");
                            }else if(mqttLightBasicBody.getLampSwitch() == 1){
                                lightDetailActivity.lock.setText("开");
                            }else {
                                lightDetailActivity.lock.setText("关");
                            }
                            lightDetailActivity.ldIntensity.setText(String.valueOf(mqttLightBasicBody.getIntensity()));
                            lightDetailActivity.ldVol.setText(String.valueOf(mqttLightBasicBody.getU()));
                            lightDetailActivity.ldCurr.setText(String.valueOf(mqttLightBasicBody.getI()));
                            lightDetailActivity.ldP.setText(String.valueOf(mqttLightBasicBody.getP()));
                            lightDetailActivity.ldColor.setText(String.valueOf(mqttLightBasicBody.getColor()));
                            lightDetailActivity.ldTem.setText(String.valueOf(mqttLightBasicBody.getTemp()));
                            // Gradient 1 shows "倾斜"; 0 and any other value show "正常".
                            if(mqttLightBasicBody.getGradient() == 0){
                                lightDetailActivity.ldIncline.setText("正常");
                            }else if(mqttLightBasicBody.getGradient() == 1){
                                lightDetailActivity.ldIncline.setText("倾斜");
                            }else {
                                lightDetailActivity.ldIncline.setText("正常");
                            }

                        }
                    }

                }

        }catch (Exception e){
            // The failing message is dropped after its stack trace is printed; later messages are
            // handled normally.
            e.printStackTrace();
        }


    }

}
