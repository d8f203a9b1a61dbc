package app.render;

/**
 * A brush supplies 64 precomputed coverage masks, one per 1/8-pixel offset in x and y, each
 * getSize() by getHeight() values from 0 to 255.
 */
public interface Brush {
	// how far cursor should be displaced from center of brush (vertical)
	int getCenterY();

	// how far cursor should be displaced from center of brush (horizontal)
	int getCenterX();

	// Brush mask width
	int getSize();

	// Stroke spacing (multiple of 8)
	int getPaddedSize();

	// Returns masks
	int[][][] getMasks();

	// Brush mask height
	int getHeight();

}
