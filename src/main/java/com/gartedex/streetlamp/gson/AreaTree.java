/*
 * Node of a region tree: each area holds its id, name, parent id and name, coordinates and nested
 * sub-areas. Only lon and lat have getters.
 */
package com.gartedex.streetlamp.gson;

import java.util.List;

/**
 * 区域树状图
 * 存储区域，链接子区域
 * lon为经度   lat为纬度
 */

public class AreaTree {
    private String id;

    private String name;

    private String parentId;

    private String parentName;

    private double lon;

    private double lat;

    private int choose;

    private List<AreaTree> child;

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

}
