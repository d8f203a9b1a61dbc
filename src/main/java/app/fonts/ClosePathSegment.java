package app.fonts;

import com.itextpdf.text.pdf.PdfContentByte;

/**
 * Closes the current subpath; it has no points, and a null canvas draws nothing.
 */
public class ClosePathSegment extends PathSegment{

	@Override
	public void drawTo(PdfContentByte canvas) {
		if (canvas == null)
			return;
		
		 //Close the path, returning to the path start point defined by
	     // the previous 'moveto' ('m' or 'M') or 'm' at the start of the path.
		canvas.closePath();
	}

}
