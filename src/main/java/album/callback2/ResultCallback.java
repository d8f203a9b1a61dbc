/*
 * Callback that reports whether an operation succeeded, as one boolean.
 */
package album.callback2;

public interface ResultCallback {
    void onResult(boolean isSuccess);
}
