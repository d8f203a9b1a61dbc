package app.render;

/**
 * Width and height are exclusive extents: a rectangle covers x up to x+width-1.
 */
public class Rect2
{
	public int x, y;
	public int width, height;
//-------------------------------------------------------------------------------
	public Rect2(int x,int y,int width,int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
//-------------------------------------------------------------------------------
	public Rect2 intersect(Rect2 other)
	{
		// Look for no-overlap in the x-direction.
		
		int x1 = Math.max(x,other.x);
		// Edges that only touch, where x1 equals x2, count as no overlap, so the result never has
		// a zero width or height.
		int x2 = Math.min(x+width,other.x+other.width);
		if (x1 >= x2)
			return null;
			
		// Look for no-overlap in the y-direction.
		
		int y1 = Math.max(y,other.y);
		int y2 = Math.min(y+height,other.y+other.height);
		if (y1 >= y2)
			return null;
		
		// Return a rectangle that defines the overlapping region.
		
		return new Rect2(x1,y1,x2-x1,y2-y1);
	}
}
