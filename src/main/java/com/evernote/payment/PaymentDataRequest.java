/*
 * Starts the cashier display-data load for a PaymentFragment with a promo code. It shows progress
 * dialog 828, runs DisplayDataCallable on an IO thread and hands the JSON to PaymentDataConsumer
 * on the main thread. The dialog is removed either by the callable or by the error handler.
 */
package com.evernote.payment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import logging.Logger2;

public class PaymentDataRequest {

    PaymentFragment fragment;
    /**
     * Shared with DisplayDataCallable, which logs fetch failures through it.
     */
    protected static final Logger2 logger = new Logger2(PaymentDataRequest.class.getSimpleName(), null);

    String promoCode;

    public PaymentDataRequest(PaymentFragment fragment, String promoCode) {
        this.fragment = fragment;
        this.promoCode = promoCode;
    }

    /**
     * Loads the cashier's display data off the main thread behind the progress dialog, then binds it to the
     * fragment's order.
     */
    public void getDisplayData() {
        if (fragment.getActivity() != null) {
            ((PaymentActivity) fragment.getActivity()).betterShowDialog(828);
        }
        // The callable normally dismisses the dialog itself; the error consumer below covers
        // exceptions it throws before reaching that point, such as while building the request or
        // reading the session.
        Single.fromCallable(new DisplayDataCallable(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PaymentDataConsumer(this), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (fragment.getActivity() != null) {
                            ((PaymentActivity) fragment.getActivity()).betterRemoveDialog(828);
                        }
                    }
                });
    }
}
