package com.gartedex.streetlamp.gson;

/**
 * Primitives, so a value missing from the message reads as 0.
 */
public class MqttCabinetBasicBody {
    private int mainSwitch;
    private int state;
    private double p;

    public int getMainSwitch() {
        return mainSwitch;
    }

    public int getState() {
        return state;
    }

    public double getP() {
        return p;
    }
}
