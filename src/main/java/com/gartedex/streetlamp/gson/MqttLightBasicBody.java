/*
 * Status of a single lamp: id, switch value, intensity, u, i, p, color, temp and gradient, each
 * with a getter and setter.
 */
package com.gartedex.streetlamp.gson;

public class MqttLightBasicBody {

    /**
     * id is the only reference field, so it is the only one that can be null. Every other field
     * defaults to 0 or 0.0.
     */
    private String id;
    /**
     * lampSwitch is an int and the readings are primitive doubles, so missing values and real
     * zeros look the same.
     */
    private int lampSwitch;
    private double intensity;
    private double u;
    private double i;
    private double p;
    /**
     * color is held as a number, not a string.
     */
    private double color;
    private double temp;
    private double gradient;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLampSwitch(int lampSwitch) {
        this.lampSwitch = lampSwitch;
    }

    public int getLampSwitch() {
        return lampSwitch;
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

    public double getI() {
        return i;
    }

    public void setI(double i) {
        this.i = i;
    }

    public void setP(double p) {
        this.p = p;
    }

    public double getP() {
        return p;
    }

    public void setColor(double color) {
        this.color = color;
    }

    public double getColor() {
        return color;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public double getTemp() {
        return temp;
    }

    public double getGradient() {
        return gradient;
    }

    public void setGradient(double gradient) {
        this.gradient = gradient;
    }

}
