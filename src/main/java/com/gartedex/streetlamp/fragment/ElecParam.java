/*
 * Shows a control cabinet's live electrical readings. When the view is created, the fragment
 * inflates the layout and finds its text views. If it has arguments and
 * HttpUtil.otherAuthorization is set, it sends the "id" argument to NetAddress.cabinetRealtime.
 * The OkHttp callback parses the body into a CabinetDetail and posts updateElecParam to the UI
 * thread. That method fills this fragment's views and also the host CabinetActivity's nowElec and
 * totalElec views, so the host must be a CabinetActivity because getContext() is cast to it.
 */
package com.gartedex.streetlamp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartedex.streetlamp.CabinetActivity;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.gson.CabinetDetail;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ElecParam extends Fragment{
    View elecLayout;
    public TextView mainSwitch;//主开关状态
    public TextView intensity;//灯光控制亮度
    public TextView ua,ub,uc;
    public TextView ia,ib,ic;
    public TextView activePower;//有功功率
    public TextView runMode;//运行模式
    /**
     * Set from the cast context in onCreateView and used later from the network callback to post
     * work and show toasts.
     */
    CabinetActivity cabinetActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        elecLayout=inflater.inflate(R.layout.elecparam,container,false);
        cabinetActivity=(CabinetActivity)getContext();
        initialWidget();
        Bundle bundle=getArguments();
        // With no arguments or no otherAuthorization, no request is sent and the views keep
        // whatever text the layout gives them.
        if(bundle!=null&& HttpUtil.otherAuthorization!=null){
            queryCabinetRealtimeFromServer(NetAddress.cabinetRealtime,bundle.getString("id"));
        }
        return elecLayout;
    }

    //初始化控件
    private void initialWidget(){
        mainSwitch=elecLayout.findViewById(R.id.mainswitch);
        intensity=elecLayout.findViewById(R.id.intensity);
        ua=elecLayout.findViewById(R.id.ua);
        ub=elecLayout.findViewById(R.id.ub);
        uc=elecLayout.findViewById(R.id.uc);
        ia=elecLayout.findViewById(R.id.ia);
        ib=elecLayout.findViewById(R.id.ib);
        ic=elecLayout.findViewById(R.id.ic);
        activePower=elecLayout.findViewById(R.id.activepower);
        runMode=elecLayout.findViewById(R.id.runmode);
    }

    //查询实时数据
    private void queryCabinetRealtimeFromServer(String cabinetRealtime, String id) {
        HttpUtil.sendOkHttpRequestWithQuery(cabinetRealtime, id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure only shows a toast. No retry is made and the views keep their previous
                // text.
                IToast.showTextToast(cabinetActivity,"获取电参数失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked, so it is consumed for every
                // status. Only 401 and 200 are acted on, and any other code is dropped without a
                // message.
                final String responseText=response.body().string();
                if(response.code()==401){
                    HttpUtil.codeIs401(cabinetActivity);
                    return;
                }
                if(response.code()==200){
                    if(responseText!=null){
                        if(responseText.length()!=0){
                            // Parsing runs on the callback thread, and only the view update is
                            // posted to the UI thread.
                            final CabinetDetail cabinetDetail= Utility.getCabinetRealtime(responseText);
                            cabinetActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateElecParam(cabinetDetail);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    //更新电参数显示画面
    private void updateElecParam(CabinetDetail cabinetDetail) {
        // nowElec and totalElec belong to the host activity, and EnviroParam writes the same two
        // views from the same fields, so whichever response arrives last sets them.
        String now=String.valueOf(cabinetDetail.getThisEp());
        cabinetActivity.nowElec.setText(now);
        cabinetActivity.totalElec.setText(String.valueOf(cabinetDetail.getEp()));
        // Only 0 and 1 map to a label. Any other value, such as 2, leaves the previous text in
        // place.
        if(cabinetDetail.getMainSwitch()==0){
            mainSwitch.setText("关");
        }
        if(cabinetDetail.getMainSwitch()==1){
            mainSwitch.setText("开");
        }
        // The brightness is shown as a percent, so 75 becomes "75%".
        intensity.setText(String.valueOf(cabinetDetail.getIntensity())+"%");
        ua.setText(String.valueOf(cabinetDetail.getUa()));
        ub.setText(String.valueOf(cabinetDetail.getUb()));
        uc.setText(String.valueOf(cabinetDetail.getUc()));
        ia.setText(String.valueOf(cabinetDetail.getIa()));
        ib.setText(String.valueOf(cabinetDetail.getIb()));
        ic.setText(String.valueOf(cabinetDetail.getIc()));
        activePower.setText(String.valueOf(cabinetDetail.getP()));
        // Run mode 1 and 2 each have a label, and any other value keeps the previous text.
        if(cabinetDetail.getRunMode()==1){
            runMode.setText("手动");
        }
        if(cabinetDetail.getRunMode()==2){
            runMode.setText("智能");
        }
    }
}
