/*
 * Builds a summary page at the front of the stamped PDF. buildPdf inserts a new page 1 tall enough
 * for every snippet scaled to 80% of the page width. For each snippet it imports the source page
 * as a template, crops it to the snippet rectangle and stacks it down that page with an outline, a
 * shadow and labels; the first snippet also gets the annotation-count legend. A link annotation
 * over each drawn snippet jumps to its source page. The helpers share one over-content canvas and
 * its saved states, and snippet page numbers are shifted by one for the inserted page.
 */
package app.export.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.PdfBorderArray;
import com.itextpdf.text.pdf.PdfDestination;
import com.itextpdf.text.pdf.PdfImportedPage;

import java.io.IOException;
import java.io.InputStream;

public class PdfSnippetWriter {

    private TextRenderer textRenderer;
    /**
     * The stamper supplies the source pages through its reader, and it receives the new front page
     * and its link annotations.
     */
    private PdfStamper writer;
    private String footerText;
    private PageSource snippetSource;
    private Resources resources;
    private Context context;
    /**
     * The content location that openSnippetReader opens again when a snippet's page must be read a
     * second time.
     */
    private Uri uri;
    private Object lock;

    public PdfSnippetWriter(PdfStamper writer, PageSource snippetSource, Resources resources, Context context, Uri uri, String footter) throws Exception {
        this.writer = writer;
        this.snippetSource = snippetSource;
        this.resources = resources;
        this.context = context;
        this.uri = uri;
        // The TextRenderer is created here, so a failure while loading its fonts surfaces as this
        // constructor's Exception.
        this.textRenderer = new TextRenderer(resources);
        this.footerText = footter;
    }

    /**
     * Maps the drawn snippet rectangle, already scaled to page units, into page space for the
     * link box by shifting it by the left offset and the vertical offset.
     */
    private RectF addLinkAnnotation(int pageNumber, PdfContentByte canvas, float padding, Snippet snippet, RectF drawPoint, float leftOffset, float rightOffset) {
        RectF dest = new RectF(drawPoint);

        Matrix snippetToCanvas = new Matrix();
        // The second offset moves the rect vertically. For example, (0,0)-(480,160) with offsets
        // 60 and 910 becomes (60,910)-(540,1070). buildPdf passes the same translation that it
        // applied to the canvas before drawing.
        snippetToCanvas.postTranslate(leftOffset, rightOffset);
        snippetToCanvas.mapRect(dest);

        // The clickable area is built from the RectF edges in iText's left, bottom, right, top
        // order.
        Rectangle targetBox = new Rectangle(dest.left, dest.bottom, dest.right, dest.top);

        PdfWriter tempWriter = canvas.getPdfWriter();
        final PdfAnnotation annotation;
        PdfName property = PdfAnnotation.HIGHLIGHT_INVERT;
        // Snippet page numbers are one-based; the page inserted at the front moves each source page
        // down by one.
        int pageNum = snippet.getPageNumber() + 1;
        // An XYZ destination places the view at the snippet rect's left and bottom values. A zoom
        // of 0 leaves the viewer's current zoom unchanged.
        final PdfDestination destination = new PdfDestination(PdfDestination.XYZ, snippet.getRect().left, snippet.getRect().bottom, 0.0f);
        annotation = new PdfAnnotation(tempWriter, targetBox);

        annotation.put(PdfName.SUBTYPE, PdfName.LINK);

        if (!property.equals(PdfAnnotation.HIGHLIGHT_INVERT)) annotation.put(PdfName.H, property);
        destination.addPage(tempWriter.getPageReference(pageNum));

        annotation.put(PdfName.DEST, destination);

        // A border width of zero keeps the link area invisible.
        PdfBorderArray color = new PdfBorderArray(0.0f, 0.0f, 0.0f);
        annotation.put(PdfName.BORDER, color);
        // The annotation is placed on pageNumber of the output. Its destination points to the
        // shifted source page.
        writer.addAnnotation(annotation, pageNumber);
        return dest;
    }

    /**
     * Fills the whole page from the origin with a single color. Saving and restoring the state
     * keeps that fill color out of later drawing.
     */
    private void fillBackground(PdfContentByte canvas, float width, float height) {
        canvas.saveState();
        canvas.setColorFill(new BaseColor(0xf5f5f5));
        canvas.rectangle(0, 0, width, height);
        canvas.fill();
        canvas.restoreState();
    }

