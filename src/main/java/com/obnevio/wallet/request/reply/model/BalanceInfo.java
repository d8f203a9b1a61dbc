package com.obnevio.wallet.request.reply.model;

/** The user's balances in hundredths of the balance unit, and the client that paid last. */
public class BalanceInfo {
    public long totalBalanceInCents;
    public long nonITunesBalanceInCents;
    public String balanceUnit;
    public ClientType previousPayClient;
}
