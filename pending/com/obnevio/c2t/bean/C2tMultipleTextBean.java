package com.obnevio.c2t.bean;

import json.JsonName;

/**
 * Enable flag, link and text read from the "attributedText" key, though the field type is a plain
 * text pair.
 */
public class C2tMultipleTextBean {
    @JsonName("enable")
    private boolean enable;
    @JsonName("attributedText")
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
}
