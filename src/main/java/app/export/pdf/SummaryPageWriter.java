package app.export.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.fonts.PdfPageRenderer;
import app.fonts.RenderContext;

/**
 * Writes the annotated PDF at source to output with a summary page in front: the annotated bands
 * of every page, their counts and links back to the pages.
 */
public class SummaryPageWriter {

    public void write(Context context, Uri source, DaltetroMultipageDomDocument document, File output,
            Resources resources, String title) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(source);
        OutputStream out = new FileOutputStream(output);
        PdfReader reader = null;
        try {
            reader = new PdfReader(in);
            PdfStamper stamper = new PdfStamper(reader, out);
            PdfPageRenderer renderer = new PdfPageRenderer(new RenderContext(stamper, reader, null, resources));
            renderer.exportDocument(document, resources, context, source, title);
            stamper.close();
        } finally {
            if (reader != null) {
                reader.close();
            }
            out.close();
            in.close();
        }
    }
}
