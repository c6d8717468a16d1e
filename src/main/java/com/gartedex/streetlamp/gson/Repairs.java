/*
 * One page of repair records with paging fields. Only the record list and total have accessors,
 * and total is an int here, not a long.
 */
package com.gartedex.streetlamp.gson;

import java.util.ArrayList;
import java.util.List;

public class Repairs {
    private int total;

    private int size;

    private int current;

    /**
     * Unlike records, orders has no initial list, so it stays null unless something fills it.
     */
    private List<Order> orders;

    private boolean hitCount;

    private int pages;

    private boolean searchCount;

    private List<RepairDetail> records = new ArrayList<>();

    public void setRecords(List<RepairDetail> repairs) {
        this.records = repairs;
    }

    public List<RepairDetail> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
