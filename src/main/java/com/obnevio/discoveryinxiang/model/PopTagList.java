package com.obnevio.discoveryinxiang.model;

import java.util.List;

/**
 * The popular tags of the feed.
 */
public class PopTagList {

    public List<TagInfo> hotTagDetail;
}
