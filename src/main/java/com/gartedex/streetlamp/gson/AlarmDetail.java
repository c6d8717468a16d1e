package com.gartedex.streetlamp.gson;

/**
 * One alarm. time and confirmTime are "yyyyMMddHHmmss" text. level 0/1/2 is common/error/serious,
 * state 0/1 is recovered/occurred. lat and lon are the cabinet's position, 0 when unknown.
 */
public class AlarmDetail {
    private String id;
    private String name;
    private String content;
    private String controlCabinetName;
    private String time;
    private String confirmTime;
    private int level;
    private int state;
    private double lat;
    private double lon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getControlCabinetName() {
        return controlCabinetName;
    }

    public String getTime() {
        return time;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public int getLevel() {
        return level;
    }

    public int getState() {
        return state;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
