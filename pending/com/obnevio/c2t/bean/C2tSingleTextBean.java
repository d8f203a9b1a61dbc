package com.obnevio.c2t.bean;

import androidx.annotation.NonNull;

import json.JsonName;

public class C2tSingleTextBean {
    @JsonName("enable")
    private boolean enable;
    @JsonName("text")
    private C2tTextBaseBean text;
    @JsonName("url")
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
