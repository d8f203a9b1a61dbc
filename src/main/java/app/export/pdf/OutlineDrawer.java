/*
 * Fills a snippet's rectangle on a PDF canvas after three PdfHelper calls. All of it runs between
 * saveState and restoreState, so those settings end with the fill.
 */
package app.export.pdf;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

import crop.PdfHelper;

public class OutlineDrawer {

    private PdfHelper styler;

    public OutlineDrawer()
    {
        styler = new PdfHelper();
    }

    public void drawOutline(PdfContentByte canvas, Rectangle snippetPosition) {
        //Border picture
        canvas.saveState();
        styler.setZoomLayout(canvas, 2);
        styler.setPageScale(canvas, 0.05f);
        styler.addPageEvents(canvas, 0xf5f5f5);
        // Takes left, bottom, width and height, so the path covers exactly the snippet box.
        canvas.rectangle(snippetPosition.getLeft(), snippetPosition.getBottom(), snippetPosition.getWidth(), snippetPosition.getHeight());
        canvas.fill();
        canvas.restoreState();
    }
}
