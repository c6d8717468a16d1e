/*
 * Shows the user's repair requests as a paged list. queryFromServer posts a page number and size
 * to the repairs endpoint. The reply is parsed on the UI thread, and getData turns each record
 * into a RecordContent appended to selectList, which is handed to RepairAdapter. Scrolling to the
 * bottom while idle requests the page in askPageNo, until pageCount, derived from the server
 * total, is passed. Pull-to-refresh resets askPageNo to 2, clears the list and reloads page 1.
 */
package com.gartedex.streetlamp;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.RecordContent;
import com.gartedex.streetlamp.cls.RepairAdapter;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.gson.RepairDetail;
import com.gartedex.streetlamp.gson.Repairs;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RepairRecordActivity extends BasicActivity {
    RecyclerView mRecyclerView;
    RepairAdapter adapter;
    ImageView back;
    private ImageView noRepairImg;
    /**
     * Next page the scroll listener asks for; it starts at 2 and is set back to 2 on refresh.
     */
    private int askPageNo=2;
    private int lastLoadDataItemPosition;//当前页面显示的最后一项目索引
    /**
     * Server-reported record count, copied to adapter.totalItems and used to compute pageCount.
     */
    private int totalItems=0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private final int UPDATE_DATA=3;
    /**
     * Rows accumulate here across pages; the same list object is passed to the adapter on every
     * setList call.
     */
    private List<RecordContent>selectList=new ArrayList<>();
    /** Page size sent as "size"; pageCount divides by it too. */
    private int itemCount=6;
    /**
     * Stays 0 until the first reply, so scrolling loads no further page before then.
     */
    private int pageCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen(this);
        setContentView(R.layout.activity_repair_record);
        back=findViewById(R.id.repairrecordback);
        noRepairImg=findViewById(R.id.norepair);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepairRecordActivity.this.finish();
            }
        });
        // The adapter is created inside initRecycleView before its first request, so the reply
        // callback always finds it set.
        initRecycleView();
        initSwipRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    private SpannableString editRichText(String content){
        // Converts 65sp to pixels with the current display metrics, so the indent follows the
        // user's font scale.
        int left =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 65, getResources().getDisplayMetrics());
        SpannableString spannableString=new SpannableString(content);
        // 设置所有的行都缩进65sp
        LeadingMarginSpan.Standard span=new LeadingMarginSpan.Standard(left,0);
        // 应用到 text. 从 0 到 text.length().
        spannableString.setSpan(span,0,spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    //向服务器发送报修记录申请
    private void queryFromServer(final int page) {
        // Serialized by Gson as JSON such as {"current":2,"size":6}.
        HashMap<String,Object>body=new HashMap<>();
        body.put("current",page);
        body.put("size",itemCount);
        Gson gson=new Gson();
        String data=gson.toJson(body);
        RequestBody requestBody = RequestBody.create(HttpUtil.JSON, data);
        // HttpUtil sends the request and calls back; all field and view changes are posted through
        // runOnUiThread.
        HttpUtil.sendOkHttpPostWithToken(NetAddress.getRepairs,new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A 401 is handed to HttpUtil.codeIs401 and the body is closed unread.
                if(response.code()==401){
                    HttpUtil.codeIs401(RepairRecordActivity.this);
                    response.close();
                    return;
                }
                final String responseText;
                // The body is read here, before posting to the UI thread; OkHttp's string() also
                // closes the body.
                responseText=response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any non-200 code other than 401 only shows a toast and leaves the list
                        // and page counters unchanged.
                        if(response.code()!=200){
                            IToast.showTextToast(RepairRecordActivity.this,"请求数据失败");
                            return;
                        }
                        Repairs repairs=Utility.getRepairs(responseText);
                        List<RepairDetail>repairDetails=repairs==null?null:repairs.getRecords();
                        // A null result leaves the list unchanged; an empty one shows the no-record image.
                        if(repairs==null||repairDetails==null){
                            return;
                        }
                        totalItems=repairs.getTotal();
                        if (totalItems == 0) {
                            noRepairImg.setVisibility(View.VISIBLE);
                        }
                        // Ceiling of totalItems / itemCount, e.g. 13 records give 3 pages and 12 give 2.
                        pageCount=(totalItems%itemCount)==0?totalItems/itemCount:(totalItems/itemCount+1);
                        // Set before the rows are added, so the adapter already has the new total
                        // when it is notified.
                        adapter.totalItems=totalItems;
                        getData(repairDetails);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IToast.showTextToast(RepairRecordActivity.this,"获取报修记录失败");
                        // A failed scroll load gives its page back, so the next scroll asks for it again.
                        if(page>1){
                            // Example: page 3 fails after askPageNo has moved to 4, so askPageNo
                            // drops back to 3; page 0 and page 1 requests are never given back.
                            askPageNo=Math.min(askPageNo,page);
                        }
                    }
                });
            }
        },requestBody);

    }

    //添加报修报告内容选项
    private void getData(List<RepairDetail>repairDetails){
        // Each record becomes one RecordContent; isDeal 1 shows as accepted, and any other value
        // shows as pending.
        for (RepairDetail repairDetail : repairDetails) {
            RecordContent recordContent=new RecordContent();
            if(repairDetail.getIsDeal()==1){
                recordContent.setIsDone("已受理");
            } else{
                recordContent.setIsDone("待受理");
            }
            recordContent.setContent(editRichText(repairDetail.getContent()));
            recordContent.setPhone(repairDetail.getPhone());
            recordContent.setDateTime(repairDetail.getCreateTime());
            String imgStr=repairDetail.getImg();
            // A string longer than 10 characters loses its first and last characters and is split
            // on ';', e.g. "[a.jpg;b.jpg]" gives two images. Shorter strings show the bundled
            // noimg bitmap instead.
            if(imgStr.length()>10){
                String [] imgArr=imgStr.substring(1,imgStr.length()-1).split(";");
                if(imgArr!=null&&imgArr.length>0){
                    recordContent.setImageCounts(imgArr.length);
                    recordContent.setImageStr(Arrays.asList(imgArr));
                }
            }else {
                recordContent.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.noimg));
            }
            selectList.add(recordContent);
            // The adapter is refreshed once per record rather than once per page.
            adapter.setList(selectList);
            adapter.notifyDataSetChanged();
        }
    }

    //初始化recyclerview
    private void initRecycleView() {
        mRecyclerView = findViewById(R.id.repairreport_recycler);
        adapter = new RepairAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The first load asks for page 0, while refresh asks for page 1 and scrolling starts at
        // page 2.
        queryFromServer(0);
        adapter.setOnItemClickListener(new RepairAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, RecordContent data) {
            }
        });
        //滚动到底部时加载下一页
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //在newStats状态处于静止停止状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastLoadDataItemPosition == adapter.getItemCount()) {
                    //当前页数小于等于所有页数
                    if (askPageNo <= pageCount) {
                        // Post-increment sends the current value and then advances it, e.g. page 2
                        // is requested and askPageNo is already 3 before the reply.
                        queryFromServer(askPageNo++);
                    }
                }
            }

            //dy>0 表示向下滑动
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    //得到当前屏幕可见项中的第一项的索引
                    int firstVisibleItem = linearManager.findFirstVisibleItemPosition();
                    int lastVisibleItem=linearManager.findLastCompletelyVisibleItemPosition();
                    // This reduces to lastVisibleItem + 1, e.g. a last fully visible index of 6
                    // gives 7. When no row is fully visible, the -1 it returns gives 0.
                    lastLoadDataItemPosition =  lastVisibleItem-firstVisibleItem+firstVisibleItem+1;
                }

            }
        });
        mRecyclerView.setAdapter(adapter);
    }
    private void initSwipRefresh(){
        swipeRefreshLayout=findViewById(R.id.swiperefreshrepair);
        swipeRefreshLayout.setColorSchemeResources(R.color.progressBar);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //清空数据
                askPageNo=2;
                // Cleared before the request so the page-1 reply rebuilds the list from empty; the
                // adapter sees the change only once rows arrive.
                selectList.clear();
                //向服务器重新请求报修记录
                queryFromServer(1);
                // The spinner is hidden at once, not when the reply arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
