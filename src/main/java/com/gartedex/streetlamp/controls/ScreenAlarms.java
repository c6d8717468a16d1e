/*
 * Runs a cabinet-name search box with a suggestion list and feeds filtered history pages into
 * HistoryAlarmFrag. Each edit of the field calls queryCabinetsFromServer, whose answer is applied
 * on the UI thread only if the text has not changed since. A click calls choose, which writes the
 * name under the choosing flag, builds body, resets the fragment's list to "PART", hides this view
 * and asks for page 1 through queryFromServerIntime. askPageNo, pageCount and body are public
 * state shared with the fragment's paging.
 */
package com.gartedex.streetlamp.controls;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartedex.streetlamp.HomeActivity;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.cls.LookAlarmAdapter;
import com.gartedex.streetlamp.cls.LookCabinetAdapter;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.fragment.HistoryAlarmFrag;
import com.gartedex.streetlamp.gson.AlarmDetail;
import com.gartedex.streetlamp.gson.CabinetBasic;
import com.gartedex.streetlamp.gson.LocalCabinetBasic;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Filter of the history alarms by cabinet. Typing a name lists the matching cabinets; choosing one
 * shows that cabinet's history alarms in HistoryAlarmFrag's list, which then pages through this
 * view (dataType "PART").
 */
public class ScreenAlarms extends LinearLayout {
    /**
     * Next page of the filtered list; page 1 is asked for when a cabinet is chosen.
     */
    public int askPageNo = 2;
    /**
     * Pages in the filtered result, ceil(total / itemCount), recomputed on each non-empty reply
     * and reset to 0 by choose. For example, 45 alarms at 20 per page give 45 % 20 = 5, so 45 / 20
     * + 1 = 3.
     */
    public long pageCount = 0;
    /**
     * The filter request: current, size and controlCabinetId. null until a cabinet is chosen.
     */
    public HashMap<String, Object> body;

    private EditText cabinetName;
    private LookAlarmAdapter adapter;
    /**
     * The list handed to the adapter at construction; it is cleared and refilled in place, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<CabinetBasic> cabinets = new ArrayList<>();
    /**
     * Set while the chosen name is written into the field, so that writing it asks for no list.
     */
    private boolean choosing = false;

