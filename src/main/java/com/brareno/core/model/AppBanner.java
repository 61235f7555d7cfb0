package com.brareno.core.model;

/**
 * A promotion banner of the app: an image (app_banner_cd IMG) or an HTML page, with its link and
 * how long the user may hide it.
 */
public class AppBanner {

    private long appBannerId;
    private String appBannerCd;
    private String keyword;
    private String imgUrl;
    private String htmlUrl;
    private YN linkYn;
    private String linkUrl;
    private YN innerWebViewYn;
    private YN singleYn;
    private long hideDays;

    public long getAppBannerId() {
        return appBannerId;
    }

    public String getAppBannerCd() {
        return appBannerCd;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public YN getLinkYn() {
        return linkYn;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public YN getInnerWebViewYn() {
        return innerWebViewYn;
    }

    public YN getSingleYn() {
        return singleYn;
    }

    public long getHideDays() {
        return hideDays;
    }
}
