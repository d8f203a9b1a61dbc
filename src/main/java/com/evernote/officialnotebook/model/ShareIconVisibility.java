package com.evernote.officialnotebook.model;

/**
 * Whether the page wants the share button shown.
 */
public class ShareIconVisibility {
    public boolean visibility;
}
