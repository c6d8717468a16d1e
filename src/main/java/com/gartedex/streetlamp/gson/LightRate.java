package com.gartedex.streetlamp.gson;

/**
 * Lamps lit, all lamps, and the lit share as a whole percent.
 */
public class LightRate {
    private int light;
    private int total;
    private int ratio;

    public int getLight() {
        return light;
    }

    public int getTotal() {
        return total;
    }

    public int getRatio() {
        return ratio;
    }
}
