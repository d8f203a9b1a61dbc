/*
 * Builds a round, soft-edged brush as 64 masks, one per eighth-pixel offset in x and y, which
 * Painter picks with the low three bits of its eighth-pixel coordinates and blends by each entry
 * from 0 to 255; forSize shares one instance per size.
 */
package app.render;

public class RoundBrush implements Brush {
	/**
	 * Indexed by nominal size, so forSize returns null for sizes of 300 or more.
	 */
	private static RoundBrush[] cache = new RoundBrush[300];
	private int size, center;
	private int paddedSize;
	private int[][][] masks;

	public RoundBrush(int nominalSize) {
		// For nominal size 3: padding gives 5.4, size 7, center 2, and paddedSize (7 - 4) >> 3 =
		// 0, raised to 1, so 8.
		double sizeWithPadding = 2.4 + nominalSize;
		size = 2 + (int) sizeWithPadding;
		double centerPt = sizeWithPadding / 2;
		center = (int) centerPt;
		paddedSize = Math.max(size - 4 >> 3, 1) << 3;
		masks = new int[8][8][];
		for (int ty = 0; ty < 8; ty++) {
			for (int tx = 0; tx < 8; tx++) {
				int[] mask = new int[size * size];
				masks[tx][ty] = mask;
				double cx = centerPt + (double) tx / 8 - .5;
				double cy = centerPt + (double) ty / 8 - .5;
				int maskIndex = 0;
				for (int y0 = 0; y0 < size; y0++) {
					double dy = cy - y0;
					for (int x0 = 0; x0 < size; x0++) {
						double dx = cx - x0;
						// Entries are 255 within centerPt - 2 of the shifted center, then fall off
						// as a Gaussian over the next two pixels, and are 0 beyond.
						double dist = Math.sqrt(dy * dy + dx * dx) - centerPt + 2;
						double shade = 0;
						if (dist <= 0)
							shade = 255;
						else if (dist < 2)
							shade = 255 * Math.exp(-dist * dist);
						mask[maskIndex++] = (int) shade;
					}
				}
			}
		}
	}
	
	public static RoundBrush forSize(int nominalSize) {
		RoundBrush kit = null;
		if (nominalSize < cache.length) {
			kit = cache[nominalSize];
			if (kit == null) {
				kit = new RoundBrush(nominalSize);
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
