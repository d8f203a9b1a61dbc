package com.obnevio.c2t.bean;

import json.JsonName;

/**
 * Text pair with highlighted and normal parts, mapped by JSON name.
 */
public class C2tAttributedTextBean {
    @JsonName("highlighted")
    private C2tTextBaseBean highlighted;
    @JsonName("normal")
    private C2tTextBaseBean normal;

    public C2tTextBaseBean getHighlighted() {
        return highlighted;
    }

    public C2tTextBaseBean getNormal() {
        return normal;
    }

    public void setHighlighted(C2tTextBaseBean highlighted) {
        this.highlighted = highlighted;
    }

    public void setNormal(C2tTextBaseBean normal) {
        this.normal = normal;
    }
}
