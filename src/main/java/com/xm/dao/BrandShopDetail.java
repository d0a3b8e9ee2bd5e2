/*
 * Describes a brand entry by app image, small image, name and ID, all strings stored as passed and
 * read back through getters.
 */
package com.xm.dao;

public class BrandShopDetail {
    private String AppImg;
    private String ImgSmall;
    private String Name;//brand name
    private String BrandID;

    /**
     * The ID comes last here, so callers pass app image, small image, name, then ID.
     */
    public BrandShopDetail(String appImg, String imgSmall, String name, String BrandID) {
        AppImg = appImg;
        ImgSmall = imgSmall;
        Name = name;
        // The parameter BrandID shadows the field of the same name, so the field can only be
        // reached through this.
        this.BrandID=BrandID;
    }

    public String getAppImg() {
        return AppImg;
    }

    public String getImgSmall() {
        return ImgSmall;
    }

    public String getName() {
        return Name;
    }

    public String getBrandID() {
        return BrandID;
    }
}
