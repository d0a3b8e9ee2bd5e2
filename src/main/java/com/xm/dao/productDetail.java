/*
 * Gathers a product's identifiers, image and detail urls, start and end times, mail and
 * free-shipping values, add time, name, promo price, category name, status and excuse into one
 * object. Every value is a String kept exactly as passed, with no parsing of times or prices. The
 * constructor is the only writer and each field has a matching getter.
 */
package com.xm.dao;

public class productDetail {
    private String ProductID;
    private String ImageUrl;
    private String GoodsBmID;
    private String DetailUrl;
    private String StartTime;
    private String EndTime;
    /**
     * IsMail and IsFreeShipping are both kept as strings, so nothing here turns them into
     * booleans.
     */
    private String IsMail;
    private String IsFreeShipping;
    private String AddTime;
    private String GoodsName;
    private String PromoPrice;
    private String CatName;
    private String Status;
    private String Excuse;

    /**
     * Fourteen String parameters are matched purely by position, with Status and Excuse last,
     * after the category name; a swapped pair compiles without error.
     */
    public productDetail(String productID, String imageUrl, String goodsBmID, String detailUrl,
                         String startTime, String endTime, String IsMail, String isFreeShipping,
                         String addTime, String goodsName, String promoPrice, String catName, String Status, String Excuse) {
        ProductID = productID;
        ImageUrl = imageUrl;
        GoodsBmID = goodsBmID;
        DetailUrl = detailUrl;
        StartTime = startTime;
        EndTime = endTime;
        // IsMail, Status and Excuse share their fields' exact names, so only those three
        // assignments need this; the rest differ from their fields in case.
        this.IsMail=IsMail;
        IsFreeShipping = isFreeShipping;
        AddTime = addTime;
        GoodsName = goodsName;
        PromoPrice = promoPrice;
        CatName = catName;
        this.Status=Status;
        this.Excuse=Excuse;
    }

    public String getExcuse() {
        return Excuse;
    }

    public String getProductID() {
        return ProductID;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getGoodsBmID() {
        return GoodsBmID;
    }

    public String getDetailUrl() {
        return DetailUrl;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getIsMail() {
        return IsMail;
    }

    public String getIsFreeShipping() {
        return IsFreeShipping;
    }

    public String getAddTime() {
        return AddTime;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public String getPromoPrice() {
        return PromoPrice;
    }

    public String getCatName() {
        return CatName;
    }

    public String getStatus() {
        return Status;
    }
}
