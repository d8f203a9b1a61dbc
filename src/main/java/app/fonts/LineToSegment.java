package app.fonts;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/**
 *  Draws a line from the current point to the endpoint specified. 
 *
 */

public class LineToSegment extends PathSegment{

	/**
	 * Only the first point is used; it is the line's end point.
	 */
	public LineToSegment(List<DaltetroDomPoint> points){
		setPoints(points);
	}

	@Override
	public void drawTo(PdfContentByte canvas) {
		List<DaltetroDomPoint> points = getPoints();
		// Nothing is drawn for a null canvas or an empty point list.
		if (canvas == null || points == null || points.size() < 1)
			return;
		
		canvas.lineTo(points.get(0).getX(), points.get(0).getY());
	}

}
