package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.BalanceDeposite;

import java.util.List;

/** The recharge amounts on offer, and the redemption code a promotion gives the recharge order. */
public class LoadBalanceDepositeDataReply {
    public List<BalanceDeposite> balanceDeposites;
    public String redemptionCode;
}
