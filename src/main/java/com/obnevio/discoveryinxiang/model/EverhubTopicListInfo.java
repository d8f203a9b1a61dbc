package com.obnevio.discoveryinxiang.model;

import android.text.TextUtils;

import com.evernote.share.model.ShareInfo;

import java.util.List;

/**
 * One page of a topic's notes.
 */
public class EverhubTopicListInfo {

    public String name;
    public String desc;
    public String imgUrlMobile;
    public List<NoteFeedsItem> subjectNoteSnapshots;
    public boolean hasMoreNote;
    public ShareInfo shareInfo;

    /** The list header, or null when the topic has neither image nor description. */
    public TopicHeaderInfo generateTopicHeaderInfo() {
        if (TextUtils.isEmpty(imgUrlMobile) && TextUtils.isEmpty(desc)) {
            return null;
        }
        TopicHeaderInfo info = new TopicHeaderInfo();
        info.url = imgUrlMobile;
        info.desc = desc;
        return info;
    }
}
