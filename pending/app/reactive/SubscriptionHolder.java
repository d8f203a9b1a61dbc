package app.reactive;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.util.EndConsumerHelper;
import io.reactivex.FlowableSubscriber;
import org.reactivestreams.Subscription;

/**
 * Holds at most one upstream subscription. Disposing replaces it with the CANCELLED marker.
 */
abstract
public class SubscriptionHolder<T> implements FlowableSubscriber<T>, Disposable {

    final AtomicReference<Subscription> subscription;

    public SubscriptionHolder() {
        this.subscription = new AtomicReference<>();
    }

    @Override
    public final void dispose() {
        SubscriptionHelper.cancel(subscription);
    }

    @Override
    public final boolean isDisposed() {
        return subscription.get()== SubscriptionHelper.CANCELLED;
    }

    @Override
    public final void onSubscribe(Subscription s) {
        Objects.requireNonNull(s, "next is null");
        // Only the first subscription is kept, and later ones are cancelled. This is reported only
        // when not disposed, since disposing first is allowed.
        if (!this.subscription.compareAndSet(null, s)) {
            s.cancel();
            if (this.subscription.get() != SubscriptionHelper.CANCELLED) {
                EndConsumerHelper.reportDoubleSubscription(getClass());
            }
        } else {
            // Requests without limit, so there is no backpressure.
            this.subscription.get().request(Long.MAX_VALUE);
        }
    }
}