    private void drawShadow(PdfContentByte canvas, Rectangle snippetPosition, float shadowSize) {
        ShadowDrawer s = new ShadowDrawer();
        s.drawShadow(canvas, snippetPosition, shadowSize);
    }

    /**
     * Counts the annotations in the page source's document and passes the counts and the footer
     * text to AnnotationCountDrawer, placed between the two anchors. Nothing is drawn when the
     * source has no document.
     */
    private void drawAnnotationCount(PdfContentByte canvas, PointF anchor1, PointF anchor2, Resources resources) {
        DaltetroMultipageDomDocument daltetroDoc = snippetSource.getDocument();
        if (daltetroDoc == null) return;
        AnnotationsCounter ac = new AnnotationsCounter();
        AnnotationsCount counter = ac.getAnnotationsCount(daltetroDoc);
        AnnotationCountDrawer ancd = new AnnotationCountDrawer(textRenderer);
        ancd.drawLegend(canvas, anchor1, anchor2, resources, counter, footerText);
    }

    private void drawBorder(PdfContentByte canvas, Rectangle snippetPosition) {
        OutlineDrawer o = new OutlineDrawer();
        o.drawOutline(canvas, snippetPosition);
    }

    /**
     * Creates the lock on the first call and returns the same object on later calls.
     */
    private Object getLock() {
        if (lock == null) lock = new Object();
        return lock;
    }

    /**
     * Opens a second, independent reader on the content at uri and narrows it to the snippet's
     * page. That page becomes page 1 of this reader, so the caller imports page 1. Errors while
     * opening reach the caller as exceptions.
     */
    private PdfReader openSnippetReader(Snippet snippet) throws IOException {
        PdfReader reader;
        InputStream is = context.getContentResolver().openInputStream(uri);
        RandomAccessFileOrArray ras = new RandomAccessFileOrArray(is);
        byte[] pwd = new String("").getBytes();
        reader = new PdfReader(ras, pwd);
        reader.selectPages(String.valueOf(snippet.getPageNumber()));
        return reader;
    }

    /**
     * Sets the template's visible box to the snippet rect, shifted by the rotated page's origin
     * (x, y). For quarter-turned pages the axes swap and one side is measured back from the
     * template height. For example, with height 800, snippet bottom 300 and y 0, the first edge
     * becomes 500.
     */
    private void placeSnippetRect(PdfImportedPage tpl, RectF snippetRect, float x, float y, int pageRotation) {
        if (pageRotation != 90 && pageRotation != 270)
            // Place the template at the correct position on the (rotated) bounding box with a correct offset
        {
            tpl.setBoundingBox(new Rectangle(snippetRect.left + x, snippetRect.top + y,
                    snippetRect.right + x, snippetRect.bottom + y));
        } else
            // Place the template at the correct position on the (rotated) bounding box with a correct offset
        {
            tpl.setBoundingBox(new Rectangle(tpl.getHeight() - snippetRect.bottom + y, snippetRect.left + x,
                    tpl.getHeight() - snippetRect.top + y, snippetRect.right + x));
        }
    }

    /**
     * Rewrites snippetRect in place. It scales by box width over rect width, shifts down by the
     * box height, turns a half turn and shifts right by the box width. For example, a 600 by 800
     * box and a rect (0,0)-(600,200) give (0,600)-(600,800): the y range is mirrored within the
     * box height and x is unchanged.
     */
    private void rotateToFit(Rectangle snippetRotationRect, RectF snippetRect) {
        Matrix flipCrop = new Matrix();
        float source = snippetRotationRect.getWidth() / snippetRect.width();

        flipCrop.postScale(source, source, 0, snippetRect.height());
        flipCrop.postTranslate(0, -snippetRotationRect.getHeight());
        flipCrop.postRotate(-180);
        flipCrop.postTranslate(snippetRotationRect.getWidth(), 0);
        flipCrop.mapRect(snippetRect);
    }

    private void drawNumberLabels(PdfContentByte canvas, Rectangle box, float innerPad, Snippet snippet, int i) {
        PageLabelDrawer pLD = new PageLabelDrawer(textRenderer);
        pLD.drawPageLabels(canvas, box, innerPad, snippet, i, resources);
    }

