/*
 * Lists repair reports in a RecyclerView, with one extra footer row at the end that shows a
 * spinner while more records remain. Data rows show a report's status badge, text, time, phone and
 * image count, and use Glide to fetch the first image path as a 300×300 cover. Tapping the cover
 * opens LookImages; tapping elsewhere on the row reports it to OnItemClickListener. The adapter
 * keeps the RecyclerView it is attached to, because row clicks resolve their position through it.
 */
package com.gartedex.streetlamp.cls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.dialog.LookImages;

import java.util.ArrayList;
import java.util.List;

public class RepairAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    //列表项类型
    private static final int ITEM_FOOTER=1;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
     * values must stay distinct.
     */
    private static final int ITEM_DATA=2;
    //定义列表items的总长
    public int totalItems=0;
    /**
     * Must not be null, since getItemCount adds one to its size. setList replaces it without
     * notifying RecyclerView.
     */
    private List<RecordContent> list=new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Set only while the adapter is attached. onClick needs it to turn a tapped view into an
     * adapter position.
     */
    private RecyclerView recyclerView;
    public OnItemClickListener onItemClickListener;
    /**
     * Default options, shared by every cover request.
     */
    private RequestOptions requestOptions=new RequestOptions();



    public RepairAdapter(Context context){
        this.mInflater=LayoutInflater.from(context);
        this.context=context;
    }

    public void setList(List<RecordContent> list) {
        this.list = list;
    }
    //创建视图
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Stays null only for a viewType other than the two codes, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder=null;
        switch (viewType){
            case ITEM_FOOTER:
                View footerView=mInflater.inflate(R.layout.recorditemfooter,viewGroup,false);
                viewHolder=new FooterViewHolder(footerView);
                break;
            case ITEM_DATA:
                View dataView=mInflater.inflate(R.layout.recorditem,viewGroup,false);
                // Only data rows get this adapter as their click listener, so onClick never sees
                // the footer and its position always indexes the list.
                dataView.setOnClickListener(this);
                viewHolder=new DataViewHolder(dataView);
                break;
        }
        return viewHolder;
    }
    //动态布局
    @Override
    public int getItemViewType(int position) {
        // The footer always takes the last slot. With 3 records, positions 0 to 2 are data and 3
        // is the footer; with none, position 0 is the footer alone.
        if (position == getItemCount() - 1) {
            return ITEM_FOOTER;
        }
        return ITEM_DATA;
    }

    @Override
    public int getItemCount() {
        return list.size()+1;
    }



    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof DataViewHolder) {
            final DataViewHolder dataViewHolder = (DataViewHolder) holder;
            final RecordContent recordContent = list.get(position);
            // Only the pending status gets the orange badge; any other gets the layout's own back,
            // since a recycled holder may have shown a pending record. getIsDone() must not be null.
            if(recordContent.getIsDone().equals("待受理")){
                dataViewHolder.isDone.setBackgroundResource(R.drawable.handle_sp);
                dataViewHolder.isDone.setTextColor(Color.parseColor("#ff8501"));
            }else{
                dataViewHolder.isDone.setBackgroundResource(R.drawable.alarmlevel_c_sp);
                dataViewHolder.isDone.setTextColor(context.getResources().getColor(R.color.common));
            }
            dataViewHolder.isDone.setText(recordContent.getIsDone());
            dataViewHolder.dateTime.setText(recordContent.getDateTime());
            dataViewHolder.phone.setText(recordContent.getPhone());
            dataViewHolder.content.setText(recordContent.getContent());
            dataViewHolder.imgCounts.setText("共"+recordContent.getImageCounts()+"张");
            // Tags the cover with the position this bind is for, so the Glide callback below can
            // compare it with its own captured position.
            dataViewHolder.coverView.setTag(R.id.imageid,position);
            // Without a bitmap of its own the placeholder shows until the cover arrives, so a
            // recycled holder never keeps another record's cover.
            if(recordContent.getBitmap()!=null){
                dataViewHolder.coverView.setImageBitmap(recordContent.getBitmap());
            }else{
                dataViewHolder.coverView.setImageResource(R.mipmap.noimg);
            }
            // The cover comes only from the first path, loaded from NetAddress.baseAddr plus that
            // path. The count label above comes from imageCounts instead.
            if(recordContent.getImageStr().size()>0){
                String coverImgAddr=recordContent.getImageStr().get(0);
                Glide.with(context)
                        .asBitmap()
                        .load(NetAddress.baseAddr+coverImgAddr)
                        .apply(requestOptions)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // If the holder was rebound before the download finished, its tag
                                // has changed. For example, bound at 2 and then reused for 7: the
                                // callback for 2 reads 7 and drops the bitmap, so it never lands
                                // on the wrong row.
                                int pos= (int) dataViewHolder.coverView.getTag(R.id.imageid);
                                if(position!=pos){
                                    return;
                                }
                                Bitmap bitmap=resizeImage(resource,300,300);
                                dataViewHolder.coverView.setImageBitmap(bitmap);
                            }
                        });
            }
            dataViewHolder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies whatever the cover shows right now, placeholder or downloaded image,
                    // into a bitmap and passes it with all image paths to LookImages.
                    if(recordContent.getImageCounts()>0){
                        dataViewHolder.coverView.setDrawingCacheEnabled(true);
                        Bitmap bitmap=Bitmap.createBitmap(dataViewHolder.coverView.getDrawingCache());
                        dataViewHolder.coverView.setDrawingCacheEnabled(false);
                        LookImages looksDialog=new LookImages(context,recordContent.getImageStr(),bitmap);
                        looksDialog.show();
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The spinner shows only when the list is non-empty and shorter than totalItems, which
            // callers set. With 10 of 25 loaded it shows; with 25 of 25, or 0 loaded, it is
            // hidden.
            if (totalItems > list.size()&&list.size()!=0) {
                footerViewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                footerViewHolder.progressBar.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Relies on recyclerView having been set by onAttachedToRecyclerView, so clicks are
        // expected only while the adapter is attached.
        int pos=recyclerView.getChildAdapterPosition(v);
        // A row tapped while the list is being updated has no position yet.
        if(onItemClickListener!=null&&pos!=RecyclerView.NO_POSITION){
            onItemClickListener.onItemClick(recyclerView,v,pos,list.get(pos));
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the host view for onClick. It is cleared on detach so the adapter stops referring
        // to it.
        this.recyclerView=recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView=null;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public FooterViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.repairfooterprogress);
        }
    }

    public class DataViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView dateTime;
        TextView phone;
        TextView isDone;
        private ImageView coverView;
        TextView imgCounts;

        DataViewHolder(@NonNull View itemView) {
            super(itemView);
            isDone=itemView.findViewById(R.id.recordisdone);
            content=itemView.findViewById(R.id.recordcontent);
            phone=itemView.findViewById(R.id.reportphone);
            dateTime=itemView.findViewById(R.id.datetime);
            coverView=itemView.findViewById(R.id.coverimage);
            imgCounts=itemView.findViewById(R.id.recordimage_count);
        }
    }
    public interface OnItemClickListener{
        void onItemClick(RecyclerView parent, View view, int position, RecordContent recordContent);
    }
    /**
     * Scales width and height separately to exactly w by h, so the aspect ratio is not kept. A
     * 600×300 input gets factors 0.5 and 1.0 and becomes 300×300. The true flag asks for filtered,
     * smoother scaling.
     */
    public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = w;
        int newHeight = h;

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                width, height, matrix, true);

        return resizedBitmap;
    }
}
