/*
 * Chooses a payload reader from the image format detected at a document's data URI, then forwards
 * payload checks and extraction to that reader. The constructor runs detection once and keeps the
 * URI. JPEG gets a FooterPayloadReader, PNG gets a HeaderPayloadReader, and any other format ends
 * construction with UnsupportedEncodingException. A constructed instance therefore always holds a
 * reader.
 */
package app.image.source;

import app.document.DocumentInfo;
import daltetro.export.FooterPayloadReader;
import daltetro.export.FormatDetector;
import daltetro.export.FormatInfo;
import daltetro.export.HeaderPayloadReader;
import daltetro.export.PayloadReader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BitmapDataSource implements PayloadReader {

    private final Context context;
    private final DocumentInfo documentInfo;
    private FormatDetector typeDetector;
    private Uri dataUri;
    private PayloadReader decoder;

    public BitmapDataSource(Context context, DocumentInfo request) throws IOException {
        // A null context or a null document info fails here, before format detection touches
        // either one.
        if(context == null || request == null) {
            throw new NullPointerException("Context and uri must not be null");
        }

        this.context = context;
        this.documentInfo = request;

        typeDetector = new FormatDetector(context);
        FormatInfo formatInfo = typeDetector.detectFormat(request.getDataUri());
        // The URI that was just inspected is the same one handed to the chosen reader.
        dataUri = request.getDataUri();

        if(formatInfo.getFormat() == Bitmap.CompressFormat.JPEG) {
            decoder = new FooterPayloadReader(context, dataUri);
        } else if(formatInfo.getFormat() == Bitmap.CompressFormat.PNG) {
            decoder = new HeaderPayloadReader(context, dataUri);
        } else {
            throw new UnsupportedEncodingException("Not jpeg or png, don't know how to read this");
        }
    }

    @Override
    public boolean hasPayload() throws IOException {
        // Both payload calls pass straight through, so any IOException they throw comes from the
        // chosen reader.
        return decoder.hasPayload();
    }

    @Override
    public void extractPayload(DocumentInfo document) throws IOException {
        decoder.extractPayload(document);
    }

    /**
     * Get the data URI of the source document.
     *
     * @return the data URI
     */
    public Uri getDataUri() {
        return dataUri;
    }

}
