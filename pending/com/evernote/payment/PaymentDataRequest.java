package com.evernote.payment;

import logging.Logger2;

public class PaymentDataRequest {

    PaymentFragment fragment;
    /**
     * Shared logger, also used by DisplayDataCallable.
     */
    protected static final Logger2 logger = new Logger2(PaymentDataRequest.class.getSimpleName(), null);

    /**
     * Sent as the promoCode form field of the display-data request.
     */
    String promoCode;

    public PaymentDataRequest(PaymentFragment fragment, String promoCode) {
        this.fragment = fragment;
        this.promoCode = promoCode;
    }
}
