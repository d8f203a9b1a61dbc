/*
 * Copies the document behind a URI into a temporary file in the app cache and builds an
 * EditorState for it, including a display file name. A Daltetro file at a local path is extracted
 * into the temp file together with its document. Any other input is byte-copied through the
 * content resolver and then gets a new, empty multipage document. Two FileBacked objects load the
 * same temp file and become the primary and secondary styles. After a load, isUnsupported tells an
 * unsupported file apart from other null results, such as a missing URI or a failure.
 */
package com.evernote.markup.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import app.document.EditorState;
import producer.FileBacked;
import app.fonts.InvalidDaltetroFileException;
import app.fonts.DaltetroFileExtractor;
import pdf.UnsupportedFileException;

import com.evernote.skitchkit.models.DaltetroMultiPageDomDocumentImpl;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.util.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;

public class TempFileLoader extends AsyncTaskLoader {

    /**
     * Reset at the start of each load; a value read before loadInBackground finishes reflects the
     * previous load.
     */
    private boolean unsupported;
    private final Uri uri;


    public TempFileLoader(Context context, Uri uri) {
        super(context);

        this.uri = uri;
    }

    public boolean isUnsupported() {
        return unsupported;
    }

    @Override
    public Object loadInBackground() {
        unsupported = false;

        if (uri == null) {
            return null;
        }

        ContentResolver contentResolver = getContext().getContentResolver();
        File cacheDir = getContext().getCacheDir();

        try {
            // createTempFile adds the suffix as given, so names look like temp12345pdf, with no
            // dot.
            File tempDaltetroFile = File.createTempFile("temp", "pdf", cacheDir);

            DaltetroMultipageDomDocument domDocument = null;

            // Tries to read the file as a Daltetro file first; a non-Daltetro file is copied raw and
            // then gets an empty document below.
            try {
                // Extraction reads uri.getPath() as a local path, while the fallback copy goes
                // through the content resolver, as for a URI with no local file (a note's resource).
                if (!new File(uri.getPath()).isFile()) {
                    throw new InvalidDaltetroFileException();
                }
                domDocument = new DaltetroFileExtractor().extract(
                        new File(uri.getPath()), tempDaltetroFile).getDocument();
            } catch (InvalidDaltetroFileException e) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(tempDaltetroFile);
                     InputStream inputStream = contentResolver.openInputStream(uri)) {
                // A 512 KiB copy buffer.
                byte[] buffer = new byte[524288];

                // read returns -1 at end of stream, and only the i bytes read in each pass are
                // written.
                for (int i = inputStream.read(buffer); i != -1; i = inputStream.read(buffer)) {
                    fileOutputStream.write(buffer, 0, i);
                }
                }
            } catch (UnsupportedFileException e) {
                // This early return skips the error reporting that the outer catch does.
                unsupported = true;

                return null;
            }

            FileBacked secondaryStyle = new FileBacked();

            secondaryStyle.setFile(tempDaltetroFile);
            secondaryStyle.load();

            FileBacked primaryStyle = new FileBacked();

            primaryStyle.setFile(tempDaltetroFile);
            primaryStyle.load();

            EditorState state = new EditorState();

            // Reached only on the raw-copy path, where extraction produced no document.
            if (domDocument == null) {
                domDocument = new DaltetroMultiPageDomDocumentImpl();
            }

            state.setDocument(domDocument);
            state.setFile(tempDaltetroFile);
            state.setPrimaryStyle(primaryStyle);
            state.setSecondaryStyle(secondaryStyle);
            state.setUri(uri);

            secondaryStyle.readTitle();

            String name = "";


            if (TextUtils.isEmpty(name)) {
                DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
                String s = null;
                // Asks the provider for the "_display_name" column of the URI.
                Cursor query = getContext().getContentResolver().query(uri, null, null, null, null);

                if (query != null) {
                    try {
                        try {
                            // On an empty cursor, moveToFirst fails and the file name is left
                            // null.
                            boolean hasRow = query.moveToFirst();
                            int columnIndex = query.getColumnIndex("_display_name");

                            // Both checks are needed: if there is no row or no such column, the
                            // name is null.
                            if (hasRow && columnIndex >= 0) {
                                name = query.getString(columnIndex);
                            } else {
                                name = null;
                            }

                        } finally {
                            query.close();
                        }
                    } finally {
                        query.close();
                    }
                } else {
                    // With no cursor, the last path segment is used only if it ends in ".pdf",
                    // ignoring case. For example, "Report.PDF" is kept, while "scan.png" or a
                    // segment shorter than four characters gives null.
                    String lastPathSegment = uri.getLastPathSegment();

                    if (lastPathSegment.length() < 4) {
                        name = s;
                    } else {
                        name = s;

                        if (lastPathSegment
                                .substring(lastPathSegment.length() - 4, lastPathSegment.length())
                                .toLowerCase()
                                .equals(".pdf")) {
                            name = lastPathSegment;
                        }
                    }
                }

            }

            // The name may be null here, when neither the lookup nor the path gave a usable name.
            state.setFileName(name);
            state.setModified(secondaryStyle.isModified());

            return state;
        } catch (Exception e) {
            // the renderer refuses a damaged or password-protected PDF when the styles load
            unsupported = e instanceof UnsupportedFileException;
            // A failure inside reporting is ignored, so the stack trace is still printed and null
            // is still returned.
            try {
                ErrorReporter.report(e);
            } catch (Exception ignored) {
            }

            e.printStackTrace();
        }
        return null;
    }
}
