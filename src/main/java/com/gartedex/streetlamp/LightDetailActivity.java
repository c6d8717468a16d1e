/*
 * Shows one street lamp's readings and a camera view tied to that lamp. onCreate takes the Light
 * passed under the "light" extra and fills the text fields from it. It then reads the lamp's
 * camera list and looks up the first camera over HTTP by its serial number. Only when that lookup
 * returns a device does isVideoInitFinish turn true, and that flag gates both the live view and
 * the recorded-video button. Player task callbacks and a failed lookup both reveal the no-video
 * image. Orientation changes swap between the detail layout and a full-screen video layout, and
 * the screen registers itself in MqttMsgService's static context while it lives.
 */
package com.gartedex.streetlamp;

import MNSDK.MNJni.MNTaskStatusCode;
import MNSDK.MNJni.MNTaskType;
import MNSDK.MNOpenSDK;
import MNSDK.inface.MNKitInterface;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.gson.Light;
import com.gartedex.streetlamp.service.MqttMsgService;
import com.mn.bean.restfull.DeviceInfoBean;
import com.mn.bean.restfull.DevicesBean;
import com.mn.okhttp3.JsonGenericsSerializator;
import com.mn.okhttp3.OkHttpUtils;
import com.mn.okhttp3.callback.GenericsCallback;
import com.mn.player.MNControlAction.MNCodeStream;
import com.mn.player.MNPlayControl;
import com.mn.player.MNPlayControlLinstener;
import com.mn.tools.AbilityTools;
import com.mn.tools.AuthorityManager;

import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;

