package notefiles;

import android.net.Uri;

/**
 * The files a composer exports its content to: the note's ENML, and its ydoc when one was asked
 * for (null otherwise).
 */
public class ContentFiles {
    public final Uri enml;
    public final Uri ydoc;

    public ContentFiles(Uri enml, Uri ydoc) {
        this.enml = enml;
        this.ydoc = ydoc;
    }
}
