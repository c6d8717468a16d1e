/*
 * Shows CabinetBasic records by name, one cabinetitem row each. A listener of type
 * LookCabinetAdapter.OnItemClickListener, set through setOnItemClickListener, receives the row
 * view and position when the row is tapped. When no listener is set, taps do nothing.
 */
package com.gartedex.streetlamp.cls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.gson.CabinetBasic;

import java.util.ArrayList;
import java.util.List;

public class LookAlarmAdapter extends RecyclerView.Adapter<LookAlarmAdapter.ViewHolder> implements View.OnClickListener{
    private LayoutInflater mInflater;
    private List<CabinetBasic>list=new ArrayList<>();
    /**
     * Typed as LookCabinetAdapter's listener interface rather than this class's own, so callers
     * must supply that type.
     */
    private LookCabinetAdapter.OnItemClickListener onItemClickListener;
    private Context context;


    public void setList(List<CabinetBasic> list) {
        this.list = list;
    }



    public LookAlarmAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.cabinetitem, viewGroup, false);//加载布局
        //创建ViewHolder实例
        LookAlarmAdapter.ViewHolder viewHolder = new LookAlarmAdapter.ViewHolder(view);
        return viewHolder;
    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final CabinetBasic record=list.get(position);
        viewHolder.cabinetname.setText(record.getName());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    // Passes the position captured when the row was bound, not the holder's
                    // current position.
                    onItemClickListener.onItemClick(viewHolder.itemView,position);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView cabinetname;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            cabinetname = itemView.findViewById(R.id.lookcabinetname);
        }
    }
    /**
     * 创建一个回调接口
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    /**
     * 在activity里面adapter就是调用的这个方法,将点击事件监听传递过来，并赋值给全局变量onItemClickListener
     */
    public void setOnItemClickListener(LookCabinetAdapter.OnItemClickListener onItemClickListener) {
        // The field is read at click time, so a new listener also applies to rows that are already
        // bound.
        this.onItemClickListener = onItemClickListener;
    }
}
