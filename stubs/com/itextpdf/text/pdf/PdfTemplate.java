// Stand-in for iText's PdfTemplate: reusable content, kept as OpenPDF's.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

/**
 * Unlike iText's, not a PdfContentByte, so it can't draw.
 */
public class PdfTemplate {
    final com.lowagie.text.pdf.PdfTemplate template;

    PdfTemplate(com.lowagie.text.pdf.PdfTemplate template) {
        this.template = template;
    }

    public void setBoundingBox(Rectangle box) {
        template.setBoundingBox(box.unwrap());
    }

    public Rectangle getBoundingBox() {
        return Rectangle.wrap(template.getBoundingBox());
    }

    public float getWidth() {
        return template.getWidth();
    }

    public float getHeight() {
        return template.getHeight();
    }
}
