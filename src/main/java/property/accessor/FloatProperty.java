/*
 * Float property whose set unboxes into setFloat, so a null Float throws NullPointerException.
 */
package property.accessor;

public abstract class FloatProperty<T> extends Property2<T, Float> {
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setFloat(T target, float value);

    @Override
    public void set(T target, Float value) {
        setFloat(target, value);
    }
}
