/*
 * Shows the real-time loop readings of one control cabinet inside CabinetActivity. onCreateView
 * binds the views and requests the realtime data for the "id" argument, but only when arguments
 * exist and HttpUtil.otherAuthorization is set. The reply is parsed through Utility and passed to
 * updateLoopParam on the UI thread. updateLoopParam writes the cabinet's energy figures into the
 * host activity's views and builds one selectable button per loop. Clicking a button copies that
 * loop's switch state, intensity, voltage, current and power into the shared detail views, records
 * its index in nowLoop, highlights it and greys the rest.
 */
package com.gartedex.streetlamp.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartedex.streetlamp.CabinetActivity;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.gson.CabinetDetail;
import com.gartedex.streetlamp.gson.Loop;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoopInfo extends Fragment {
    /**
     * Host activity, taken from getContext. It must be a CabinetActivity, because the cast fails
     * otherwise and its nowElec and totalElec views are written directly.
     */
    CabinetActivity cabinetActivity;
    public View loopLayout;
    /**
     * Detail views for the selected loop; every button's click handler overwrites them.
     */
    public TextView loopSwitch;
    public TextView loopIntensity;
    public TextView outVol;
    public TextView outCurr;
    public TextView outPower;
    /**
     * Index of the loop whose readings are shown. Only button clicks set it, so it keeps its
     * default 0 until the first click, even though loop 0 is displayed at first.
     */
    public int nowLoop;

    /**
     * Container that receives one button per loop, in loop order.
     */
    LinearLayout loopContainer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loopLayout = inflater.inflate(R.layout.loopinfo,container, false);
        cabinetActivity= (CabinetActivity) getContext();
        initialWidget();
        Bundle bundle=getArguments();
        // With no arguments or no authorization value, no request is made and the views keep their
        // layout defaults.
        if (bundle != null&&HttpUtil.otherAuthorization!=null) {
            queryCabinetRealtimeFromServer(NetAddress.cabinetRealtime, bundle.getString("id"));
        }
        return loopLayout;
    }

    private void initialWidget() {
        loopSwitch =loopLayout.findViewById(R.id.loopswitch);
        loopIntensity =loopLayout.findViewById(R.id.loopintensity);
        outVol =loopLayout.findViewById(R.id.outvol);
        outCurr =loopLayout.findViewById(R.id.outcurr);
        outPower =loopLayout.findViewById(R.id.outpower);
        loopContainer =loopLayout.findViewById(R.id.loopcontainer);
    }
    //通信部分
    private void queryCabinetRealtimeFromServer(String address, String queryParam) {
        HttpUtil.sendOkHttpRequestWithQuery(address, queryParam, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure callbacks run off the main thread, so the toast is posted to the UI
                // thread.
                cabinetActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IToast.showTextToast(cabinetActivity, "获取控制柜回路信息失败");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // After a 401 is handled, control falls through to the non-200 check below, which
                // closes the response and returns.
                if (response.code() == 401) {
                    HttpUtil.codeIs401(cabinetActivity);
                }
                if (response.code() != 200) {
                    // Closing releases the connection when the body is never read.
                    response.close();
                    return;
                }
                final String responseText = response.body().string();
                // An empty body skips parsing and leaves the views as they were.
                if (responseText != null && responseText.length() != 0) {
                    final CabinetDetail cabinetDetail = Utility.getCabinetRealtime(responseText);
                    // Views may be changed only on the UI thread, so the parsed result is posted
                    // there.
                    cabinetActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateLoopParam(cabinetDetail);
                        }
                    });
                }
            }
        });
    }


    /**
     * Runs on the UI thread. Writes this-period and total energy into the activity, then creates a
     * button for each loop, if there are any: the first starts highlighted with its readings
     * shown, and the rest start grey. btnLists holds the buttons in creation order, so a list
     * index equals a loop index; the click handlers read the list only later, after all buttons
     * are added.
     */
    private void updateLoopParam(CabinetDetail cabinetDetail) {
        final String now = String.valueOf(cabinetDetail.getThisEp());
        cabinetActivity.nowElec.setText(now);
        cabinetActivity.totalElec.setText(String.valueOf(cabinetDetail.getEp()));
        final List<Button> btnLists = new ArrayList<Button>();

        final int loopCount=cabinetDetail.getLoops().size();
        final List<Loop> loops=cabinetDetail.getLoops();

        //布局更新
        if(cabinetDetail.getLoops().size() != 0){
            for(int i=0;i<loopCount;i++){
                LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvLayoutParams.setMargins(0, 0, 10, 0);
                tvLayoutParams.gravity = Gravity.CENTER;
                // A defStyleAttr of 0 applies no theme button style, so size, padding and
                // background come only from the calls below.
                final Button loopButton=new Button(cabinetActivity,null,0);
                loopButton.setLayoutParams(tvLayoutParams);
                loopButton.setPadding(33,8,33,8);
                loopButton.setTextSize(14);
                if(i == 0) {
                    loopButton.setText("回路1");
                    loopButton.setBackgroundResource(R.drawable.looped_sp);
                    loopButton.setTextColor(Color.parseColor("#10daad"));
                    // Only switch values 0 and 1 are mapped, to "关" and "开"; any other value
                    // leaves the previous text.
                    if (loops.get(0).getLoopSwitch() == 0)
                        loopSwitch.setText("关");
                    if (loops.get(0).getLoopSwitch() == 1)
                        loopSwitch.setText("开");
                    final String intensityStr = String.valueOf(loops.get(0).getIntensity());
                    // Intensity is shown with a percent sign appended, so 80 becomes "80%".
                    loopIntensity.setText(intensityStr + "%");
                    final String outVolStr = String.valueOf(loops.get(0).getU());
                    outVol.setText(outVolStr);
                    final String outIStr = String.valueOf(loops.get(0).getI());
                    outCurr.setText(outIStr);
                    final String outPStr = String.valueOf(loops.get(0).getP());
                    outPower.setText(outPStr);

                    // Loop 0's handler repeats the initial display. Its restyle loop starts at j =
                    // 1, so it runs only when there are at least two buttons; it then highlights
                    // button 0 and greys each other button.
                    loopButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nowLoop=0;
                            if (loops.get(0).getLoopSwitch() == 0)
                                loopSwitch.setText("关");
                            if (loops.get(0).getLoopSwitch() == 1)
                                loopSwitch.setText("开");
                            final String intensityStr = String.valueOf(loops.get(0).getIntensity());
                            loopIntensity.setText(intensityStr + "%");
                            final String outVolStr = String.valueOf(loops.get(0).getU());
                            outVol.setText(outVolStr);
                            final String outIStr = String.valueOf(loops.get(0).getI());
                            outCurr.setText(outIStr);
                            final String outPStr = String.valueOf(loops.get(0).getP());
                            outPower.setText(outPStr);
                            for (int j = 1; j < btnLists.size(); j++) {
                                btnLists.get(0).setTextColor(Color.parseColor("#10daad"));
                                btnLists.get(0).setBackgroundResource(R.drawable.looped_sp);
                                btnLists.get(j).setTextColor(Color.parseColor("#8899a3"));
                                btnLists.get(j).setBackgroundResource(R.drawable.loop_sp);
                            }
                        }
                    });
                    // The first button is added with its params passed explicitly; the others rely
                    // on the params already set through setLayoutParams.
                    loopContainer.addView(loopButton,tvLayoutParams);
                    btnLists.add(loopButton);
                }
                else{
                    // Copied into a final local so each click handler keeps its own loop index
                    // instead of the changing i.
                    final int loopIndex=i;
                    loopButton.setText("回路"+String.valueOf(1+i));
                    // The tag stores the loop index, which the handler compares with list
                    // positions to decide which button to highlight.
                    loopButton.setTag(Integer.valueOf(i));
                    loopButton.setBackgroundResource(R.drawable.loop_sp);
                    loopButton.setTextColor(Color.parseColor("#8899a3"));
                    loopButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nowLoop = loopIndex;
                            if (loops.get(loopIndex).getLoopSwitch() == 0)
                                loopSwitch.setText("关");
                            if (loops.get(loopIndex).getLoopSwitch() == 1)
                                loopSwitch.setText("开");
                            final String intensityStr = String.valueOf(loops.get(loopIndex).getIntensity());
                            loopIntensity.setText(intensityStr + "%");
                            final String outVolStr = String.valueOf(loops.get(loopIndex).getU());
                            outVol.setText(outVolStr);
                            final String outIStr = String.valueOf(loops.get(loopIndex).getI());
                            outCurr.setText(outIStr);
                            final String outPStr = String.valueOf(loops.get(loopIndex).getP());
                            outPower.setText(outPStr);
                            //将该按钮置为亮色，其余按钮置为灰色
                            for (int j = 0; j < btnLists.size(); j++) {
                                // This match works because buttons are added to btnLists in loop
                                // order, so position j is loop j.
                                if (j == ((Integer) loopButton.getTag()).intValue()) {
                                    btnLists.get(j).setTextColor(Color.parseColor("#10daad"));
                                    btnLists.get(j).setBackgroundResource(R.drawable.looped_sp);
                                } else {
                                    btnLists.get(j).setTextColor(Color.parseColor("#8899a3"));
                                    btnLists.get(j).setBackgroundResource(R.drawable.loop_sp);
                                }
                            }
                        }
                    });
                    loopContainer.addView(loopButton);
                    btnLists.add(loopButton);
                }
            }
        }
    }
}
