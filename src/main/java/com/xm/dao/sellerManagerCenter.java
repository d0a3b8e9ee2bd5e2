/*
 * Pairs an icon image held as an int with an icon name string; both are fixed by the constructor
 * and read through getters.
 */
package com.xm.dao;

/*  卖家中心展示界面中的数据结构 */
public class sellerManagerCenter {

    private int iconImage;
    private String iconName;

    public sellerManagerCenter(int iconImage, String iconName) {
        this.iconImage = iconImage;
        this.iconName = iconName;
    }

    public int getIconImage() {
        return iconImage;
    }

    public String getIconName() {
        return iconName;
    }
}
