/*
 * Named getter with an optional setter. Unless a subclass overrides set, it throws, so for name
 * width the message is "Property width is read-only".
 */
package property.accessor;

public abstract class Property2<T, V> {
    private final String name;

    public Property2(Class<V> type, String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public abstract V getValue(T target);

    public void set(T target, V v) {
        throw new UnsupportedOperationException(new StringBuilder("Property ").append(this.name).append(" is read-only").toString());
    }
}
