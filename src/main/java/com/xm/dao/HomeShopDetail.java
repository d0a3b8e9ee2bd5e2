/*
 * Carries one goods entry with ID, name, image, promo price, sales, sold-out value and item type,
 * all strings stored as passed. No setters exist, so an instance keeps its constructor values.
 */
package com.xm.dao;

public class HomeShopDetail {


    private String GoodsID;
    private String GoodsName;
    private String Image;
    private String PromoPrice;
    private String Sales;
    private String IsSoldout;
    private String ItemType;

    /**
     * There is no start time here, so the seven strings run ID, name, image, price, sales,
     * sold-out, item type.
     */
    public HomeShopDetail(String goodsID, String goodsName, String image, String promoPrice, String Sales, String isSoldout,  String itemType) {
        GoodsID = goodsID;
        GoodsName = goodsName;
        Image = image;
        PromoPrice = promoPrice;
        // The parameter Sales shadows the field, hence this.Sales; without the qualifier the
        // parameter would be assigned to itself and the field would stay null.
        this.Sales = Sales;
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
