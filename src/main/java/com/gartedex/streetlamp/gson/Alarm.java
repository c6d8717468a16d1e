/*
 * Holds one page of alarm records together with the paging fields that came with it. Only the
 * record list and the total count have accessors.
 */
package com.gartedex.streetlamp.gson;

import java.util.ArrayList;
import java.util.List;

public class Alarm {
    private long total;

    private int size;

    private long current;

    private long pages;

    private List<Order> orders = new ArrayList<>();

    private boolean hitCount;

    private boolean searchCount;
    /**
     * Starts as an empty list, so getRecords returns an empty list rather than null until
     * setRecords replaces it.
     */
    private List<AlarmDetail> records = new ArrayList<>();

    public List<AlarmDetail> getRecords() {
        return records;
    }

    public void setRecords(List<AlarmDetail> records) {
        this.records = records;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getTotal() {
        return total;
    }
}
