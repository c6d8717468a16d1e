/*
 * Power figures: use and notWaste next to thisUse and thisNotWaste, each with a getter and setter.
 */
package com.gartedex.streetlamp.gson;

public class PowerUseSave {
    /**
     * These are boxed Double fields that start null, unlike the primitive doubles in other
     * classes. Unboxing one that was never set throws NullPointerException, so check for null
     * before doing arithmetic.
     */
    private Double notWaste;
    private Double thisNotWaste;
    private Double thisUse;
    private Double use;

    public Double getNotWaste() {
        return notWaste;
    }

    public void setNotWaste(Double notWaste) {
        this.notWaste = notWaste;
    }

    public Double getThisNotWaste() {
        return thisNotWaste;
    }

    public void setThisNotWaste(Double thisNotWaste) {
        this.thisNotWaste = thisNotWaste;
    }

    public Double getThisUse() {
        return thisUse;
    }

    public void setThisUse(Double thisUse) {
        this.thisUse = thisUse;
    }

    public Double getUse() {
        return use;
    }

    public void setUse(Double use) {
        this.use = use;
    }
}
