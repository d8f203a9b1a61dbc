/*
 * A setting holding an Integer value, created through Setting.ofInt.
 */
package app.prefs.setting;

final class IntegerSetting extends Setting<Integer> {
    IntegerSetting(final String name, final Integer value) {
        super(name, value);
    }
}
