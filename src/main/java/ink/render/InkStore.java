/*
 * Accumulates strokes as packed 16-bit x/y points in one growing array, with each Stroke recording
 * its index range, bounding box and attributes. addStroke appends points and then commits a
 * Stroke. The getters read back a copy of a stroke's points, its attributes or its padded bounds,
 * returning defaults for indexes past the stroke count. Both arrays grow by fixed amounts, and
 * growth and counter updates happen inside synchronized blocks.
 */
package ink.render;

import app.render.Rect2;

import java.util.Objects;

public final class InkStore {
    
    /**
     * Shared point buffer; each stroke owns the slice from startIndex up to, but not including,
     * endIndex.
     */
    private int[] points;
    private int pointCount = 0;
    /**
     * Only the first strokeCount slots hold committed strokes.
     */
    private Stroke[] strokes;
    private int strokeCount = 0;
	public static final int TOOL_NIB = 2;
	public static final int STROKETYPE_OPEN = 0;
	public static final int STROKETYPE_CLOSED = 1;
	public static final int STROKETYPE_FILL = 2;
    // True => a stroke has been started, but not yet committed
	private boolean inStroke = false;

	// Constructor of inkStore
    public InkStore(){
		
	    // Initialize arrays
        points = new int[16384];
        strokes = new Stroke[1024];
    }
	
	// Add a stroke to this object
    public final int addStroke( int[] stroke, int type, int width, int color, int layer, int strokeType ){

		int NewPointLen = 1024 * 16;
		int NewStrokeLen = 1024;

		// Add the stroke
	    for (int i = 0, n = stroke.length; i < n; i++) {
			int packed = stroke[i];
			short x = (short) (0x0000FFFF & packed);
			short y = (short) (0x0000FFFF & (packed >> 16));

			synchronized (this) {
				// When full, the array grows by 16384 slots and the existing points are copied
				// over.
				if (pointCount >= points.length) {
					int[] newPoints = new int[points.length + NewPointLen];
					System.arraycopy(points, 0, newPoints, 0, points.length);
					points = newPoints;
				}
				// The first point opens a stroke with placeholder attributes and a box holding
				// just that point; the attributes are overwritten after the loop.
				if (! inStroke) {
					Stroke s = new Stroke();
					s.startIndex = pointCount;
					s.minX = x;
					s.maxX = x;
					s.minY = y;
					s.maxY = y;
					s.color = 0xFF;
					s.width = 1;
					s.kind = 0;
					s.tool = TOOL_NIB;
					strokes[strokeCount] = s;
					inStroke = true;
				}
				// Masking x keeps its sign bits from spilling into y's high 16 bits.
				points[pointCount++] = (x & 0xFFFF) | (y << 16);
				Stroke s = strokes[strokeCount];
				s.endIndex = pointCount;
				if ( s.minX > x ) {
					s.minX = x;
				}
				if ( s.maxX < x ) {
					s.maxX = x;
				}
				if ( s.minY > y ) {
					s.minY = y;
				}
				if ( s.maxY < y ) {
					s.maxY = y;
				}
			}
		}
		if (inStroke) strokes[strokeCount].kind = type;
		if (inStroke) strokes[strokeCount].width = width;
		// Only the low 24 RGB bits are kept; readers add alpha back.
		if (inStroke) strokes[strokeCount].color = 0xFFFFFF & color;
		if (inStroke) strokes[strokeCount].tool = strokeType;
		synchronized (this) {
			if (inStroke) {
				// Grows the stroke array when the next slot would be out of range, so
				// strokes[strokeCount] is valid for the next addStroke.
				if ((strokeCount + 1) >= strokes.length) {
					Stroke[] newStrokes = new Stroke[strokes.length + NewStrokeLen];
					System.arraycopy(strokes, 0, newStrokes, 0, strokes.length);
					strokes = newStrokes;
				}
				strokes[strokeCount].endIndex = pointCount;
				strokeCount += 1;
				inStroke = false;
			}
		}
		return strokeCount -1;
    }

	// Return the number of strokes
    public final int getStrokeCount(){
		
		return strokeCount;
		
    }
	
