/*
 * Turns an ink document read from a stream into a PNG image. The constructor reads the whole
 * stream as text, trims it to the part between the message markers, decodes and loads it, scales
 * each stroke's packed points and width to the target canvas width, and fills an InkStore; it
 * throws if the ink data is missing or a stroke fails while being converted. writePng then sizes a
 * surface from the store's total bounds, paints the background and grid, and draws each stroke
 * either as a smoothed curve through smoothSegment or as straight lines. It then compresses the
 * result. smoothSegment keeps its curve state in instance fields that writePng resets at the start
 * of each smoothed stroke.
 */
package ink.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import document.InkData;
import document.InkDecoder;
import document.InkDocument;
import app.render.Painter;
import app.render.Rect2;
import app.render.RoundBrush;
import app.render.SurfaceBitmap;
import app.render.WedgeBrush;

import java.io.CharArrayWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class InkRenderer {

	/**
	 * The index in this array is the tool number a name maps to; index 0 is never matched because
	 * the lookup starts at 1.
	 */
	private static final String[] toolNames =
		{"VOID","Pencil","Pen","Whiter","Eraser"};

    private InkStore inkStore;
	/**
	 * Union of all stroke bounds, or a 10x10 box when there are none; it sets the output height.
	 */
	private Rect2 contentBounds;
	/**
	 * These colors are static, so values read by one constructor call replace them for every
	 * renderer.
	 */
	private static   int whiterColor = Color.argb(0xFF,0xFF,0xFF,0xC0);
	private static   int backgroundColor = Color.argb(0xFF,0xFF,0xFF,0xC0);
	private static   int gridColor = Color.argb(0xFF,0xC0,0xC0,0xFF);

	/**
	 * Output width in pixels: 640 unless the caller passes a positive override.
	 */
	private int canvasWidth;
	/**
	 * Grid spacing in output pixels, derived from the document margins divided by the zoom factor;
	 * zero or less turns off that set of lines.
	 */
	private int rowSpacing;
	private int colSpacing;
	private double marginRatio;
	private PenStyle style;

	/**
	 * Curve state for smoothSegment, held at 9x precision: the current control point and the last
	 * input point.
	 */
	private int ctrlX;
	private int ctrlY;
	private int lastX;
	private int lastY;
	/**
	 * Three-slot scratch arrays reused by every smoothed segment.
	 */
	private int[] smoothXs;
	private int[] smoothYs;
	private Point lastPoint;

	/**
	 * Throws when the document has no ink data or when any stroke raises an exception during
	 * conversion; strokes missing points, tool, width or layer text are only logged and skipped.
	 */
	public InkRenderer( InputStream inStream, int widthOverride ) throws Exception {

		// Read contents of input stream into memory
		char[] buffer = new char[32000];
		CharArrayWriter outStream = new CharArrayWriter(32000);
		InputStreamReader inReader = new InputStreamReader(inStream);
		String inXML = null;
		int bytesRead;
		// read returns -1 at end of stream, and zero-length reads write nothing.
		while ((bytesRead=inReader.read(buffer, 0, buffer.length)) >= 0) {
			if (bytesRead != 0) {
				outStream.write(buffer, 0, bytesRead);
			}
		}
		inStream.close();
		if (outStream.size() != 0) {
			inXML = outStream.toString();
			outStream.close();
		}
		canvasWidth = 640;
		rowSpacing = 32;
		colSpacing = 32;
		marginRatio = 0.1;
		style = new PenStyle();
		smoothXs = new int[3];
		smoothYs = new int[3];

		boolean success = true;

		// Get text of document
		int startPos = inXML.indexOf("RMMessageStart");
		if (startPos >= 0) {
			int endPos = inXML.lastIndexOf("RMMessageEnd");
			// Adding 14 skips past the start marker itself; if the end marker is missing or lies
			// before that point, the text runs to the end. Example: start marker at 5 and end
			// marker at 100 gives substring(19, 100).
			inXML = inXML.substring(startPos += 14, endPos >= startPos ? endPos : inXML.length());
		}

		// Decode the message body
		inXML = InkDecoder.decode(inXML);

		InkDocument docInfo = new InkDocument();
		docInfo.load( inXML );

        // Get info about the document, for scaling, etc.
		int pageSize = parseIntOrDefault(docInfo.getPageWidth(), canvasWidth);
		if (widthOverride > 0) {
			canvasWidth = widthOverride;
		}
		// Document units per output pixel. Example: page width 1280 on a 640 canvas gives 2.0.
		double zoomFactor = (double) pageSize / (double) canvasWidth;
		// Rounds margin divided by zoom to the nearest value: margin 64 at zoom 2.0 gives (64 + 1)
		// / 2 = 32.5, which truncates to 32. rowSpacing comes from the X margin and colSpacing
		// from the Y margin.
		rowSpacing = (int) ((parseIntOrDefault(docInfo.getMarginX(), 0) + zoomFactor / 2) / zoomFactor);
		colSpacing = (int) ((parseIntOrDefault(docInfo.getMarginY(), 0) + zoomFactor / 2) / zoomFactor);
		// Forces full alpha so a 24-bit RGB value from the document is opaque.
		backgroundColor = 0xFF000000 | parseIntOrDefault(docInfo.getBackgroundColor(), backgroundColor);
		gridColor = 0xFF000000 | parseIntOrDefault(docInfo.getGridColor(), gridColor);

		// Get the InkData
		InkData inkData = docInfo.getInkData();

		// Create an inkStore to hold all of the strokes
		InkStore inkNew = new InkStore();

		if (inkData == null) {
			success = false;
		} else {
			int numStrokes = inkData.getStrokeCount();

			// Parse each stroke, and add the strokes
			int strokeNum;
			for (strokeNum = 0; strokeNum < numStrokes; strokeNum += 1) {

				int[] points = inkData.getStrokePoints(strokeNum);
				String toolName = inkData.getStrokeToolName(strokeNum);
				String widthName = inkData.getStrokeWidthText(strokeNum);
				String colorName = inkData.getStrokeColorText(strokeNum);
				String layerName = inkData.getStrokeLayerText(strokeNum);
				String kindName = inkData.getStrokeKindText(strokeNum);
				boolean valid =
					(points != null)
						&& (toolName != null)
						&& (widthName != null)
						&& (layerName != null);
				if (!valid) {
					// Incomplete strokes are reported and skipped
					System.err.println( "AddInk: Error parsing stroke " + strokeNum );
					continue;
				}

				try {
					int toolNo;
					int width;
					int height;
					int kind;
					int i;
					// A matching name maps to its array index, e.g. Pen to 2; if nothing matches,
					// i ends equal to the array length.
					for (i = 1; i < toolNames.length; i++) {
						if (toolName.equals(toolNames[i])) {
							break;
						}
					}
					if (i != toolNames.length) {
						toolNo = i;
					} else {
						// An unknown name may be a plain tool number; any other text falls back to
						// tool 1.
						try {
							toolNo = Integer.valueOf(toolName).intValue();
						} catch (NumberFormatException error) {
							toolNo = 1;
						}
					}
					width = Integer.valueOf(widthName).intValue();
					height = Integer.valueOf(layerName).intValue();
					// Whiter strokes ignore the color text and use the fixed whiter color.
					if (toolName.equals("Whiter")) {
						i = whiterColor;
					} else {
						i = Integer.valueOf(colorName).intValue();
					}
					if (kindName != null) {
						kind = Integer.valueOf(kindName).intValue();
					} else {
						// Without an explicit kind, a stroke whose first and last packed points
						// are equal is closed; otherwise it is a fill stroke.
						kind = (points[0] == points[points.length-1])
							? InkStore.STROKETYPE_CLOSED
							: InkStore.STROKETYPE_FILL;
					}
					// This step only shrinks: documents wider than the canvas are scaled down, and
					// narrower ones keep their coordinates. Each point packs a signed x in the low
					// 16 bits and a signed y in the high 16; at zoom 2.0, x 1000 and y 400 become
					// 500 and 200 and are repacked.
					if (zoomFactor > 1.0) {
						for (int j = 0, n = points.length; j < n; j++) {
							short xpt = (short) (0x0000FFFF & points[j]);
							short ypt = (short) (0x0000FFFF & (points[j] >> 16));
							xpt = (short) (int) (xpt/zoomFactor);
							ypt = (short) (int) (ypt/zoomFactor);
							points[j] = (xpt & 0x0000FFFF) + (ypt << 16);
						}
						// Width scales too, so width 3 at zoom 4.0 becomes 0 and is then clamped
						// up to 1.
						width = (int) (width/zoomFactor);
					}
					// Clamp the brush width to 1..60 pixels
					if (width < 1) {
						width = 1;
					} else if (width > 60) {
						width = 60;
					}
					inkNew.addStroke(points, toolNo, width, i, height, kind);
				} catch (Exception error) {
					System.err.println(error.getMessage());
					break;
				}

			}
			if (strokeNum != numStrokes) {
				// We encountered an error while parsing
				success = false;
			};
		}
		if (success) {
			inkStore = inkNew;
			// With no strokes the store reports no bounds, and the 10x10 box keeps writePng's size
			// arithmetic working.
			if ((contentBounds = inkStore.getTotalBounds()) == null) {
				contentBounds = new Rect2(0, 0, 10, 10);
			}
		} else {
			throw new Exception("Error during inkStore creation");
		}

    }

	// Smooth one segment towards the given point, tracking coordinates at 9x
	// precision, and write the three resulting points into the arrays.
	void smoothSegment( int oldXPt, int oldYPt, int[] newXArr, int[] newYArr ){
	    // Inputs are multiplied by 9 so the two rounds of division by 3 lose less precision before
	    // the final divide by 9.
	    int newXPt = oldXPt * 9;
		int newYPt = oldYPt * 9;
		// point1 and point2 lie one third and two thirds of the way from the last point to the new
		// one.
		int point1X = lastX + (newXPt-lastX)/3;
		int point1Y = lastY + (newYPt-lastY)/3;
		int point2X = lastX + 2*(newXPt-lastX)/3;
		int point2Y = lastY + 2*(newYPt-lastY)/3;
		// from, to and end each move one third of the way from the previous value toward the next
		// target, starting at the control point. Example with ctrlX and lastX 0 and oldXPt 9:
		// newXPt 81, point1X 27, point2X 54, fromX 0, toX 9, endX 24, giving x outputs 0, 1, 2.
		int fromX = (lastX - ctrlX) / 3 + ctrlX;
		int fromY = (lastY - ctrlY) / 3 + ctrlY;
		int toX = (point1X - fromX) / 3 + fromX;
		int toY = (point1Y - fromY) / 3 + fromY;
		int endX = (point2X - toX) / 3 + toX;
		int endY = (point2Y - toY) / 3 + toY;
		// end becomes the next control point and the new point becomes the next last point, so
		// successive calls join into one continuous curve.
		ctrlX = endX;
		lastX = newXPt;
		ctrlY = endY;
		lastY = newYPt;
		newXArr[0] = fromX/9;
		newXArr[1] = toX/9;
		newXArr[2] = endX/9;
		newYArr[0] = fromY/9;
		newYArr[1] = toY/9;
		newYArr[2] = endY/9;
	}

	/**
	 * Returns false only when PNG compression throws; exceptions from drawing propagate to the
	 * caller.
	 */
	public boolean writePng(OutputStream outStream)
		throws Exception {

		// Create offscreen surface for drawing
		int neededHeight = contentBounds.y + contentBounds.height + (int) (marginRatio*contentBounds.width);
		int neededWidth = canvasWidth;
		SurfaceBitmap surface =
			new SurfaceBitmap( 0, 0, neededWidth, neededHeight );
		Painter painter = surface.getSurface();
		painter.setPenColor( this.style.color );
		painter.setBrush( this.style.paint );

		// Fill with default background color and draw the grid
		Painter surfacePainter = surface.getSurface();
		// The prior fill color is restored after the background and grid are drawn.
		int priorColor = surfacePainter.getFillColor();
		int drawX = surface.getOffset().x;
		int drawY = surface.getOffset().y;
		int drawWidth = surface.getWidth();
		int drawHeight = surface.getHeight();
	
		surfacePainter.setFillColor( backgroundColor );
		surfacePainter.fillRect( drawX, drawY, drawWidth, drawHeight );
		surfacePainter.setFillColor( gridColor );
		if (colSpacing > 0) {

			// Vertical lines sit one pixel before each multiple of colSpacing: 31, 63, and so on
			// for spacing 32.
			for (int pixel = colSpacing-1; pixel < canvasWidth; pixel += colSpacing) {
				surfacePainter.fillRect( pixel, 0, 1, drawHeight );
			}
		}
		if (rowSpacing > 0) {

			// Starts at the first multiple of rowSpacing past drawY, minus one, so the lines fall
			// on the same multiples whatever the surface offset; drawY 0 with spacing 32 gives 31,
			// 63, and so on.
			for (int pixel = rowSpacing*(1+drawY/rowSpacing)-1; pixel < drawY+drawHeight; pixel += rowSpacing) {
				surfacePainter.fillRect( 0, pixel, canvasWidth , 1 );
			}
		}
		surfacePainter.setFillColor( priorColor );

		// Get up some aliases to simplify the following coding
		InkStore inkStore = this.inkStore;
		Point drawOrigin = surface.getOffset();
		int drawingOffsetX = drawOrigin.x;
		int drawingOffsetY = drawOrigin.y;
		int drawingWidth = painter.getWidth();
		int drawingHeight = painter.getHeight();

		// Make sure we actually have objects to check against
		if (inkStore != null) {

		    // Loop through each stroke, and draw it
		    for (int strokeNum=0; strokeNum < inkStore.getStrokeCount(); strokeNum += 1){

				// If the stroke is hidden, ignore it and continue
				if (inkStore.isHidden(strokeNum)) {
					continue;
				}

				// We need to determine if this stroke falls anywhere near the
				// selected bounds, otherwise we won't have to render it.
				boolean doIntersect;
				int intersectXL;
				int intersectYB;
				int intersectXR;
				int intersectYT;               // Location of left, bottom, right and top
				// edges of intersection of the two
				Rect2 strokeBounds = inkStore.getStrokeBounds(strokeNum);
				// Intersects the padded stroke bounds with the drawing area; an empty overlap on
				// either axis skips the stroke.
				intersectXL = Math.max(strokeBounds.x, drawingOffsetX);
				intersectXR = Math.min(strokeBounds.x + strokeBounds.width, drawingOffsetX + drawingWidth);
				intersectYB = Math.max(strokeBounds.y, drawingOffsetY);
				intersectYT = Math.min(strokeBounds.y + strokeBounds.height, drawingOffsetY + drawingHeight);
				// Determine whether or not there is any intersection
				doIntersect = (intersectXL < intersectXR) && (intersectYB < intersectYT);

				if (doIntersect){

					// Get array of points for polyPoints method
					int[] deviceStrokePoints = inkStore.getStrokePoints(strokeNum);
					if (deviceStrokePoints.length < 1) {
						continue;
					}
					// Fill strokes draw with a wedge brush and all other kinds with a round brush,
					// each sized to the stored width.
					if (inkStore.getStrokeKind(strokeNum) != InkStore.STROKETYPE_FILL) {
						painter.setBrush( RoundBrush.forSize( inkStore.getStrokeWidth(strokeNum) ) );
					} else {
						painter.setBrush( WedgeBrush.forSize( inkStore.getStrokeWidth(strokeNum) ) );
					}
					// The store keeps only 24-bit RGB, so alpha is added here to make the pen
					// opaque.
					painter.setPenColor( 0xFF000000 | inkStore.getStrokeColor(strokeNum) );
					// Strokes whose stored tool is the nib are drawn as smoothed curves; all
					// others as straight segments between their points.
					if (inkStore.getStrokeTool(strokeNum) == InkStore.TOOL_NIB) {
						short xV = (short) (0x0000FFFF & deviceStrokePoints[0]);
						short yV = (short) (0x0000FFFF & (deviceStrokePoints[0] >> 16));
						// Points are scaled by 8 (a shift by 3) into drawing coordinates.
						int newXPt = xV << 3;
						int newYPt = yV << 3;
						int[] newXArr = smoothXs;
						int[] newYArr = smoothYs;
						// Seeding the control and last points with the first point makes the first
						// segment start exactly there.
						ctrlX = lastX = newXPt * 9;
						ctrlY = lastY = newYPt * 9;
						newXArr[0] = newXPt;
						newYArr[0] = newYPt;
						painter.stampAt( newXArr[0], newYArr[0] );
						lastPoint = painter.getCursor();
						int lastNo = deviceStrokePoints.length-1;
						for (int pointNo = 1; pointNo < deviceStrokePoints.length; pointNo += 1) {
							xV = (short) (0x0000FFFF & deviceStrokePoints[pointNo]);
							yV = (short) (0x0000FFFF & (deviceStrokePoints[pointNo] >> 16));
							newXPt = xV << 3;
							newYPt = yV << 3;
							// The final segment's end is replaced by the true last point so the
							// curve ends on the stroke's last sample.
							if (pointNo < lastNo) {
								smoothSegment( newXPt, newYPt, newXArr, newYArr );
							} else {
								smoothSegment( newXPt, newYPt, newXArr, newYArr );
								newXArr[2] = newXPt;
								newYArr[2] = newYPt;
							};
							// Curve points closer to the last drawn point than the style brush
							// size, measured by the larger of the x and y distances, are skipped.
							// For size 3, a point 2 right and 1 down is dropped.
							int minStep = this.style.paint.getSize();
							for (int n = 0; n < 3; n += 1) {
								int dx = lastPoint.x - newXArr[n];
								if (dx < 0) dx = -dx;
								int dy = lastPoint.y - newYArr[n];
								if (dy < 0) dy = -dy;
								if (dy > dx) dx = dy;
								if (dx >= minStep) {
									painter.lineTo( newXArr[n], newYArr[n] );
									lastPoint = painter.getCursor();
								}
							}
						}
						lastPoint = painter.getCursor();
					} else {
						// Unsmoothed strokes stamp the first point, then draw straight lines
						// through the rest at the same 8x scale.
						painter.stampAt( ((short) (0x0000FFFF & deviceStrokePoints[0])) << 3,
							((short) (0x0000FFFF & (deviceStrokePoints[0] >> 16))) << 3 );
						lastPoint = painter.getCursor();
						for (int i = 1; i < deviceStrokePoints.length; i += 1) {
							painter.lineTo( ((short) (0x0000FFFF & deviceStrokePoints[i])) << 3,
								((short) (0x0000FFFF & (deviceStrokePoints[i] >> 16))) << 3 );
						}
						lastPoint = painter.getCursor();
					}
				}
			}
		}

		// Then, transform the raw pixels to a compressed bitmap.
		boolean success = true;
		{
			Bitmap pasteBuffer = surface.toBitmap();
			try {
				// PNG is lossless, so this quality value does not change the output.
				int quality = 90;
				pasteBuffer.compress( Bitmap.CompressFormat.PNG, quality, outStream );
			} catch (Exception error) {
				error.printStackTrace();
				success = false;
			}
		}
		return success;
	}

	/**
	 * Returns the parsed value, or the given default when the text is null or not a valid integer.
	 */
	int parseIntOrDefault( String str, int defaultInt ){
		if (str == null) {
			return defaultInt;
		}
		try {
			defaultInt = Integer.parseInt(str);
		} catch (NumberFormatException error) {
		}
		return defaultInt;
	}
}
