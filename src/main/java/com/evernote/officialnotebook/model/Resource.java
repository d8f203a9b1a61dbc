package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Resource {
    @SerializedName("value")
    public String value;

    @SerializedName("hash")
    public String hash;

    @SerializedName("src")
    public String src;

}
