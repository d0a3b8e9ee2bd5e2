/*
 * Carries a brand's ID, name and small image as strings; the constructor sets all three and the
 * class offers no way to change them afterward.
 */
package com.xm.dao;

public class BrandCount {

    private String BrandID;
    private String Name;
    private String ImgSmall;

    public BrandCount(String brandID, String name, String imgSmall) {
        BrandID = brandID;
        Name = name;
        ImgSmall = imgSmall;
    }

    public String getBrandID() {
        return BrandID;
    }

    public String getName() {
        return Name;
    }

    public String getImgSmall() {
        return ImgSmall;
    }
}
