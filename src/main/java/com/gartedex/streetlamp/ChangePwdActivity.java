/*
 * Lets the user change their password through three masked fields: old, new and confirmation.
 * Focus listeners swap hints and warn about an empty old password or a confirmation that does not
 * match. Each eye icon reveals its field only while pressed. The OK button checks the inputs,
 * posts them as JSON with the token, and reports the outcome in a toast on the UI thread.
 */
package com.gartedex.streetlamp;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ChangePwdActivity extends BasicActivity implements View.OnClickListener{

    private boolean isNewHide = true;
    private boolean isOldHide = true;
    private boolean isSureHid = true;

    EditText oldPwd;
    EditText newPwd;
    EditText surePwd;

    ImageView oldImg;
    ImageView newImg;
    ImageView sureImg;

    Button okButton;
    ImageView backImg;

    /**
     * Shared by all three touch handlers. Each handler stores the field's text length here before
     * swapping the transformation method, then puts the caret back at the end.
     */
    int selectEndIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        oldPwd = findViewById(R.id.oldpwd);

        // When the field loses focus while empty, a toast asks for the old password and the hint
        // comes back. When it gains focus, the hint is cleared so it does not sit beside typed
        // text.
        oldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(oldPwd.getText().length()==0) {
                        IToast.showTextToast(ChangePwdActivity.this,"请输入旧密码");
                    }
                    oldPwd.setHint("请输入...");
                }else{
                    oldPwd.setHint("");
                }
            }
        });
        newPwd = findViewById(R.id.newpwd);

        // Only toggles the hint. No check runs here, because the match is checked when the
        // confirmation field loses focus.
        newPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus){
                    newPwd.setHint("请输入...");
                }else{
                    newPwd.setHint("");
                }
            }
        });
        surePwd = findViewById(R.id.surepwd);

        surePwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus){
                    // Warns only when the confirmation is non-empty and differs from the new
                    // password, so leaving a blank confirmation stays silent.
                    if( !surePwd.getText().toString().equals(newPwd.getText().toString() ) && surePwd.getText().length()>0 ){
                        IToast.showTextToast(ChangePwdActivity.this,"确认密码与新密码不一致");
                    }
                    surePwd.setHint("请确认...");
                }else{
                    surePwd.setHint("");
                }
            }
        });
        oldImg = findViewById(R.id.oldimg);
        newImg = findViewById(R.id.newimg);
        sureImg = findViewById(R.id.sureimg);

        okButton = findViewById(R.id.changeok);
        backImg = findViewById(R.id.pwdback);

        okButton.setOnClickListener(this);
        backImg.setOnClickListener(this);

        // Pressing shows the plain text and releasing masks it again. Other actions, such as a
        // move, change neither the mask nor the icon and only restore the caret.
        newImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                selectEndIndex = newPwd.getText().length();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        newImg.setImageResource(R.mipmap.open);
                        HideReturnsTransformationMethod showMethod = HideReturnsTransformationMethod.getInstance();
                        newPwd.setTransformationMethod(showMethod);
                            break;
                    case MotionEvent.ACTION_UP:
                        newImg.setImageResource(R.mipmap.hide);
                        TransformationMethod hideMethod = PasswordTransformationMethod.getInstance();
                        newPwd.setTransformationMethod(hideMethod);
                        break;

                }
                newPwd.setSelection(selectEndIndex);
                // Returning true claims the gesture at ACTION_DOWN; without it, the view would not
                // receive the ACTION_UP that re-masks the field.
                return true;
            }
        });

        oldImg.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                selectEndIndex = oldPwd.getText().length();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldImg.setImageResource(R.mipmap.open);
                        HideReturnsTransformationMethod showMethod = HideReturnsTransformationMethod.getInstance();
                        oldPwd.setTransformationMethod(showMethod);
                        break;
                    case MotionEvent.ACTION_UP:
                        oldImg.setImageResource(R.mipmap.hide);
                        TransformationMethod hideMethod = PasswordTransformationMethod.getInstance();
                        oldPwd.setTransformationMethod(hideMethod);
                        break;

                }
                oldPwd.setSelection(selectEndIndex);
                return true;
            }
        });

        sureImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                selectEndIndex = surePwd.getText().length();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sureImg.setImageResource(R.mipmap.open);
                        HideReturnsTransformationMethod showMethod = HideReturnsTransformationMethod.getInstance();
                        surePwd.setTransformationMethod(showMethod);
                        break;
                    case MotionEvent.ACTION_UP:
                        sureImg.setImageResource(R.mipmap.hide);
                        TransformationMethod hideMethod = PasswordTransformationMethod.getInstance();
                        surePwd.setTransformationMethod(hideMethod);
                        break;

                }
                surePwd.setSelection(selectEndIndex);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v){

        switch (v.getId()){
            case R.id.pwdback:
                finish();
                break;
            case R.id.changeok:
            {
                String newPassword = newPwd.getText().toString();
                String oldPassword = oldPwd.getText().toString();
                String confirmPassword = surePwd.getText().toString();
                // Any empty field, or a new password that differs from the confirmation, stops the
                // request. For example, new "abc" with confirmation "abd" only shows the toast.
                if( !newPassword.equals(confirmPassword) || newPassword.length()==0 || oldPassword.length()==0|| confirmPassword.length()==0) {
                    IToast.showTextToast(ChangePwdActivity.this,"检查密码输入是否正确");
                }else queryFromServer(NetAddress.modifyPassword,confirmPassword,newPassword,oldPassword);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts from the map HttpUtil.bodyBuilder returns, adds the three password keys, serializes
     * it to JSON and posts it with the stored token. The result toasts are posted back to the UI
     * thread.
     */
    private void queryFromServer(String address,String confirmPwd,String newPwd,String oldPwd){

        HashMap<String,Object> map  = HttpUtil.bodyBuilder();
        map.put("confirmPassword",confirmPwd);
        map.put("newPassword",newPwd);
        map.put("oldPassword",oldPwd);
        String jsonStr = HttpUtil.toJson(map);
        RequestBody body = RequestBody.create(HttpUtil.JSON, jsonStr);
        HttpUtil.sendOkHttpPostWithToken(address, new Callback() {
            @Override
            public void onResponse(Call call,Response response) throws IOException {
                // A 401 is passed to the shared handler, and the response is closed without
                // showing any password toast.
                if(response.code() == 401) {
                    HttpUtil.codeIs401(ChangePwdActivity.this);
                    response.close();
                    return;
                }
                // Only the status is used; code() still answers after close.
                response.close();
                ChangePwdActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only 200 counts as success; every other status, including redirects or
                        // other 2xx codes, shows the failure toast.
                        if(response.code() == 200) {
                            IToast.showTextToast(ChangePwdActivity.this, "修改密码成功");
                        }else {
                            IToast.showTextToast(ChangePwdActivity.this, "修改密码失败");
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call,IOException e){
                // Network or I/O failures show the same failure toast as a non-200 status.
                ChangePwdActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IToast.showTextToast(ChangePwdActivity.this, "修改密码失败");
                    }
                });
            }
        }, body);
    }
}
