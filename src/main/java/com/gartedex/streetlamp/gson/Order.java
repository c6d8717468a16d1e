/*
 * Sort entry with a column name and an ascending flag. It has no accessors.
 */
package com.gartedex.streetlamp.gson;

public class Order {
    private String column;

    private boolean asc;
}
