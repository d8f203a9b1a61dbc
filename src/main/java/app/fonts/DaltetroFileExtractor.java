/*
 * Recovers two things from a PDF stamped by DaltetroMetadataWriter: the serialized Daltetro
 * document and the PDF's byte length before stamping. The catalog's XXDaltetro reference leads to
 * a dictionary holding OriginalPdfSize and a DaltetroDom stream, which is decoded as UTF-8 and
 * parsed into a multipage document. The reader is closed before any copying starts. The first
 * OriginalPdfSize bytes of the input are then copied to outputFile, and the size and document are
 * returned together.
 */
package app.fonts;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;
import com.itextpdf.text.pdf.PRIndirectReference;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

public class DaltetroFileExtractor {
    public PdfDocumentBundle extract(File fileOrigin, File outputFile) throws IOException, InvalidDaltetroFileException {
        PdfName XXKey = new PdfName("XXDaltetro", true);
        PdfName originalPdfSizeKey = new PdfName("OriginalPdfSize", true);
        PdfName daltetroDomKey = new PdfName("DaltetroDom", true);
        RandomAccessFileOrArray fileAccess = new RandomAccessFileOrArray(fileOrigin.getAbsolutePath());
        byte[] password = new String("").getBytes();
        PdfReader nReader = new PdfReader(fileAccess, password);

        int size = 0;
        DaltetroMultipageDomDocument doc = null;

        try {
            // A missing XXDaltetro entry means the file was not written by DaltetroMetadataWriter.
            PdfIndirectReference xxRef = (PRIndirectReference) nReader.getCatalog().get(XXKey);

            if (xxRef == null)
                throw new InvalidDaltetroFileException();

            PdfDictionary xx = (PdfDictionary) nReader.getPdfObject(xxRef.getNumber());
            PdfNumber originalPdfSize = (PdfNumber) xx.get(originalPdfSizeKey);

            PRIndirectReference daltetroDomRefBase = (PRIndirectReference) xx.get(daltetroDomKey);
            PRStream daltetroDomRef = daltetroDomRefBase == null ? null : (PRStream) nReader.getPdfObject(daltetroDomRefBase.getNumber());

            // Both entries are required; a reference whose object is missing also counts as absent
            // and fails the same way.
            if (originalPdfSize == null || daltetroDomRef == null)
                throw new InvalidDaltetroFileException();

            // getStreamBytes applies the stream's filters, so the parser gets the plain serialized
            // text.
            byte[] stringContent = PdfReader.getStreamBytes(daltetroDomRef);
            StringReader contentReader = new StringReader(new String(stringContent, StandardCharsets.UTF_8));
            SkitchDomDocumentParser parser = new SkitchDomDocumentParser();
            DaltetroMultipageDomDocument document = parser.parserMutlipageDocument(contentReader);

            size = originalPdfSize.intValue();
            doc = document;
        } finally {
            // The reader is closed whether parsing succeeded or threw, before the input file is
            // reopened for copying.
            nReader.close();
        }

        PdfDocumentBundle bundle = new PdfDocumentBundle(size, doc);
        int originalPdfSize = bundle.getOriginalPdfSize();
        InputStream is = new FileInputStream(fileOrigin);
        OutputStream os;
        try {
            // If the output cannot be opened, the input stream is closed here because the finally
            // below is not reached yet.
            os = new FileOutputStream(outputFile);
        } catch (IOException e) {
            is.close();
            throw e;
        }

        try {
            byte[] buffer = new byte[4096];
            int read = 0;
            // Each read asks for at most the remaining count, so no byte past OriginalPdfSize is
            // written. For 10000: reads of 4096, 4096 and 1808 bring it to zero. A size of 0 gives
            // an empty output, and a shorter file stops at end of stream.
            while (originalPdfSize > 0 && (read = is.read(buffer,0, Math.min(originalPdfSize,4096))) != -1) {
                originalPdfSize -= read;
                os.write(buffer, 0, read);
            }
            os.flush();
        } finally {
            os.close();
            is.close();
        }

        return bundle;
    }
}
