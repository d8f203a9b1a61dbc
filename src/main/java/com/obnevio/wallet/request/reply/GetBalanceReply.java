/*
 * Wraps one BalanceInfo, the balances and last paying client, in balanceInfo.
 */
package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.BalanceInfo;

public class GetBalanceReply {
    public BalanceInfo balanceInfo;
}
