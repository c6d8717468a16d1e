/*
 * Shows a home dashboard with three parts: a seven-day stacked bar chart of energy used versus
 * saved, lamp on/total counts with a ratio picture, and monthly and total energy figures.
 * onCreateView inflates the layout, binds the views, sets up the chart and builds the seven date
 * labels that the x axis reads. Every onResume then fires three separate token-authenticated
 * requests. Each OkHttp callback runs off the main thread, parses the body through Utility, and
 * posts view updates to the UI thread only while the fragment still has an activity. A 401 reply
 * is passed to HttpUtil.codeIs401; failures and any other status leave the views unchanged.
 */
package com.gartedex.streetlamp.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.gson.BarDatum;
import com.gartedex.streetlamp.gson.LightRate;
import com.gartedex.streetlamp.gson.PowerUseSave;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 主页第一个碎片界面
 */
public class HomeTaskFragment extends Fragment {

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Root view inflated in onCreateView; initialwidget looks up every widget inside it.
     */
    View homeTaskLayout;

    /**
     * Holds seven "MM.dd" labels: index 0 is six days before today and index 6 is today. The
     * x-axis formatter maps bar position i to weekStr.get(i), so the list must be filled before
     * the chart draws its labels.
     */
    List<String> weekStr = null;

    //第一行碎片
    BarChart mBarChart;

    //第二行碎片
    TextView lightOn;
    TextView lights;

    //第三行碎片
    TextView lgRate;
    ImageView animImg;

