package async;

/**
 * A value that is being worked out in the background; get() waits until it is there.
 */
public interface Deferred<T> {

    /** The value, once worked out; a failed computation throws IllegalStateException with its cause. */
    T get();
}
