package com.obnevio.discoveryinxiang.model;

import java.util.List;

/**
 * One page of the feed's note search: the notes found and whether more follow.
 */
public class EverhubSearchResultModel {

    public List<SearchResultNoteInfo> hitQuateLin;
    public boolean hasMore;
}
