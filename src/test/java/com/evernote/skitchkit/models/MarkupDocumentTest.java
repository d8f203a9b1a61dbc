/*
 * Builds one marked-up image document and checks three things against it: that serializing it to
 * JSON and parsing it back keeps its frame, arrows, stamp label and tail, and its annotation
 * counts; that a multipage document keeps its pages by page number through the same round trip;
 * and that stamp and page operations undo back to where they started. Each test calls
 * markedUpImage for a fresh document, so no state passes between tests.
 */
package com.evernote.skitchkit.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;
import com.evernote.skitchkit.models.serialization.DaltetroDocumentSerializer;
import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;
import com.evernote.skitchkit.operations.AddStampTailOperation;
import com.evernote.skitchkit.operations.PageOperation;
import com.evernote.skitchkit.operations.RemoveStampTextOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;

import app.stamp.ApprovedStamp;
import app.stamp.QuestionStamp;
import drawing.CanvasColor;

/**
 * The markup document that image and PDF markup save into the file and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkupDocumentTest {

    /**
     * The tests read children by index. They expect add to put the stroke and then the arrow in
     * the annotation layer, and the text and then the stamp in the text layer, so reordering these
     * add calls moves those indexes.
     */
    private static DaltetroDomDocument markedUpImage() {
        DaltetroDomDocument document = new DaltetroDomDocumentImpl(400, 300);
        // The bitmap goes straight into the background layer rather than through add, and clearing
        // the page later must leave this one child in place.
        document.getBackgroundLayer().getChildren().add(new DaltetroDomBitmapImpl());
        DaltetroDomVectorImpl stroke = new DaltetroDomVectorImpl();
        stroke.setPath("M10 10 L100 100");
        stroke.setLineWidth(4);
        stroke.setStrokeColor(new DaltetroDomColor(CanvasColor.RED));
        document.add(stroke);
        // This is read back later as an end point x of 200 and a tool arrow size of 10.
        document.add(new DaltetroDomArrowImpl(20, 20, 200, 120, 10));
        DaltetroDomTextImpl text = new DaltetroDomTextImpl();
        text.setText("look here");
        text.setOrigin(new DaltetroDomPoint(50, 60));
        text.setFont(new DaltetroDomFont());
        text.setTextStyle(DaltetroDomText.TextStyle.BUBBLE_TEXT);
        document.add(text);
        ApprovedStamp stamp = new ApprovedStamp();
        stamp.setFrame(new DaltetroDomRect(100, 100, 60, 60));
        stamp.setText("done");
        stamp.setTailAngleInDegrees(90);
        document.add(stamp);
        return document;
    }

    @Test
    public void savedMarkupReadsBackWithStampLabelsAndArrows() {
        DaltetroDomDocument saved = markedUpImage();
        String json = new DaltetroDocumentSerializer().serialize(saved);
        DaltetroDomDocument read = new SkitchDomDocumentParser().parse(new StringReader(json));

        assertEquals(400f, read.getFrame().getWidth(), 0f);
        // The two children are the stroke and the arrow, with the arrow at index 1.
        assertEquals(2, read.getAnnotationLayer().getChildren().size());
        DaltetroDomArrow arrow = (DaltetroDomArrow) read.getAnnotationLayer().getChildren().get(1);
        assertEquals(10f, arrow.getToolArrowSize(), 0.001f);
        assertEquals(200f, arrow.getEndPoint().getX(), 0f);

        // The label went out as a text node and came back into its stamp; the text layer holds
        // only the text and the stamp again.
        assertEquals(2, read.getTextLayer().getChildren().size());
        DaltetroDomStamp stamp = (DaltetroDomStamp) read.getTextLayer().getChildren().get(1);
        assertEquals("done", stamp.getText());
        assertEquals(Integer.valueOf(90), stamp.getTailAngleInDegrees());
        assertNull(stamp.getLabelGuid());
        // The saved stamp has no label guid either, so serializing leaves the input document's
        // stamp without one.
        assertNull(((DaltetroDomStamp) saved.getTextLayer().getChildren().get(1)).getLabelGuid());

        AnnotationsCount count = new AnnotationsCounter().getAnnotationsCount(read);
        assertEquals(4, count.getAnnotationsCount());
        assertEquals(Integer.valueOf(2), count.get(DaltetroDomVector.class));
        assertEquals(Integer.valueOf(1), count.get(ApprovedStamp.class));
        assertEquals(Integer.valueOf(1), count.get(DaltetroDomDocument.class));
    }

    @Test
    public void pdfPagesAreKeptByPageNumberAndCountedWhenAnnotated() {
        DaltetroMultipageDomDocument pdf = new DaltetroMultiPageDomDocumentImpl();
        DaltetroDomDocument blank = new DaltetroDomDocumentImpl(612, 792);
        // Page numbers are set by hand and need not be contiguous: pages 1 and 3 exist here and
        // page 2 does not.
        blank.setPageNumber(1);
        DaltetroDomDocument annotated = markedUpImage();
        annotated.setPageNumber(3);
        pdf.addPage(blank);
        pdf.addPage(annotated);

        String json = new DaltetroDocumentSerializer().serialize(pdf);
        DaltetroMultipageDomDocument read = new SkitchDomDocumentParser().parserMutlipageDocument(new StringReader(json));

        // Pages are looked up by their page number, not by position, so the absent number 2 gives
        // null.
        assertNull(read.getPage(2));
        assertEquals("done", ((DaltetroDomStamp) read.getPage(3).getTextLayer().getChildren().get(1)).getText());
        assertTrue(read.containsAnnotations());
        AnnotationsCount count = new AnnotationsCounter().getAnnotationsCount(read);
        // The blank 612 by 792 page adds nothing: the document-type tally stays at one and the
        // total at four, the same as for the single image.
        assertEquals(Integer.valueOf(1), count.get(DaltetroDomDocument.class));
        assertEquals(4, count.getAnnotationsCount());
    }

    @Test
    public void clearingMarkupAndStampEditsUndo() {
        DaltetroDomDocument document = markedUpImage();
        DaltetroDomStamp stamp = (DaltetroDomStamp) document.getTextLayer().getChildren().get(1);

        // The second argument is passed as null here; unapply restores the text that was on the
        // stamp before apply.
        RemoveStampTextOperation removeLabel = new RemoveStampTextOperation(stamp, null);
        removeLabel.apply();
        assertFalse(stamp.hasText());
        removeLabel.unapply();
        assertEquals("done", stamp.getText());

        // A new question stamp starts without a tail, so apply adds one and unapply takes it away
        // again.
        QuestionStamp untailed = new QuestionStamp();
        AddStampTailOperation addTail = new AddStampTailOperation(untailed);
        addTail.apply();
        assertTrue(untailed.hasTail());
        addTail.unapply();
        assertFalse(untailed.hasTail());

        // Clearing removes every counted annotation but keeps the background bitmap; unapply
        // brings all four back.
        PageOperation clear = new PageOperation(document);
        clear.apply();
        assertFalse(document.containsAnnotations());
        assertEquals(1, document.getBackgroundLayer().getChildren().size());
        clear.unapply();
        assertEquals(4, new AnnotationsCounter().getAnnotationsCount(document).getAnnotationsCount());
    }
}
