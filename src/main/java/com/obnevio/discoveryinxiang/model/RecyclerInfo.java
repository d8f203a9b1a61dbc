package com.obnevio.discoveryinxiang.model;

/**
 * A row of the feed list: its view type and the item it shows.
 */
public class RecyclerInfo {

    public int type;
    public Object data;
}
