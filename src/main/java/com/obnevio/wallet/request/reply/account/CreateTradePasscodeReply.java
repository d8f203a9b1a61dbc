/*
 * Carries the service's yes-or-no answer to creating a trade passcode.
 */
package com.obnevio.wallet.request.reply.account;

public class CreateTradePasscodeReply {
    public boolean result;
}
