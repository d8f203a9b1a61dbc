/*
 * Holds the content and settings of one outgoing share. Public fields carry the title, summary,
 * link, images and WeChat mini-program data, and several are annotated for Gson so JSON with
 * either the main key or an alternate key fills them. Flags and extra data that callers reach only
 * through methods live in a private Extra object created with each instance; every getter, setter
 * and is-method reads or writes that one object. The message type and the source screen are each a
 * single int, so each setter replaces the value before it. clone copies every field into a new
 * ShareInfo with its own Extra.
 */
package com.evernote.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep
public class ShareInfo implements Serializable {

    @SerializedName(value = "title")
    public String title;  // 标题

    /**
     * When Gson reads JSON, a value under description or content also fills summary; when it
     * writes, the key is always summary.
     */
    @SerializedName(value = "summary", alternate = {"description", "content"})
    public String summary;

    /**
     * Parsing accepts url or sharedUrl as well, but output always uses the targetUrl key.
     */
    @SerializedName(value = "targetUrl", alternate = {"url", "sharedUrl"})
    public String targetUrl;

    /**
     * Raw thumbnail bytes; clone hands the same array to the copy, so changing its contents shows
     * in both objects.
     */
    @SerializedName(value = "thumbData")
    public byte[] thumbData;   // 缩略图

    // 分享人的名称
    @SerializedName(value = "senderName")
    public String senderName;

    public String image; //分享图片

    public String icon;  //分享小图标

    public String wxMiniAppId;   //微信小程序id

    public String wxMiniAppImage; //微信小程序图片

    public String wxMiniAppIcon; //微信小程序图标

    public String weiboDescription; //微博描述

    /**
     * In JSON this field goes by iconUrl, not by its Java name.
     */
    @SerializedName(value = "iconUrl")
    public String promotionShareIcon; //分享icon

    public int wxMiniAppType;

    public String wxMiniAppPath;

    public Uri uri;

    public ShareInfo() {
    }

    // 设置在微信显示小程序消息
    public void enableDisplayMiniAppOnWxMsg() {
        // Read back by isDisplayMiniAppOnWxMsg, which stays false until this is called.
        this.mExtra.displayMiniAppOnWxMsg = true;
    }

    public void disableDisplayMiniAppOnWxMsg() {
        this.mExtra.displayMiniAppOnWxMsg = false;
    }

