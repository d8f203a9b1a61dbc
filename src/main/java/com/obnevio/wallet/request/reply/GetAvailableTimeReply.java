package com.obnevio.wallet.request.reply;

/** The transcription time the user has left, in seconds. */
public class GetAvailableTimeReply {
    public int data;
}
