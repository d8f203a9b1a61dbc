package com.obnevio.c2t.bean;

import json.JsonName;

/**
 * Chinese and English forms of the same text.
 */
public class C2tTextBaseBean {
    @JsonName("cn")
    private String cn;
    @JsonName("en")
    private String en;

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setEn(String en) {
        this.en = en;
    }
}
