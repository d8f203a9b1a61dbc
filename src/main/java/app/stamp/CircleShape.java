/*
 * Disc outline of radius 19 centred at (39.171, 50) in the 100-unit design space, shifted by the
 * shared offset so its centre lands at (1.171, 0). It can also paint itself into a PDF content
 * stream in two filled passes.
 */
package app.stamp;

import android.graphics.Path;

import app.fonts.SvgPathParser;
import app.path.PathBuilder;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

public class CircleShape extends StampDrawable {
    private PathBuilder path = new PathBuilder();

    public CircleShape() {
        // Four cubic quarter arcs go bottom, right, top, left and back to the bottom, with the
        // control points about 0.55 of the radius from each end.
        path.moveTo(39.171f, 69f);
        path.cubicTo(49.649f, 69f, 58.171f, 60.477f, 58.171f, 50f);
        path.cubicTo(58.171f, 39.523f, 49.649f, 31f, 39.171f, 31f);
        path.cubicTo(28.694f, 31f, 20.171f, 39.523f, 20.171f, 50f);
        path.cubicTo(20.171f, 60.477f, 28.694f, 69f, 39.171f, 69f);
        path.close();

        path.transform(offsetMatrix);
    }

    @Override
    public Path getPath() {
        return this.path.getPath();
    }

	@Override
	public PathBuilder getShapeBuilder() {
		return path;
	}

    /**
     * A near-white fill is painted first, then the same area is filled again with outlineColor on
     * top. Each pass has its own save and restore, so neither colour stays set afterwards.
     */
    public void drawShadowed(PdfContentByte cb, BaseColor outlineColor,
            float scale) {

        cb.saveState();

        // The path is re-parsed from its text form; drawScaled only adds the scaled segments to
        // the content stream, and fill() then paints them.
        SvgPathParser pathParser = new SvgPathParser();
        pathParser.parseData(path.toString());

        drawScaled(cb, pathParser, scale);

        cb.setColorFill(new BaseColor(StampModel.SEMI_TRANSPARENT_WHITE));
        cb.setColorStroke(new BaseColor(StampModel.SEMI_TRANSPARENT_WHITE));
        
        cb.fill();

        cb.restoreState();


        // The second pass builds a new parser from the same text rather than reusing the one that
        // drawScaled already transformed.
        cb.saveState();

        SvgPathParser pathParser1 = new SvgPathParser();
        pathParser1.parseData(path.toString());

        drawScaled(cb, pathParser1, scale);

        cb.setColorFill(outlineColor);
        cb.setColorStroke(outlineColor);
        cb.fill();

        cb.restoreState();
    }
}
