/*
 * Main screen with four bottom tabs. Clicking a tab's layout recolours all four icon and label
 * pairs and swaps a new fragment into the content container. When an auth token exists, onCreate
 * starts two authenticated requests. One fills the static lat and lon from the role's first area.
 * The other fetches four video account values that configure MNOpenSDK and then log in through
 * MNKit. While resumed, the activity is the context MqttMsgService uses for alarm messages.
 */
package com.gartedex.streetlamp;

import MNSDK.MNKit;
import MNSDK.MNOpenSDK;
import MNSDK.inface.MNKitInterface;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.SDKInitializer;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.fragment.AlarmTaskFragment;
import com.gartedex.streetlamp.fragment.DevTaskFragment;
import com.gartedex.streetlamp.fragment.HomeTaskFragment;
import com.gartedex.streetlamp.fragment.PerTaskFragment;
import com.gartedex.streetlamp.fragment.Video;
import com.gartedex.streetlamp.gson.AreaTree;
import com.gartedex.streetlamp.service.MqttMsgService;
import com.gartedex.streetlamp.util.HttpUtil;
import com.mn.bean.restfull.LoginBean;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HomeActivity extends BasicActivity implements View.OnClickListener {
    private ViewPager viewPager;

    private HomeTaskFragment homeTaskFragment;
    private DevTaskFragment devTaskFragment;
    private AlarmTaskFragment alarmTaskFragment;
    private PerTaskFragment perTaskFragment;

    //定义四个Layout
    private View homeTaskLy;
    private View devTaskLy;
    private View alarmTaskLy;
    private View perTaskLy;

    //定义四个ImageView
    private ImageView homeImage;
    private ImageView devImage;
    private ImageView alarmImage;
    private ImageView perImage;

    //定义四个TextView
    private TextView homeTxt;
    private TextView devTxt;
    private TextView alarmTxt;
    private TextView perTxt;

    /**
     * Static, so other classes read it without a reference to this activity. It is written only by
     * the role-area response: the first area's lat and lon, or 0 and 0 when the list is empty. If
     * no token exists it keeps its previous value, starting at 0.0.
     */
    public static double lat, lon;  // 角色所配置区域的坐标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Baidu Map SDK must be initialised before any layout containing a map view is
        // inflated, so this comes before setContentView.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        notFullScreen(this);
        setContentView(R.layout.activity_home);
        MyApplication.isPush = false;
        initViews();

        // Both queries go through sendOkHttpRequestWithToken. Without a token neither runs, so the
        // coordinates and video login are never set up.
        if(HttpUtil.otherAuthorization != null) {
            queryRoleAreaFromServer(NetAddress.roleAttachArea);
            queryMnAccountFromServer(NetAddress.manNiuYunAccount);
        }
    }

    private void initViews() {
        devTaskFragment = new DevTaskFragment();
        alarmTaskFragment = new AlarmTaskFragment();
        perTaskFragment = new PerTaskFragment();

        homeTaskLy = findViewById(R.id.hometask_layout);
        devTaskLy = findViewById(R.id.devtask_layout);
        alarmTaskLy = findViewById(R.id.alarmtask_layout);
        perTaskLy = findViewById(R.id.pertask_layout);

        homeImage = findViewById(R.id.hometask_img);
        devImage = findViewById(R.id.devtask_img);
        alarmImage = findViewById(R.id.alarmtask_img);
        perImage = findViewById(R.id.pertask_img);

        homeTxt = findViewById(R.id.hometask_txt);
        devTxt = findViewById(R.id.devtask_txt);
        alarmTxt = findViewById(R.id.alarmtask_txt);
        perTxt = findViewById(R.id.pertask_txt);

        homeTaskLy.setOnClickListener(this);
        devTaskLy.setOnClickListener(this);
        alarmTaskLy.setOnClickListener(this);
        perTaskLy.setOnClickListener(this);

        // The extra is a String, not a boolean. Only the exact text "true" counts as a push
        // launch, and a missing extra (null) falls to the home branch.
        String isPush = getIntent().getStringExtra("isPush");

        if(isPush != null && isPush.equals("true")){
            // A push launch highlights index 2, the alarm tab, to match the alarm fragment. The
            // else branch does not call setTabSelection, so the tab icons keep whatever the layout
            // declares.
            setTabSelection(2);
            transFrag(new AlarmTaskFragment());
        }else{
            transFrag(new HomeTaskFragment());
        }
    }


    @Override
    public void onClick(View view) {
        // Each case hand-applies the same icon and colour state that setTabSelection would give
        // for its index, in the order 0 home, 1 device, 2 alarm, 3 person. A new fragment is built
        // on every tap, so the previous tab's fragment state is not reused.
        switch (view.getId()) {
            case R.id.hometask_layout: {
                homeImage.setImageResource(R.mipmap.home_s);
                homeTxt.setTextColor(Color.parseColor("#10daad"));
                devImage.setImageResource(R.mipmap.device_n);
                devTxt.setTextColor(Color.parseColor("#8899a3"));
                alarmImage.setImageResource(R.mipmap.alarm_n);
                alarmTxt.setTextColor(Color.parseColor("#8899a3"));
                perImage.setImageResource(R.mipmap.person_n);
                perTxt.setTextColor(Color.parseColor("#8899a3"));

                transFrag(new HomeTaskFragment());
                break;
            }
            case R.id.devtask_layout: {
                homeImage.setImageResource(R.mipmap.home_n);
                homeTxt.setTextColor(Color.parseColor("#8899a3"));
                devImage.setImageResource(R.mipmap.device_s);
                devTxt.setTextColor(Color.parseColor("#10daad"));
                alarmImage.setImageResource(R.mipmap.alarm_n);
                alarmTxt.setTextColor(Color.parseColor("#8899a3"));
                perImage.setImageResource(R.mipmap.person_n);
                perTxt.setTextColor(Color.parseColor("#8899a3"));

                transFrag(new DevTaskFragment());
                break;
            }
            case R.id.alarmtask_layout: {
                homeImage.setImageResource(R.mipmap.home_n);
                homeTxt.setTextColor(Color.parseColor("#8899a3"));
                devImage.setImageResource(R.mipmap.device_n);
                devTxt.setTextColor(Color.parseColor("#8899a3"));
                alarmImage.setImageResource(R.mipmap.alarm_s);
                alarmTxt.setTextColor(Color.parseColor("#10daad"));
                perImage.setImageResource(R.mipmap.person_n);
                perTxt.setTextColor(Color.parseColor("#8899a3"));

                transFrag(new AlarmTaskFragment());
                break;
            }
            case R.id.pertask_layout: {
                homeImage.setImageResource(R.mipmap.home_n);
                homeTxt.setTextColor(Color.parseColor("#8899a3"));
                devImage.setImageResource(R.mipmap.device_n);
                devTxt.setTextColor(Color.parseColor("#8899a3"));
                alarmImage.setImageResource(R.mipmap.alarm_n);
                alarmTxt.setTextColor(Color.parseColor("#8899a3"));
                perImage.setImageResource(R.mipmap.person_s);
                perTxt.setTextColor(Color.parseColor("#10daad"));

                transFrag(new PerTaskFragment());
                break;
            }
            default:
                break;
        }
    }

    /**
     * replace removes whatever fragment is in R.id.content before adding the new one. Every tab
     * uses the same tag "HOMEFRAG", so a lookup by that tag returns the current tab. commit is
     * asynchronous and, as with any FragmentTransaction, must run before the activity's state is
     * saved.
     */
    private void transFrag(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.content,fragment,"HOMEFRAG");
        transaction.commit();
    }

    /**
     * Clears all four tabs first, so exactly one is highlighted for 0 to 3. Any other index leaves
     * every tab in the unselected state.
     */
    private void setTabSelection(int index) {
        clearSelection();
        switch (index) {
            case 0:
                homeImage.setImageResource(R.mipmap.home_s);
                homeTxt.setTextColor(Color.parseColor("#10daad"));
                break;
            case 1:
                devImage.setImageResource(R.mipmap.device_s);
                devTxt.setTextColor(Color.parseColor("#10daad"));
                break;
            case 2:
                alarmImage.setImageResource(R.mipmap.alarm_s);
                alarmTxt.setTextColor(Color.parseColor("#10daad"));
                break;
            case 3:
                perImage.setImageResource(R.mipmap.person_s);
                perTxt.setTextColor(Color.parseColor("#10daad"));
                break;
            default:
                break;
        }
    }

    private void clearSelection() {
        homeImage.setImageResource(R.mipmap.home_n);
        homeTxt.setTextColor(Color.parseColor("#8899a3"));
        devImage.setImageResource(R.mipmap.device_n);
        devTxt.setTextColor(Color.parseColor("#8899a3"));
        alarmImage.setImageResource(R.mipmap.alarm_n);
        alarmTxt.setTextColor(Color.parseColor("#8899a3"));
        perImage.setImageResource(R.mipmap.person_n);
        perTxt.setTextColor(Color.parseColor("#8899a3"));
    }

    @Override
    public void onBackPressed() {
        // Sends a "FINISH" broadcast instead of calling super, so the default back behaviour does
        // not run here. Whatever receivers listen for that action decide what closes.
        Intent intent = new Intent("FINISH");
        sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        // Registered on every resume, so whichever activity resumed last receives alarm message
        // handling.
        MqttMsgService.context = this; // 注册报警消息处理Context
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer HomeActivity, which may have registered itself already,
        // from being unregistered when this older instance is destroyed.
        if (MqttMsgService.context == this) MqttMsgService.context = null;
    }

    /**
     * 从后台获取视频播放账户信息
     */
    private void queryMnAccountFromServer(String url){
        HttpUtil.sendOkHttpRequestWithToken(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 status closes the response and gives up silently. A network failure is
                // also ignored by the empty onFailure, so neither case shows the user anything.
                if (response.code() != 200) {
                    response.close();
                    return;
                }
                String responseText = response.body().string();
                if(responseText == null || responseText.length() == 0){
                    return;
                }

                // The decoded array must hold exactly four values. Index 0 and 1 are passed as key
                // and secret to initWithKeyAndSecret, and index 2 and 3 as user id and password
                // for the login. Any other length, or null, shows the failure toast instead.
                String[] mnAccount = Video.decodeFromBase64(responseText);
                if(mnAccount != null && mnAccount.length == 4){
                    // The SDK is initialised, given its domain and pre-link setting, and only then
                    // logged in. Login relies on the key, secret and domain set by these calls.
                    MNOpenSDK.initWithKeyAndSecret(MyApplication.applicationContext,mnAccount[0],mnAccount[1]);
                    MNOpenSDK.setMNKitDomain(MyApplication.applicationContext, MyApplication.HOST_DOMAIN);
                    MNOpenSDK.setP2pPreLinkState(MyApplication.applicationContext,true);
                    mnLoginWithUserpwd(mnAccount[2], mnAccount[3]);
                }else
                    IToast.showTextToast(HomeActivity.this,"获取视频账户信息失败");
            }
        });
    }

    /**
     * 使用满牛账号登录
     * @param userId 账号
     * @param pwd 密码
     */
    void mnLoginWithUserpwd(String userId, String pwd) {
        // Both callbacks are empty, so success or failure of the login is neither reported nor
        // retried.
        MNKit.loginWithAccount(userId, pwd, new MNKitInterface.LoginCallBack() {
            @Override
            public void onLoginSuccess(LoginBean loginRespMsg) {
            }

            @Override
            public void onLoginFailed(String errorMsg) {
            }
        });
    }

    // 角色配置的区域
    private void queryRoleAreaFromServer(String url){

        try {
            // Only exceptions thrown while issuing the request reach this catch. Everything in
            // onResponse runs inside the callback.
            HttpUtil.sendOkHttpRequestWithToken(url, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // As with the account query, a non-200 status closes the response and returns,
                    // leaving lat and lon unchanged.
                    if (response.code() != 200) {
                        response.close();
                        return;
                    }
                    String responseText = response.body().string();
                    if (responseText == null
                            || responseText.length() == 0) {
                        return;
                    }

                    List<AreaTree> areaTree = Utility
                            .getAreaTree(responseText);
                    // Only the first area's coordinates are used. For example, a list of two areas
                    // whose first has lat 30.5 and lon 114.3 sets exactly those values, and the
                    // second area is ignored.
                    if (areaTree.size() > 0) {
                        lat=areaTree.get(0).getLat();
                        lon=areaTree.get(0).getLon();
                    } else{
                        // 用户未配置区域
                        lat=0;
                        lon=0;
                    }

                    // A fresh HomeTaskFragment is created only after the coordinates have been
                    // stored.
                    homeTaskFragment = new HomeTaskFragment();
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
