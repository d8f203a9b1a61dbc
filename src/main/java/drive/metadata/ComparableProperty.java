/*
 * Base for properties with a Comparable value; it only forwards the name.
 */
package drive.metadata;

public abstract class ComparableProperty<T extends Comparable<T>> extends BaseProperty<T> {
    protected ComparableProperty(String fieldName, int i) {
        super(fieldName, i);
    }
}
