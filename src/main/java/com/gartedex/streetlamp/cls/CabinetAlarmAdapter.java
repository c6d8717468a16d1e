/*
 * Binds a list of Alarm objects to rows, followed by one footer row that holds a progress bar.
 * getItemCount adds one to the list size, and getItemViewType marks the last position as the
 * footer. onCreateViewHolder and onBindViewHolder branch on that type. The caller supplies the
 * rows through setList and the server total through totalItems. The footer spinner shows only
 * while fewer alarms are held than that total. Tapping a row's hot area opens the alarm screen
 * with that Alarm and type "detail".
 */
package com.gartedex.streetlamp.cls;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartedex.streetlamp.R;

import java.util.ArrayList;
import java.util.List;

public class CabinetAlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view-type ids are what getItemViewType returns and what onCreateViewHolder switches
     * on.
     */
    private static final int ITEM_DATA = 2;
    private static final int ITEM_FOOTER = 1;
    private LayoutInflater mInflater;
    /**
     * setList stores the caller's list reference, so later changes to that list show after the
     * caller notifies the adapter.
     */
    private List<Alarm> list = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Server-side total set by the caller; only the footer binding reads it.
     */
    public long totalItems=0;

    public void setList(List<Alarm> list) {
        this.list = list;
    }

    public CabinetAlarmAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType returns only the two handled types, so the null is never returned in
        // practice.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {

            case ITEM_FOOTER:
                View footerView = mInflater.inflate(R.layout.recorditemfooter, viewGroup, false);//加载布局
                //创建FooterViewHolder实例
                viewHolder = new FooterViewHolder(footerView);
                break;

            case ITEM_DATA:
                View dataView = mInflater.inflate(R.layout.alarmitem, viewGroup, false);//加载布局
                //创建DataViewHolder实例
                viewHolder = new CabinetAlarmAdapter.DataViewHolder(dataView);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 alarms give a count of 6, so position 5 is the footer; with an empty list,
        // position 0 is the footer.
        if (position == (getItemCount() - 1)) {
            return ITEM_FOOTER;
        }
        return ITEM_DATA;
    }

    @Override
    public int getItemCount() {
        return list.size()+1;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CabinetAlarmAdapter.DataViewHolder) {
            CabinetAlarmAdapter.DataViewHolder dataViewHolder = (CabinetAlarmAdapter.DataViewHolder) holder;
            // Safe indexing, since data positions run from 0 to list.size()-1 and the footer takes
            // the last slot.
            final Alarm alarm=list.get(position);
            dataViewHolder.cabinet.setText(alarm.getCabinet());
            String level=alarm.getLevel();
            dataViewHolder.level.setText(level);
            // Only these three level strings restyle the badge; any other level leaves the
            // holder's current background and color as they are.
            if(level.equals("一般")){
                dataViewHolder.level.setBackgroundResource(R.drawable.alarmlevel_c_sp);
                dataViewHolder.level.setTextColor(context.getResources().getColor(R.color.common));
            }
            if(level.equals("错误")){
                dataViewHolder.level.setBackgroundResource(R.drawable.alarmlevel_e_sp);
                dataViewHolder.level.setTextColor(context.getResources().getColor(R.color.error));
            }
            if(level.equals("严重")){
                dataViewHolder.level.setBackgroundResource(R.drawable.alarmlevel_s_sp);
                dataViewHolder.level.setTextColor(context.getResources().getColor(R.color.serious));
            }
            dataViewHolder.shortOccurTime.setText(alarm.getOccurTime());
            dataViewHolder.shortContent.setText(alarm.getShortContent());
            //点击周边
            dataViewHolder.alarmhot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("android.intent.action.ALARM");
                    intent.addCategory("android.intent.category.ALARM");
                    // The Alarm travels as an intent extra, so the alarm screen receives it
                    // without another server call.
                    intent.putExtra("alarm",alarm);
                    intent.putExtra("type" ,"detail");
                    // No new-task flag is added here, so the context given to the constructor must
                    // be an activity.
                    context.startActivity(intent);
                }
            });

        }else if (holder instanceof CabinetAlarmAdapter.FooterViewHolder) {
            CabinetAlarmAdapter.FooterViewHolder footerViewHolder= (CabinetAlarmAdapter.FooterViewHolder) holder;
            // Example: a total of 20 with 6 alarms held shows the spinner; an empty list hides it
            // even when the total is above zero.
            if(totalItems>list.size()&&list.size()!=0){
                footerViewHolder.progressBar.setVisibility(View.VISIBLE);
            }else {
                footerViewHolder.progressBar.setVisibility(View.GONE);
            }
        }

    }


    public class DataViewHolder extends RecyclerView.ViewHolder {
        TextView cabinet;
        TextView level;
        TextView shortOccurTime;
        TextView shortContent;
        LinearLayout alarmhot;
        ImageView alarmdetail;

        DataViewHolder(@NonNull View itemView) {
            super(itemView);
            alarmhot=itemView.findViewById(R.id.alarmhot);
            cabinet = itemView.findViewById(R.id.cabinet_short);
            level = itemView.findViewById(R.id.alarmlevel_short);
            shortOccurTime = itemView.findViewById(R.id.alarmtime_short);
            shortContent = itemView.findViewById(R.id.alarmcontent_short);
            alarmdetail=itemView.findViewById(R.id.alarmdetail);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{
        ProgressBar progressBar;
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar=itemView.findViewById(R.id.repairfooterprogress);
        }
    }
}
