package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import md.a_2;

@Keep
public class ResourceAmount {
    @a_2("resourceAmount")
    public int resourceAmount;

}
