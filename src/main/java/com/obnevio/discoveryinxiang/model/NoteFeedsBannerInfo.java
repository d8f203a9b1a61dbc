package com.obnevio.discoveryinxiang.model;

/**
 * A banner of the feed; type picks what a tap opens (0 web page, 1 official notebook, 2 note,
 * 3 topic, 4 deep link).
 */
public class NoteFeedsBannerInfo {

    public int id;
    public int type;
    public int showOrder;
    public String url;
    public String imageUrlMobile;
    public String imageUrlDesktop;
}
