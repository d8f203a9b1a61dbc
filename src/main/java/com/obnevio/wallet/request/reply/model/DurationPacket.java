package com.obnevio.wallet.request.reply.model;

/** A transcription duration packet on sale: duration in seconds, prices in hundredths. */
public class DurationPacket {
    public String productCode;
    public String name;
    public int duration;
    public int price;
    public int discountPrice;
    public boolean selected;
}
