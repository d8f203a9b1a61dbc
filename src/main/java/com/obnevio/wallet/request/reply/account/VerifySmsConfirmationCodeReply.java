package com.obnevio.wallet.request.reply.account;

/** A non-empty sign means the code was right; the trade passcode screens send it back. */
public class VerifySmsConfirmationCodeReply {
    public String sign;
}
