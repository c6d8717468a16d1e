package com.gartedex.streetlamp.cls;

/**
 * One row of the lamp list: number, power text such as "35.0(W)" and status "开" or "关".
 */
public class Light {
    private String id;
    private String num;
    private String power;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
