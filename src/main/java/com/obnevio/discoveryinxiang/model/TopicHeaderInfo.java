package com.obnevio.discoveryinxiang.model;

/**
 * Header of a topic or tag note list: an image and a description.
 */
public class TopicHeaderInfo {

    public String url;
    public String desc;
}
