package com.obnevio.wallet.request.param.account;

/** Checks the trade passcode before the order is paid from the balance. */
public class VerifyTradePasscodeRequest {
    public String orderNo;
    public String encryptedCurrentTradePasscode;
}
