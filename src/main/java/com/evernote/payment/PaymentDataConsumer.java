/*
 * Receives the cashier JSON on the main thread and binds it to the request's fragment as its
 * order.
 */
package com.evernote.payment;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

class PaymentDataConsumer implements Consumer {
    final PaymentDataRequest holder;
    PaymentDataConsumer(PaymentDataRequest holder) {
        this.holder = holder;
    }

    @Override
    public void accept(Object o) throws Exception {
        // The cast holds because DisplayDataCallable always returns a JSONObject, which is empty
        // when the fetch failed.
        JSONObject cashierData = (JSONObject) o;
        holder.fragment.bindOrder(cashierData);
    }
}
