// Stand-in for iText's PdfContentByte: draws on a page, handed on to OpenPDF's.
package com.itextpdf.text.pdf;

import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;

public class PdfContentByte {
    public static final int ALIGN_LEFT = com.lowagie.text.pdf.PdfContentByte.ALIGN_LEFT;
    public static final int ALIGN_CENTER = com.lowagie.text.pdf.PdfContentByte.ALIGN_CENTER;
    public static final int ALIGN_RIGHT = com.lowagie.text.pdf.PdfContentByte.ALIGN_RIGHT;

    final com.lowagie.text.pdf.PdfContentByte content;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
        this.content = content;
    }

    public PdfWriter getPdfWriter() {
        // Each call makes a new wrapper, so this is not the PdfWriter that made the content, which
        // is what iText returns.
        return new PdfWriter(content.getPdfWriter());
    }

    public void saveState() {
        content.saveState();
    }

    public void restoreState() {
        content.restoreState();
    }

    public void transform(AffineTransform af) {
        double[] m = new double[6];
        af.getMatrix(m);
        content.concatCTM((float) m[0], (float) m[1], (float) m[2], (float) m[3], (float) m[4], (float) m[5]);
    }

    public void setGState(PdfGState gstate) {
        content.setGState(gstate.gState());
    }

    public void addImage(Image image) throws DocumentException {
        try {
            content.addImage(image.unwrap());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void addTemplate(PdfTemplate template, float x, float y) {
        content.addTemplate(template.template, x, y);
    }

    public void addTemplate(PdfTemplate template, AffineTransform transform) {
        double[] m = new double[6];
        transform.getMatrix(m);
        content.addTemplate(template.template, (float) m[0], (float) m[1], (float) m[2], (float) m[3], (float) m[4], (float) m[5]);
    }

    public void setLineWidth(float w) {
        content.setLineWidth(w);
    }

    public void setLineCap(int style) {
        content.setLineCap(style);
    }

    public void setLineJoin(int style) {
        content.setLineJoin(style);
    }

    /** Colours with alpha also set the stroke opacity. */
    public void setColorStroke(BaseColor color) {
        content.setColorStroke(new java.awt.Color(color.getRGB(), true));
        if (color.getAlpha() < 255) {
            com.lowagie.text.pdf.PdfGState state = new com.lowagie.text.pdf.PdfGState();
            state.setStrokeOpacity(color.getAlpha() / 255f);
            content.setGState(state);
        }
    }

    /** Colours with alpha also set the fill opacity. */
    public void setColorFill(BaseColor color) {
        content.setColorFill(new java.awt.Color(color.getRGB(), true));
        if (color.getAlpha() < 255) {
            com.lowagie.text.pdf.PdfGState state = new com.lowagie.text.pdf.PdfGState();
            state.setFillOpacity(color.getAlpha() / 255f);
            content.setGState(state);
        }
    }

    public void moveTo(float x, float y) {
        content.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        content.lineTo(x, y);
    }

    public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        content.curveTo(x1, y1, x2, y2, x3, y3);
    }

    public void closePath() {
        content.closePath();
    }

    public void rectangle(float x, float y, float w, float h) {
        content.rectangle(x, y, w, h);
    }

    public void roundRectangle(float x, float y, float w, float h, float r) {
        content.roundRectangle(x, y, w, h, r);
    }

    public void circle(float x, float y, float r) {
        content.circle(x, y, r);
    }

    public void fill() {
        content.fill();
    }

    public void eoFill() {
        content.eoFill();
    }

    public void stroke() {
        content.stroke();
    }

    public void fillStroke() {
        content.fillStroke();
    }

    public void beginText() {
        content.beginText();
    }

    public void endText() {
        content.endText();
    }

    public void setFontAndSize(BaseFont bf, float size) {
        content.setFontAndSize(bf.unwrap(), size);
    }

    public void setTextRenderingMode(int rendering) {
        content.setTextRenderingMode(rendering);
    }

    public void showTextAligned(int alignment, String text, float x, float y, float rotation) {
        content.showTextAligned(alignment, text, x, y, rotation);
    }
}
