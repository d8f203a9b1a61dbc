package com.obnevio.discoveryinxiang.model;

/**
 * Posted when a note's like ("liked") or save ("saved") count changes.
 */
public class EverhubNoteCountEvent {

    public String noteGuid;
    public String mTag;
    public int mCount;

    public EverhubNoteCountEvent(String noteGuid, String tag, int count) {
        this.noteGuid = noteGuid;
        this.mTag = tag;
        this.mCount = count;
    }
}
