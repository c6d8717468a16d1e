package com.gartedex.streetlamp.gson;

import java.io.Serializable;

/**
 * One lamp with its readings. Serializable because it travels as the "light" extra. cameraIndex is
 * the text of a JSON array of camera SNs.
 */
public class Light implements Serializable {
    private String id;
    private String no;
    private String name;
    private double p;
    private int lampSwitch;
    private double intensity;
    private double u;
    private double i;
    private double color;
    private double temp;
    private double gradient;
    private String cameraIndex;

    public String getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public double getP() {
        return p;
    }

    public int getLampSwitch() {
        return lampSwitch;
    }

    public double getIntensity() {
        return intensity;
    }

    public double getU() {
        return u;
    }

    public double getI() {
        return i;
    }

    public double getColor() {
        return color;
    }

    public double getTemp() {
        return temp;
    }

    public double getGradient() {
        return gradient;
    }

    public String getCameraIndex() {
        return cameraIndex;
    }
}
