/*
 * Emits moveTo for the first listed point. Any further points are ignored.
 */
package app.fonts;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/**
 * Begins a new sub-path at the given point.
 *
 */
public class MoveToSegment extends PathSegment{

	public MoveToSegment(List<DaltetroDomPoint> points){
		setPoints(points);
	}

	@Override
	public void drawTo(PdfContentByte canvas) {
		List<DaltetroDomPoint> points = getPoints();
		// A null canvas or a null or empty point list adds nothing to the path.
		if (canvas == null || points == null || points.size() < 1)
			return;
		
		canvas.moveTo(points.get(0).getX(), points.get(0).getY());
	}
}
