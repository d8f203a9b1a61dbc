/*
 * Static helpers for copying, reading and skipping stream bytes and for deleting directories; each
 * read loop stops at end of stream and reports how far it got.
 */
package app.signature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    /**
     * Deletes children depth first, since a directory must be empty before it can be deleted; a
     * non-directory argument is left untouched, and rmDir decides whether dir itself goes too.
     */
    public static void deleteRecursive(final File dir, boolean rmDir) {
        if(!dir.isDirectory())
            return;
        final String dirContent[] = dir.list();
        for(int i=0; i<dirContent.length; i++) {
            File f = new File(dir, dirContent[i]);
            if (f.isDirectory()) {
                deleteRecursive(f, true);
            }
            f.delete();
        }
        if (rmDir) {
            dir.delete();
        }
    }

    /**
     * A negative maxLength copies until end of stream; otherwise each read is capped by what
     * remains, e.g. maxLength 10 with a 4-byte buffer reads 4, 4, then 2. Returns the bytes
     * copied.
     */
    public static int copyStream(final InputStream in, final OutputStream out, int maxLength, final byte[] buffer) throws IOException {
        int save = 0;
        while (maxLength < 0 || save < maxLength) {
            int read = in.read(buffer, 0, maxLength < 0 ? buffer.length : Math.min(maxLength - save, buffer.length));
            if (read < 0)
                return save;
            if (read != 0) {
                out.write(buffer, 0, read);
                save += read;
            }
        }
        return save;
    }

    public static int readFully(final InputStream in, byte[] buffer, int position, int amount) throws IOException {
        int save = 0;
        while (save < amount) {
            int read = in.read(buffer, position, Math.min(amount - save, buffer.length - position));
            if (read < 0)
                return save;
            if (read != 0) {
                save += read;
                position += read;
            }
        }
        return save;
    }

    /**
     * Returns false if the stream ends before skip bytes have been read and discarded.
     */
    public static boolean skipBytes(final InputStream in, int skip, final byte[] buffer) throws IOException {
        while (skip > 0) {
            int read = in.read(buffer, 0, Math.min(skip, buffer.length));
            if (read < 0)
                return false;
            skip -= read;
        }
        return true;
    }
}
