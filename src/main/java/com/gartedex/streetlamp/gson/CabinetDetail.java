/*
 * A read-only snapshot of one cabinet's readings. Each field has a getter and none has a setter,
 * so values are written straight into the fields rather than through methods.
 */
package com.gartedex.streetlamp.gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Real-time readings of one cabinet. cameraIndex is the text of a JSON array of camera SNs, for
 * example "[\"SN1\",\"SN2\"]".
 */
public class CabinetDetail {
    /**
     * The numeric fields are primitives, so an unfilled reading returns 0, which cannot be told
     * apart from a real zero.
     */
    private double thisEp;
    private double ep;
    private int mainSwitch;
    private double intensity;
    private double ua;
    private double ub;
    private double uc;
    private double ia;
    private double ib;
    private double ic;
    private double p;
    private int runMode;
    private double brightness;
    private double temperature;
    private double humidity;
    private int doorBack;
    private int doorFront;
    /**
     * Starts as an empty list, so an instance whose loops are never filled returns an empty list
     * rather than null.
     */
    private List<Loop> loops = new ArrayList<>();
    /**
     * A String, not a list, so callers must parse the JSON array text themselves; it is null when
     * never filled.
     */
    private String cameraIndex;

    public double getThisEp() {
        return thisEp;
    }

    public double getEp() {
        return ep;
    }

    public int getMainSwitch() {
        return mainSwitch;
    }

    public double getIntensity() {
        return intensity;
    }

    public double getUa() {
        return ua;
    }

    public double getUb() {
        return ub;
    }

    public double getUc() {
        return uc;
    }

    public double getIa() {
        return ia;
    }

    public double getIb() {
        return ib;
    }

    public double getIc() {
        return ic;
    }

    public double getP() {
        return p;
    }

    public int getRunMode() {
        return runMode;
    }

    public double getBrightness() {
        return brightness;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getHumidity() {
        return humidity;
    }

    public int getDoorBack() {
        return doorBack;
    }

    public int getDoorFront() {
        return doorFront;
    }

    public List<Loop> getLoops() {
        return loops;
    }

    public String getCameraIndex() {
        return cameraIndex;
    }
}
