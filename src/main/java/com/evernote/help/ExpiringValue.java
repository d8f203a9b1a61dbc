/*
 * Holds a value that goes stale once its TimeThreshold reports expiry, so the inherited get() then
 * calls the subclass's reload(). setValue touches the threshold and reports real changes to the
 * listener, and extend adds time to the same threshold.
 */
package com.evernote.help;

/**
 * A time-limited value that notifies a listener when it changes
 */
public abstract class ExpiringValue<T> extends RefreshableValue<T> {
    private TimeThreshold limiter;
    private ValueChangeListener<T> listener;

    public ExpiringValue(long durationMs, ValueChangeListener<T> listener) {
        limiter = new TimeThreshold(durationMs);
        synchronized (this) {
            this.listener = listener;
        }
    }

    @Override
    protected final synchronized boolean isStale() {
        return limiter.isExpired();
    }

    public final synchronized void extend(long ms) {
        limiter.addTime(ms);
    }

    public final synchronized void setValue(T value) {
        limiter.touch();
        // The check compares references, not equals(), so an equal but distinct object still
        // counts as a change and is reported.
        if (this.value != value) {
            T prev = this.value;
            this.value = value;
            if (listener != null) {
                listener.onValueChanged(prev, value);
            }
        }
    }

    public interface ValueChangeListener<T> {
        void onValueChanged(T oldValue, T newValue);
    }
}
