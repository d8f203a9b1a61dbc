package app.folder;

import java.io.File;

/**
 * Where markup keeps its working files: one folder per document under a common root.
 */
public interface FolderManager {
    /** The folder that holds every document's working folder. */
    File getRootFolder();

    /** A new, empty working folder for one document. */
    File getDirectory();
}