    public ShareInfo(String title, String summary, String targetUrl) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
    }

    public ShareInfo(String title, String summary, String targetUrl, String thumbUrl, String senderName) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.senderName = senderName;
    }

    /**
     * Created with every instance, including through the no-argument constructor, so the accessor
     * methods use it without a null check; clone gives the copy a fresh one.
     */
    private Extra mExtra = new Extra();

    @Keep
    private class Extra implements Serializable {

        public static final int MSG_TYPE_COMMON = 0;
        public static final int MSG_TYPE_IMG = 1;
        public static final int MSG_TYPE_FILE = 2;

        public static final int FROM_PARAM_UNKNOWN = 0;
        public static final int FROM_PARAM_USER_HOME_PAGE = 1;
        public static final int FROM_PARAM_SHARE_IMG = 2;
        public static final int FROM_PARAM_PUBLIC_NOTE_DETAIL = 3;
        public static final int FROM_PARAM_EVERHUB_NOTE_DETAIL = 4;
        public static final int FROM_PARAM_CATEGORY_AGGREGATION = 5;
        public static final int FROM_PARAM_TOPIC_LIST = 6;
        public static final int FROM_PARAM_TAG_TOPIC_LIST = 7;
        public static final int FROM_PARAM_FOLLOW_LIST_NO_FANS = 8;

        public boolean isClipper;

        /**
         * 微信分享小程序时，是否匹配判断消息应该在微信显示
         */
        public boolean displayMiniAppOnWxMsg;

        /**
         * 二维码字节流
         */
        public byte[] wxQrCode;

        /**
         * 分享展现的图片
         */
        public Bitmap bitmap;

        /**
         * 分享消息的类型，0-普通，1-图片，2-文件
         */
        public int msgType = MSG_TYPE_COMMON;
        /**
         * Set and read only through setShareType and getShareType; nothing here limits which ints
         * it may hold.
         */
        private int shareType;

        /**
         * 文章发布时间
         */
        public long publishTime;

        /**
         * 参数
         * 0：未知，1：用户主页，2：图片分享，3：公开笔记详情，4：Everhub笔记详情，5：垂直大分类聚合页
         */
        public int fromParam = FROM_PARAM_UNKNOWN;

        /**
         * 文章作者
         */
        private String articleAuthor;

        /**
         * 文章图片
         */
        private String articleImg;

        /**
         * 文章作者头像
         */
        private String articleAuthorAvatar;
    }

    public void setBmp(Bitmap bitmap) {
        mExtra.bitmap = bitmap;
    }

    /**
     * The three msgType setters overwrite one another: for example, setMsgTypeToImg followed by
     * setMsgTypeToFile leaves isMsgTypeFile true and isMsgTypeImg false.
     */
    public void setMsgTypeToCommon() {
        mExtra.msgType = Extra.MSG_TYPE_COMMON;
    }

    public void setMsgTypeToImg() {
        mExtra.msgType = Extra.MSG_TYPE_IMG;
    }

    public void setMsgTypeToFile() {
        mExtra.msgType = Extra.MSG_TYPE_FILE;
    }

    public int getShareType() {
        return mExtra.shareType;
    }

    public void setShareType(int type) {
        mExtra.shareType = type;
    }

    public void setIsClipper(boolean isClipper) {
        mExtra.isClipper = isClipper;
    }

    public void setWxQrCode(byte[] wxQrCode) {
        mExtra.wxQrCode = wxQrCode;
    }

    public void setPublishTime(long publishTime) {
        mExtra.publishTime = publishTime;
    }

    public boolean isDisplayMiniAppOnWxMsg() {
        return mExtra.displayMiniAppOnWxMsg;
    }

    public boolean isClipper() {
        return mExtra.isClipper;
    }

    public Bitmap getBmp() {
        return mExtra.bitmap;
    }

    public byte[] getWxQrCode() {
        return mExtra.wxQrCode;
    }

    public long getPublishTime() {
        return mExtra.publishTime;
    }

    public boolean isFromEverHubNoteDetail() {
        return mExtra.fromParam == Extra.FROM_PARAM_EVERHUB_NOTE_DETAIL;
    }

    /**
     * True only while no setFrom method has run, since fromParam starts as FROM_PARAM_UNKNOWN and
     * no method sets it back.
     */
    public boolean isFromTypeUnkown() {
        return mExtra.fromParam == Extra.FROM_PARAM_UNKNOWN;
    }

    public boolean isFromUserHomePage() {
        return mExtra.fromParam == Extra.FROM_PARAM_USER_HOME_PAGE;
    }

    public boolean isFromPublicNoteDetail() {
        return mExtra.fromParam == Extra.FROM_PARAM_PUBLIC_NOTE_DETAIL;
    }

    public boolean isFromFollowListNoFans() {
        return mExtra.fromParam == Extra.FROM_PARAM_FOLLOW_LIST_NO_FANS;
    }

    public boolean isFromTopicList() {
        return mExtra.fromParam == Extra.FROM_PARAM_TOPIC_LIST;
    }

    public boolean isFromTagTopicList() {
        return mExtra.fromParam == Extra.FROM_PARAM_TAG_TOPIC_LIST;
    }

    public boolean isFromShareImg() {
        return mExtra.fromParam == Extra.FROM_PARAM_SHARE_IMG;
    }

    /**
     * Each setFrom method overwrites fromParam, so only the most recent source is kept and exactly
     * one isFrom check can be true.
     */
    public void setFromUserHomePage() {
        mExtra.fromParam = Extra.FROM_PARAM_USER_HOME_PAGE;
    }

    public void setFromShareImg() {
        mExtra.fromParam = Extra.FROM_PARAM_SHARE_IMG;
    }

    public void setFromPublicNoteDetail() {
        mExtra.fromParam = Extra.FROM_PARAM_PUBLIC_NOTE_DETAIL;
    }

    public void setFromEverHubNoteDetail() {
        mExtra.fromParam = Extra.FROM_PARAM_EVERHUB_NOTE_DETAIL;
    }

    public void setFromCategoryAggregation() {
        mExtra.fromParam = Extra.FROM_PARAM_CATEGORY_AGGREGATION;
    }

    public void setFromTopicList() {
        mExtra.fromParam = Extra.FROM_PARAM_TOPIC_LIST;
    }

    public void setFromFollowListNoFans() {
        mExtra.fromParam = Extra.FROM_PARAM_FOLLOW_LIST_NO_FANS;
    }

    public void setFromTagTopicList() {
        mExtra.fromParam = Extra.FROM_PARAM_TAG_TOPIC_LIST;
    }

    /**
     * Parameter order is image, author, avatar, which differs from the order of the assignments
     * below.
     */
    public void setArticleInfo(String img, String author, String authorAvatar) {
        mExtra.articleAuthor = author;
        mExtra.articleImg = img;
        mExtra.articleAuthorAvatar = authorAvatar;
    }

    public boolean isMsgTypeFile() {
        return mExtra.msgType == Extra.MSG_TYPE_FILE;
    }

    public boolean isMsgTypeImg() {
        return mExtra.msgType == Extra.MSG_TYPE_IMG;
    }

    public boolean isMsgTypeCommon() {
        return mExtra.msgType == Extra.MSG_TYPE_COMMON;
    }

    public String getArticleAuthor() {
        return mExtra.articleAuthor;
    }

    public String getArticleImg() {
        return mExtra.articleImg;
    }

    public String getArticleAuthorAvatar() {
        return mExtra.articleAuthorAvatar;
    }

    @NonNull
    @Override
    public ShareInfo clone() {
        // Strings and primitives are copied over; thumbData, wxQrCode, bitmap and uri are
        // references, so the copy shares those objects with this one.
        ShareInfo info = new ShareInfo();
        info.title = title;
        info.summary = summary;
        info.targetUrl = targetUrl;
        info.thumbData = thumbData;
        info.senderName = senderName;
        info.image = image;
        info.icon = icon;
        info.wxMiniAppId = wxMiniAppId;
        info.wxMiniAppImage = wxMiniAppImage;
        info.wxMiniAppIcon = wxMiniAppIcon;
        info.promotionShareIcon = promotionShareIcon;
        info.weiboDescription = weiboDescription;
        info.wxMiniAppType = wxMiniAppType;
        info.wxMiniAppPath = wxMiniAppPath;
        info.uri = uri;
        // A separate Extra stops later setter calls on the copy from changing this instance, so
        // each Extra field is copied one by one below.
        info.mExtra = new Extra();
        info.mExtra.isClipper = mExtra.isClipper;
        info.mExtra.displayMiniAppOnWxMsg = mExtra.displayMiniAppOnWxMsg;
        info.mExtra.bitmap = mExtra.bitmap;
        info.mExtra.wxQrCode = mExtra.wxQrCode;
        info.mExtra.publishTime = mExtra.publishTime;
        info.mExtra.fromParam = mExtra.fromParam;
        info.mExtra.articleAuthor = mExtra.articleAuthor;
        info.mExtra.articleImg = mExtra.articleImg;
        info.mExtra.articleAuthorAvatar = mExtra.articleAuthorAvatar;
        info.mExtra.shareType = mExtra.shareType;
        info.mExtra.msgType = mExtra.msgType;
        return info;
    }

}
