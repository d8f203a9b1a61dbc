/*
 * Draws a summary legend onto a PDF content stream. It starts with a title and a blurb that give
 * the annotation and document counts. Then, for each annotation type with a nonzero count other
 * than the document type, it draws an "xN" label, a symbol page imported from a bundled asset PDF,
 * and finally a rounded frame around that row. Labels and symbols are laid out right to left, 32
 * units apart. Both loops walk the counts map in the same order, so each label lines up with its
 * symbol.
 */
package app.export.pdf;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfContentByte;
import com.obnevio.oldEverTask.R;

import app.stamp.ApprovedStamp;
import app.stamp.ExclaimStamp;
import app.stamp.PerfectStamp;
import app.stamp.QuestionStamp;
import app.stamp.RejectedStamp;
import crop.PdfHelper;
import logging.Logger2;

import java.util.Map;

public class AnnotationCountDrawer {
    /**
     * RGB int of the library's gray, passed to the helper just before the frame is stroked.
     */
    private static final int overlayColor = com.itextpdf.text.BaseColor.GRAY.getRGB();
    private TextRenderer textDrawer;
    private PdfHelper graphicsHelper = new PdfHelper();

    public AnnotationCountDrawer(TextRenderer textRenderer) {
        textDrawer = textRenderer;
    }

    @SuppressLint("LongLogTag")
    private PdfReader loadPdfResource(String name, Resources resources) {
        PdfReader readerIn = null;
        try {
            readerIn = new PdfReader(resources.getAssets().open(name), new String("").getBytes());
        } catch (Exception e) {
            Logger2.logError(e, e.toString());
        }
        return readerIn;
    }


