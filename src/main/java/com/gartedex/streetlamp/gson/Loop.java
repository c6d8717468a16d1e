/*
 * Plain holder for one numbered loop: index, switch value, intensity, u, p, i and ep, each with a
 * getter and setter.
 */
package com.gartedex.streetlamp.gson;

/**
 * Has the same fields and accessors as MqttLoop but is an unrelated type, so moving data between
 * them needs field-by-field copying.
 */
public class Loop {
    /**
     * The int and double fields default to 0 and 0.0, so an unset loop cannot be told apart from
     * loop 0 with zero readings.
     */
    private int index;
    private int loopSwitch;
    private double intensity;
    private double u;
    private double p;
    private double i;
    private double ep;

    public void setEp(double ep) {
        this.ep = ep;
    }

    public double getEp() {
        return ep;
    }

    public double getI() {
        return i;
    }

    public void setI(double i) {
        this.i = i;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getLoopSwitch() {
        return loopSwitch;
    }

    public void setLoopSwitch(int loopSwitch) {
        this.loopSwitch = loopSwitch;
    }

    public void setIntensity(double intensity) {
        this.intensity = intensity;
    }

    public double getIntensity() {
        return intensity;
    }

    public void setU(double u) {
        this.u = u;
    }

    public double getU() {
        return u;
    }

    public void setP(double p) {
        this.p = p;
    }

    public double getP() {
        return p;
    }
}
