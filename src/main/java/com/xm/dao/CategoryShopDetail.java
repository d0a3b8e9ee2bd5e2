/*
 * Carries one goods entry for a category listing: ID, name, image, promo price, sales, sold-out
 * value, start time and item type, all as strings. Values are stored exactly as passed, with no
 * parsing or checks, and are only read back through getters.
 */
package com.xm.dao;

public class CategoryShopDetail {

    private String GoodsID;
    private String GoodsName;
    private String Image;
    private String PromoPrice;
    private String Sales;
    private String IsSoldout;
    private String StartTime;
    private String ItemType;

    /**
     * All eight parameters are Strings, so the compiler cannot catch a swapped pair; keep the
     * order ID, name, image, price, sales, sold-out, start time, item type.
     */
    public CategoryShopDetail(String goodsID, String goodsName, String image, String promoPrice, String sales, String isSoldout, String startTime, String itemType) {
        GoodsID = goodsID;
        GoodsName = goodsName;
        Image = image;
        PromoPrice = promoPrice;
        Sales = sales;
        IsSoldout = isSoldout;
        StartTime = startTime;
        ItemType = itemType;
    }

    public String getGoodsID() {
        return GoodsID;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public String getImage() {
        return Image;
    }

    public String getPromoPrice() {
        return PromoPrice;
    }

    public String getSales() {
        return Sales;
    }

    public String getIsSoldout() {
        return IsSoldout;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getItemType() {
        return ItemType;
    }
}
