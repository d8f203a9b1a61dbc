package app.render;

import android.graphics.Point;

public class Painter
{
	// This class represents a multiple-color drawing surface.
	
	private Brush brush;
	private int[][][] brushMasks;
	private int shift, tileMask;
	private int spacing;
	private int brushSize;
	private int brushHeight;
	private int brushCenterX, brushCenterY;
	private int brushOffsetX, brushOffsetY;
	private Rect2 brushBounds;
	private int lastX, lastY;
	private Rect2 clipRect = null;
	protected int[] pixels;
	private int width, height;
	/**
	 * Painter coordinates such as lastX and brushOffsetX are in 1/8-pixel units (shift 3); pixels,
	 * bounds and offset are in whole pixels.
	 */
	public Rect2 offset;
	private Rect2 bounds;
	private int left, top, right;
	private int fillColor;
	private int penColor, penRed, penGreen, penBlue;
//-------------------------------------------------------------------------------
	public Painter(int width,int height)
	{
		pixels = new int[width * height];
		this.width = width;
		this.height = height;
		
		// Define the drawable bounds.
		
		offset = new Rect2(0,0,width,height);
		// Doubling zero leaves the offset at (0,0), so bounds always equals the whole surface.
		offset.x += offset.x;
		offset.y += offset.y;
		bounds = offset.intersect(offset);
		left   = bounds.x;
		top    = bounds.y;
		// right is the last usable column, inclusive, so it is compared with the brush's last
		// column tx2.
		right  = left + bounds.width - 1;
		
		// Set default colors and brush, then fill the whole surface with the fill color.
		
		fillColor = 0xFF00FFFF;
		setPenColor(0xFF888888);
		setBrush(RoundBrush.forSize(3));
		// The constructor fills the surface with fillColor, which is opaque cyan (0xFF00FFFF).
		fillRect(0,0,this.width,this.height);
	}//Painter
//-------------------------------------------------------------------------------
	public void lineTo(int newX, int newY)
	// Draw a line between current location and specified point.
	{
		// Set up coordinates.
		
		int xCurr = newX + brushOffsetX;
		int yCurr = newY + brushOffsetY;
		int xPrev = lastX;
		int yPrev = lastY;
		
		// Setup local variables for conditional loop.
		// We determine the larger change (x or y),
		// and set up procedures for incrementing the line in the smaller direction.
		
		int dx = xCurr - xPrev;
		int xinc, xAnchor;
		if (dx < 0)
		{
			xinc = -1;
			// Anchors pick the smaller endpoint in whole pixels, so the region passed to
			// invalidate starts at the stroke's top-left.
			xAnchor = xCurr >> shift;
			dx = -dx;
		}
		else
		{
			xinc = 1;
			xAnchor = xPrev >> shift;
		}
		
		int dy = yCurr - yPrev;
		int yinc, yAnchor;
		if (dy < 0)
		{
			yinc = -1;
			yAnchor = yCurr >> shift;
			dy = -dy;
		}
		else
		{
			yinc = 1;
			yAnchor = yPrev >> shift;
		}
		
		// Do X-dominant.
		// Incrementing X in a loop rather than using a multiplier.
		
		int i, j, ne, it;
		int anchor;
		// Bresenham stepping in 1/8-pixel units along the longer axis; a dab is drawn every
		// spacing steps, so a stroke shorter than spacing draws nothing.
		if (dy <= dx)
		{
			ne = (dy << 1) - dx;
			it = (dy - dx) << 1;
			anchor = spacing;
			// The first dab lands past the start point, so the stamp already at the previous
			// position is not repeated.
			xPrev += xinc;
			for (i = 0; i < dx; i++)
			{
				if (ne > 0)
				{
					ne += it;
					yPrev += yinc;
				}
				else
					ne += dy << 1;
				
				// Every "spacing" times we want to plot.
				
				anchor--;
				if (anchor <= 0)
				{
					anchor = spacing;
					drawBrushAt(xPrev,yPrev);
				}
				xPrev += xinc;
			}//for
		}
		
		// Do Y-dominant.
		
		else
		{
			ne = (dx << 1) - dy;
			it = (dx - dy) << 1;
			anchor = spacing;
			yPrev +=  yinc;
			for (j = 0; j < dy; j++)
			{
				if (ne > 0)
				{
					ne += it;
					xPrev += xinc;
				}
				else
				{
					ne += (dx << 1);
				}
				
				// Every "spacing" times we want to plot.
				
				anchor--;
				if (anchor <= 0)
				{
					anchor = spacing;
					drawBrushAt(xPrev,yPrev);
				}
				yPrev += yinc;
			}//for
		}
		// dx and dy are in 1/8 pixels, so shifting by 3 turns them into pixels before the brush
		// extent is added.
		invalidate(xAnchor,yAnchor,(dx >> shift) + brushSize,(dy >> shift) + brushHeight);
	}//lineTo
//-------------------------------------------------------------------------------
	public void fillRect(int x1,int y1,int width,int height)
	{
		// Clip subject rectangle to overall bounds and create Rect2.
		
		Rect2 clipRect = null; 
		Rect2 offsetRect = offset;
		// fillRect takes origin-relative pixel coordinates and clips them to the surface; an empty
		// intersection returns early.
		int ax = x1 + offsetRect.x;
		int ay = y1 + offsetRect.y;
		Rect2 subjRect = bounds;
		int x3 = Math.max(subjRect.x,ax);
		int x4 = Math.min(subjRect.x + subjRect.width,ax + width);
		if (x3 < x4)
		{
			int y3 = Math.max(subjRect.y,ay);
			int y4 = Math.min(subjRect.y + subjRect.height,ay + height);
			if (y3 < y4)
				clipRect = new Rect2(x3,y3,x4 - x3,y4 - y3);
		}
		
		// Nothing to fill outside the surface.
		
		if (clipRect == null)
			return;
		
		// Fill entire clipping rectangle.
		
		int startIndex = clipRect.y * this.width + clipRect.x;
		int startColor = fillColor;
		int endIndex = startIndex + clipRect.height * this.width;
		for (int i = startIndex; i < endIndex; i += this.width)
		{
			int rowFinished = i + clipRect.width;
			for (int rowIter = i; rowIter < rowFinished; ++rowIter)
				pixels[rowIter] = startColor;
		}

		invalidate(clipRect.x,clipRect.y,clipRect.width,clipRect.height);
	}//fillRect
//-------------------------------------------------------------------------------
	public final int getFillColor()
	{
		return fillColor;
	}
//-------------------------------------------------------------------------------
	public final int getHeight()
	{
		return height;
	}
//-------------------------------------------------------------------------------
	public Point getCursor()
	{
		// Undoes the offset added in lineTo and stampAt, so it returns a value in the same
		// 1/8-pixel units as the inputs.
		return new Point(lastX-brushOffsetX, lastY-brushOffsetY);
	}
//-------------------------------------------------------------------------------
	public final int getWidth()
	{
		return width;
	}
//-------------------------------------------------------------------------------
	public final void setFillColor(int color)
	{
		fillColor = color;
	}
//-------------------------------------------------------------------------------
	public final void setBrush(Brush newBrush)
	{
		// Passing the same brush again is skipped; offsets only change here or through setOrigin.
		if (newBrush != brush)
		{
			brush = newBrush;
			brushMasks = brush.getMasks();
			shift = 3;            // 8 pixels
			tileMask = (1<<3)-1;  // 8 pixels
			
			spacing = brush.getPaddedSize();
			brushSize = brush.getSize();
			brushHeight = brush.getHeight();
			brushBounds = new Rect2(0,0,brushSize,brushHeight);
			brushCenterX = brush.getCenterX();
			brushCenterY = brush.getCenterY();
			// The brush offset puts the mask center at the cursor, in 1/8-pixel units: origin 0
			// and center 2 give -16.
			brushOffsetX = (offset.x-brushCenterX) << shift;
			brushOffsetY = (offset.y-brushCenterY) << shift;
		}
	}
//-------------------------------------------------------------------------------
	public final void setPenColor(int color)
	{
		penColor = color;
		// Channels are kept in place (not shifted down) so blending can mask each one without
		// further shifts.
		penRed = color & 0xFF0000;
		penGreen = color & 0xFF00;
		penBlue = color & 0xFF;
	}
//-------------------------------------------------------------------------------
	public void stampAt(int newX, int newY)
	{
		// Set up coordinates.
		
		int centerX = newX + brushOffsetX;
		int centerY = newY + brushOffsetY;

		drawBrushAt(centerX,centerY);
		invalidate(centerX >> shift, centerY >> shift, brushSize, brushHeight);
	}
//-------------------------------------------------------------------------------
	public final void setOrigin(int orgnX, int orgnY)
	{
		offset.x = orgnX;
		offset.y = orgnY;
		brushOffsetX = (orgnX - brushCenterX) << shift;
		brushOffsetY = (orgnY - brushCenterY) << shift;
	}
//-------------------------------------------------------------------------------
	private final void drawBrushAt(int centerX,int centerY)
	// Draw or stamp a brush at a specified pixel location.
	{
		int tileX = centerX >> shift;
		int tileY = centerY >> shift;

		// Remember the position as the new cursor.
		
		lastX = centerX;
		lastY = centerY;

		// Pick the mask for the sub-pixel position and clip it to the surface.
		
		int[] mask = brushMasks[centerX & tileMask][centerY & tileMask];
		// brushBounds is reused and changed on each call to avoid allocating a new Rect2 per dab.
		Rect2 drawRect = brushBounds;
		drawRect.x = tileX;
		drawRect.y = tileY;
		drawRect = bounds.intersect(drawRect);
		if (drawRect != null)
		{
			// Paint the 2D-to-1D translated mask into the pixel array.
			
			int tx2 = tileX + brushSize - 1;
			// Crop values are the mask columns cut off on the left and right; together with the
			// row skip for tileY above top, they keep maskIter aligned with drawRect.
			int xCrop1 = (tileX < left)  ? (left  - tileX) : (0);
			int xCrop2 = (tx2   > right) ? (tx2 - right) : (0);
			int maskIter = xCrop1 + 
					(  ((tileY < top ? top - tileY : 0) * brushSize)  );
			int pixelStart = drawRect.x + drawRect.y * width;
			int pxEnd = pixelStart + drawRect.height * width;
			while (pixelStart < pxEnd)
			{
				int pixelFinished = pixelStart + drawRect.width;
				for (int pixelIter = pixelStart; pixelIter < pixelFinished; pixelIter++)
				{
					// Easy part - paint one pixel with an opaque color.
					
					int entry = mask[maskIter];
					if (entry != 0)
					{
						if (entry >= 0xFF)
							pixels[pixelIter] = penColor;
						else
						{
							// Hard part - paint one pixel with an interpolated translucent color.
							
							int color = pixels[pixelIter];
							if (color != penColor)
							{
								int colorRed = color & 0xFF0000;
								int colorGreen = color & 0xFF00;
								int colorBlue = color & 0xFF;
								// Each channel moves toward the pen color by entry/256 and is
								// masked back into its byte; the result is always opaque.
								colorRed = (colorRed + ((penRed - colorRed) * entry >> 8)) & 0xFF0000;
								colorGreen = (colorGreen + ((penGreen - colorGreen) * entry >> 8)) & 0xFF00;
								colorBlue = (colorBlue + ((penBlue - colorBlue) * entry >> 8)) & 0xFF;
								pixels[pixelIter] = colorRed | colorGreen | colorBlue | 0xFF000000;
							}
						}
					}
					maskIter++;

				}// for x
				pixelStart += width;
				// After drawRect.width entries, skipping the cropped columns moves maskIter to the
				// same column of the next mask row.
				maskIter += xCrop1 + xCrop2;
				
			}//while y 
		}//if
		
	}//drawBrushAt
//-------------------------------------------------------------------------------
	private final void invalidate(int x,int y,int width,int height)
	// Mark a region as changed (no-op).
	{
	}

}//class Painter
