package com.evernote.officialnotebook.model;

/**
 * How many attachments the page will send for the note being saved.
 */
public class ResourceAmount {
    public int resourceAmount;
}
