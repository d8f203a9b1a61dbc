package app.fonts;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

/**
 * Pairs a parsed Daltetro document with the byte length of the PDF it was stamped onto.
 */
public class PdfDocumentBundle {
    /**
     * Byte count read from the OriginalPdfSize entry; zero when none was read.
     */
    private int originalPdfSize;
    private DaltetroMultipageDomDocument document;

    public PdfDocumentBundle(int originalPdfSize, DaltetroMultipageDomDocument document){
        this.originalPdfSize = originalPdfSize;
        this.document = document;
    }

    public int getOriginalPdfSize() {
        return originalPdfSize;
    }

    public DaltetroMultipageDomDocument getDocument() {
        return document;
    }
}
