package app.fonts;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.serialization.DaltetroDocumentSerializer;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;

/**
 * Embeds the serialized document and original PDF size in the catalog under XXDaltetro, so
 * DaltetroFileExtractor can read them back.
 */
public class DaltetroMetadataWriter {
    public void write(DaltetroMultipageDomDocument document, PdfStamper writer) throws IOException, InvalidParameterException {
        PdfDictionary catalog = writer.getReader().getCatalog();

        PdfDictionary dalteTroInfo = new PdfDictionary();
        dalteTroInfo.put(PdfName.TYPE, new PdfName("DaltetroInfo", true));
        // The original size is taken before the stamper appends anything, so the extractor can cut
        // the file back to it.
        long originalPdfByteSize = writer.getReader().getFileLength();
        PdfNumber originalPdfSize = new PdfNumber(originalPdfByteSize);
        // References are reserved first so the dictionary can point to the stream before either
        // object is written.
        PdfIndirectReference daltetroDomRef = writer.getWriter().getPdfIndirectReference();
        PdfName daltetroDomKey = new PdfName("DaltetroDom", true);
        DaltetroDocumentSerializer serializer = new DaltetroDocumentSerializer();
        String domString = serializer.serialize(document);
        // Written as UTF-8, which the extractor decodes with, whatever the platform default.
        byte[] domBytes = domString.getBytes(StandardCharsets.UTF_8);
        PdfStream dom = new PdfStream(domBytes);

        dalteTroInfo.put(new PdfName("OriginalPdfSize", true), originalPdfSize);
        dalteTroInfo.put(daltetroDomKey, daltetroDomRef);

        PdfIndirectReference isRef = writer.getWriter().getPdfIndirectReference();
        catalog.put(new PdfName("XXDaltetro", true), isRef);

        writer.getWriter().addToBody(dom, daltetroDomRef);
        writer.getWriter().addToBody(dalteTroInfo, isRef);
        // The catalog is rewritten at its own reference so the new XXDaltetro key is stored.
        writer.getWriter().addToBody(catalog, catalog.getIndRef());

    }
}
