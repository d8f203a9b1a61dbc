package com.obnevio.discoveryinxiang.model;

/**
 * What the note page hands to the app: the note shown, under the key "quateLin".
 */
public class QuateLin {

    public NoteFeedsItem quateLin;
}
