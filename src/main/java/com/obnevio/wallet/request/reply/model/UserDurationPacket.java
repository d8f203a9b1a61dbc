package com.obnevio.wallet.request.reply.model;

/**
 * A duration packet the user bought: packetStatus 0 or 1 is usable, 2 invalid, 3 expired, 4 used up; availableTime in
 * seconds.
 */
public class UserDurationPacket {
    public String name;
    public int packetStatus;
    public long expireTimeAt;
    public int availableTime;
}