    /**
     * Each call inserts one more page at position 1 and reads page 1 of the stamper's reader for
     * its size.
     */
    public void buildPdf() {

        Object lock = getLock();
        PdfStamper stamper = writer;
        PageSource snippetSource = this.snippetSource;
        if (lock == null) throw new NullPointerException();

        if (stamper == null) {
            throw new IllegalStateException("Stamper must be set to add a page");
        }

        // At this point the reader still lists only the original pages. The size of page 1 becomes
        // the base for the new front page.
        PdfReader pageReader = stamper.getReader();

        if (pageReader != null) {
            stamper.getReader().getNumberOfPages();
        }

        // The running height of snippets already stacked; each snippet is placed this far below
        // the first one.
        float totalSnippetHeight = 0;
        // The top margin above the first snippet, which is also counted in the page height.
        float endAnchor = 90;
        final float snippetMaxLeftRightPadding = 22.5f;

        Rectangle pageSize = pageReader.getPageSize(1);
        final float outermostSnippetWidth = pageSize.getWidth() * 0.8f;

        // Three gaps are added for each snippet. The shadow gap also serves as the size passed to
        // the shadow drawer.
        float snippetEdgetoFooterEdge = 20, snippetEdgetoHeaderEdge = 3,
                snippetEdgeToShadowEdge = 45;

        // Grow the first page so that every scaled snippet and its spacing fits on it
        float totalPageHeight = endAnchor + snippetEdgetoHeaderEdge;
        for (Snippet snippet : snippetSource.getSnippets()) {
            RectF dest = snippet.getRect();
            if (dest != null) {
                // For example, a page 600 wide gives a column 480 wide. A rect of 300 by 100 gets
                // scale 1.6 and height 160, which adds 160 + 45 + 20 + 3 = 228. Snippets with a
                // null rect add nothing.
                float scale = outermostSnippetWidth / dest.width();
                float scaledWidth = dest.width() * scale;
                float scaledHeight = scaledWidth * dest.height() / dest.width();
                totalPageHeight += scaledHeight + snippetEdgeToShadowEdge + snippetEdgetoFooterEdge + snippetEdgetoHeaderEdge;
            }
        }

        // The height is counted from the page's bottom, so setTop makes the size rectangle exactly
        // totalPageHeight tall.
        float newPageHeight = pageSize.getBottom() + totalPageHeight;
        pageSize.setTop(newPageHeight);

        // The new page starts at the origin and has rotation 0, so drawing on it uses plain,
        // unturned coordinates.
        Rectangle newPage = new Rectangle(0, 0, pageSize.getWidth(), pageSize.getHeight());
        newPage.setRotation(0);
        // Inserting at position 1 pushes every original page down by one. That is why source page
        // numbers are increased by one below.
        stamper.insertPage(1, newPage);

        // The one-based index drawn on each snippet. It also advances for snippets that are
        // skipped.
        int cropNumber = 1;
        int importedPageNumber = -1;

        // After the insert, the over content and crop box of page 1 both refer to the new front
        // page.
        PdfContentByte canvas = writer.getOverContent(1);
        Rectangle box = writer.getReader().getCropBox(1);

        float pageWidth = box.getWidth();
        float pageHeight = box.getHeight();
        float width = pageWidth * 0.8f;
        // Centers the column. For example, a page width of 600 gives a width of 480 and a margin
        // of 60 on each side.
        float edge = (pageWidth - width) / 2.0f;

        fillBackground(canvas, pageWidth, pageHeight);

        // Starts at -1, which no one-based page number equals, so the first snippet takes the
        // stamper's reader branch.
        int oldSnippetPageNumber = -1;
        for (Snippet snippet : snippetSource.getSnippets()) {
            // The outer state for this snippet. Every path through the loop restores it, including
            // the skip after a failure.
            canvas.saveState();

            PdfReader snippetReader;
            if (snippet.getPageNumber() != oldSnippetPageNumber) {
                snippetReader = writer.getReader();
                importedPageNumber = snippet.getPageNumber() + 1;
            }

            else {
                // A page that was just imported is read again from a separate reader
                try {
                    snippetReader = openSnippetReader(snippet);
                    importedPageNumber = 1;
                } catch (Exception e) {
                    // On failure the snippet is skipped, but cropNumber still advances so later
                    // labels keep their place in the sequence. The state saved for this snippet is
                    // restored so saves and restores stay paired.
                    e.printStackTrace();
                    cropNumber++;
                    canvas.restoreState();
                    continue;
                }
            }

            // Keep track of page number that we are looking at.
            oldSnippetPageNumber = snippet.getPageNumber();

            // Wraps the chosen page as a template that can be cropped and drawn under a transform.
            PdfImportedPage tpl = writer.getImportedPage(snippetReader, importedPageNumber);
            Rectangle snippetRotationRect = tpl.getBoundingBox();

            // Rotate the bounding box once for every quarter turn of the page
            float rotation = snippetReader.getPageRotation(importedPageNumber);
            if (rotation > 0) {
                for (; rotation > 0; rotation -= 90) {
                    snippetRotationRect = snippetRotationRect.rotate();
                }
            }
            // This is read before placeSnippetRect changes the bounding box. It is the shift used
            // by the quarter turn below.
            float h = tpl.getHeight();

            float left = snippetRotationRect.getLeft();
            float bottom = snippetRotationRect.getBottom();

            RectF destShadow = snippet.getRect();

            // destShadow is rewritten in place here. Every later position, size and link area uses
            // the rewritten values.
            rotateToFit(snippetRotationRect, destShadow);

            placeSnippetRect(tpl, destShadow, left, bottom, snippetReader.getPageRotation(importedPageNumber));

            // For example, a column width of 480 and a rect 300 wide give a multiplier of 1.6;
            // scaledWidth then equals the column width.
            float multiplier = width / destShadow.width();
            float scaledWidth = destShadow.width() * multiplier; // SW

            // Places the rect's bottom value endAnchor plus the stacked height below the page top.
            // For example, page height 1000, bottom 600 and multiplier 1.6 give -50, and -50 + 600
            // × 1.6 = 910 = 1000 − 90.
            final float outermostSnippetHeight = pageHeight - endAnchor - totalSnippetHeight - destShadow.bottom*multiplier;

            // Translate, then scale: a point (x, y) in snippet units lands at (edge +
            // multiplier·x, offset + multiplier·y) on the page.
            canvas.transform(AffineTransform.getTranslateInstance(edge, outermostSnippetHeight));
            canvas.transform(AffineTransform.getScaleInstance(multiplier, multiplier));
            // This inner state keeps the quarter turn below limited to the template.
            canvas.saveState();

            int rotationTotal = snippetReader.getPageRotation(importedPageNumber);

            // Quarter-turned pages get an extra rotation for the template
            if (rotationTotal == 90 || rotationTotal == 270) {
                // Maps (x, y) to (y, h − x); for example, (0, 0) goes to (0, h).
                canvas.transform(new AffineTransform(0, -1, 1, 0, 0, h));
            }

            // Put template into original page
            canvas.addTemplate(tpl, new AffineTransform());
            // Drops only the quarter turn. The translate and scale remain for the outline, shadow
            // and labels, which use the same units as destShadow.
            canvas.restoreState();

            Rectangle scaledSnippet = new Rectangle(destShadow.left, destShadow.bottom, destShadow.right, destShadow.top);
            drawBorder(canvas, scaledSnippet);
            drawShadow(canvas, scaledSnippet, snippetEdgeToShadowEdge);

            drawNumberLabels(canvas, scaledSnippet, snippetMaxLeftRightPadding, snippet, cropNumber);
            // The legend is drawn once, with the first snippet. Its anchors sit 22.5 units outside
            // the snippet's left and right edges, at its bottom value plus the same padding.
            if (cropNumber==1) {
                drawAnnotationCount(canvas, new PointF(destShadow.left-snippetMaxLeftRightPadding,
                                destShadow.bottom+snippetMaxLeftRightPadding),
                    new PointF(destShadow.right+snippetMaxLeftRightPadding,
                            destShadow.bottom+snippetMaxLeftRightPadding),resources);
            }

            // Undoes the translate and scale, so the link area below is computed in page units.
            canvas.restoreState();

            // The link rect is destShadow scaled by multiplier and then shifted by edge and the
            // same vertical offset, so it matches the drawn snippet. Page 1 is the new front page.
            addLinkAnnotation(1, canvas, snippetMaxLeftRightPadding, snippet, new RectF(destShadow.left * multiplier, destShadow.top * multiplier,
                    destShadow.right * multiplier, destShadow.bottom * multiplier), edge, outermostSnippetHeight);

            // This adds the same amount per snippet as the page-sizing loop, because rotateToFit
            // scales the rect uniformly and keeps its aspect ratio.
            totalSnippetHeight += destShadow.height() * scaledWidth / destShadow.width() + snippetEdgeToShadowEdge + snippetEdgetoFooterEdge + snippetEdgetoHeaderEdge;
            cropNumber++;
        }
    }


}
