/*
 * Base for named properties read out of an Android Bundle. The final read method rejects a null
 * Bundle and returns null when the named entry is absent. Only otherwise does it call the
 * subclass's readValue, so subclasses never see a missing entry. The constructors reject a null
 * name.
 */
package drive.metadata;

import android.os.Bundle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import util.preconditions.Preconditions;

public abstract class BaseProperty<T> implements PropertyReader<T> {
    private final String name;

    protected abstract T readValue(Bundle bundle);

    @Override
    public final T read(Bundle bundle) {
        Preconditions.checkNotNull(bundle, "bundle");
        // Bundle.get returns null both for a missing key and for a key mapped to null, so both
        // cases give null without calling readValue.
        if (bundle.get(this.name) == null) {
            return null;
        }
        return readValue(bundle);
    }

    @Override
    public final String getName() {
        return this.name;
    }

    protected BaseProperty(String fieldName, int i) {
        Preconditions.checkNotNull(fieldName, "fieldName");
        this.name = fieldName;
        Collections.singleton(fieldName);
        Collections.emptySet();
    }

    protected BaseProperty(String fieldName, Collection<String> collection, Collection<String> collection2, int i) {
        Preconditions.checkNotNull(fieldName, "fieldName");
        this.name = fieldName;
        Collections.unmodifiableSet(new HashSet(collection));
        Collections.unmodifiableSet(new HashSet(collection2));
    }

    public String toString() {
        return this.name;
    }
}
