/*
 * A Callable that reads a file through a buffered stream and returns the result of
 * NoteStoreClientFactory.hash over its contents.
 */
package com.evernote.util;

import com.evernote.android.edam.NoteStoreClientFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

class FileChecksumTask implements Callable<byte[]> {
    final File file;

    FileChecksumTask(File file) {
        this.file = file;
    }

    /**
     * Returns null instead of throwing when opening or hashing fails, so callers must check for
     * null. The stream is closed in finally, and an error on close is only logged.
     */
    public byte[] call() throws Exception {
        BufferedInputStream in = null;
        byte[] data = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            data = NoteStoreClientFactory.hash(in);
        } catch (Exception e) {
            FileUtils.LOG.error("getFileMD5()::error" + e.toString(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    FileUtils.LOG.error("bis.close()::error" + e.toString(), e);
                }
            }
        }
        return data;
    }
}
