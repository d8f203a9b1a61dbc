/*
 * Lists the three choices that ResourceEncoder.getEncodeStrategy can return for a set of Options.
 */
package options;

public enum EncodeStrategy {
    SOURCE,
    TRANSFORMED,

    NONE
}
