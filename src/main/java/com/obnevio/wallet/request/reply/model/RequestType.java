package com.obnevio.wallet.request.reply.model;

/** Who asks the voice service for lists; requests send the ordinal. */
public enum RequestType {
    YX_CLIENT
}
