/*
 * A boxed Boolean, so the switch is null when never set.
 */
package com.obnevio.wallet.request.reply.account;

public class GetTradePasscodeSettingReply {
    public Boolean enableTradePasscode;
}
