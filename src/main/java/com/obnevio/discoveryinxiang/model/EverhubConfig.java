package com.obnevio.discoveryinxiang.model;

import java.util.List;

/**
 * The feed's settings from the discovery service.
 */
public class EverhubConfig {

    /** Notes between two card holders; must stay above 0. */
    public int cardHolderInterval = 5;
    public List<String> tagOfInterestOption;
}
