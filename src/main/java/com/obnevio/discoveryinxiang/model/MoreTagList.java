package com.obnevio.discoveryinxiang.model;

import java.util.List;

/**
 * One page of the feed's tag list.
 */
public class MoreTagList {

    public List<TagInfo> moreTagDetail;
}
