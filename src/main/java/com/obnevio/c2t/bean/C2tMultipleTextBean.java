/*
 * Gson model for a config entry with an enable flag, a URL and a localized text; it has the same
 * fields as C2tSingleTextBean, but its text is read from the JSON key "attributedText".
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

public class C2tMultipleTextBean {
    @SerializedName("enable")
    private boolean enable;
    @SerializedName("attributedText")
    private C2tTextBaseBean text;
    @SerializedName("url")
    private String url;

    public C2tTextBaseBean getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setText(C2tTextBaseBean text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
