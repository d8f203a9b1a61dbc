/*
 * Walks a drawing document tree and, for each bitmap node with a URI, loads the referenced image
 * from under the storage directory and attaches it to the node. Other node kinds are visited but
 * left unchanged. A path that resolves outside the storage directory, or any read failure, aborts
 * the traversal with a RuntimeException.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

import app.document.DocumentInfo;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;

import java.io.File;
import java.io.IOException;

public class BitmapImportTraverser extends DaltetroDomTraverser {
    /**
     * Must be a BitmapImporterBase when bitmaps are imported, because execute casts it to that
     * type.
     */
    ImageSource importer;
    private DocumentInfo storage;

    public BitmapImportTraverser(DocumentInfo storage, ImageSource importer) {
        this.storage = storage;
        this.importer = importer;
    }

    public void importDocument(DaltetroDomDocument doc) {
        traverseNodes(doc);
    }

    @Override
    public void execute(DaltetroDomBitmap node) {
        if (node.getUri() != null) {
            // The path part of the node's URI is resolved against the storage directory.
            File bitmapFile = new File(this.storage.getExternalStorageDirectory(), Uri.parse(node.getUri()).getPath());
            Bitmap bitmap = null;
            try {
                File baseDir = new File(this.storage.getExternalStorageDirectory(), ".").getCanonicalFile();
                // Canonical forms resolve dot segments and symbolic links, so a path such as ../x
                // is rejected when it leads out of the directory.
                if (!isInside(baseDir, bitmapFile.getCanonicalFile())) {
                    throw new IOException("Bitmap path is outside the storage directory");
                }
                // Throws ClassCastException if the importer is some other ImageSource.
                bitmap = ((BitmapImporterBase) this.importer).importBitmap(Uri.fromFile(bitmapFile));
            } catch (IOException e) {
                e.printStackTrace();
                // The IOException is replaced by an unchecked exception, which stops the whole
                // traversal.
                throw new RuntimeException("Could not import bitmap");
            }
            node.setBitmap(bitmap);
        }
    }

    /**
     * True when any ancestor of file equals base; a file equal to base itself gives false.
     */
    private static boolean isInside(File base, File file) {
        for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(base)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-bitmap nodes need no import work.
     */
    @Override
    public void execute(DaltetroDomNode node) {
    }

    @Override
    public void execute(DaltetroDomArrow node) {
    }

    @Override
    public void execute(DaltetroDomText node) {
    }

    @Override
    public void execute(DaltetroDomVector node) {
    }

    @Override
    public void execute(DaltetroDomStamp node) {
    }
}