    public void drawLegend(PdfContentByte directContent, PointF position, PointF size, Resources resources, AnnotationsCount annotationsCount, String name) {
        // A zero document count is raised to 1, so the blurb always reports at least one document.
        int documentCount = annotationsCount.get(DaltetroDomDocument.class).intValue();
        if (documentCount == 0) {
            documentCount = 1;
        }
        int annotationCount = annotationsCount.getAnnotationsCount();
        float headerHeight = 2.25f;
        float headerTitleHeight = 24.0f;
        float legendSymbolSize = 20.0f;
        // The title's y is position.y + 14 + 24 = position.y + 38, while the blurb below uses
        // position.y + 14 + 2.25 = position.y + 16.25.
        PointF headerTitlePosition = new PointF(position.x, position.y + 14.0f + headerTitleHeight);
        textDrawer.drawText(directContent, headerTitlePosition, 24.0f, 7960953, resources.getString(R.string.header_title), 0, false, resources);
        // A null or empty name picks the two-argument blurb; otherwise the username variant also
        // receives the name as its third argument.
        String headerBlurb = (name == null || name.equalsIgnoreCase("")) ? String.format(resources.getString(R.string.header_blurb), Integer.valueOf(annotationCount), Integer.valueOf(documentCount)) : String.format(resources.getString(R.string.header_blurb_username), Integer.valueOf(annotationCount), Integer.valueOf(documentCount), name);
        PointF headerBlurbPosition = new PointF(position.x, position.y + 14.0f + headerHeight);
        textDrawer.drawText(directContent, headerBlurbPosition, 13.0f, 7960953, headerBlurb, 0, true, resources);
        // With no annotations, only the title and blurb are drawn; the labels, symbols and frame
        // are skipped.
        if (annotationsCount.getAnnotationsCount() < 1) {
            return;
        }

        // Only the y of this point is used, so every label sits at size.y + 19.
        PointF legendTextStart = new PointF(size.x - 18.0f, size.y + 14.0f + 5.0f);
        int i = 0;
        for (Map.Entry<Class<?>, Integer> annotationsType : annotationsCount.entrySet()) {
            if (annotationsType.getValue().intValue() != 0 && !annotationsType.getKey().equals(DaltetroDomDocument.class)) {
                // Label x steps left 32 for each drawn type: i = 0, 1, 2 gives size.x - 18, size.x
                // - 50 and size.x - 82, and i advances only for drawn entries.
                PointF temp = new PointF(size.x - (18.0f + i * 32), legendTextStart.y);
                textDrawer.drawText(directContent, temp, 9.0f, 7960953, new StringBuilder("x").append(String.valueOf(annotationsType.getValue())).toString(), 1, true, resources);
                i++;
            }
        }
        // State is saved so the per-symbol translations below can all be undone by one restore.
        directContent.saveState();
        // All seven asset readers are opened on every call, whether or not their type appears in
        // the counts.
        PdfReader arrowReader = loadPdfResource("arrow.pdf", resources);
        PdfReader blueReader = loadPdfResource("blue.pdf", resources);
        PdfReader greenReader = loadPdfResource("green.pdf", resources);
        PdfReader pinkReader = loadPdfResource("pink.pdf", resources);
        PdfReader redReader = loadPdfResource("red.pdf", resources);
        PdfReader textReader = loadPdfResource("text.pdf", resources);
        PdfReader yellowReader = loadPdfResource("yellow.pdf", resources);
        // The origin moves to x = size.x - 28 and y = size.y + 31 (14 + 5 + 9 + 3), which is 12
        // units past the label row.
        directContent.transform(AffineTransform.getTranslateInstance(size.x - 8.0f - legendSymbolSize, size.y + 14.0f + 5.0f + 9.0f + 3.0f));
        // Each matching type imports page 1 of its asset PDF at the current origin; this chain
        // fixes which asset each type gets.
        for (Map.Entry<Class<?>, Integer> entry : annotationsCount.entrySet()) {
            if (entry.getValue().intValue() != 0 && !entry.getKey().equals(DaltetroDomDocument.class)) {
                if (entry.getKey() == DaltetroDomVector.class) {
                    directContent.addTemplate(directContent.getPdfWriter().getImportedPage(arrowReader, 1), 0, 0);
                } else if (entry.getKey() == DaltetroDomText.class) {
                    directContent.addTemplate(directContent.getPdfWriter().getImportedPage(textReader, 1), 0, 0);
                } else if (entry.getKey() == RejectedStamp.class) {
                    directContent.addTemplate(directContent.getPdfWriter().getImportedPage(redReader, 1), 0, 0);
                } else if (entry.getKey() == ApprovedStamp.class) {
                    directContent.addTemplate(directContent.getPdfWriter().getImportedPage(greenReader, 1), 0, 0);
                } else if (entry.getKey() == QuestionStamp.class) {
                    directContent.addTemplate(directContent.getPdfWriter().getImportedPage(blueReader, 1), 0, 0);
                } else if (entry.getKey() == ExclaimStamp.class) {
                    directContent.addTemplate(directContent.getPdfWriter().getImportedPage(yellowReader, 1), 0, 0);
                } else if (entry.getKey() == PerfectStamp.class) {
                    directContent.addTemplate(directContent.getPdfWriter().getImportedPage(pinkReader, 1), 0, 0);
                }
                // The shift runs for every counted type, including any type not in the chain, so
                // symbol positions stay in step with the label loop; such a type leaves a gap.
                directContent.transform(AffineTransform.getTranslateInstance(-32.0d, 0.0d));
            }
        }
        // Restoring drops all the accumulated translations, so the frame is drawn in unshifted
        // coordinates.
        directContent.restoreState();
        // A second saved state keeps the helper's changes confined to the frame.
        directContent.saveState();
        this.graphicsHelper.setZoomLayout(directContent, 0.5f);
        this.graphicsHelper.addPageEvents(directContent, overlayColor);
        // Rounded frame around the legend, sized by the number of symbols drawn above
        int valid_annotations = 0;
        for (Map.Entry<Class<?>, Integer> annotationsType3 : annotationsCount.entrySet()) {
            if (annotationsType3.getValue().intValue() == 0 || annotationsType3.getKey().equals(DaltetroDomDocument.class)) {
            } else {
                valid_annotations++;
            }
        }
        // Three symbols give (3 - 1) * 32 - 4 + 8 = 68.
        float annotationWidth = ((((float) (valid_annotations - 1)) * 32.0f) + -4.0f) + 8.0f;
        // The frame's right edge is at size.x; it starts at y = size.y + 14, spans 42 units and
        // has corner radius 1.
        directContent.roundRectangle(size.x - annotationWidth, size.y + 14.0f, annotationWidth, 42.0f, 1.0f);
        directContent.stroke();
        directContent.restoreState();
    }
}