    //第四行碎片
    TextView monthPower;
    TextView monthSave;
    TextView totalPower;
    TextView totalSave;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeTaskLayout = inflater.inflate(R.layout.hometask, container, false);
        // Widgets must be bound before initialBarChart configures mBarChart, otherwise it would
        // dereference a null field.
        initialwidget(homeTaskLayout);
        initialBarChart();
        getDateStr();
        return homeTaskLayout;
    }

    @Override
    public void onResume() {
        // Data is fetched again on every resume, so returning to this screen refreshes all three
        // panels; the requests are asynchronous and may complete in any order.
        getHomeDatum();
        super.onResume();
    }

    public void getDateStr() {
        // A new list replaces any earlier one instead of appending to it, so the size stays at
        // seven.
        weekStr = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd");
        // Counts i down from 6 to 0 so the oldest day is added first and the labels read left to
        // right in time. Each pass starts again from the current time and subtracts i days, so i =
        // 6 gives six days before today and i = 0 gives today.
        for(int i = 6;i >= 0;i--) {
            Date date = new Date(System.currentTimeMillis());
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(date);
            rightNow.add(Calendar.DAY_OF_YEAR, -i);//日期减i
            Date dateBefore = rightNow.getTime();
            String dateStr = simpleDateFormat.format(dateBefore);
            weekStr.add(dateStr);
        }

    }

    /**
     * Looks up all widgets in the inflated layout; each id must exist there or its field stays
     * null.
     */
    private void initialwidget(View homeTaskLayout) {
        mBarChart = homeTaskLayout.findViewById(R.id.mBarChart);
        lightOn = homeTaskLayout.findViewById(R.id.lighton);
        lights = homeTaskLayout.findViewById(R.id.lights);
        lgRate = homeTaskLayout.findViewById(R.id.lgrate);
        animImg= homeTaskLayout.findViewById(R.id.animrateimage);
        monthPower = homeTaskLayout.findViewById(R.id.monthpower);
        monthSave = homeTaskLayout.findViewById(R.id.monthsave);
        totalPower = homeTaskLayout.findViewById(R.id.totalpower);
        totalSave = homeTaskLayout.findViewById(R.id.totalsave);
    }

    /**
     * Sets the chart up as a static, non-interactive display: no description, legend, right axis
     * or grid, with touch and drag disabled. The y axis starts at zero so stacked bars grow from
     * the baseline.
     */
    private void initialBarChart() {
        mBarChart.getDescription().setEnabled(false);
        // Value labels are drawn only while fewer than 40 entries are visible; the seven bars stay
        // well below that.
        mBarChart.setMaxVisibleValueCount(40);
        mBarChart.setPinchZoom(false);
        mBarChart.setDrawGridBackground(false);//不绘制图表网格背景
        mBarChart.setDrawBarShadow(false);//不绘制图表条形阴影
        mBarChart.setDrawValueAboveBar(false);
        mBarChart.setHighlightFullBarEnabled(false);
        //不显示图例
        Legend l = mBarChart.getLegend();
        l.setEnabled(false);

        mBarChart.setTouchEnabled(false);
        mBarChart.setDragEnabled(false);
        mBarChart.setDrawValueAboveBar(true);
        mBarChart.setNoDataText("无数据");
        // 设置y轴属性
        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);//不绘制y轴网格线
        leftAxis.setAxisLineColor(Color.parseColor("#8899a3"));
        leftAxis.setTextColor(Color.parseColor("#8899a3"));//y轴标签颜色
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setEnabled(false);//不显示右侧y轴

        // 设置x轴属性
        XAxis xAxis = mBarChart.getXAxis();
        // Seven labels, one per bar, matching the seven entries that setData creates.
        xAxis.setLabelCount(7);
        xAxis.setDrawGridLines(false);//不绘制x轴网格线

        xAxis.setAxisLineColor(Color.parseColor("#8899a3"));

        xAxis.setTextColor(Color.parseColor("#8899a3"));//x轴标签颜色
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The value is the bar's x position 0–6, cast to an index into weekStr; a position
                // outside that range would throw.
                return weekStr.get((int) value);
            }
        });

    }

    /**
     * Issues the three requests back to back without waiting; each callback updates only its own
     * panel.
     */
    private void getHomeDatum() {
        queryLightRateFromServer(NetAddress.getLampCount);
        querySaveFromServer(NetAddress.getNotWasteCount);
        queryBarFromServer(NetAddress.getEnergyCount);
    }

    /**
     * Builds seven stacked entries from the parsed response, then refreshes the existing data set
     * or creates one on first use. getDate, getUse and getNotWaste must each hold at least seven
     * items, because indices 0–6 are read.
     */
    private void setData(BarDatum barData) {

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String xAxisVal=barData.getDate().get(i);
            // A null value becomes 0; otherwise the boxed Double is unboxed and narrowed to float.
            // A day with no reading therefore draws an empty segment instead of failing.
            float notWaste=barData.getNotWaste().get(i)==null? 0 : (float)(double)barData.getNotWaste().get(i);
            float use=barData.getUse().get(i)==null? 0 : (float)(double)barData.getUse().get(i);
            // The first stack value sits at the bottom, with use below and notWaste on top; for
            // example, use 12 and notWaste 3 draw a bar reaching 15.
            yVals1.add(new BarEntry(i,new float[]{use,notWaste}));
        }

        // On later refreshes the existing set is reused so its colors and width persist. Both
        // notify calls are needed: one makes the data recompute its min/max, the other makes the
        // chart recompute its axes.
        if (mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
            set1.setDrawValues(true);
            set1.setValues(yVals1);
            mBarChart.getData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();
        } else {
            BarDataSet set1 = new BarDataSet(yVals1, "");

            // Colors apply to the stack segments in order, so the first colors use and the second
            // colors notWaste.
            int[] iStacked = {Color.parseColor("#24a9e7"),Color.parseColor("#10daad")};
            set1.setColors(iStacked);
            set1.setDrawValues(true);
            ArrayList<IBarDataSet> datasets = new ArrayList<>();
            datasets.add(set1);
            BarData data = new BarData(datasets);
            // A width of 0.45 in x-axis units leaves gaps between bars, which are spaced one unit
            // apart.
            data.setBarWidth(0.45f);//柱状图宽带
            data.setValueTextColor(Color.parseColor("#8899a3"));
            mBarChart.setData(data);

        }

        // Pads the x range by half a bar width at each end so the first and last bars are not
        // clipped; invalidate then redraws the chart.
        mBarChart.setFitBars(true);
        mBarChart.invalidate();
    }

    //取日期字符串中的日部分
    private float dateToFloat(String dateStr){//mm.dd
        // Splits an "MM.dd" string on the dot and parses the part after it as a float, so a day
        // written as "09" becomes 9.0. A string without a dot throws when date[1] is read.
        String[] date=dateStr.split("\\.");
        if(date!=null&&date[1]!=null&&date[1].length()>0)
            return Float.parseFloat(date[1]);
        else
            return 0;
    }

    private void queryBarFromServer(String address) {
        HttpUtil.sendOkHttpRequestWithToken(address,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so it is consumed whatever the
                // outcome.
                final String responseText = response.body().string();
                if (response.code() == 401) {
                    HttpUtil.codeIs401(getActivity());
                }
                else if(response.code() == 200) {
                    // Utility.getEnergyCount may return null, and the activity is gone if the
                    // fragment was detached before the reply arrived; both cases skip the update.
                    final BarDatum data = Utility.getEnergyCount(responseText);
                    // The chart is a view, so it is changed on the UI thread only.
                    if (data != null && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setData(data);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fetches this month's and cumulative use and savings, then writes them as plain text into the
     * four figure views.
     */
    private void querySaveFromServer(final String address) {
        HttpUtil.sendOkHttpRequestWithToken(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseText = response.body().string();
                if (response.code() == 401) {
                    HttpUtil.codeIs401(getActivity());
                    return;
                }
                else if (response.code() != 200) {
                    return;
                }
                final PowerUseSave useSave = Utility.getNotWasteCount(responseText);
                if (useSave != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (useSave != null) {
                                monthPower.setText(String.valueOf(useSave.getThisUse()));
                                monthSave.setText(String.valueOf(useSave.getThisNotWaste()));
                                totalPower.setText(String.valueOf(useSave.getUse()));
                                totalSave.setText(String.valueOf(useSave.getNotWaste()));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the lit-lamp count, the total lamp count and their ratio, then shows both counts,
     * the ratio text and the matching ratio picture.
     */
    private void queryLightRateFromServer(final String address){
        HttpUtil.sendOkHttpRequestWithToken(address,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                if (response.code() == 401) {
                    HttpUtil.codeIs401(getActivity());
                    return;
                }
                else if (response.code() != 200) {
                    return;
                }
                final LightRate lgRatio = Utility.getLampCount(responseText);
                if (lgRatio != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lightOn.setText(String.valueOf(lgRatio.getLight()));
                            lights.setText(String.valueOf(lgRatio.getTotal()));
                            lgRate.setText(String.valueOf(lgRatio.getRatio()));
                            // The ratio is an int, used both as text and to pick a picture.
                            animRatioImage(lgRatio.getRatio());
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks one of twelve pictures by ratio: one for 0, ten-wide bands from 1–9 up to 90–99, and
     * one for 100; for example, 47 selects lgrate40_50. A ratio below 0 or above 100 matches no
     * band, so the previous picture stays.
     */
    private void animRatioImage(int ratio) {
        if(ratio==0)
            animImg.setImageResource(R.mipmap.lgrate0);
        if(ratio>0&&ratio<10)
            animImg.setImageResource(R.mipmap.lgrate1_10);
        if(ratio>=10&&ratio<20)
            animImg.setImageResource(R.mipmap.lgrate10_20);
        if(ratio>=20&&ratio<30)
            animImg.setImageResource(R.mipmap.lgrate20_30);
        if(ratio>=30&&ratio<40)
            animImg.setImageResource(R.mipmap.lgrate30_40);
        if(ratio>=40&&ratio<50)
            animImg.setImageResource(R.mipmap.lgrate40_50);
        if(ratio>=50&&ratio<60)
            animImg.setImageResource(R.mipmap.lgrate50_60);
        if(ratio>=60&&ratio<70)
            animImg.setImageResource(R.mipmap.lgrate60_70);
        if(ratio>=70&&ratio<80)
            animImg.setImageResource(R.mipmap.lgrate70_80);
        if(ratio>=80&&ratio<90)
            animImg.setImageResource(R.mipmap.lgrate80_90);
        if(ratio>=90&&ratio<100)
            animImg.setImageResource(R.mipmap.lgrate90_99);
        if(ratio==100)
            animImg.setImageResource(R.mipmap.lgrate100);
    }
}
