/*
 * Keeps a list of payment-info listeners and passes each new PaymentInfoModel to every registered
 * one, in the order they were added.
 */
package com.evernote.ui.tiers;

import com.evernote.ui.new_tier.PaymentInfoModel;

import java.util.ArrayList;
import java.util.List;

public class TierListenerRegistry {

    private List<PaymentInfoListener> listeners = new ArrayList<>();

    public void addListener(PaymentInfoListener listener) {
        // Null listeners and listeners already registered are ignored; equality is judged by
        // equals.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyListeners(PaymentInfoModel allPaymentInfo) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }

        for (PaymentInfoListener listener : listeners) {
            listener.onPaymentInfoChanged(allPaymentInfo);
        }
    }

    public void removeListener(PaymentInfoListener listener) {
        if (listener != null) {
            // Removing a listener that was never added leaves the list unchanged.
            listeners.remove(listener);
        }
    }

    public interface PaymentInfoListener {
        void onPaymentInfoChanged(PaymentInfoModel allPaymentInfo);
    }
}
