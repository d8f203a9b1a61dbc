package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import md.a_2;

@Keep
public class NoteInfo {
    @a_2("title")
    public String title;

    @a_2("notebookGuid")
    public String notebookGuid;

    @a_2("enml")
    public String enml;


}
