// Stand-in for the Baidu map SDK: the map view, a plain ground with each marker's image at its projected spot.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    // Markers may be added or removed from any thread (the SDK allows it); views change on the main thread, in call order.
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEDE9E0);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        // Nothing renders in the background, so there is nothing to resume or pause.
    }

    public void onPause() {
    }

    public void onDestroy() {
        onMain(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
            }
        });
    }

    void onMain(Runnable task) {
        main.post(task);
    }

    void show(final Marker marker, final boolean grow) {
        onMain(new Runnable() {
            @Override
            public void run() {
                ImageView image = new ImageView(getContext());
                image.setImageBitmap(marker.icon.bitmap);
                image.setTag(marker);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (map.markerListener != null) {
                            map.markerListener.onMarkerClick(marker);
                        }
                    }
                });
                addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                if (grow) {
                    image.setScaleX(0f);
                    image.setScaleY(0f);
                    image.animate().scaleX(1f).scaleY(1f);
                }
            }
        });
    }

    void hide(final Marker marker) {
        onMain(new Runnable() {
            @Override
            public void run() {
                View image = findViewWithTag(marker);
                if (image != null) {
                    removeView(image);
                }
            }
        });
    }

    /**
     * Linear projection around the camera: 256 * 2^zoom pixels (dp) for 360 degrees of longitude, a
     * degree of latitude stretched by 1/cos(latitude) as on a Mercator map. A marker's image stands
     * with its bottom centre on its point.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        MapStatus status = map.getMapStatus();
        double pxPerDegree = 256 * Math.pow(2, status.zoom) / 360 * getResources().getDisplayMetrics().density;
        double latStretch = 1 / Math.cos(Math.toRadians(status.target.latitude));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof Marker)) {
                continue;
            }
            LatLng p = ((Marker) child.getTag()).getPosition();
            int x = (int) Math.round(getWidth() / 2.0 + (p.longitude - status.target.longitude) * pxPerDegree);
            int y = (int) Math.round(getHeight() / 2.0 - (p.latitude - status.target.latitude) * pxPerDegree * latStretch);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h, x - w / 2 + w, y);
            child.setPivotX(w / 2f);
            child.setPivotY(h);
        }
    }
}
