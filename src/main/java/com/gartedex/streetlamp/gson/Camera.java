/*
 * Camera entry with an index code and a name. Only the index code has a getter and setter.
 */
package com.gartedex.streetlamp.gson;

public class Camera {
    private String cameraIndexCode;
    private String cameraName;

    public String getCameraIndexCode() {
        return cameraIndexCode;
    }

    public void setCameraIndexCode(String cameraIndexCode) {
        this.cameraIndexCode = cameraIndexCode;
    }
}
