/*
 * One page of bought duration packets; pageToken goes into the next TransListRequest for the
 * following page.
 */
package com.obnevio.wallet.request.transcirption;

import com.obnevio.wallet.request.reply.model.UserDurationPacket;

import java.util.List;

public class PurchasedDurationPacketListReply {
    public List<UserDurationPacket> data;
    public String pageToken;
}
