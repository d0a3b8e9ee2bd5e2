/*
 * Holds one banner's title, image and url strings, set once by the constructor and only read back
 * through getters, since the class has no setters.
 */
package com.xm.dao;

public class BannerDetail {
    private String Title;
    private String Image;
    private String Url;

    public BannerDetail(String title, String image, String url) {
        Title = title;
        Image = image;
        Url = url;
    }

    public String getTitle() {
        return Title;
    }

    public String getImage() {
        return Image;
    }

    public String getUrl() {
        return Url;
    }
}
