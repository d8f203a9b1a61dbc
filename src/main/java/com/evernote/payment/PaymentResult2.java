/*
 * Holds a payment outcome as a success flag and an optional message, both set once in the
 * constructor and read back through getters.
 */
package com.evernote.payment;

import androidx.annotation.Nullable;

public class PaymentResult2 {
    private boolean success;
    private String message;

    public PaymentResult2(boolean success, @Nullable String code, @Nullable String msg) {
        this.success = success;
        this.message = msg;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
