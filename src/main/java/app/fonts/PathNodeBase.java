package app.fonts;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/**
 * A cubic curve from the current point: two control points, then the end point.
 */
public class PathNodeBase extends PathSegment {

	public PathNodeBase(List<DaltetroDomPoint> points) {
		setPoints(points);
	}

	@Override
	public void drawTo(PdfContentByte canvas) {
		List<DaltetroDomPoint> points = getPoints();
		if (canvas == null || points == null || points.size() < 3)
			return;
		canvas.curveTo(points.get(0).getX(), points.get(0).getY(), points.get(1).getX(), points.get(1).getY(),
				points.get(2).getX(), points.get(2).getY());
	}
}
