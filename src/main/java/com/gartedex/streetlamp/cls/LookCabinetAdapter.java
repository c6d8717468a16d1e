/*
 * Shows a list of CabinetBasic records in a RecyclerView, one cabinetitem row per record, with
 * only the name filled in. The caller supplies the data with setList and an optional callback with
 * setOnItemClickListener. Each bound row forwards taps to that callback along with the row's
 * position.
 */
package com.gartedex.streetlamp.cls;

import android.annotation.SuppressLint;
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

public class LookCabinetAdapter extends RecyclerView.Adapter<LookCabinetAdapter.ViewHolder> implements View.OnClickListener{
    /**
     * Starts empty, so getItemCount returns 0 before setList is called. It must not become null,
     * because getItemCount calls size on it.
     */
    private List<CabinetBasic> list=new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    private LookCabinetAdapter.OnItemClickListener onItemClickListener;

    public LookCabinetAdapter(Context context){
        this.mInflater=LayoutInflater.from(context);
        this.context=context;
    }

    /**
     * Swaps the reference without notifying RecyclerView, so rows change only after the caller
     * calls a notify method.
     */
    public void setList(List<CabinetBasic> list) {
        this.list = list;
    }

    @Override
    public void onClick(View view) {

    }

    @NonNull
    @Override
    public LookCabinetAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view=mInflater.inflate(R.layout.cabinetitem,viewGroup,false);
        LookCabinetAdapter.ViewHolder viewHolder=new LookCabinetAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final LookCabinetAdapter.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        CabinetBasic cabinetBasic=list.get(position);
        viewHolder.cabinetName.setText(cabinetBasic.getName());
        // A fresh listener is set on each bind. The callback is read at tap time, so one
        // registered after binding still fires, and the position passed is the one captured when
        // this row was bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(viewHolder.itemView,position);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView cabinetName;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            cabinetName=itemView.findViewById(R.id.lookcabinetname);
        }
    }
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(LookCabinetAdapter.OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }
}
