/*
 * Carries one goods entry with ID, name, image, promo price, sales, sold-out value and item type,
 * all strings stored as passed. No setters exist, so an instance keeps its constructor values.
 */
package com.xm.dao;

public class TodayShopDetail {

    private String GoodsID;
    private String GoodsName;
    private String Image;
    private String PromoPrice;
    private String Sales;
    private String IsSoldout;
    private String ItemType;

    /**
     * Each parameter name differs from its field only in case, so plain assignments reach the
     * fields without a this qualifier.
     */
    public TodayShopDetail(String goodsID, String goodsName, String image, String promoPrice, String sales, String isSoldout, String itemType) {
        GoodsID = goodsID;
        GoodsName = goodsName;
        Image = image;
        PromoPrice = promoPrice;
        Sales = sales;
        IsSoldout = isSoldout;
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

    public String getItemType() {
        return ItemType;
    }
}
