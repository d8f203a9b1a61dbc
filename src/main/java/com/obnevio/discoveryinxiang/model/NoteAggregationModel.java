package com.obnevio.discoveryinxiang.model;

import java.util.List;

/**
 * One page of the notes of a feed category.
 */
public class NoteAggregationModel {

    public String categoryName;
    public String imgUrlMobile;
    public List<NoteFeedsItem> categoryNoteSnapshotReply;
    public boolean hasMoreNote;
}
