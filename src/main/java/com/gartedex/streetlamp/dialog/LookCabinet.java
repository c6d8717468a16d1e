/*
 * Full-screen search dialog over HomeActivity that looks up cabinets by name and points the map of
 * the home DevTaskFragment at a chosen one. A text change sends a query with size "20" when no
 * other query is running, and the answer becomes CabinetBasic rows in selectList. Choosing one
 * row, or pressing look to take all current rows, fills needHitedCabinets, centers the map on the
 * first entry, shows the fragment's cancel control, writes a name into its lookDev view and hides
 * the dialog.
 */
package com.gartedex.streetlamp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.gartedex.streetlamp.HomeActivity;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.cls.LookCabinetAdapter;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.fragment.DevTaskFragment;
import com.gartedex.streetlamp.gson.CabinetBasic;
import com.gartedex.streetlamp.gson.LocalCabinetBasic;
import com.gartedex.streetlamp.util.HttpUtil;
import com.gartedex.streetlamp.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LookCabinet extends Dialog implements View.OnClickListener {

    private Context context;

    private View lookDialogLayout;

    private ImageView back;
    private ImageView clear;
    public EditText searchContent;
    private TextView search;
    private TextView clearAll;
    private RecyclerView mRecyclerView;
    private DevTaskFragment devTaskFragment;
    private LookCabinetAdapter adapter;
    /**
     * Filled by the look button or a row click; its first entry decides where the map is centered.
     */
    public List<CabinetBasic> needHitedCabinets = new ArrayList<>();

    /**
     * True while no query is running. It is cleared before a request is sent and set again when
     * the request ends, so text typed in between sends nothing.
     */
    private boolean isExecuted = true;

    private int itemCount = 15;

    /**
     * The same list object is handed to the adapter, so clearing or refilling it and then calling
     * notifyDataSetChanged is what updates the rows.
     */
    private List<CabinetBasic> selectList = new ArrayList<>();


    public LookCabinet(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lookDialogLayout = LayoutInflater.from(context).inflate(R.layout.lookcabinet, null, false);

        //获取当前主界面的fragment
        String tag = "HOMEFRAG";
        // The cast requires the dialog to be opened from HomeActivity, and a DevTaskFragment must
        // already be added under this tag, since the clicks below write to it.
        FragmentManager fragmentManager = ((HomeActivity) context).getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        devTaskFragment = (DevTaskFragment) fragment;

        initailWidget();//初始控件

        // Must run after initailWidget, which finds mRecyclerView and sets the content view.
        iniRecycler();

        reSize();//拓展dialog大小
    }



    private void initailWidget() {
        back = lookDialogLayout.findViewById(R.id.lookcabinetback);
        clear = lookDialogLayout.findViewById(R.id.clear);
        searchContent = lookDialogLayout.findViewById(R.id.whichcabinet);
        searchContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchContent.setHint("请输入区域/道路/配电柜名称");//失焦时显示提示
                } else {
                    searchContent.setHint("");
                }
            }
        });

        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = searchContent.getText().toString();
                // Comparing with the hint text keeps the clear button hidden if the field
                // literally holds that text.
                if (name.length() > 0 && !name.equals("请输入区域/道路/配电柜名称")) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }

                // An edit made while a request is running is not queued, so the rows reflect the
                // text at the time the last request was sent. Emptying the field sends nothing and
                // leaves the old rows in place.
                if (isExecuted) {
                    if (name.length() > 0) {
                        queryListFromServer(searchContent.getText().toString(), "20");
                    }
                }

            }
        });
        search = lookDialogLayout.findViewById(R.id.look);
        clearAll = lookDialogLayout.findViewById(R.id.clearalarmresult);
        mRecyclerView = lookDialogLayout.findViewById(R.id.lookcabinetrecycler);
        setContentView(lookDialogLayout);
        back.setOnClickListener(this);
        clear.setOnClickListener(this);
        clearAll.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lookcabinetback:
                // hide keeps the dialog, its text and its rows for the next show; only dismiss
                // restores the host window alpha.
                LookCabinet.this.hide();
                break;
            case R.id.clear:
                // Setting empty text fires afterTextChanged, which hides this button and sends no
                // query.
                searchContent.setText("");
                break;
            case R.id.clearalarmresult:
                selectList.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.look:
                // Copies every current row, e.g. three rows give three entries. With no rows the
                // map is not moved, but the cancel control and the lookDev text are still set.
                needHitedCabinets.clear();
                for (CabinetBasic lookCabinetItem : selectList) {
                    needHitedCabinets.add(lookCabinetItem);
                }

                if (needHitedCabinets.size() > 0) {
                    Double defaultLat = needHitedCabinets.get(0).getLat();
                    Double defaultLon = needHitedCabinets.get(0).getLon();
                    hitDefault(defaultLat, defaultLon);
                }
                devTaskFragment.cancelHits.setVisibility(View.VISIBLE);
                devTaskFragment.lookDev.setText(searchContent.getText().toString());
                LookCabinet.this.hide();

                break;
        }
    }

    /**
     * Sizes the dialog to the full screen width and to the screen height minus the status bar,
     * e.g. a 2340 px display with an 80 px bar gives 2260 px. For the one brand name tested here
     * the full height is kept. The window is placed at the top.
     */
    public void reSize() {
        WindowManager m = ((HomeActivity) context).getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (SystemUtil.getDeviceBrand().equalsIgnoreCase("Xiaomi")) {
            p.height = (int) (d.getHeight() * 1.0);   //高度设置为屏幕的1.0
        } else {
            p.height = (int) (d.getHeight() * 1.0) - getStatusBarHeight();   //高度设置为屏幕的1.0
        }

        p.width = (d.getWidth() * 1);    //宽度设置为屏幕的1
        p.alpha = 1.0f;      //设置本身透明度
        // A dim amount of 0 with FLAG_DIM_BEHIND leaves the map behind undimmed, and the host
        // window alpha is held at 1.
        p.dimAmount = 0.0f;      //设置黑暗度
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = ((HomeActivity) context).getWindow().getAttributes();
        lp.alpha = 1.0f;
        ((HomeActivity) context).getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.TOP);
    }

    /**
     * Reads the platform dimension status_bar_height. If the platform had no such resource, the
     * identifier would be 0 and getDimensionPixelSize would throw Resources.NotFoundException.
     */
    private int getStatusBarHeight() {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * Restores full opacity on the host window. The back, look and row paths call hide, which does
     * not pass through here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = ((HomeActivity) context).getWindow().getAttributes();
        lp.alpha = 1.0f;
        ((HomeActivity) context).getWindow().setAttributes(lp);
    }

    private void iniRecycler() {
        adapter = new LookCabinetAdapter(context);
        adapter.setList(selectList);
        // One span in vertical orientation gives a single-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL); //一列显示
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new LookCabinetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row click selects only that cabinet and uses its name, not the typed text, for
                // lookDev.
                needHitedCabinets.clear();
                needHitedCabinets.add(selectList.get(position));
                if (needHitedCabinets.size() > 0) {
                    Double defaultLat = needHitedCabinets.get(0).getLat();
                    Double defaultLon = needHitedCabinets.get(0).getLon();
                    hitDefault(defaultLat, defaultLon);
                }
                devTaskFragment.cancelHits.setVisibility(View.VISIBLE);
                devTaskFragment.lookDev.setText(selectList.get(position).getName());
                LookCabinet.this.hide();
            }
        });
    }

    private void queryListFromServer(String name, String size) {
        isExecuted = false;
        HttpUtil.sendOkHttpRequestWithQuery2(NetAddress.getLocalCabinetListAddr, name, size, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isExecuted = true;
            }

            // OkHttp calls this on a background thread, so the parsed list is applied to the views
            // through runOnUiThread.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 401){
                    HttpUtil.codeIs401((HomeActivity) context);
                    response.close();
                }else {
                    // Any status other than 200 or 401 ends the request without changing the rows.
                    if (response.code() != 200) {
                        isExecuted = true;
                        response.close();
                        return;
                    }
                    final String responseText = response.body().string();
                    // An empty body leaves the current rows untouched; a null parse result does
                    // the same inside the runnable.
                    if (responseText != null && responseText.length() != 0) {
                        final List<LocalCabinetBasic> cabinets = Utility.getLookCabinetList(responseText);
                        ((HomeActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cabinets != null) {
                                    setCabinetList(cabinets);
                                }
                            }
                        });
                    }
                    // Runs right after the update is posted, so the next query may start before
                    // the posted update has run.
                    isExecuted = true;
                }
            }
        });
    }

    /**
     * Runs on the UI thread and rebuilds selectList from scratch, copying six fields of each
     * server item into a CabinetBasic; e.g. two items returned give exactly two rows.
     */
    private void setCabinetList(List<LocalCabinetBasic> cabinets) {
        selectList.clear();
        CabinetBasic cabinetBasic;
        for (LocalCabinetBasic localCabinetBasic :
                cabinets) {
            cabinetBasic = new CabinetBasic();
            cabinetBasic.setName(localCabinetBasic.getName());
            cabinetBasic.setLat(localCabinetBasic.getLat());
            cabinetBasic.setLon(localCabinetBasic.getLon());
            cabinetBasic.setId(localCabinetBasic.getId());
            cabinetBasic.setMainSwitch(localCabinetBasic.getMainSwitch());
            cabinetBasic.setState(localCabinetBasic.getState());
            selectList.add(cabinetBasic);
        }

        adapter.setList(selectList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Animates only the center of the fragment's Baidu map to the given point.
     */
    private void hitDefault(double lat, double lon) {
        LatLng defaultPoint = new LatLng(lat, lon);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(defaultPoint);
        devTaskFragment.baiduMap.animateMapStatus(mapStatusUpdate);
    }
}
