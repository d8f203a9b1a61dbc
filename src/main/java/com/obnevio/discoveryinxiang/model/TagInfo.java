package com.obnevio.discoveryinxiang.model;

/**
 * A tag of the public-notes feed.
 */
public class TagInfo {

    public int id;
    public String name;
    public String iconUrl;
}
