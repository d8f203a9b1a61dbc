package com.evernote.client;

/**
 * Indicates that info for an account could not be retrieved.
 */
public class AccountInfoNullException extends Exception {
    /**
     * Fixed message; no cause is attached.
     */
    public AccountInfoNullException() {
        super("Account info is null");
    }

}
