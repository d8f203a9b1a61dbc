/*
 * Per-stroke record: an end-exclusive index range into the shared point array, a bounding box, and
 * drawing attributes.
 */
package ink.render;

/******************************************************************************
 * Represents a stroke
 *****************************************************************************/
final class Stroke {
	public short minX, maxX, minY, maxY;
	public int startIndex;
	public int endIndex;
	public int color;
	public int width;
	public int tool = 2;
	public int kind;

	Stroke() {
    }
}
