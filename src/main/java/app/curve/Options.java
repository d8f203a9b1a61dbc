/*
 * Default settings: enabled, not inverted, open, sizes from 5 to 8.
 */
package app.curve;

public class Options {
	boolean enabled = true;
	boolean inverted = false;
	boolean closed = false;
	int minSize = 5;
	int maxSize = 8;
}
