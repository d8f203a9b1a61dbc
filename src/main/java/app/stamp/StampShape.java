/*
 * Shared supertype of the glyph shapes; the disc and ring extend StampDrawable directly.
 */
package app.stamp;

public abstract class StampShape extends StampDrawable {

}
