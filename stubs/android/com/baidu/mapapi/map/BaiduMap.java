// Stand-in for the Baidu map SDK: the map's state (camera, markers, listeners) behind a MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    private final MapView mapView;
    // The SDK opens on Beijing at zoom level 12, looking straight down.
    private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f, 0f);
    private OnMapStatusChangeListener statusListener;
    OnMarkerClickListener markerListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The stand-in draws no location layer.
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        animateMapStatus(update, 300);
    }

    /**
     * The new status holds at once (getMapStatus returns it); the view and the listener follow on
     * the main thread, start, change, finish, as the SDK reports the end of an animation.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        final MapStatus from = status;
        final MapStatus to = update.applyTo(from);
        status = to;
        mapView.onMain(new Runnable() {
            @Override
            public void run() {
                mapView.requestLayout();
                OnMapStatusChangeListener listener = statusListener;
                if (listener != null) {
                    listener.onMapStatusChangeStart(from);
                    listener.onMapStatusChange(to);
                    listener.onMapStatusChangeFinish(to);
                }
            }
        });
    }

    public Marker addOverlay(OverlayOptions options) {
        MarkerOptions markerOptions = (MarkerOptions) options;
        Marker marker = new Marker(mapView, markerOptions.position, markerOptions.icon);
        mapView.show(marker, markerOptions.animateType == MarkerOptions.MarkerAnimateType.grow);
        return marker;
    }
}
