/*
 * Lists the lights of one cabinet, showing each light's number, power, status and an on/off icon.
 * Tapping a row stores that light's id in the static id field and fetches the lamps of the cabinet
 * held in CabinetActivity.id. The reply is parsed, and on the UI thread each lamp whose id matches
 * is opened in the light detail screen. The constructor casts its context to CabinetActivity, so
 * the adapter works only inside that activity.
 */
package com.gartedex.streetlamp.cls;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartedex.streetlamp.CabinetActivity;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LightAdapter extends RecyclerView.Adapter<LightAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<Light> list = new ArrayList<>();
    /**
     * Static, so it is shared by all instances and holds the most recently tapped light's id.
     */
    public static String id;
    private CabinetActivity cabinetActivity;
    private Context context;


    public void setList(List<Light> list) {
        this.list = list;
    }

    public LightAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context=context;
        // Any context that is not a CabinetActivity throws ClassCastException here.
        cabinetActivity=(CabinetActivity)context;
    }

    @Override
    public LightAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.lightitem, viewGroup, false);//加载布局
        //创建ViewHolder实例
        LightAdapter.ViewHolder viewHolder = new LightAdapter.ViewHolder(view);
        return viewHolder;
    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder( final LightAdapter.ViewHolder viewHolder, int position) {
        final Light light=list.get(position);
        viewHolder.num.setText(light.getNum());
        viewHolder.lightHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at tap time rather than the bound position, so rows
                // that moved since binding still pick their current item.
                id=list.get(viewHolder.getAdapterPosition()).getId();
                // The request carries the cabinet id; the light id only selects the matching lamp
                // from the reply.
                queryLightRealtimeFromServer(NetAddress.cabinetLamps,cabinetActivity.id,id);
            }
        });
        viewHolder.power.setText(light.getPower());
        viewHolder.status.setText(light.getStatus());
        // Only the status "开" shows the lit icon; every other status shows the off icon.
        if(light.getStatus().equals("开")){
            viewHolder.onOffImg.setImageResource(R.mipmap.lightson);
        }else {
            viewHolder.onOffImg.setImageResource(R.mipmap.lightsoff);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView num;
        TextView power;
        TextView status;
        ImageView onOffImg;
        RelativeLayout lightHot;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            num = itemView.findViewById(R.id.num);
            power = itemView.findViewById(R.id.power);
            status =itemView.findViewById(R.id.status);
            onOffImg=itemView.findViewById(R.id.onoffimage);
            lightHot=itemView.findViewById(R.id.lighthot);
        }
    }

    //根据路灯ID获取路灯实时数据
    public void queryLightRealtimeFromServer(String address, final String queryParam, final String id)  {
        HttpUtil.sendOkHttpRequestWithQuery(address,queryParam, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // After the 401 handling, the non-200 check below still closes the response and
                // returns.
                if(response.code()==401){
                    HttpUtil.codeIs401(cabinetActivity);
                }
                if(response.code()!=200){
                    response.close();
                    return;
                }
                final String responseText=response.body().string();
                // An empty body ends the tap silently, with no toast.
                if(responseText==null||responseText.length()==0){
                    return;
                }
                // Parsed on the callback thread, so only the loop and the activity start run on
                // the UI thread.
                final List<com.gartedex.streetlamp.gson.Light>lights=Utility.getCabinetLamp(responseText);
                cabinetActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(lights==null||lights.size()==0){
                            return;
                        }
                        for (com.gartedex.streetlamp.gson.Light lg : lights) {
                            // Each matching lamp starts its own detail screen, so duplicate ids in
                            // the reply open more than one.
                            if(lg.getId().equals(id)){
                                Intent intent = new Intent("android.intent.action.LIGHTDETAIL");
                                intent.addCategory("android.intent.category.LIGHTDETAIL");
                                intent.putExtra("light",lg);
                                context.startActivity(intent);

                            }

                        }
                    }
                });
            }

            // A network failure is told, and the row can be tapped again.
            @Override
            public void onFailure(Call call, IOException e) {
                IToast.showTextToast(context, "获取路灯信息失败");
            }
        });
    }
}
