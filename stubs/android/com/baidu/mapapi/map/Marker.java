// Stand-in for the Baidu map SDK: a marker on the map, shown by its MapView as an image.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
    private final MapView mapView;
    private final LatLng position;
    final BitmapDescriptor icon;
    private String title;
    private Bundle extraInfo;

    Marker(MapView mapView, LatLng position, BitmapDescriptor icon) {
        this.mapView = mapView;
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void remove() {
        mapView.hide(this);
    }
}
