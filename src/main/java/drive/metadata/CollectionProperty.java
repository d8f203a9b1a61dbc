/*
 * Base for properties whose Bundle value is a collection; it passes its name and both name
 * collections straight to BaseProperty.
 */
package drive.metadata;

import java.util.Collection;

public abstract class CollectionProperty<T> extends BaseProperty<Collection<T>> {
    protected CollectionProperty(String fieldName, Collection<String> collection, Collection<String> collection2, int i) {
        super(fieldName, collection, collection2, i);
    }
}
