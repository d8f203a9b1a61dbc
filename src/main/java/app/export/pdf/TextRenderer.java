/*
 * Draws a string at a point with iText. FontRegistry lays the text out as a Phrase of chunks,
 * using the regular or bold registry. Right-to-left chunks are reordered with BidiReorderer, and
 * each chunk is written with showTextAligned. Later chunks are shifted by the accumulated chunk
 * widths, so the pieces sit side by side.
 */
package app.export.pdf;

import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.skitchkit.models.DaltetroDomText;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfContentByte;

import app.fonts.FontList;
import app.fonts.FontRegistry;
import app.fonts.MissingFontException;

import app.bidi.BidiReorderer;

public class TextRenderer {

    private FontRegistry regularFont, boldFont;
    private BidiReorderer textReshaper;


    /**
     * Builds one FontRegistry per weight from a fixed system font file; drawText chooses between
     * them with its regular flag.
     */
    public TextRenderer(Resources resources) throws Exception {
        FontList fontList = new FontList("/system/fonts/Roboto-Regular.ttf");
        regularFont = new FontRegistry(fontList);
        FontList boldFontList = new FontList("/system/fonts/Roboto-Bold.ttf");
        boldFont = new FontRegistry(boldFontList);
        textReshaper = new BidiReorderer();
    }



    public void drawText(PdfContentByte cb, PointF location, float size, int color, String text, int hAlign,
                          boolean regular, Resources res) {
        cb.saveState();
        cb.beginText();
        Phrase ct;
        try {
            // A null resources argument and any layout error take the catch path. It ends the text
            // block and restores the state opened above, then returns without drawing.
            if (res == null) {
                throw new MissingFontException();
            }
            ct = regular ? regularFont.layoutText(text, false) : boldFont.layoutText(text, false);
        }

        catch (Exception e) {
            e.printStackTrace();
            cb.endText();
            cb.restoreState();
            return;
        }
        cb.setLineWidth(0.0f);
        cb.setColorFill(new BaseColor(color));
        int fontAdjustment = 0;
        cb.setTextRenderingMode(0);
        // Iterate over the text chunks
        for (Chunk chunk : ct.getChunks()) {
            String currentChunk = chunk.getContent();

            if (DaltetroDomText.TextDirection.getDirectionFromText(currentChunk) == DaltetroDomText.TextDirection.RIGHT_TO_LEFT) {
                currentChunk = textReshaper.reorder(currentChunk);
            }
            cb.setFontAndSize(chunk.getFont().getBaseFont(), size);
            float percentage = location.x;
            // Each chunk is anchored at the original x plus the offset accumulated so far.
            cb.showTextAligned(hAlign, currentChunk, percentage + fontAdjustment, location.y, 0.0f);

            // Left aligned text moves right by the width of the chunk
            if (hAlign == 0) {
                // For example, left-aligned chunks 30.6 and 12.4 wide are drawn at x, x + 30 and x
                // + 42. The offset is truncated to an int after each addition.
                float fontAdjustmentCalc = chunk.getFont().getBaseFont().getWidthPoint(currentChunk, size);
                // Lose precision to match size of pixel
                fontAdjustment = (int) (fontAdjustment + fontAdjustmentCalc);
            }
            // Any other alignment moves left by the width of the chunk
            else {
                // Right and center alignment both take this branch. With right alignment each
                // chunk ends where the previous one began, and truncation goes toward zero, so
                // −30.6 becomes −30.
                float fontAdjustmentCalc = chunk.getFont().getBaseFont().getWidthPoint(currentChunk, size);
                fontAdjustment = (int) (fontAdjustment - fontAdjustmentCalc);
            }


        }
        cb.endText();
        cb.restoreState();
    }
}
