package app.util.bitmap;

import android.util.Pair;

import java.io.Serializable;

/**
 * Serializes only if the concrete first and second values are serializable; the type bounds
 * require this.
 */
public class SerializablePair<F extends Serializable, S extends Serializable> extends Pair<F, S> implements Serializable {
    public SerializablePair(F first, S second) {
        super(first, second);
    }

    /**
     * Pair itself is not serializable and has no no-arg constructor, so the values are written
     * through a form that makes the pair again when read.
     */
    private Object writeReplace() {
        return new SerializedForm<F, S>(first, second);
    }

    private static class SerializedForm<F extends Serializable, S extends Serializable> implements Serializable {
        private final F first;
        private final S second;

        SerializedForm(F first, S second) {
            this.first = first;
            this.second = second;
        }

        private Object readResolve() {
            return new SerializablePair<F, S>(first, second);
        }
    }
}
