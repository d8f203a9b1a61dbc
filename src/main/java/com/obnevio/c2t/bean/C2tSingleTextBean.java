/*
 * Gson model for one page's entry in the stored text profile: "enable" decides whether bindC2tText
 * shows the view, "text" holds the cn and en strings, and "url" is opened on click. Missing keys
 * leave enable false, which hides the view.
 */
package com.obnevio.c2t.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class C2tSingleTextBean {
    @SerializedName("enable")
    private boolean enable;
    @SerializedName("text")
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

    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }
}
