/*
 * Grows a box point by point; centers are integer midpoints, and addPoint reports whether the box
 * has collapsed to one point.
 */
package app.curve;

public class Bounds {
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;

	public int centerX()
	{
		return (minX + maxX)/2;
	}
	
	public int centerY()
	{
		return (minY + maxY)/2;
	}
	
	public boolean addPoint(int x, int y) {
		if (x < minX) minX = x;
		if (x > maxX) maxX = x;
		if (y < minY) minY = y;
		if (y > maxY) maxY = y;
		return (minX == maxX) && (minY == maxY);
	}
}