public class LightDetailActivity extends BasicActivity implements View.OnClickListener{
    /**
     * The lamp passed in by the caller; read once in onCreate and used for both the text fields
     * and the camera list.
     */
    private Light light;
    private ImageView back;
    private TextView lightName;
    public TextView lock;
    public TextView ldIntensity;
    public TextView ldVol;
    public TextView ldCurr;
    public TextView ldP;
    public TextView ldColor;
    public TextView ldTem;
    public TextView ldIncline;
    /**
     * The three detail sections, hidden in landscape and shown again in portrait.
     */
    LinearLayout part1,part2,part3;
    private ImageView noVideoImg;
    private Button playbackBtn, unfullBtn, fullBtn;
    Bundle bundle;
    private ImageView stopPlay;
    /**
     * Set true only when the lookup returns code 2000 with a device; nothing in this class resets
     * it, so it stays true for the life of the screen.
     */
    private boolean isVideoInitFinish;
    /**
     * Device returned by the lookup; given to the live player and passed as an extra to the
     * playback screen.
     */
    private DevicesBean devicesBean;
    private MNPlayControl mnPlayControl;
    /**
     * Camera serial number: the first entry of the lamp's camera list.
     */
    private String deviceSn;
    // Keeps the device lookup's callback alive while the lookup runs; the lookup holds it weakly.
    private MNKitInterface.GetDevceBySnCallBack devceBySnCallBack;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen(this);
        setContentView(R.layout.activity_lightdetail);
        // The cast expects the extra to be a Light; setData below dereferences it, so a missing
        // extra fails at once.
        light=(Light) getIntent().getSerializableExtra("light");
        initialWidget();
        setData(light);
        // Lets MqttMsgService reach this screen through its static context; onDestroy clears it
        // only if it still points here.
        MqttMsgService.context=this;
        initListener();
        updateVideo(light);

    }

    private void initMqtt(){
        MqttMsgService.context=this;
    }

    private void initialWidget(){
        back=findViewById(R.id.lightdetailback);
        back.setOnClickListener(this);
        lock=findViewById(R.id.ldlock);
        lightName=findViewById(R.id.lightname);
        ldIntensity=findViewById(R.id.lgintensity);
        ldVol=findViewById(R.id.lgv);
        ldCurr=findViewById(R.id.lgc);
        ldP=findViewById(R.id.lgp);
        ldColor=findViewById(R.id.lgcolor);
        ldTem=findViewById(R.id.lgtem);
        ldIncline=findViewById(R.id.lginclination);
        noVideoImg=findViewById(R.id.lgcabinetnovideo);
        playbackBtn=findViewById(R.id.lgplayback);
        mnPlayControl=findViewById(R.id.mnlg_play_control);
        fullBtn=findViewById(R.id.lgfull);
        fullBtn.setOnClickListener(this);
        playbackBtn.setOnClickListener(this);
        stopPlay=findViewById(R.id.lgstopplay);
        stopPlay.setOnClickListener(this);
        unfullBtn=findViewById(R.id.lgunfull);
        unfullBtn.setOnClickListener(this);
        part1=findViewById(R.id.lgpart1);
        part2=findViewById(R.id.lgpart2);
        part3=findViewById(R.id.lgpart3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lgplayback:
                // Recorded video needs the looked-up device, so it waits for isVideoInitFinish
                // like the live view does.
                if (!isVideoInitFinish){
                    IToast.showTextToast(this,"历史视频加载中，请稍等一会儿...");
                    return;
                }else {
                    // Forces portrait before leaving so a landscape full-screen view is undone;
                    // the next screen is started by its custom action and category, with the
                    // device as the "DevicesBean" extra.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Intent intent = new Intent("android.intent.action.MNTfCardPlayActivity");
                    intent.addCategory("android.intent.category.MNTfCardPlayActivity");
                    intent.putExtra("DevicesBean", devicesBean);
                    startActivity(intent);
                }
                break;
            case R.id.lgstopplay:
                if (!isVideoInitFinish){
                    IToast.showTextToast(this,"视频加载中，请稍等一会儿...");
                    return;
                }else {
                    // Hides the stopPlay image, then starts live video on the VIDEO_FUL stream for
                    // the looked-up device.
                    stopPlay.setVisibility(View.GONE);
                    // Live view starts whatever the SDK's stored "mn_P2pPreLink" flag says: the
                    // device lookup has already linked to the device.
                    mnPlayControl.setDeviceInfo(devicesBean);
                    mnPlayControl.startLive(MNCodeStream.VIDEO_FUL, 0);
                }
                break;
            case R.id.lgfull:
                // Only requests landscape; the layout itself is switched in
                // onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.lgunfull:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.lightdetailback:
                // The player is released here and once more when onDestroy follows the finish.
                finish();
                mnPlayControl.releasePlayer();
                break;
        }
    }

    public void setData(Light data){
        lightName.setText(data.getName());
        // Lamp switch 1 shows 开 (on); 0 and any other value show 关 (off).
        if (data.getLampSwitch()==0){
            lock.setText("关");
        }else if(data.getLampSwitch()==1){
            lock.setText("开");
        }else {
            lock.setText("关");
        }
        // Numeric readings are shown exactly as String.valueOf renders them, with no units or
        // rounding.
        ldIntensity.setText(String.valueOf(data.getIntensity()));
        ldVol.setText(String.valueOf(data.getU()));
        ldCurr.setText(String.valueOf(data.getI()));
        ldP.setText(String.valueOf(data.getP()));
        ldColor.setText(String.valueOf(data.getColor()));
        ldTem.setText(String.valueOf(data.getTemp()));
        // Gradient 1 shows 倾斜 (tilted); 0 and any other value show 正常 (normal).
        if (data.getGradient()==0){
            ldIncline.setText("正常");
        }else if(data.getGradient()==1){
            ldIncline.setText("倾斜");
        }else {
            ldIncline.setText("正常");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void updateVideo(final Light light){
        try{
            // The camera index is JSON array text of serial numbers. For example, ["A1","B2"]
            // gives deviceSn "A1", and later entries are ignored.
            List<String> snList = (List) JSONArray.parse(light.getCameraIndex());
            // An empty array both shows a warning toast and reveals the no-video image.
            if (snList.size()==0){
                IToast.showTextToast(this,"获取设备SN号失败");
                noVideoImg.setVisibility(View.VISIBLE);
                return;
            }else {
                deviceSn=snList.get(0);
                connectMnVideo();
            }
        }catch (Exception e){
            noVideoImg.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving by any way, not only the back arrow, stops the live view.
        mnPlayControl.releasePlayer();
        // Clears the shared context only if it still refers to this screen, so a screen that
        // registered later keeps its entry.
        if (MqttMsgService.context == this) MqttMsgService.context = null;
    }

    /**
     * Reads the SDK's stored mn_P2pPreLink flag from its private preferences. It returns false
     * when the SDK has no context, when the key is absent or when the read throws.
     */
    private boolean getP2pPreLinkstate(){
        boolean preLink=false;
        if (MNOpenSDK.mContext==null){
            return false;
        }
        try {
            preLink=MNOpenSDK.mContext.getSharedPreferences(MNOpenSDK.TAG,MNOpenSDK.mContext.MODE_PRIVATE)
                    .getBoolean("mn_P2pPreLink", false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return preLink;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the resources' current configuration rather than newConfig;
        // an undefined orientation leaves the layout unchanged.
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeView();
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitView();
        }
    }

    public void setLandscapeView() {
        // Landscape hides the detail sections and the full-screen button, shows the exit button
        // and sets FLAG_FULLSCREEN on the window.
        part1.setVisibility(View.GONE);
        part2.setVisibility(View.GONE);
        part3.setVisibility(View.GONE);
        fullBtn.setVisibility(View.GONE);
        unfullBtn.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setPortraitView(){
        part1.setVisibility(View.VISIBLE);
        part2.setVisibility(View.VISIBLE);
        part3.setVisibility(View.VISIBLE);
        fullBtn.setVisibility(View.VISIBLE);
        unfullBtn.setVisibility(View.GONE);
        // Portrait removes FLAG_FULLSCREEN through the window attributes and also clears
        // FLAG_LAYOUT_NO_LIMITS.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void initListener() {
        // Of all the player callbacks, only OnTaskStatus acts.
        mnPlayControl.setPlayControlLinstener(new MNPlayControlLinstener() {
            @Override
            public void onSetSessionCtrl(boolean isSuc, String msgStr) {

            }

            @Override
            public void onDelSessionCtrl(boolean isSuc, String msgStr) {

            }

            @Override
            public void onGotoSessionCtrl(boolean isSuc, String msgStr) {

            }

            @Override
            public void runSpeed(int year, int mon, int day, int hour, int minute, int second, long posMic) {

            }

            @Override
            public void onAuthorityChanged(int authority) {

            }


            @Override
            public void onAudioSwitchChanged(boolean open) {

            }

            @Override
            public void onHoldTalkSwitchChanged(boolean open) {

            }

            @Override
            public void onToborder() {

            }

            @Override
            public void onNvrSessionView(String sn) {


            }

            @Override
            public void onAudioVolume(int vol) {

            }

            @Override
            public void onDownloadTaskStatus(boolean isDownload, int taskId, float progress, String errCodeStr) {

            }

            @Override
            public void OnTaskStatus(int vType, int taskID, float progress) {
                // vType and the second argument are compared with enum ordinals, so the SDK's
                // integer codes are matched by declaration position in those enums.
                if (vType== MNTaskType.MNAV_TASK_TYPE_t.MTT_P2P_REALPLAY.ordinal()) {
                    if (taskID== MNTaskStatusCode.MNTASK_STATUS_CODE_t.MNTS_READY.ordinal()
                            ||taskID== MNTaskStatusCode.MNTASK_STATUS_CODE_t.MNTS_RUNNING.ordinal()){

                    } else  if (taskID== MNTaskStatusCode.MNTASK_STATUS_CODE_t.MNTS_DEVICE_OFFLINE.ordinal()) {
                        // For a live-view task, an offline device or a failed connection reveals
                        // the no-video image. Every other status leaves it as it is, and SD
                        // playback and cloud alarm tasks do nothing.
                        noVideoImg.setVisibility(View.VISIBLE);
                    }else if (taskID== MNTaskStatusCode.MNTASK_STATUS_CODE_t.MNTS_CONNECT_FAILED.ordinal()) {
                        noVideoImg.setVisibility(View.VISIBLE);
                    }else if (taskID== MNTaskStatusCode.MNTASK_STATUS_CODE_t.MNTS_STOPPED.ordinal()
                            ||taskID== MNTaskStatusCode.MNTASK_STATUS_CODE_t.MNTS_DESTROYED.ordinal()
                            ||taskID== MNTaskStatusCode.MNTASK_STATUS_CODE_t.MNTS_CANCELING.ordinal()
                            ||taskID== MNTaskStatusCode.MNTASK_STATUS_CODE_t.MNTS_CONNECTING.ordinal()) {

                    } else if (taskID== MNTaskStatusCode.MNTASK_STATUS_CODE_t.MNTS_PAUSED.ordinal()) {

                    }
                } else if (vType == MNTaskType.MNAV_TASK_TYPE_t.MTT_P2P_SD_PLAYBACK.ordinal()) {

                } else if (vType == MNTaskType.MNAV_TASK_TYPE_t.MTT_CLOUD_ALARM.ordinal()) {

                }
            }
        });

    }

    /**
     * A failed lookup is told and shows the no-video image. Storing devicesBean and linking the
     * device happen inside getDeviceBySn's own response handler.
     */
    private void connectMnVideo(){
        // Passes the SDK's current access token. getDeviceBySn never calls onGetDevceBySnSuc, so
        // its empty body is not reached.
        getDeviceBySn(deviceSn, MNOpenSDK.getAccessToken(), new MNKitInterface.GetDevceBySnCallBack() {
            @Override
            public void onGetDevceBySnFailed(String msgStr) {
                IToast.showTextToast(LightDetailActivity.this, "获取视频设备失败");
                noVideoImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGetDevceBySnSuc(DeviceInfoBean deviceBySnBean) {

            }

        },mnPlayControl);

    }

    public void getDeviceBySn(String sn, String token, MNKitInterface.GetDevceBySnCallBack lookupCallBack, final MNPlayControl mnPlayControl) {
        // Without an SDK context the lookup is dropped silently: no callback fires,
        // isVideoInitFinish stays false and both video buttons keep showing the wait toast.
        if (MNOpenSDK.mContext ==null){
            return;
        }
        devceBySnCallBack = lookupCallBack;
        final WeakReference<MNKitInterface.GetDevceBySnCallBack> weakReference = new WeakReference<>(lookupCallBack);

        // The serial number is appended to the path as given. For example, sn A1 requests
        // getDomain() + "/api/v1/devices/A1", with the app key, secret and token as query
        // parameters.
        String url = MNOpenSDK.getDomain() + "/api/v1/devices/" + sn;
        OkHttpUtils
                .get()
                .url(url)
                .addParams("app_key", MNOpenSDK.getAppKey())
                .addParams("app_secret", MNOpenSDK.getAppSecret())
                .addParams("access_token", token)
                .build()
                .execute(new GenericsCallback<DeviceInfoBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport error passes the exception message to the callback, if the
                        // callback has not been collected.
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().onGetDevceBySnFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(DeviceInfoBean response, int id) {
                        Log.i("MNKit", "response :" + response);
                        // Code 2000 is the success path, and the failure callback is not used on
                        // it.
                        if (response.getCode() == 2000) {
                            devicesBean = response.getDevice();
                            // A 2000 reply with no device returns quietly: there is no failure
                            // callback or no-video image, and the flag stays false.
                            if (devicesBean == null) {
                                return;
                            }
                            if (devicesBean != null) {
                                isVideoInitFinish = true;
                                // Authority is recorded only for devices with a non-null from
                                // value; the same test is passed to linkToDevice as its second
                                // argument.
                                if (devicesBean.getFrom()!= null){
                                    AuthorityManager.setDevAuthority(devicesBean.getSn(), devicesBean.getAuthority());
                                }
                                AbilityTools.isNewProtocol(devicesBean);
                                MNOpenSDK.linkToDevice(devicesBean.getSn(), devicesBean.getFrom() != null);
                            }
                        } else {
                            // the callback is only weakly held and may already be collected
                            MNKitInterface.GetDevceBySnCallBack callBack = weakReference.get();
                            if (callBack == null) {
                                return;
                            }
                            // Code 3000 and every other non-2000 code are handled alike: the
                            // server message goes to the failure callback.
                            if (response.getCode() == 3000) {
                                callBack.onGetDevceBySnFailed(response.getMsg());
                            } else {
                                callBack.onGetDevceBySnFailed(response.getMsg());
                            }
                        }
                    }
                });
    }


}
