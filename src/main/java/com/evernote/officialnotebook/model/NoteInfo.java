package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class NoteInfo {
    @SerializedName("title")
    public String title;

    @SerializedName("notebookGuid")
    public String notebookGuid;

    @SerializedName("enml")
    public String enml;


}
