/*
 * Holds one FavoritePointBean in the field data through a getter and setter.
 */
package com.mn.bean.restfull;

public class FavoritePointSaveBean extends BaseBean {

    private FavoritePointBean data;

    public FavoritePointBean getData() {
        return data;
    }

    public void setData(FavoritePointBean data) {
        this.data = data;
    }
}
