/*
 * Shows a control cabinet's environmental readings (brightness, temperature, humidity and the two
 * door states) and follows the same flow as ElecParam. onCreateView finds the views and, if
 * arguments and HttpUtil.otherAuthorization are present, queries NetAddress.cabinetRealtime with
 * the "id" argument. A 200 response with a non-empty body is parsed into a CabinetDetail and
 * applied on the UI thread by updateEnviromentParam. The host must be a CabinetActivity, because
 * its nowElec and totalElec views are written too.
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

public class EnviroParam extends Fragment {
    View enviroLayout;
    public TextView sunshine;
    public TextView temperature;
    public TextView humidity;
    public TextView doorBack;//后门
    public TextView doorFront;//前门
    CabinetActivity cabinetActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        enviroLayout=inflater.inflate(R.layout.enviroparam,container,false);
        cabinetActivity=(CabinetActivity)getContext();
        initialWidget();
        Bundle bundle=getArguments();
        // No request is sent without arguments or without otherAuthorization, so the layout text
        // stays as inflated.
        if(bundle!=null&& HttpUtil.otherAuthorization!=null){
            queryCabinetRealtimeFromServer(NetAddress.cabinetRealtime,bundle.getString("id"));
        }
        return enviroLayout;
    }

    private void initialWidget() {
        sunshine=enviroLayout.findViewById(R.id.sunshine);
        temperature=enviroLayout.findViewById(R.id.temperature);
        humidity=enviroLayout.findViewById(R.id.humidity);
        doorBack=enviroLayout.findViewById(R.id.doorback);
        doorFront=enviroLayout.findViewById(R.id.doorfront);
    }

    private void queryCabinetRealtimeFromServer(String cabinetRealtime, String id) {
        HttpUtil.sendOkHttpRequestWithQuery(cabinetRealtime, id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The toast is posted to the UI thread rather than shown from the callback thread.
                cabinetActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IToast.showTextToast(cabinetActivity,"获取环境参数失败");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The status is checked before the body is read. 401 goes to codeIs401, and any
                // other non-200 code is dropped without a message. Both close the unread response.
                if(response.code()==401){
                    HttpUtil.codeIs401(cabinetActivity);
                    response.close();
                    return;
                }
                if(response.code()!=200){
                    response.close();
                    return;
                }
                // The body is only read for a 200 response.
                final String responseText=response.body().string();
                if(responseText!=null){
                    // An empty body skips the update, so the views keep their previous values.
                    if(responseText.length()>0){
                        final CabinetDetail cabinetDetail=Utility.getCabinetRealtime(responseText);
                        cabinetActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateEnviromentParam(cabinetDetail);
                            }
                        });
                    }
                }
            }
        });
    }

    private void updateEnviromentParam(CabinetDetail cabinetDetail) {
        // These two views belong to the host activity and are also written by ElecParam from the
        // same response fields.
        String now=String.valueOf(cabinetDetail.getThisEp());
        cabinetActivity.nowElec.setText(now);
        cabinetActivity.totalElec.setText(String.valueOf(cabinetDetail.getEp()));
        // The brightness value goes into the sunshine view as a plain number, with no unit or
        // formatting.
        String sunshineTime=String.valueOf(cabinetDetail.getBrightness());
        sunshine.setText(sunshineTime);
        temperature.setText(String.valueOf(cabinetDetail.getTemperature()));
        // Humidity gets a percent sign, so 60 becomes "60%".
        String humidityStr=String.valueOf(cabinetDetail.getHumidity())+"%";
        humidity.setText(humidityStr);
        // Each door is checked on its own: 0 and 1 get a label, and any other value leaves that
        // door's previous text.
        if(cabinetDetail.getDoorBack()==0){
            doorBack.setText("关");
        }
        if(cabinetDetail.getDoorBack()==1){
            doorBack.setText("开");
        }
        if(cabinetDetail.getDoorFront()==0){
            doorFront.setText("关");
        }
        if(cabinetDetail.getDoorFront()==1){
            doorFront.setText("开");
        }
    }
}
