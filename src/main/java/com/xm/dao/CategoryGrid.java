/*
 * Describes one category cell by ID, title and app image string, all set in the constructor with
 * no setters to change them.
 */
package com.xm.dao;

public class CategoryGrid {


    private String CatID;
    private String Title;
    private String AppImg;

    public CategoryGrid(String catID, String title, String appImg) {
        CatID = catID;
        Title = title;
        AppImg = appImg;
    }

    public String getCatID() {
        return CatID;
    }

    public String getTitle() {
        return Title;
    }

    public String getAppImg() {
        return AppImg;
    }
}
