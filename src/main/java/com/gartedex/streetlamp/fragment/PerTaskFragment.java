/*
 * Shows a personal settings page with the user's name and the app version, and routes taps on four
 * controls through one onClick switch. The call control opens a dialog. Change password and repair
 * start screens through implicit intents with custom actions and categories. Exit first calls
 * SaveDatum, then sends an unsubscribe request carrying the device IMEI, opens the login screen
 * and finishes the host activity. The unsubscribe request is asynchronous, so the logout
 * navigation goes ahead without waiting for its reply.
 */
package com.gartedex.streetlamp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.db.SharedPreference;
import com.gartedex.streetlamp.dialog.CallDialog;
import com.gartedex.streetlamp.util.HttpUtil;
import com.gartedex.streetlamp.util.SystemUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PerTaskFragment extends Fragment implements View.OnClickListener{

    /*personal layout*/
    View perTaskLayout;

    /*call to server*/
    TextView callTxt;

    /*telephone*/
    TextView phoneNumTxt;

    /*change password*/
    RelativeLayout changePwd;

    /*be sure to repaire the troubble*/
    RelativeLayout repair;

    /*display the role name*/
    TextView roleName;

    /*exit*/
    Button exit;

    TextView appVersion;

    /*when view is created*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        perTaskLayout=inflater.inflate(R.layout.pertask,container,false);
        callTxt=perTaskLayout.findViewById(R.id.calltoserver);
        phoneNumTxt=perTaskLayout.findViewById(R.id.tellphone);
        changePwd=perTaskLayout.findViewById(R.id.changepwd);
        repair=perTaskLayout.findViewById(R.id.repair);
        roleName=perTaskLayout.findViewById(R.id.rolename);
        exit=perTaskLayout.findViewById(R.id.exit);
        appVersion=perTaskLayout.findViewById(R.id.version);
        // The version label is a fixed string and is not read from the installed package.
        appVersion.setText("v1.0.0");
        callTxt.setOnClickListener(this);
        changePwd.setOnClickListener(this);
        repair.setOnClickListener(this);
        exit.setOnClickListener(this);
        // Shows the static HttpUtil.realName, whatever value it holds when this view is built.
        roleName.setText(HttpUtil.realName);
        return perTaskLayout;
    }

    /*when a button is clicked*/
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.calltoserver:
                // The dialog is shown under an empty tag.
                FragmentManager fm=getFragmentManager();
                CallDialog callDialog=new CallDialog(getContext());
                callDialog.show(fm,"");
                break;
            case R.id.changepwd:
                // Implicit intents like this one need an activity whose intent filter declares
                // this action and category; if none matches, startActivity throws
                // ActivityNotFoundException.
                Intent changePwdIntent=new Intent("android.intent.action.CHANGEPWD");
                changePwdIntent.addCategory("android.intent.category.CHANGEPWD");
                startActivity(changePwdIntent);
                break;
            case R.id.exit:
                // SaveDatum is called with a null key and an empty value before the unsubscribe
                // request and the navigation.
                SharedPreference.SaveDatum(getContext(),null,"");
                queryDeletePushFromServer(NetAddress.unsubscribePush, SystemUtil.getIMEI());

                Intent loginIntent=new Intent("android.intent.action.LOGIN");
                loginIntent.addCategory("android.intent.category.LOGIN");
                startActivity(loginIntent);
                // Finishing the host removes it from the back stack, so Back from the login screen
                // does not return here.
                getActivity().finish();
                break;
            case R.id.repair:
                Intent repairIntent=new Intent("android.intent.action.REPAIR");
                repairIntent.addCategory("android.intent.category.REPAIR");
                startActivity(repairIntent);
                break;
            default:
        }
    }

    /*query unsubscribePush from server*/
    public void queryDeletePushFromServer(String address,String query){
        HttpUtil.sendOkHttpRequestWithQuerySN(address, query, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // After a 401 is handed to codeIs401, the next check also catches it, because 401
                // is not 200, and closes the response.
                if(response.code()==401){
                    HttpUtil.codeIs401(getActivity());
                }
                if(response.code()!=200){
                    response.close();
                    return;
                }
                // The body is read only for a 200 reply.
                final String responseText = response.body().string();
                if(responseText!=null){
                    int textLen=responseText.length();
                }
            }
        });
    }
}
