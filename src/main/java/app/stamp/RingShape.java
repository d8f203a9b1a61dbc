/*
 * Annulus centred at (39.171, 50) with outer radius 26 and inner radius 19, so the band is 7
 * design units wide. It is shifted so its centre lands at (1.171, 0). It can be filled in one
 * colour or stroked in near-white into a PDF content stream.
 */
package app.stamp;

import android.graphics.Path;

import app.fonts.SvgPathParser;
import app.path.PathBuilder;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

public class RingShape extends StampDrawable {
    private PathBuilder path = new PathBuilder();

    public RingShape() {
        // The inner circle runs top, right, bottom, left and the outer one runs top, left, bottom,
        // right. Because they wind in opposite directions, a nonzero fill paints only the band
        // between them.
        path.parseData("M 39.171 31 C 49.649 31 58.171 39.523 58.171 50 C 58.171 60.477 49.649 69 39.171 69 C 28.694 69 20.171 60.477 20.171 50 C 20.171 39.523 28.694 31 39.171 31 M 39.171 24 C 24.813 24 13.171 35.641 13.171 50 C 13.171 64.359 24.813 76 39.171 76 C 53.529 76 65.171 64.359 65.171 50 C 65.171 35.64 53.53 24 39.171 24 L 39.171 24 Z");
        path.transform(offsetMatrix);
    }

    @Override
    public Path getPath() {
        return this.path.getPath();
    }

    // ring
    public void drawOutlined(PdfContentByte cb,
            BaseColor outlineColor, float scale) {

        // Fills the band with outlineColor. The save and restore around it keep the colour from
        // leaking into later drawing.
        cb.saveState();

        SvgPathParser parser = new SvgPathParser();
        parser.parseData(path.toString());

        drawScaled(cb, parser, scale);

        cb.setColorFill(outlineColor);
        cb.setColorStroke(outlineColor);
        cb.fill();

        cb.restoreState();
    }

    // outlined ring
    public void drawFilled(PdfContentByte cb, float scale) {

        // Strokes the path instead of filling it. The line width grows with scale, so a scale of
        // 0.5 gives 4 * 0.5 = 2.
        cb.saveState();

        SvgPathParser parser = new SvgPathParser();
        parser.parseData(path.toString());

        drawScaled(cb, parser, scale);

        // Width is set before stroke() because that call uses the state active at that moment.
        cb.setLineWidth(StampModel.STROKE_WIDTH * scale);
        cb.setColorFill(new BaseColor(StampModel.SEMI_TRANSPARENT_WHITE));
        cb.setColorStroke(new BaseColor(StampModel.SEMI_TRANSPARENT_WHITE));
        cb.stroke();

        cb.restoreState();
    }

	@Override
	public PathBuilder getShapeBuilder() {
		return path;
	}
}
