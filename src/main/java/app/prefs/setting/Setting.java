/*
 * Typed setting values, each made by a static factory that picks the matching package-private
 * subclass, so callers only see Setting<T>.
 */
package app.prefs.setting;

public abstract class Setting<T> {
    protected final T value;

    protected Setting(final String name, final T value) {
        this.value = value;
    }

    public static Setting<Integer> ofInt(final String name, final Integer value) {
        return new IntegerSetting(name, value);
    }

    public static Setting<Long> ofLong(final String name, final Long value) {
        return new LongSetting(name, value);
    }

    public static Setting<String> ofString(final String name, final String value) {
        return new StringSetting(name, value);
    }

    /**
     * Takes a primitive boolean, which is boxed to Boolean for the subclass.
     */
    public static Setting<Boolean> ofBoolean(final String name, final boolean value) {
        return new BooleanSetting(name, value);
    }
}
