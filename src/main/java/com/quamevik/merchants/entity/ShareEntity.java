/*
 * Holds the data for one share: a title, a text, a link and an image whose source kind is coded by
 * imageType. There are no setters, and the tests fill the fields from JSON with Gson.
 */
package com.quamevik.merchants.entity;

public class ShareEntity {

    // 1-网络图片 2-资源id 3-本地文件
    private int imageType;

    private String imageUrl;

    private String shareTitle;

    private String shareContent;

    private String shareUrl;

    public int getImageType() {
        return imageType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
