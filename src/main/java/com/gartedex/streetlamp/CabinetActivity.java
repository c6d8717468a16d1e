/*
 * Shows one cabinet's detail screen. The cabinet name and id come from the launching Intent, and
 * the id is put in a Bundle that every tab fragment receives as its arguments. Four tab labels
 * each swap a new fragment into one container and move the bold label and underline to match. On
 * every resume the activity rebinds the MQTT service to this cabinet's topics, asks the server for
 * the cabinet's lamps and resets to the electrical tab. The server reply is parsed on the HTTP
 * callback thread, and the list is rebuilt on the UI thread.
 */
package com.gartedex.streetlamp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.gartedex.streetlamp.cls.Light;
import com.gartedex.streetlamp.cls.LightAdapter;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.fragment.ElecParam;
import com.gartedex.streetlamp.fragment.EnviroParam;
import com.gartedex.streetlamp.fragment.LoopInfo;
import com.gartedex.streetlamp.fragment.Video;
import com.gartedex.streetlamp.service.MqttMsgService;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CabinetActivity extends BasicActivity implements View.OnClickListener{

    /**
     * Replaced by a new adapter each time iniRecycler runs, so references to an older adapter go
     * stale.
     */
    public LightAdapter adapter;
    /**
     * Cleared and refilled from each server reply; the adapter is handed this same list object
     * rather than a copy made here.
     */
    public List<Light> selectList = new ArrayList<>();
    private TextView elecParam;
    private TextView loopInfo;
    private TextView enviroParam;
    private TextView video;
    private LinearLayout elecUnderLine;
    private LinearLayout loopUnderLine;
    private LinearLayout enviroUnderLine;
    private LinearLayout videoUnderLine;
    private ImageView cabinetBack;
    private TextView cabinetTitle;
    private RecyclerView mRecyclerView;
    public LinearLayout part1;
    public LinearLayout part2;
    public FrameLayout part3;
    public LinearLayout part4;
    public TextView nowElec;
    public TextView totalElec;
    public String id; //获取本次跳转点击的灯具站
    /**
     * Reused across resumes and cleared before each rebind, so topics from an earlier resume are
     * not carried over.
     */
    private List<String> topics = new ArrayList<>();
    /**
     * Holds only "id" once onCreate has run; the same Bundle object is set as arguments on every
     * tab fragment.
     */
    Bundle bundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen(this);
        setContentView(R.layout.activity_cabinet);
        // Must run before the title is set, because cabinetTitle is only looked up inside
        // iniWidget.
        iniWidget();
        Intent intent = getIntent();
        cabinetTitle.setText(intent.getStringExtra("name"));
        id = intent.getStringExtra("id");
        // The bundle is filled after iniWidget has already committed its first fragment, so that
        // fragment never sees the id.
        bundle.putString("id",id);
    }

    //重新订阅mqtt主题，查询灯具信息并显示电参数页面
    @Override
    public void onResume(){

        super.onResume();
        // Runs before the query so the live topics are bound to this cabinet's id, which onCreate
        // has already read from the Intent.
        initMqtt();
        // Asynchronous; the lamp list is filled in later on the UI thread when the reply arrives.
        queryLightRealtimeFromServer(NetAddress.cabinetLamps,id);
        Fragment frag = new ElecParam();
        frag.setArguments(bundle);
        transFrag(frag);
        // Resets the tab styling to match the electrical fragment just committed, whichever tab
        // was selected before the activity was paused.
        reUnderLine();
    }

    /**
     * Applies the same styling as the elecparam branch of onClick: bold plus a visible underline
     * for the electrical tab, normal text and hidden underlines for the other three.
     */
    private void reUnderLine(){
        elecParam.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); //设置字体为粗体
        elecUnderLine.setVisibility(View.VISIBLE);
        loopInfo.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        loopUnderLine.setVisibility(View.INVISIBLE);
        enviroParam.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        enviroUnderLine.setVisibility(View.INVISIBLE);
        video.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        videoUnderLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Unbinds whatever the service was subscribed to and points its static context at this
     * activity before rebinding. With id "12" and a role code of "R", the topics are "L/12",
     * "C/12" and "A/R".
     */
    private void initMqtt(){
        MqttMsgService.disBinded();
        MqttMsgService.context = CabinetActivity.this;
        topics.clear();
        topics.add("L/"+id);
        topics.add("C/"+id);
        topics.add("A/"+HttpUtil.roleCode);
        MqttMsgService.reBinded(topics);
    }

    private void iniWidget(){
        part1 = findViewById(R.id.part1);
        part2 = findViewById(R.id.part2);
        part3 = findViewById(R.id.part3);
        part4 = findViewById(R.id.part4);
        cabinetBack = findViewById(R.id.cabinetback);
        cabinetTitle = findViewById(R.id.cabinettitle);
        elecParam = findViewById(R.id.elecparam);
        loopInfo = findViewById(R.id.loopinfo);
        enviroParam = findViewById(R.id.enviroparam);
        video = findViewById(R.id.video);
        elecUnderLine = findViewById(R.id.elecunderline);
        loopUnderLine = findViewById(R.id.loopunderline);
        enviroUnderLine = findViewById(R.id.envirounderline);
        videoUnderLine = findViewById(R.id.videounderline);
        mRecyclerView = findViewById(R.id.lightsRecyler);
        nowElec = findViewById(R.id.nowelec);
        totalElec = findViewById(R.id.cabinettotalelec);

        //设置监听器
        elecParam.setOnClickListener(this);
        loopInfo.setOnClickListener(this);
        enviroParam.setOnClickListener(this);
        video.setOnClickListener(this);
        cabinetBack.setOnClickListener(this);

        // This fragment has no arguments; onResume, which follows onCreate, replaces it with one
        // that carries the bundle.
        transFrag(new ElecParam());
    }

    @Override
    public void onClick(View v){
        // Each tab case builds a fresh fragment with the shared bundle, bolds its own label, shows
        // its own underline and resets the other three before committing.
        switch (v.getId()){
            case R.id.elecparam:
            {
                Fragment frag = new ElecParam();
                frag.setArguments(bundle);
                elecParam.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); //设置字体为粗体
                elecUnderLine.setVisibility(View.VISIBLE);
                loopInfo.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                loopUnderLine.setVisibility(View.INVISIBLE);
                enviroParam.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                enviroUnderLine.setVisibility(View.INVISIBLE);
                video.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                videoUnderLine.setVisibility(View.INVISIBLE);
                transFrag(frag);
                break;
            }
            case R.id.enviroparam:
            {
                Fragment frag = new EnviroParam();
                frag.setArguments(bundle);
                elecParam.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                elecUnderLine.setVisibility(View.INVISIBLE);
                loopInfo.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                loopUnderLine.setVisibility(View.INVISIBLE);
                enviroParam.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                enviroUnderLine.setVisibility(View.VISIBLE);
                video.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                videoUnderLine.setVisibility(View.INVISIBLE);
                transFrag(frag);
                break;
            }
            case R.id.loopinfo:
            {
                Fragment frag = new LoopInfo();
                frag.setArguments(bundle);
                elecParam.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                elecUnderLine.setVisibility(View.INVISIBLE);
                loopInfo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                loopUnderLine.setVisibility(View.VISIBLE);
                enviroParam.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                enviroUnderLine.setVisibility(View.INVISIBLE);
                video.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                videoUnderLine.setVisibility(View.INVISIBLE);
                transFrag(frag);
                break;
            }
            case R.id.video:
            {
                Fragment frag = new Video();
                frag.setArguments(bundle);
                elecParam.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                elecUnderLine.setVisibility(View.INVISIBLE);
                loopInfo.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                loopUnderLine.setVisibility(View.INVISIBLE);
                enviroParam.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                enviroUnderLine.setVisibility(View.INVISIBLE);
                video.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                videoUnderLine.setVisibility(View.VISIBLE);
                transFrag(frag);
                break;
            }
            case R.id.cabinetback:
                // No break follows, so control falls into default, which only breaks; finishing is
                // the only effect.
                finish();
            default:
                break;
        }
    }

    /**
     * Converts server lamp records into display rows. Power gets a "(W)" suffix, so 60 becomes
     * "60(W)". A switch value of 1 shows "开", and 0 or any other value shows "关". Each call builds
     * a new adapter and a single-column vertical layout manager.
     */
    private void iniRecycler(List<com.gartedex.streetlamp.gson.Light> list){
        selectList.clear();
        for(com.gartedex.streetlamp.gson.Light light:list){
            Light lg =new Light();
            lg.setId(light.getId());
            lg.setNum(light.getNo());
            lg.setPower(light.getP()+"(W)");
            if(light.getLampSwitch()==0) {
                lg.setStatus("关");
            }else if(light.getLampSwitch()==1) {
                lg.setStatus("开");
            }else {
                lg.setStatus("关");
            }
            selectList.add(lg);
        }
        adapter = new LightAdapter(this);
        adapter.setList(selectList);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    public void queryLightRealtimeFromServer(String address,final String queryParam){
        HttpUtil.sendOkHttpRequestWithQuery(address, queryParam, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // After the 401 handler runs, the non-200 check below still closes the response
                // and returns.
                if(response.code() == 401) HttpUtil.codeIs401(CabinetActivity.this);
                if(response.code() != 200) { response.close(); return; }
                // The body can be read only once, and it is read here on the OkHttp thread, never
                // on the UI thread.
                final String responseText = response.body().string();
                if (responseText != null && responseText.length() != 0) {
                    final List<com.gartedex.streetlamp.gson.Light> lights = Utility.getCabinetLamp(responseText);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty parse result leaves the previously shown list in
                            // place instead of clearing it.
                            if (lights == null || lights.size() == 0) return;
                            iniRecycler(lights);
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clears the static context only if it still points here, so an activity that has since
        // rebound the service keeps its own reference.
        if (MqttMsgService.context == this) MqttMsgService.context = null;
    }

    /**
     * Replaces whatever sits in the cabinetfrag container and tags the new fragment "CABINETFRAG".
     * commit() schedules the change and does not apply it immediately.
     */
    private void transFrag(Fragment fragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.cabinetfrag,fragment,"CABINETFRAG");
        fragmentTransaction.commit();
    }
}
