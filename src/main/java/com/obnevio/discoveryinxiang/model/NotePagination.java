package com.obnevio.discoveryinxiang.model;

/**
 * Paging cursor of a feed list; an empty pageBreak means the list is exhausted.
 */
public class NotePagination {

    public int pageSize;
    public String pageBreak;
}
