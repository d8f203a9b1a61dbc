/*
 * Owns a Painter of the given size and sets its origin to the negated offset, so strokes given in
 * outer coordinates, in the eighths of a pixel Painter expects, land relative to the surface's
 * top-left; toBitmap copies the pixel array into an ARGB_8888 Bitmap whose row stride equals
 * width.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Point;

// Wraps a Painter whose pixels can be turned into a Bitmap.

public final class SurfaceBitmap
{
	private Painter surface;
	private int width, height;
	private int offsetX, offsetY;
//-------------------------------------------------------------------------------
	public SurfaceBitmap(int xOrgn, int yOrgn, int width, int height)
	{
		this.width = width;
		this.height = height;
		this.surface = new Painter(width, height);
		this.offsetX = xOrgn; 
		this.offsetY = yOrgn; 
		// With xOrgn 100, an input x of 800 eighths puts the brush center at column 0.
		surface.setOrigin(-xOrgn, -yOrgn);
	}
//-------------------------------------------------------------------------------
	public Bitmap toBitmap()
	{
		// Convert surface pixels to bitmap.
		
		return Bitmap.createBitmap(surface.pixels,0,width,width,height,Bitmap.Config.ARGB_8888);
	}
//-------------------------------------------------------------------------------
	public int getHeight()
	{
		return height;
	}
//-------------------------------------------------------------------------------
	public Point getOffset()
	{
		// Returns the origin as passed, not the negated value given to the Painter.
		return new Point(offsetX, offsetY);
	}
//-------------------------------------------------------------------------------
	public Painter getSurface()
	{
		return surface;
	}
//-------------------------------------------------------------------------------
	public int getWidth()
	{
		return width;
	}
//-------------------------------------------------------------------------------
	@Override
	public void finalize() throws Throwable
	{
		surface = null;
	}
}
