/*
 * Holds a category's ID and title only, set once in the constructor and read through two getters.
 */
package com.xm.dao;

public class CategoryList {


    private String CatID;
    private String Title;

    public CategoryList(String catID, String title) {
        CatID = catID;
        Title = title;
    }

    public String getCatID() {
        return CatID;
    }

    public String getTitle() {
        return Title;
    }
}
