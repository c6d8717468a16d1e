/*
 * Shows the current alarms as a paged list that grows as the user scrolls and starts over on
 * pull-to-refresh. onCreateView builds the list and the refresh layout, and initialRecycler
 * requests the first page. A scroll listener requests the next page when the list is idle at its
 * end. queryFromServer posts a page number and a page size of 6, then on the UI thread recomputes
 * pageCount from the reported total and hands the records to getData. getData turns each record
 * into an Alarm row, appends it to selectList and refreshes the adapter. askPageNo, pageCount and
 * selectList are shared by the scroll listener, the refresh handler and the response callbacks.
 */
package com.gartedex.streetlamp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartedex.streetlamp.HomeActivity;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.cls.Alarm;
import com.gartedex.streetlamp.cls.CabinetAlarmAdapter;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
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

public class NowAlarmFrag extends Fragment {
    /**
     * Next page a scroll load asks for: it is post-incremented on each scroll load, reset to 2 on
     * refresh, and lowered again when a scroll load fails.
     */
    private int askPageNo=2;
    /*record total records*/
    private long totalItems=0;
    private final int UPDATE_DATA=3;
    /*count of data in a page*/
    private int itemCount=6;
    /*count of pages*/
    private long pageCount=0;
    /*root view*/
    View nowLayout;
    /*swip refresh*/
    private SwipeRefreshLayout swipeRefreshLayout;
    /*Recycler view*/
    RecyclerView mRecyclerView;
    /*Recycler's adapter*/
    CabinetAlarmAdapter adapter;
    /*data form server for recycler*/
    List<Alarm> selectList =new ArrayList<>();
    /*activity*/
    HomeActivity homeActivity;
    /**
     * Written by onScrolled and compared with the adapter's item count to detect that the list end
     * is on screen.
     */
    private int lastLoadDataItemPosition;
    /*when the create view is called*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nowLayout=inflater.inflate(R.layout.nowalarm,container,false);
        // The host must be a HomeActivity or this cast throws; the reference is used for toasts
        // and runOnUiThread.
        homeActivity=(HomeActivity)getContext();
        initialRecycler();
        initSwipRefresh();
        return nowLayout;
    }
    /*initial recycler view*/
    private void initialRecycler(){
        mRecyclerView=nowLayout.findViewById(R.id.cabinetNowRecycler);
        adapter=new CabinetAlarmAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // pageCount stays 0 until a response with records arrives, so no scroll load
                // happens before that. With pageCount 3, pages 2 and 3 load, then askPageNo
                // becomes 4 and the test fails.
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&lastLoadDataItemPosition==adapter.getItemCount()&&askPageNo<=pageCount){
                    queryFromServer(askPageNo++);
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager= recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    LinearLayoutManager linearLayoutManager=(LinearLayoutManager) layoutManager;
                    int firstPosition=linearLayoutManager.findFirstVisibleItemPosition();
                    int lastPosition=linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // firstPosition cancels out, so this is the last completely visible index plus
                    // one: index 5 visible gives 6, which equals the item count of a six-row list.
                    lastLoadDataItemPosition=firstPosition+lastPosition-firstPosition+1;
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        // The initial load asks for page 0. Scroll loads start from askPageNo.
        queryFromServer(0);
    }
    /*transform string to substring*/
    private String detailToShort(String str){
        // Text of 20 characters or fewer is returned as is, with no prefix; longer text gets a
        // fixed label, its first 20 characters and "...".
        if(str.length()<=20){
            return str;
        }
        String temp="报警内容: ";
        temp+=(str.substring(0,20)+"...");
        return temp;
    }
    /*initial swipe refresh*/
    private void initSwipRefresh(){
        swipeRefreshLayout=nowLayout.findViewById(R.id.swipenowalarm);
        swipeRefreshLayout.setColorSchemeResources(R.color.progressBar);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows are cleared before the request. The new page is appended to this emptied
                // list when the response arrives. Scroll loads start again from page 2.
                askPageNo=2;
                selectList.clear();
                queryFromServer(1);
                // Runs as soon as the request is queued, so the spinner stops before the response
                // arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /*query dada from server*/
    private void queryFromServer(final int pageNo){
        // The base body from bodyBuilder gets the page number under "current" and the page size
        // under "size".
        final HashMap<String,Object> map= HttpUtil.bodyBuilder();
        map.put("current",pageNo);
        map.put("size",itemCount);
        String realBody=HttpUtil.toJson(map);
        RequestBody requestBody= RequestBody.create(HttpUtil.JSON,realBody);
        String address= NetAddress.getNowAlarm;
        // OkHttp runs these callbacks off the UI thread, so fields and views are changed only
        // inside runOnUiThread.
        HttpUtil.sendOkHttpPostWithToken(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IToast.showTextToast(homeActivity,"获取当前告警失败");
                // A failed scroll load gives its page back, so the next scroll asks for it again.
                homeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Pages 0 and 1 come from the first load and refresh, which do not advance
                        // askPageNo. Example: a scroll load of page 3 fails after askPageNo
                        // reached 4, and min(4,3) sets it back to 3.
                        if(pageNo>1){
                            askPageNo=Math.min(askPageNo,pageNo);
                        }
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 401 is handed off without reading the body, and the list is left unchanged.
                if(response.code()==401){
                    HttpUtil.codeIs401(getActivity());
                    response.close();
                    return;
                }
                // The body is read on the callback thread before posting, because string() does
                // blocking I/O.
                final String responseText = response.body().string();
                homeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.gartedex.streetlamp.gson.Alarm alarm=Utility.getAlarms(responseText);
                        // An unparsable reply or an empty record list returns here, leaving the
                        // rows, totals and pageCount as they were.
                        if(alarm==null){
                            return;
                        }
                        List<AlarmDetail> alarmDetails=alarm.getRecords();
                        if(alarmDetails==null||alarmDetails.size()==0){
                            return;
                        }
                        totalItems=alarm.getTotal();
                        // Ceiling division by the page size of 6. Total 13 gives 3 pages, and total 12 gives 2.
                        pageCount=totalItems%itemCount==0?(totalItems/itemCount):(totalItems/itemCount+1);
                        // The adapter gets the server total as well as the rows.
                        adapter.totalItems=totalItems;
                        getData(alarmDetails);
                    }
                });
            }
        },requestBody);
    }

    /*update data to selectlist*/
    private void getData(List<AlarmDetail> selectResList){
        // Rows are appended and never replace existing ones, so a refresh depends on selectList
        // having been cleared first.
        Alarm alarm;
        for(AlarmDetail res:selectResList){
            alarm=new Alarm();
            /*level*/
            int level=res.getLevel();
            // Levels 0, 1 and 2 map to three fixed labels, and any other value gives an empty
            // label.
            switch (level){
                case 0:
                    alarm.setLevel("一般");
                    break;
                case 1:
                    alarm.setLevel("错误");
                    break;
                case 2:
                    alarm.setLevel("严重");
                    break;
                default:
                    alarm.setLevel("");
            }

            /*cabinet*/
            alarm.setCabinet(res.getControlCabinetName());

            /*short detail*/
            alarm.setShortContent(detailToShort(res.getContent()));

            /*detail*/
            alarm.setDetailContent(res.getContent());

            /*time*/
            alarm.setShortOccurTime(DateUtil.transdateTogetSelfstrDate(res.getTime(),"MM/dd"));

            /*occurtime*/
            alarm.setOccurTime(res.getTime());

            /*recovery time*/
            alarm.setRecoveryTime(DateUtil.transdateTogetSelfstrDate(res.getConfirmTime(),"yyyy/MM/dd HH:mm:ss"));

            /*name*/
            alarm.setName(res.getName());

            /*id*/
            alarm.setId(res.getId());

            /*state*/
            int state=res.getState();
            // States 0 and 1 map to two fixed labels, and any other value gives an empty label.
            switch (state){
                case 0:
                    alarm.setState("恢复");
                    break;
                case 1:
                    alarm.setState("发生");
                    break;
                default:
                    alarm.setState("");
            }

            /*add cabinet to select result*/
            selectList.add(alarm);
        }
        // The whole list is handed over and fully redrawn after every page, not only the rows just
        // added.
        adapter.setList(selectList);
        adapter.notifyDataSetChanged();
    }
}
