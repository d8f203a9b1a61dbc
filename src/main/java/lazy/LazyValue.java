package lazy;

/**
 * A value computed on the first get() and kept for the life of the process.
 */
public abstract class LazyValue<T> {
    private volatile boolean computed;
    private T value;

    protected abstract T compute();

    public T get() {
        if (!computed) {
            synchronized (this) {
                if (!computed) {
                    value = compute();
                    computed = true;
                }
            }
        }
        return value;
    }
}
