package com.obnevio.share.bean;

/**
 * Posted on the app's event bus when a share sheet's target app reports back.
 */
public class ShareBusBean {

    public boolean isShareSuccess;
}
