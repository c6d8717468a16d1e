/*
 * A mutable cabinet record filled through its setters, as ScreenAlarms does when it copies search
 * hits into suggestions.
 */
package com.gartedex.streetlamp.gson;

/**
 * A cabinet on the map. lat and lon are primitives because callers compare them with ==.
 */
public class CabinetBasic {
    private String id;
    private String name;
    private double lat;
    private double lon;
    private int mainSwitch;
    private int state;
    /**
     * p has a getter but no setter, so a CabinetBasic built through setters keeps p at 0.
     */
    private double p;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getMainSwitch() {
        return mainSwitch;
    }

    public void setMainSwitch(int mainSwitch) {
        this.mainSwitch = mainSwitch;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getP() {
        return p;
    }
}
