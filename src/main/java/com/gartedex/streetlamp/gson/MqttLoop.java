/*
 * One entry in a cabinet body's loops list: index, switch value, intensity, u, p, i and ep, each
 * with a getter and setter.
 */
package com.gartedex.streetlamp.gson;

/**
 * Matches Loop field for field but shares no type with it, so converting between them needs
 * explicit copying.
 */
public class MqttLoop {
    /**
     * index defaults to 0 if never set, so an entry without it looks like loop 0.
     */
    private int index;
    private int loopSwitch;
    private double intensity;
    private double u;
    private double p;
    private double i;
    private double ep;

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

    public void setEp(double ep) {
        this.ep = ep;
    }

    public double getEp() {
        return ep;
    }
}
