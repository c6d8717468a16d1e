/*
 * A serializable holder of one alarm row's display text, filled through setters and read back
 * through the getters of level, cabinet, shortContent, occurTime and id.
 */
package com.gartedex.streetlamp.cls;

import java.io.Serializable;

/**
 * One row of an alarm list, as shown text. Serializable because it travels as the "alarm" extra.
 */
public class Alarm implements Serializable {
    /**
     * All ten fields are Strings, so numbers such as a level or a state must be turned into text
     * before being set. An unset field stays null, and Java serialization carries that null across
     * with the object.
     */
    private String level;
    private String cabinet;
    private String shortContent;
    private String detailContent;
    private String shortOccurTime;
    private String occurTime;
    private String recoveryTime;
    private String name;
    private String id;
    private String state;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCabinet() {
        return cabinet;
    }

    public void setCabinet(String cabinet) {
        this.cabinet = cabinet;
    }

    public String getShortContent() {
        return shortContent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }

    public void setShortOccurTime(String shortOccurTime) {
        this.shortOccurTime = shortOccurTime;
    }

    public String getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(String occurTime) {
        this.occurTime = occurTime;
    }

    public void setRecoveryTime(String recoveryTime) {
        this.recoveryTime = recoveryTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }
}
