/*
 * Cabinet status payload. It holds the switch and run mode, the ua, ub, uc, ia, ib, ic, p and ep
 * readings, intensity, brightness, temp, humidity, the front and back door values, and a list of
 * per-loop entries. Most fields have a plain getter and setter; offTime, onTime, ruleNo and state
 * have none in this class.
 */
package com.gartedex.streetlamp.gson;

import java.util.ArrayList;
import java.util.List;

public class MqttCabinetDetailBody {
    /**
     * mainSwitch, runMode and the door fields are ints that default to 0 when never set.
     */
    private int mainSwitch;
    private int runMode;
    private double ua;
    private double ub;
    private double uc;
    private double ia;
    private double ib;
    private double ic;
    private double p;
    private double ep;
    private double intensity;
    private double brightness;
    private double temp;
    private double humidity;
    private int doorFront;
    private int doorBack;
    /**
     * offTime and onTime are kept as raw strings, not parsed times.
     */
    private String offTime;
    private String onTime;
    private String ruleNo;
    private int state;
    /**
     * Starts as an empty list, so a cabinet with no loop entries gives an empty list from getLoops
     * unless setLoops stores null.
     */
    private List<MqttLoop> loops = new ArrayList<>();



    public void setMainSwitch(int mainSwitch) {
        this.mainSwitch = mainSwitch;
    }

    public int getMainSwitch() {
        return mainSwitch;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    public int getRunMode() {
        return runMode;
    }

    /**
     * Every reading is a primitive double, so a value that was never set reads as 0.0 and looks
     * the same as a real zero.
     */
    public void setUa(double ua) {
        this.ua = ua;
    }

    public double getUa() {
        return ua;
    }

    public void setUb(double ub) {
        this.ub = ub;
    }

    public double getUb() {
        return ub;
    }

    public void setUc(double uc) {
        this.uc = uc;
    }

    public double getUc() {
        return uc;
    }

    public void setIa(double ia) {
        this.ia = ia;
    }

    public double getIa() {
        return ia;
    }

    public void setIb(double ib) {
        this.ib = ib;
    }

    public double getIb() {
        return ib;
    }

    public void setIc(double ic) {
        this.ic = ic;
    }

    public double getIc() {
        return ic;
    }

    public double getP() {
        return p;
    }

    public void setP(double p) {
        this.p = p;
    }

    public double getEp() {
        return ep;
    }

    public void setEp(double ep) {
        this.ep = ep;
    }

    public void setIntensity(double intensity) {
        this.intensity = intensity;
    }

    public double getIntensity() {
        return intensity;
    }

    public void setBrightness(double brightness) {
        this.brightness = brightness;
    }

    public double getBrightness() {
        return brightness;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public double getTemp() {
        return temp;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public void setDoorFront(int doorFront) {
        this.doorFront = doorFront;
    }

    public int getDoorFront() {
        return doorFront;
    }

    public void setDoorBack(int doorBack) {
        this.doorBack = doorBack;
    }

    public int getDoorBack() {
        return doorBack;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this body's
     * loops.
     */
    public List<MqttLoop> getLoops() {
        return loops;
    }

    public void setLoops(List<MqttLoop> loops) {
        this.loops = loops;
    }
}
