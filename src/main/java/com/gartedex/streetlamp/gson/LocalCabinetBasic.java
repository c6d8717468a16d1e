/*
 * A getter-only search hit. ScreenAlarms copies each of its fields into a CabinetBasic for the
 * suggestion list, and because it has no p field, that copy's p stays at 0.
 */
package com.gartedex.streetlamp.gson;

/**
 * A cabinet found by name. It carries no power reading.
 */
public class LocalCabinetBasic {
    private String id;
    private String name;
    private double lat;
    private double lon;
    private int mainSwitch;
    private int state;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getMainSwitch() {
        return mainSwitch;
    }

    public int getState() {
        return state;
    }
}
