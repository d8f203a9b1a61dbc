/*
 * Builds a diagonal stroke brush with round caps as 64 masks, one per eighth-pixel offset, in the
 * same 0-to-255 form RoundBrush uses, so Painter can draw with either; forSize caches one instance
 * per size below 300.
 */
package app.render;

// Brush whose tip is a slanted stroke with rounded ends.

public class WedgeBrush implements Brush {
	private static WedgeBrush[] cache = new WedgeBrush[300];
	private int size, center;
	private int paddedSize;
	private int[][][] masks;

	public WedgeBrush(int nominalSize) {
		int sizeWithPadding = 5 + nominalSize;
		size = 1 + sizeWithPadding;
		center = sizeWithPadding >> 1;
		// For nominal 3: size 9, 9 / 4.3 - 4 truncates to -1, -1 >> 3 stays -1, so the max gives 1
		// and the spacing is 8.
		paddedSize = Math.max((int) (size / 4.3 - 4) >> 3, 1) << 3;
		masks = new int[8][8][];
		for (int ty = 0; ty < 8; ty++) {
			for (int tx = 0; tx < 8; tx++) {
				int[] mask = new int[size * size];
				masks[tx][ty] = mask;
				// radius of the rounded ends
				double radius = Math.max(size / 4.3, 1.0);
				double totalWidth = size;
				// end points of the stroke
				double tx1 = totalWidth / 4.3 + (double) tx / 8 + 1.7;
				double tx2 = totalWidth * 3.3 / 4.3 + ty / 8.0 - 1.7;
				double ty1 = totalWidth * 3.3 / 4.3 + (double) tx / 8 - 1.7;
				double ty2 = totalWidth / 4.3 + (double) ty / 8 + 1.7;
				
				// Line1
				double m1 = (ty2 - tx2) / (ty1 - tx1);
				double b1 = (ty1 * tx2 - ty2 * tx1) / (ty1 - tx1);
				// perpendiculars through the end points
				double m1i = -1 / m1;
				double b1min = tx2 - m1i * tx1;
				double b1max = ty2 - m1i * ty1;
				int maskIndex = 0;
				for (int y = 0; y < size; y++) {
					for (int x = 0; x < size; x++) {
						double shade = 0;
						// Pixels beyond the perpendicular through the first cap take their
						// distance from that cap, and those beyond the second perpendicular take
						// it from the second cap.
						if (y > m1i * x + b1min) {
							double l = tx2 - y;
							double k = tx1 - x;
							double dist = Math.sqrt(l * l + k * k) - radius + 2;
							if (dist <= 0)
								shade = 1;
							else if (dist < 2)
								shade = Math.exp(-dist * dist);
						} else if (y < m1i * x + b1max) {
							double l = ty2 - y;
							double k = ty1 - x;
							double dist = Math.sqrt(l * l + k * k) - radius + 2;
							if (dist <= 0)
								shade = 1;
							else if (dist < 2)
								shade = Math.exp(-dist * dist);
						} else { // between the end caps
							double l = y - m1i * x;
							// k is the x where line1 meets the perpendicular through this pixel;
							// after the next two lines, l and k hold the y and x offsets from the
							// pixel to that point.
							double k = (b1 - l) / (m1i - m1);
							l = m1i * k + l - y;
							k -= x;
							double dist = Math.sqrt(l * l + k * k) - radius + 2;
							if (dist <= 0)
								shade = 1;
							else if (dist < 2)
								shade = Math.exp(-dist * dist);
						}

						mask[maskIndex++] = (int) (255 * shade);
					}
				}
			}
		}

	} // Constructor


	public static WedgeBrush forSize(int nominalSize) {
		WedgeBrush kit = null;
		if (nominalSize < cache.length) {
			kit = cache[nominalSize];
			if (kit == null) {
				kit = new WedgeBrush(nominalSize);
				cache[nominalSize] = kit;
			}
		}
		return kit;
	}

	@Override
	public int getCenterY() {
		return center;
	}

	@Override
	public int getCenterX() {
		return center;
	}

	@Override
	public final int getSize() {
		return size;
	}

	@Override
	public int getPaddedSize() {
		return paddedSize;
	}

	@Override
	public int[][][] getMasks() {
		return masks;
	}

	@Override
	public int getHeight() {
		return size;
	}

}
