package com.evernote.help;

/**
 * A stateful value that knows whether it needs to be reloaded
 */
public abstract class RefreshableValue<T> {
    protected T value = null;

    protected abstract boolean isStale();

    protected abstract void reload();

    /**
     * Synchronized so the stale check, the reload and the read happen as one step.
     */
    public final synchronized T get() {
        if (isStale()) {
            reload();
        }
        return value;
    }
}
