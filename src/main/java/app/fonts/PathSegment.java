/*
 * Base for path pieces that SvgPathParser produces and PdfPageRenderer replays on a canvas.
 */
package app.fonts;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/**
 * Superclass of single SVG path segment 
 */
public abstract class PathSegment {
	
	/**
	 * Null or empty for close segments.
	 */
	private List<DaltetroDomPoint> points;

	public List<DaltetroDomPoint> getPoints() {
		return points;
	}

	public void setPoints(List<DaltetroDomPoint> points) {
		this.points = points;
	}
	
	public abstract void drawTo(PdfContentByte canvas);
}
