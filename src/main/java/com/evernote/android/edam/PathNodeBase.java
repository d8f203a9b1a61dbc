package com.evernote.android.edam;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of one Thrift request as it is written: kept in memory up to a limit, and spilled to a
 * temporary file in the given folder beyond it (kept in memory when there is no folder). Closing it
 * ends the writing; {@link #cleanup()} makes it ready for the next request.
 */
class PathNodeBase implements Closeable {

    private final File tempDir;
    private final int maxInMemoryBytes;

    /** The bytes written while in memory. */
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /** The file the body spilled to, or null while it is in memory. */
    File file;
    private OutputStream fileStream;
    /** How many bytes were written. */
    int length;
    /** The whole body once read for sending, reused on a retry. */
    byte[] cachedBytes;
    /** A reusable array for reading the file back. */
    byte[] scratch;

    PathNodeBase(File tempDir, int maxInMemoryBytes) {
        this.tempDir = tempDir;
        this.maxInMemoryBytes = maxInMemoryBytes;
    }

    void write(byte[] bytes, int offset, int count) throws IOException {
        if (fileStream == null && file == null && tempDir != null && length + count > maxInMemoryBytes) {
            file = File.createTempFile("thrift", ".body", tempDir);
            fileStream = new FileOutputStream(file);
            buffer.writeTo(fileStream);
            buffer.reset();
        }
        if (file != null) {
            if (fileStream == null) {
                fileStream = new FileOutputStream(file, true);
            }
            fileStream.write(bytes, offset, count);
        } else {
            buffer.write(bytes, offset, count);
        }
        length += count;
        cachedBytes = null;
    }

    boolean isFileBacked() {
        return file != null;
    }

    /** Ends the writing: what went to the file is flushed and the file is closed. */
    @Override
    public void close() throws IOException {
        if (fileStream != null) {
            OutputStream stream = fileStream;
            fileStream = null;
            stream.close();
        }
    }

    /** Forgets the body sent, deleting its file, so the next request starts empty. */
    void cleanup() throws IOException {
        close();
        if (file != null) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            file = null;
        }
        buffer.reset();
        length = 0;
        cachedBytes = null;
    }
}
