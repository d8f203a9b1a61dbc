/*
 * A setting holding a Long value, created through Setting.ofLong.
 */
package app.prefs.setting;

final class LongSetting extends Setting<Long> {
    LongSetting(final String name, final Long value) {
        super(name, value);
    }
}
