/*
 * Image viewer dialog over RepairRecordActivity that first shows the passed bitmap scaled to 300
 * by 300 and downloads every given address in the background. Each address is loaded with Glide
 * from NetAddress.baseAddr plus the address, with memory and disk cache off. Each result is
 * appended to bitmapsList in the order the loads finish. The arrows and horizontal swipes move
 * index through bitmapsList, swapping the arrow icons at the ends. reSize fades the host to half
 * opacity and dismiss restores it.
 */
package com.gartedex.streetlamp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.RepairRecordActivity;
import com.gartedex.streetlamp.cls.NetAddress;

import java.util.ArrayList;
import java.util.List;

public class LookImages extends Dialog implements View.OnClickListener {

    /**
     * Relative image addresses; its size is what rightFunc compares with the number of finished
     * loads.
     */
    List<String> list = new ArrayList<>();

    List<Bitmap> bitmapsList = new ArrayList<>();

    /**
     * Position in bitmapsList of the shown image.
     */
    int index = 0;

    ImageView leftarrow;
    ImageView rightarrow;
    ImageView display;

    /**
     * Touch position at ACTION_DOWN; the mCur pair holds the latest position, and their difference
     * at ACTION_UP decides the swipe direction.
     */
    float mPosX;
    float mPosY;
    float mCurPosX;
    float mCurPosY;

    Context context;
    Bitmap bitmap;
    RequestOptions requestOptions;

    public LookImages(Context context, List<String> list, Bitmap img) {
        super(context);
        this.context = context;
        this.list = list;
        this.bitmap = resizeImage(img, 300, 300);

        // Built before setData, which applies these options to every request the constructor
        // starts.
        requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        // Loads begin at construction, before the dialog is shown.
        setData(this.list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View imagesDialogLayout = LayoutInflater.from(context).inflate(R.layout.lookimages, null, false);

        leftarrow = imagesDialogLayout.findViewById(R.id.left);
        rightarrow = imagesDialogLayout.findViewById(R.id.right);
        display = imagesDialogLayout.findViewById(R.id.displayimage);

        display.setImageBitmap(bitmap);

        display.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The current position starts where the finger goes down, so a tap
                        // without a move is no swipe.
                        mPosX = mCurPosX = event.getX();
                        mPosY = mCurPosY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        mCurPosX = event.getX();
                        mCurPosY = event.getY();

                        break;
                    case MotionEvent.ACTION_UP:
                        // Any rightward horizontal movement, however small, counts as a swipe to
                        // the previous image, and vertical movement is ignored. Example with three
                        // images: index 1 becomes 0 and the left arrow switches to the unleft
                        // icon.
                        if (mCurPosX - mPosX > 0
                                && (Math.abs(mCurPosX - mPosX) > 0)) {
                            // 向右滑动，显示上一张
                            if (index > 0) {
                                index--;
                                display.setImageBitmap(bitmapsList.get(index));
                                rightarrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.right));
                            }
                            if (index == 0) {
                                leftarrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.unleft));
                            }
                        }
                        //向左滑动，显示下一张
                        else if (mCurPosX - mPosX < 0
                                && (Math.abs(mCurPosX - mPosX) > 0)) {
                            // A leftward move advances without waiting for every load to finish,
                            // unlike the right arrow. With three images, reaching index 2 switches
                            // the right arrow to unright.
                            if (index < bitmapsList.size() - 1) {
                                index++;
                                display.setImageBitmap(bitmapsList.get(index));
                                leftarrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.left));
                            }
                            if (index == bitmapsList.size() - 1) {
                                rightarrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.unright));
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Returning false lets the view's own touch handling run as well.
                return false;
            }
        });
        setContentView(imagesDialogLayout);
        leftarrow.setOnClickListener(this);
        rightarrow.setOnClickListener(this);

        reSize();
    }

    private void setData(List<String> dataList) {
        for (String addr :
                dataList) {
            Glide.with(context)
                    .asBitmap()
                    .load(NetAddress.baseAddr + addr)
                    .apply(requestOptions)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            LookImages.this.setData(resource);
                        }
                    });
        }
    }

    private void setData(Bitmap bitmap) {

        // Images over 600 px on either side are scaled to exactly 300 by 300, so a 1200 by 800
        // photo loses its aspect ratio. Smaller ones are kept as loaded.
        if (bitmap.getWidth() > 600 || bitmap.getHeight() > 600) {
            bitmap = resizeImage(bitmap, 300, 300);
        }
        bitmapsList.add(bitmap);
    }

    /**
     * Scales to exactly w by h through a filtered matrix; for a 600 by 400 source and a 300 by 300
     * target the scales are 0.5 and 0.75.
     */
    public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = w;
        int newHeight = h;

        float fwidth = width;
        float fheight = height;
        float scaleWidth = ((float) newWidth) / fwidth;
        float scaleHeight = ((float) newHeight) / fheight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap targetBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return targetBmp;
    }

    /**
     * Half the screen height and full width. The context must be a RepairRecordActivity, whose
     * window alpha drops to 0.5 until dismiss restores 1.
     */
    public void reSize() {
        WindowManager m = ((RepairRecordActivity) context).getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        p.height = (int) (d.getHeight() * 0.5);   //高度设置为屏幕的0.5
        p.width = (d.getWidth() * 1);    //宽度设置为屏幕的1
        p.alpha = 1.0f;      //设置本身透明度
        // With dimAmount 0 the behind-dimming flag has no visible effect; the host alpha is what
        // fades the activity.
        p.dimAmount = 0.0f;      //设置黑暗度
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = ((RepairRecordActivity) context).getWindow().getAttributes();
        lp.alpha = 0.5f;
        ((RepairRecordActivity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = ((RepairRecordActivity) context).getWindow().getAttributes();
        lp.alpha = 1.0f;
        ((RepairRecordActivity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left:
                leftFunc();
                break;
            case R.id.right:
                rightFunc();
                break;
        }
    }

    /**
     * Same steps as a rightward swipe; at index 0 nothing moves and only the left icon is set
     * again.
     */
    public void leftFunc() {
        if (index > 0) {
            index--;
            display.setImageBitmap(bitmapsList.get(index));
            rightarrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.right));
        }
        if (index == 0) {
            leftarrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.unleft));
        }
    }

    public void rightFunc() {
        // Blocks forward moves until every address has produced a bitmap, e.g. 2 of 3 loaded keeps
        // the current image.
        if (bitmapsList.size() != list.size()) {
            return;
        }
        if (index < bitmapsList.size() - 1) {
            index++;
            display.setImageBitmap(bitmapsList.get(index));
            leftarrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.left));
        }
        if (index == bitmapsList.size() - 1) {
            rightarrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.unright));
        }
    }
}
