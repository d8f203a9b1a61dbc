/*
 * Carries the service's yes-or-no answer to a trade passcode check.
 */
package com.obnevio.wallet.request.reply.account;

public class VerifyTradePasscodeReply {
    public boolean result;
}
