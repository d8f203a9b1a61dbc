/*
 * Factory and Lazy that hand back the single instance fixed by of, which rejects null, so every
 * get returns that same non-null object.
 */
package di.provider;

import java.util.Objects;

import dagger.Lazy;

public final class InstanceFactory<T> implements Factory<T>, Lazy<T> {
    private final T instance;

    private InstanceFactory(T instance) {
        this.instance = instance;
    }

    /**
     * Returns a factory that always supplies {@code instance}.
     */
    public static <T> Factory<T> of(T instance) {
        return new InstanceFactory<T>(Objects.requireNonNull(instance, "instance cannot be null"));
    }

    @Override
    public T get() {
        return instance;
    }
}