    public ScreenAlarms(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.screenalarms, this, true);
        cabinetName = findViewById(R.id.screenalarm_name);
        RecyclerView recyclerView = findViewById(R.id.screenalarm_list);
        adapter = new LookAlarmAdapter(context);
        adapter.setList(cabinets);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        cabinetName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit sends a search, so fast typing issues several requests, and
                // stale answers are dropped in queryCabinetsFromServer. Emptying the field clears
                // the suggestions without a request.
                String name = s.toString();
                if (choosing) {
                    return;
                }
                if (name.length() > 0) {
                    queryCabinetsFromServer(name);
                } else {
                    cabinets.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        adapter.setOnItemClickListener(new LookCabinetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                choose(cabinets.get(position));
            }
        });
    }

    /**
     * Starts the filtered list for the chosen cabinet at page 1.
     */
    private void choose(CabinetBasic cabinet) {
        // setText calls the TextWatcher synchronously, so the flag must be set before it and
        // cleared after it. Otherwise choosing a name would start a new search that refills the
        // list cleared below.
        choosing = true;
        cabinetName.setText(cabinet.getName());
        cabinetName.setSelection(cabinetName.getText().length());
        choosing = false;
        cabinets.clear();
        adapter.notifyDataSetChanged();

        // Without the history fragment nothing is requested and this view stays visible; body and
        // askPageNo keep their earlier values.
        HomeActivity homeActivity = findHomeActivity(getContext());
        HistoryAlarmFrag historyAlarmFrag = findHistoryAlarmFrag(homeActivity);
        if (historyAlarmFrag == null) {
            return;
        }
        body = HttpUtil.bodyBuilder();
        body.put("current", 1);
        body.put("size", historyAlarmFrag.itemCount);
        body.put("controlCabinetId", cabinet.getId());
        // Page 1 is asked for below, so the next page to load is 2, and pageCount stays 0 until
        // that reply arrives.
        askPageNo = 2;
        pageCount = 0;
        // Setting "PART" makes the fragment accept replies to this filter, and its list is emptied
        // first so filtered pages do not land after the old rows.
        historyAlarmFrag.dataType = "PART";
        historyAlarmFrag.selectList.clear();
        historyAlarmFrag.adapter.totalItems = 0;
        historyAlarmFrag.adapter.notifyDataSetChanged();
        setVisibility(View.GONE);
        queryFromServerIntime(1, body, homeActivity);
    }

    /**
     * Asks for one page of the filtered history and appends it to HistoryAlarmFrag's list.
     */
    public void queryFromServerIntime(final int page, HashMap<String, Object> body, final HomeActivity homeActivity) {
        if (body == null || homeActivity == null) {
            return;
        }
        // The page is written into the caller's map, so body's "current" holds the last page asked
        // for.
        body.put("current", page);
        RequestBody requestBody = RequestBody.create(HttpUtil.JSON, HttpUtil.toJson(body));
        HttpUtil.sendOkHttpPostWithToken(NetAddress.getHistoryAlarm, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IToast.showTextToast(homeActivity, "获取历史告警失败");
                // A failed scroll load gives its page back, so the next scroll asks for it again.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on this view's thread through post. A later page is given back:
                        // asking page 3 with askPageNo already at 4 sets min(4, 3) = 3.
                        if (page > 1) {
                            askPageNo = Math.min(askPageNo, page);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On 401 the body is never read, so the response is closed here before codeIs401
                // opens the login screen.
                if (response.code() == 401) {
                    HttpUtil.codeIs401(homeActivity);
                    response.close();
                    return;
                }
                // Other non-200 answers are dropped with no toast and leave askPageNo as it is.
                if (response.code() != 200) {
                    response.close();
                    return;
                }
                // The body is read on the OkHttp worker thread, and its text is parsed on the UI
                // thread.
                final String responseText = response.body().string();
                homeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HistoryAlarmFrag historyAlarmFrag = findHistoryAlarmFrag(homeActivity);
                        // The list may have been refreshed back to all alarms meanwhile.
                        if (historyAlarmFrag == null || !historyAlarmFrag.dataType.equals("PART")) {
                            return;
                        }
                        com.gartedex.streetlamp.gson.Alarm alarm = Utility.getAlarms(responseText);
                        List<AlarmDetail> alarmDetails = alarm == null ? null : alarm.getRecords();
                        // An empty or unparsable page shows noRecord only on page 1; an empty
                        // later page leaves the list as it is.
                        if (alarmDetails == null || alarmDetails.size() == 0) {
                            if (page == 1) {
                                historyAlarmFrag.noRecord.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        historyAlarmFrag.noRecord.setVisibility(View.GONE);
                        long totalItems = alarm.getTotal();
                        // itemCount must not be 0 here, because the long division below would
                        // throw.
                        int size = historyAlarmFrag.itemCount;
                        pageCount = totalItems % size == 0 ? (totalItems / size) : (totalItems / size + 1);
                        historyAlarmFrag.adapter.totalItems = totalItems;
                        historyAlarmFrag.getData(alarmDetails);
                    }
                });
            }
        }, requestBody);
    }

    /**
     * Lists the cabinets whose name matches, at most 20.
     */
    private void queryCabinetsFromServer(final String name) {
        // Sends name and a size of "20" as query parameters. A failed search is ignored and the
        // current suggestions stay.
        HttpUtil.sendOkHttpRequestWithQuery2(NetAddress.getLocalCabinetListAddr, name, "20", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 401) {
                    // When no HomeActivity is found from this view's context, codeIs401 falls back
                    // to the application context.
                    HttpUtil.codeIs401(findHomeActivity(getContext()));
                    return;
                }
                if (response.code() != 200) {
                    return;
                }
                final List<LocalCabinetBasic> found = Utility.getLookCabinetList(response.body().string());
                // View.post moves the parsed hits onto the UI thread, where cabinets and the field
                // text are read.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // An answer for text that has since changed is dropped.
                        if (found == null || !name.equals(cabinetName.getText().toString())) {
                            return;
                        }
                        cabinets.clear();
                        // Each hit is copied into a CabinetBasic for the adapter;
                        // LocalCabinetBasic has no power field, so p stays 0.
                        for (LocalCabinetBasic local : found) {
                            CabinetBasic cabinetBasic = new CabinetBasic();
                            cabinetBasic.setId(local.getId());
                            cabinetBasic.setName(local.getName());
                            cabinetBasic.setLat(local.getLat());
                            cabinetBasic.setLon(local.getLon());
                            cabinetBasic.setMainSwitch(local.getMainSwitch());
                            cabinetBasic.setState(local.getState());
                            cabinets.add(cabinetBasic);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * HomeActivity → fragment "HOMEFRAG" (the alarm tab) → child fragment "ALARMFRAG".
     */
    private static HistoryAlarmFrag findHistoryAlarmFrag(HomeActivity homeActivity) {
        // Returns null when the activity is missing, "HOMEFRAG" is missing or not added, or
        // "ALARMFRAG" is not a HistoryAlarmFrag, so callers must check before touching the list.
        if (homeActivity == null) {
            return null;
        }
        Fragment homeFrag = homeActivity.getSupportFragmentManager().findFragmentByTag("HOMEFRAG");
        if (homeFrag == null || !homeFrag.isAdded()) {
            return null;
        }
        Fragment alarmFrag = homeFrag.getChildFragmentManager().findFragmentByTag("ALARMFRAG");
        if (alarmFrag instanceof HistoryAlarmFrag) {
            return (HistoryAlarmFrag) alarmFrag;
        }
        return null;
    }

    private static HomeActivity findHomeActivity(Context context) {
        // A view's context may be a wrapper around the activity, so the base-context chain is
        // walked. A chain that ends in a non-wrapper gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof HomeActivity) {
                return (HomeActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
