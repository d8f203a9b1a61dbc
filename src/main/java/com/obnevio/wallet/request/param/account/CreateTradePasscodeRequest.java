package com.obnevio.wallet.request.param.account;

/**
 * Sets or changes the trade passcode: the new passcode encrypted with the wallet's RSA key, and the sign the SMS
 * check handed out.
 */
public class CreateTradePasscodeRequest {
    public String encryptedNewTradePasscode;
    public String sign;
}
