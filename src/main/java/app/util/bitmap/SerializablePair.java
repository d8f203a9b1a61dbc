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
}
