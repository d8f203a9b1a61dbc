/*
 * A setting holding a String value, created through Setting.ofString.
 */
package app.prefs.setting;

final class StringSetting extends Setting<String> {
    StringSetting(final String name, final String value) {
        super(name, value);
    }
}
