// Stand-in for the Baidu location SDK: location request settings.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    // Kept only: the stand-in reports Android's own last fix as it is (no bd09ll conversion).
    int priority;
    LocationMode locationMode;
    String coorType;
    boolean openGps;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
