package com.obnevio.discoveryinxiang.model;

import java.util.List;

/**
 * A card holder of the feed: a titled group of cards (type 1 notes, type 2 topics).
 */
public class CardGroupInfo {

    public int CardHolderId;
    public String name;
    public int type;
    public List<EverhubCardItem> card;
}
