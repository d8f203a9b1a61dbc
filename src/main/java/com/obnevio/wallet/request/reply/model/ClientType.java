package com.obnevio.wallet.request.reply.model;

/** The client an order was paid from; requests send the ordinal. */
public enum ClientType {
    UNDEFINED,
    WEB,
    IOS,
    ANDROID
}
