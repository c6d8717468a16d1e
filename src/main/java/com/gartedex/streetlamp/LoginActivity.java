/*
 * Signs a user in and prepares the session before opening the home screen. A login tap sends the
 * typed name and password to the OAuth2 address. On a 200 reply the tokens go into HttpUtil's
 * static fields, and the refresh token is also saved when remember-me is checked. The user info
 * request that follows sets the role, rebuilds the MQTT topic list from the role code, rebinds
 * MqttMsgService and registers the phone for push. Missing runtime permissions are then requested,
 * and the home screen opens after that request returns, or at once when none are missing.
 */
package com.gartedex.streetlamp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.db.SharedPreference;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.gson.Login;
import com.gartedex.streetlamp.gson.MobileInfoReq;
import com.gartedex.streetlamp.gson.UserInfo;
import com.gartedex.streetlamp.service.MqttMsgService;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginActivity extends BasicActivity {
    /**
     * Shared static topic list; each successful user info fetch clears it, refills it with one
     * role topic and hands it to MqttMsgService.reBinded.
     */
    public static List<String> mqttIdTopics=new ArrayList<String>();
    private EditText userTxt, pwdTxt;
    private Button login;
    private String userStr, pwdStr;
    /**
     * Remember-me state, read when the login reply arrives rather than when the button was tapped.
     */
    private boolean isAuto = false;
    private CheckBox checkBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initWidget();
        Drawable rememberMeIcon = getResources().getDrawable(R.drawable.rembme_sl); //这里的drawable就是你想要的那个图标
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first; 40
        // by 40 here is in pixels, not dp.
        rememberMeIcon.setBounds(0, 0, 40, 40); //left, top, right, bottom
        checkBox.setCompoundDrawables(rememberMeIcon, null, null, null);
    }

    private void initWidget(){
        userTxt=findViewById(R.id.user);
        pwdTxt=findViewById(R.id.pwd);
        checkBox=findViewById(R.id.rembme);
        login=findViewById(R.id.login);

        // Both fields clear their hint on focus and restore it on blur, whatever has been typed.
        userTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userTxt.setHint("邮箱/用户名/手机号");
                } else {
                    userTxt.setHint("");
                }
            }
        });
        pwdTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    pwdTxt.setHint("密码");
                } else {
                    pwdTxt.setHint("");
                }
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId()==R.id.login){
                    // The texts are sent as typed, with no trimming or empty check before the
                    // request.
                    userStr=userTxt.getText().toString();
                    pwdStr=pwdTxt.getText().toString();
                    queryLoginFromServer(NetAddress.OAuth2Login, userStr, pwdStr);
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    isAuto = true;
                } else {
                    isAuto = false;
                }
            }
        });
    }
    public void queryLoginFromServer(final String address, String name, String pwd) {
        // okhttp3 Callback methods run on a worker thread, so the toasts here are posted with
        // runOnUiThread.
        HttpUtil.loginWithOAUTH2(address,name, pwd,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IToast.showTextToast(LoginActivity.this,"登录失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so it is read once, before the status check.
                final String responseText = response.body().string();
                if (response.code()==200){
                    Login login=Utility.handLoginResponse(responseText);
                    // With remember-me on, the refresh token is saved; with it off, an empty
                    // string overwrites any saved one.
                    if (isAuto) {
                        SharedPreference.SaveDatum(LoginActivity.this, "", login.getRefresh_token());
                    } else {
                        SharedPreference.SaveDatum(LoginActivity.this, "", "");
                    }
                    // The session lives in these static fields; otherAuthorization holds the
                    // access token as a "Bearer " header value.
                    HttpUtil.rememberMe=login.getRefresh_token();
                    HttpUtil.token= login.getAccess_token();
                    HttpUtil.otherAuthorization="Bearer "+login.getAccess_token();
                    // The home screen is reached only through this user info request.
                    queryUserInfoFromServer(NetAddress.getUserInfo);
                }else {
                    // Any non-200 reply, not only a credentials error, shows the
                    // wrong-name-or-password toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IToast.showTextToast(LoginActivity.this,"用户名或密码不正确");
                        }
                    });
                }
            }
        });
    }

    /**
     * On failure a toast is shown; on a non-200 response nothing happens. Either way the home
     * screen is not opened.
     */
    private void queryUserInfoFromServer(final String address) {
        HttpUtil.sendOkHttpRequestWithToken(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IToast.showTextToast(LoginActivity.this,"登录失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                // Example: role code 7 gives the single topic A/7, and any earlier topics are
                // dropped.
                if (response.code() == 200) {
                    UserInfo userInfo = Utility.getUserInfo(responseText);
                    HttpUtil.roleCode = userInfo.getRoleCode();
                    HttpUtil.realName = userInfo.getRealName();
                    LoginActivity.mqttIdTopics.clear();
                    LoginActivity.mqttIdTopics.add("A/" + userInfo.getRoleCode());
                    // Order: MQTT rebind, then push registration, then the permission step that
                    // leads to the home screen.
                    MqttMsgService.reBinded(mqttIdTopics);
                    querySubscribeFromServer(NetAddress.subscribePush);
                    onRequestPermission();
                }
            }
        });
    }

    private static void querySubscribeFromServer(String address) {
        // getMobileInfoReq() is called once per device field; clientType is fixed at 1.
        HashMap<String, Object> body = HttpUtil.bodyBuilder();
        body.put("brand", MobileInfoReq.getMobileInfoReq().brand);
        body.put("pushToken", MobileInfoReq.getMobileInfoReq().pushToken);
        body.put("roleCode", MobileInfoReq.getMobileInfoReq().roleCode);
        body.put("rom", MobileInfoReq.getMobileInfoReq().rom);
        body.put("sn", MobileInfoReq.getMobileInfoReq().sn);
        body.put("ver", MobileInfoReq.getMobileInfoReq().ver);
        body.put("clientType", 1);
        String jsonStr = HttpUtil.toJson(body);
        RequestBody requestBody = RequestBody.create(HttpUtil.JSON, jsonStr);
        // Both callbacks ignore the outcome; the reply body is read and dropped.
        HttpUtil.sendOkHttpPostWithToken(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
            }
        }, requestBody);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close this screen by itself; it only broadcasts
        // FINISH.
        Intent intent = new Intent("FINISH");
        sendBroadcast(intent);
    }
    private void onRequestPermission() {
        // Collects only the permissions not yet granted among fine location, phone state and
        // external storage.
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            permissionList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
            permissionList.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            permissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(!permissionList.isEmpty()){
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            // Request code 1 is the code onRequestPermissionsResult matches, and the home screen
            // is opened from there.
            ActivityCompat.requestPermissions(this,permissions,1);
        }else {
            // With nothing to ask for, the home screen opens at once.
            Intent intent = new Intent("android.intent.action.HOME");
            startActivity(intent);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        switch (requestCode){
            case 1:
                // Only the first result is checked. If location is granted and phone state is
                // denied, no toast appears; an empty result does show one. The home screen opens
                // either way.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    IToast.showTextToast(LoginActivity.this,"应用获取权限失败");
                }
                Intent intent = new Intent("android.intent.action.HOME");
                startActivity(intent);
                break;
                default:
        }
    }

}
