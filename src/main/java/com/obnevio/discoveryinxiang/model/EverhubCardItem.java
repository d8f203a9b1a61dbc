package com.obnevio.discoveryinxiang.model;

/**
 * One card of a card holder (cardType 2 is a course or topic reached through jumpId).
 */
public class EverhubCardItem {

    public int cardId;
    public int cardType;
    public String jumpId;
    public String url;
    public String title;
    public String imageUrlMobile;
    public String userNickname;
    public int savedCounter;
    public int likedCounter;
    /** Whether the card's show event has been reported. */
    public transient boolean hadTrack;
}
