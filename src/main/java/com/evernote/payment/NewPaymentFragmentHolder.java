/*
 * Wraps a single NewPaymentFragment reference set at construction; the static block creates a
 * logger when the class is first loaded.
 */
package com.evernote.payment;

import logging.Logger2;

public class NewPaymentFragmentHolder {
    static {
        new Logger2(NewPaymentFragmentHolder.class.getSimpleName(), null);
    }

    NewPaymentFragment fragment;
    public NewPaymentFragmentHolder(NewPaymentFragment fragment) {
        this.fragment = fragment;
    }
}
