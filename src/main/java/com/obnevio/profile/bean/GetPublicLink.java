package com.obnevio.profile.bean;

/**
 * Result of the "getPublicLink" command: the note's public link and what a share of it shows.
 */
public class GetPublicLink extends ProfileBaseBean {

    private String publicLink;
    private String title;
    private String content;
    private String owner;
    private String contentClass;
    /** The WeChat mini program id. */
    private String ma;
    private String wechatMiniLink;

    public String getPublicLink() {
        return publicLink;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOwner() {
        return owner;
    }

    public String getContentClass() {
        return contentClass;
    }

    public String getMa() {
        return ma;
    }

    public String getWechatMiniLink() {
        return wechatMiniLink;
    }
}
