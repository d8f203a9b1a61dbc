/*
 * A setting holding a Boolean value, created through Setting.ofBoolean.
 */
package app.prefs.setting;

final class BooleanSetting extends Setting<Boolean> {
    BooleanSetting(final String name, final Boolean value) {
        super(name, value);
    }
}
