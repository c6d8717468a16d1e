package com.gartedex.streetlamp.gson;

/**
 * One repair report. isDeal 1 means accepted. img is "[path;path]", or shorter than 11 characters
 * when there is no image.
 */
public class RepairDetail {
    private int isDeal;
    private String content;
    private String phone;
    private String createTime;
    private String img;

    public int getIsDeal() {
        return isDeal;
    }

    public String getContent() {
        return content;
    }

    public String getPhone() {
        return phone;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getImg() {
        return img;
    }
}
