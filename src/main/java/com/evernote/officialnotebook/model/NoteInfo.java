package com.evernote.officialnotebook.model;

/**
 * The note an official-notebook page asks to save, as its JSON sends it.
 */
public class NoteInfo {
    public String title;
    public String notebookGuid;
    public String enml;
}
