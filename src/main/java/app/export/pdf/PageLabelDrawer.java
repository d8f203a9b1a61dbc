/*
 * Writes two labels along the top of a snippet box through TextRenderer: the running index on the
 * left and the source page number on the right.
 */
package app.export.pdf;

import android.content.res.Resources;
import android.graphics.PointF;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

public class PageLabelDrawer {

    private TextRenderer textRenderer;

    public PageLabelDrawer(TextRenderer textRenderer) {
        this.textRenderer = textRenderer;
    }

    public void drawPageLabels(PdfContentByte canvas, Rectangle box, float paddingSize, Snippet snippet, int i, Resources resources) {
        textRenderer.drawText(canvas, new PointF(box.getLeft(), box.getTop() - paddingSize*1.33f), 18,
                7960953, "#"+String.valueOf(i), 0, true, resources);
        // Alignment 0 above anchors a label such as "#2" at the box's left edge. Alignment 2 here
        // makes a label such as "p.3" end at the right edge. Both sit 1.33 paddings below the top.
        textRenderer.drawText(canvas, new PointF(box.getRight(), box.getTop() - paddingSize*1.33f), 18,
                7960953, "p."+String.valueOf(snippet.getPageNumber()), 2, true, resources);
    }
}
