package com.obnevio.wallet.request.reply.account;

/**
 * The answer to sending an SMS code. code names why no code was sent; confirmationCode is filled only by test
 * services, which show it in a dialog.
 */
public class SendSmsConfirmationCodeReply {
    public static final String TOO_OFTEN = "TOO_OFTEN";
    public static final String RATE_LIMIT_REACHED = "RATE_LIMIT_REACHED";

    public String code;
    public String confirmationCode;

    public boolean isTooOften() {
        return TOO_OFTEN.equals(code);
    }

    public boolean isRateLimitReched() {
        return RATE_LIMIT_REACHED.equals(code);
    }
}
