package com.obnevio.wallet.request.reply.model;

/** The state of a transcription trade; converStatus is the number the service sends, the ordinal. */
public enum ConvertStatus {
    CONVERTING,
    COMPLETE,
    CONVERT_FAILED;

    public final int converStatus = ordinal();
}
