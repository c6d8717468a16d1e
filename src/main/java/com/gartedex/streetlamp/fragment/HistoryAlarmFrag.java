/*
 * Lists historical alarms in a paged RecyclerView. onCreateView builds the list, requests page 1
 * and wires the filter icon and pull-to-refresh. Each page is posted as JSON with "current" and
 * "size", and the response is parsed on the UI thread into Alarm rows appended to selectList,
 * which the adapter shows. When a scroll stops at the end of the loaded rows, the next page is
 * requested. In "ALL" mode that uses askPageNo and pageCount, and in "PART" mode it uses the
 * ScreenAlarms view's own page counter and body. Refresh resets askPageNo, selectList and dataType
 * together so paging restarts from page 1.
 */
package com.gartedex.streetlamp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartedex.streetlamp.HomeActivity;
import com.gartedex.streetlamp.MyApplication;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.cls.Alarm;
import com.gartedex.streetlamp.cls.CabinetAlarmAdapter;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.controls.ScreenAlarms;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.gson.AlarmDetail;
import com.gartedex.streetlamp.util.DateUtil;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HistoryAlarmFrag extends Fragment implements View.OnClickListener {
    View historyLayout;//布局界面
    RecyclerView mRecyclerView;//报警列表
    public CabinetAlarmAdapter adapter;//控制柜结点容器
    public List<Alarm> selectList;//历史报警信息结点

    public ImageView noRecord;//无记录
    ImageView screenAlarm;//筛选

    /**
     * This is the next page a scroll will ask for. It starts at 2 because initialRecycler already
     * requests page 1, and it moves up by one after each scroll request.
     */
    private int askPageNo=2;
    /**
     * Holds the server's total from the latest non-empty response and is copied into the adapter.
     */
    private long totalItems=0;//总项数
    private final int UPDATE_DATA=3;
    /**
     * Sent as "size" in each request and used as the divisor for pageCount.
     */
    public int itemCount=6;//每页显示条数
    /**
     * Stays 0 until a non-empty response arrives, so no "ALL" scroll load happens before then.
     */
    private long pageCount=0;//总页数
    /**
     * Chooses which source the scroll listener pages: "ALL" calls queryFromServer, and "PART"
     * calls ScreenAlarms.queryFromServerIntime.
     */
    public String dataType="ALL";

    private SwipeRefreshLayout swipeRefreshLayout;

    ScreenAlarms screenAlarms;
    /**
     * Holds the count of rows up to and including the last fully visible one, which is compared
     * with the adapter's item count.
     */
    private int lastLoadDataItemPosition;


    public HistoryAlarmFrag() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        historyLayout = inflater.inflate(R.layout.historyalarm, container, false);
        // The same list object is later handed to the adapter through setList, so clearing it also
        // empties what the adapter shows.
        selectList=new ArrayList<>();
        noRecord=historyLayout.findViewById(R.id.norecord);
        screenAlarm=historyLayout.findViewById(R.id.screenimage);
        screenAlarms=historyLayout.findViewById(R.id.screenalarm);
        screenAlarm.setOnClickListener(this);
        initialRecycler();
        initSwipRefresh();
        return historyLayout;
    }

    /**
     * 初始化下拉刷新
     */
    private void initSwipRefresh() {
        swipeRefreshLayout=historyLayout.findViewById(R.id.swipehistoryalarm);
        swipeRefreshLayout.setColorSchemeResources(R.color.progressBar);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging restarts: page 1 is requested now, so the next scroll asks for page 2.
                askPageNo=2;
                isSwipeRefresh=true;
                selectList.clear();
                adapter.notifyDataSetChanged();
                dataType="ALL";//历史报警
                queryFromServer(1);
                // The spinner is stopped right after the request is sent, before any response
                // arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // The icon toggles the filter panel between VISIBLE and GONE. An INVISIBLE panel is left
        // as it is.
        if(id==R.id.screenimage){
            if(screenAlarms.getVisibility()==View.VISIBLE){
                screenAlarms.setVisibility(View.GONE);
            }else if(screenAlarms.getVisibility()==View.GONE){
                screenAlarms.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initialRecycler() {
        mRecyclerView=historyLayout.findViewById(R.id.cabinethistoryrecycler);
        adapter=new CabinetAlarmAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // More rows load only when scrolling stops with the last adapter row fully
                // visible.
                if((newState==RecyclerView.SCROLL_STATE_IDLE)&&(lastLoadDataItemPosition==adapter.getItemCount())){
                    // The post-increment requests the current page and then advances. With
                    // pageCount 3, pages 2 and 3 are requested, and then 4 > 3 stops further
                    // requests.
                    if(askPageNo<=pageCount&&dataType.equals("ALL")){
                        queryFromServer(askPageNo++);
                    }
                    if(screenAlarms.askPageNo<=screenAlarms.pageCount&&dataType.equals("PART")){
                        // The host activity is cast to HomeActivity, so this path needs that host.
                        screenAlarms.queryFromServerIntime(screenAlarms.askPageNo++,screenAlarms.body,(HomeActivity) getActivity());
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager=recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    LinearLayoutManager linearLayoutManager=(LinearLayoutManager)layoutManager;
                    int firstVisibleItemPosition=linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition= linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // This reduces to lastVisible + 1. If rows 2 to 5 are on screen, the result is
                    // 6. If no row is fully visible, findLastCompletelyVisibleItemPosition returns
                    // -1 and the result is 0.
                    lastLoadDataItemPosition=firstVisibleItemPosition+(lastVisibleItemPosition-firstVisibleItemPosition)+1;
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        queryFromServer(1);//从第一页开始
    }

    //是否是下拉刷新
    private boolean isSwipeRefresh;

    //详细记录需要截断
    public static String detailToShort(String content){
        // Content of up to 20 characters is returned unchanged. A 25-character string becomes its
        // first 20 characters plus "...", which is 23 characters.
        if(content.length()<=20){
            return content;
        }else{
            String shortContent=content.substring(0,20);
            shortContent=shortContent+"...";
            return shortContent;
        }
    }

    private void queryFromServer(final int page){
        // The request body starts from HttpUtil.bodyBuilder's map, adds the page number and page
        // size, and is sent as JSON with the token request.
        HashMap<String,Object> map=HttpUtil.bodyBuilder();
        map.put("current",page);
        map.put("size",itemCount);
        String data=HttpUtil.toJson(map);
        RequestBody requestBody=RequestBody.create(HttpUtil.JSON,data);
        HttpUtil.sendOkHttpPostWithToken(NetAddress.getHistoryAlarm, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IToast.showTextToast(MyApplication.applicationContext,"获取历史告警失败");
                // A failed scroll load gives its page back, so the next scroll asks for it again.
                historyLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 is never handed back. If page 3 fails while askPageNo is already
                        // 4, askPageNo returns to 3.
                        if(page>1){
                            askPageNo=Math.min(askPageNo,page);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 401 goes to codeIs401 without reading the body.
                if(response.code()==401){
                    HttpUtil.codeIs401(getActivity());
                    response.close();
                    return;
                }
                final String responseText=response.body().string();
                // Parsing and view updates run on the UI thread because OkHttp calls back on a
                // worker thread. The fragment may have left its activity meanwhile.
                FragmentActivity activity=getActivity();
                if(activity==null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.gartedex.streetlamp.gson.Alarm alarm= Utility.getAlarms(responseText);
                        List<AlarmDetail> alarmDetails=alarm==null?null:alarm.getRecords();
                        //没有收到消息需要处理下
                        if(alarm==null||alarmDetails==null||alarmDetails.size()==0){
                            // Any empty or unparsable response shows the no-record image, even
                            // when earlier pages are already listed. The list itself is not
                            // cleared.
                            noRecord.setVisibility(View.VISIBLE);
                        }else{
                            noRecord.setVisibility(View.GONE);
                            // The total and page count are refreshed from every non-empty page, so
                            // a change in the server total changes how far scrolling can go.
                            totalItems=alarm.getTotal();
                            // This is ceiling division by the page size of 6: a total of 13 gives 3 pages, and 12
                            // gives 2.
                            pageCount=totalItems%itemCount==0?(totalItems/itemCount):(totalItems/itemCount+1);
                            adapter.totalItems=totalItems;
                            getData(alarmDetails);//提取有效数据
                        }
                    }
                });
            }
        },requestBody);
    }

    /**
     * 提取有效数据
     */
    public void getData(List<AlarmDetail> alarmDetails) {
        // Rows are appended, not replaced, so pages accumulate. Refresh clears selectList before
        // requesting page 1 again.
        for(AlarmDetail alarmDetail:alarmDetails){
            Alarm alarm=new Alarm();
            int levelInt=alarmDetail.getLevel();
            // Levels 0, 1 and 2 each have a label, and any other level gets an empty string.
            if(levelInt==0){
                alarm.setLevel("一般");
            }
            else if(levelInt==1){
                alarm.setLevel("错误");
            }
            else if(levelInt==2){
                alarm.setLevel("严重");
            }
            else{
                alarm.setLevel("");
            }
            alarm.setCabinet(alarmDetail.getControlCabinetName());
            alarm.setShortContent(detailToShort(alarmDetail.getContent()));
            alarm.setDetailContent(alarmDetail.getContent());
            // The list row uses a short month/day date. The recovery time is formatted in full
            // from the confirm time, while the occur time is kept as received.
            alarm.setShortOccurTime(DateUtil.transdateTogetSelfstrDate(alarmDetail.getTime(),"MM/dd"));
            alarm.setOccurTime(alarmDetail.getTime());
            alarm.setRecoveryTime(DateUtil.transdateTogetSelfstrDate(alarmDetail.getConfirmTime(),"yyyy/MM/dd HH:mm:ss"));
            alarm.setName(alarmDetail.getName());
            alarm.setId(alarmDetail.getId());
            int state=alarmDetail.getState();
            // State 0 and 1 each have a label, and any other state is shown as empty.
            if(state==0){
                alarm.setState("恢复");
            }
            else if(state==1){
                alarm.setState("发生");
            }else {
                alarm.setState("");
            }
            selectList.add(alarm);
        }
        // The same list is passed on every call, followed by a full redraw rather than an insert
        // notification.
        adapter.setList(selectList);
        adapter.notifyDataSetChanged();
    }
}
