/*
 * A single-method interface that maps a value to an int and may throw any checked Exception.
 */
package app.util.function;

@FunctionalInterface
public interface ThrowingFunction<T> {
    int apply(final T t) throws Exception;
}
