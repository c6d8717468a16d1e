/*
 * Chart series kept as three parallel lists: date labels next to use and notWaste values. Each
 * list starts empty and can be swapped whole through its setter.
 */
package com.gartedex.streetlamp.gson;

import java.util.ArrayList;
import java.util.List;

public class BarDatum {
    /**
     * Nothing here ties the three lengths together, so pairing entries by index relies on whoever
     * filled the lists.
     */
    private List<String> date = new ArrayList<>();
    private List<Double> use = new ArrayList<>();
    private List<Double> notWaste = new ArrayList<>();

    public List<String> getDate() {
        return date;
    }

    public void setDate(List<String> date) {
        this.date = date;
    }

    public List<Double> getUse() {
        return use;
    }

    public void setUse(List<Double> use) {
        this.use = use;
    }

    public void setNotWaste(List<Double> notWaste) {
        this.notWaste = notWaste;
    }

    public List<Double> getNotWaste() {
        return notWaste;
    }

}
