package com.obnevio.wallet.request.param.account;

/** The SMS code the user typed. */
public class VerifySmsConfirmationCodeRequest {
    public String code;
}
