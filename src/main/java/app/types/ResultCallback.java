package app.types;

/**
 * Receives the result of an asynchronous call, such as a value the web editor sends back.
 */
public interface ResultCallback<T> {
    void accept(T value);
}