	// Returns the points of a single stroke
    public final int[] getStrokePoints( int strokeNum ){
		
		// Out-of-range and empty strokes yield one packed point of 0 rather than an empty array.
		if( strokeNum >= this.strokeCount ){
			return new int[1];
		}
		Stroke stroke = strokes[strokeNum];
		int sz = stroke.endIndex - stroke.startIndex;
		int[] pts;
		if (sz > 0) {
			pts = new int[sz];
			int start = strokes[strokeNum].startIndex;
			// Returns a copy, so callers may change the array without touching the store.
			System.arraycopy(points, start, pts, 0, sz);
		} else {
			pts = new int[1];
		}
		return pts;
		
    }

	public final int getStrokeColor(int strokeNo) {
		if (strokeNo < strokeCount) {
			return strokes[strokeNo].color;
		} else {
			return 0xFF000000;
		}
	}

	// Strokes carry no hidden state; only the stroke itself is checked
	public final boolean isHidden(int strokeNum){
		Objects.requireNonNull(strokes[strokeNum]);
		return false;
    }
	
	// Returns the bounds of a single stroke.
	public final Rect2 getStrokeBounds( int strokeNum ){
		
		if( strokeNum >= this.strokeCount ){
			return null;
		}
		Rect2 result = new Rect2( strokes[strokeNum].minX, strokes[strokeNum].minY,
			strokes[strokeNum].maxX - strokes[strokeNum].minX, strokes[strokeNum].maxY -strokes[strokeNum].minY );
		// Tweak the bounds by an amount proportional to the width of the stroke
		int halfStrokeWidth = (strokes[strokeNum].width >> 1) +1;    // The number of pixels border to add
		int hDiff = halfStrokeWidth;                                     // Width expansion
		int vDiff = halfStrokeWidth;                                     // Height expansion
		result.x = result.x - hDiff;
		result.y = result.y - vDiff;
		result.width = result.width + (hDiff * 2);
		result.height = result.height + (vDiff * 2);
		return result;
		
    }

    /**
     * Past the stroke count, the getters fall back to defaults: nib tool, open kind, width 0,
     * opaque black color.
     */
    public final int getStrokeTool(int strokeNum) {
		if (strokeNum < strokeCount) {
			return strokes[strokeNum].tool;
		} else {
			return TOOL_NIB;
		}
    }

    public final int getStrokeKind(int strokeNum) {
		if (strokeNum < strokeCount) {
			return strokes[strokeNum].kind;
		} else {
			return STROKETYPE_OPEN;
		}
    }

    public final int getStrokeWidth(int strokeNum) {
		if (strokeNum < strokeCount) {
			return strokes[strokeNum].width;
		} else {
			return 0;
		}
    }
	
	// Returns the total bounds of all the strokes drawn
	public final Rect2 getTotalBounds(){
	    int minX = Integer.MAX_VALUE;
	    int minY = Integer.MAX_VALUE;
	    int maxX = Integer.MIN_VALUE;
	    int maxY = Integer.MIN_VALUE;
		int halfwidth,x0,y0,x1,y1;
		for (int i = 0; i < strokeCount; i += 1) {
			// Pads by half the width, without the extra pixel that getStrokeBounds adds.
			halfwidth = strokes[i].width >> 1;
			x0 = strokes[i].minX - halfwidth;
			y0 = strokes[i].minY - halfwidth;
			x1 = strokes[i].maxX + halfwidth;
			y1 = strokes[i].maxY + halfwidth;
			if (x0 < minX) {
				minX = x0;
			}
			if (x1 > maxX) {
				maxX = x1;
			}
			if (y0 < minY) {
				minY = y0;
			}
			if (y1 > maxY) {
				maxY = y1;
			}
		}
		// A bound still at its starting value means no strokes were seen, so null is returned.
		if (minY == Integer.MAX_VALUE || minX == Integer.MAX_VALUE
			|| maxX == Integer.MIN_VALUE || maxY == Integer.MIN_VALUE) {
			return null;
		} else {
			return new Rect2(minX, minY, maxX - minX, maxY - minY);
		}
    }
		
}
