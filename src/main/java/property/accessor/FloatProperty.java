package property.accessor;

public abstract class FloatProperty<T> extends Property2<T, Float> {
    public FloatProperty(String str) {
        super(Float.class, str);
    }

    public abstract void setFloat(T target, float f);

    @Override
    public void set(T target, Float value) {
        // Unboxes the value, so a null Float throws NullPointerException.
        setFloat(target, value);
    }
}
