/*
 * Integer property that makes set writable by unboxing into the abstract setInteger(T, int).
 */
package property.accessor;

public abstract class IntegerProperty<T> extends Property2<T, Integer> {
    public IntegerProperty(String name) {
        super(Integer.class, name);
    }

    /**
     * Unboxing overload; a null value throws NullPointerException.
     */
    public final void setInteger(T target, Integer value) {
        setInteger(target, value.intValue());
    }

    public abstract void setInteger(T target, int value);

    @Override
    public void set(T target, Integer value) {
        // A null value throws NullPointerException on unboxing before setInteger runs.
        setInteger(target, value.intValue());
    }
}
