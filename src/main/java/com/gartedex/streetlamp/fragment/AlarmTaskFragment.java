/*
 * Shows the alarm screen as two tabs, current and history, with one child fragment below them.
 * Tapping a tab makes its label bold, shows its underline, hides the other tab's underline and
 * swaps in that tab's fragment. The current tab's fragment is loaded when the view is first built.
 */
package com.gartedex.streetlamp.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gartedex.streetlamp.R;

public class AlarmTaskFragment extends Fragment implements View.OnClickListener {
    private TextView nowAlarms,historyAlarms;
    private LinearLayout underLine0,underLine1;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View alarmTaskLayout = inflater.inflate(R.layout.alarmtask,container,false);
        nowAlarms=alarmTaskLayout.findViewById(R.id.nowalarms);
        historyAlarms=alarmTaskLayout.findViewById(R.id.historyalarms);
        underLine0=alarmTaskLayout.findViewById(R.id.underline0);
        underLine1=alarmTaskLayout.findViewById(R.id.underline1);
        nowAlarms.setOnClickListener(this);
        historyAlarms.setOnClickListener(this);
        NowAlarmFrag nowAlarmFrag = new NowAlarmFrag();
        // Only the child fragment is loaded here. The bold label and visible underline for the
        // current tab come from the layout itself.
        transFrag(nowAlarmFrag);
        return alarmTaskLayout;
    }

    @Override
    public void onClick(View v) {
        // Each tap builds a new child fragment, even when its tab is already selected. The old
        // child is replaced, not kept.
        switch (v.getId()){
            case R.id.nowalarms:
                NowAlarmFrag nowAlarmFrag = new NowAlarmFrag();
                nowAlarms.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                underLine0.setVisibility(View.VISIBLE);
                historyAlarms.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                underLine1.setVisibility(View.INVISIBLE);
                transFrag(nowAlarmFrag);
                break;
            case R.id.historyalarms:
                HistoryAlarmFrag historyAlarmFrag = new HistoryAlarmFrag();
                nowAlarms.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                underLine0.setVisibility(View.INVISIBLE);
                historyAlarms.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                underLine1.setVisibility(View.VISIBLE);
                transFrag(historyAlarmFrag);
                break;
        }
    }
    private void transFrag(Fragment fragment){
        // Uses the child fragment manager, so the swapped fragments belong to this fragment.
        // Replacing into alarmfrag keeps only one child, tagged "ALARMFRAG", in that container at
        // a time.
        FragmentTransaction transaction =getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.alarmfrag,fragment,"ALARMFRAG");
        transaction.commit();
    }
}
