/*
 * Compresses a byte array into GZIP format and expands GZIP data back into a byte array, entirely
 * in memory. Each method pumps data through a 4096-byte buffer between a byte-array stream and a
 * GZIP stream, then closes every stream it opened, ignoring close errors. compress rethrows
 * whatever it caught after cleanup, and decompress lets IOExceptions from malformed or truncated
 * input propagate after its finally block.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipCodec {
    public static byte[] compress(byte[] raw) throws IOException {
        ByteArrayInputStream byteIn = null;
        ByteArrayOutputStream memBuf = null;
        GZIPOutputStream zipOut = null;
        try {
            byteIn = new ByteArrayInputStream(raw);
            memBuf = new ByteArrayOutputStream();
            zipOut = new GZIPOutputStream(memBuf);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = byteIn.read(buffer);
                if (read == -1) {
                    break;
                }
                zipOut.write(buffer, 0, read);
            }
            zipOut.flush();
            // finish writes the remaining compressed data and the GZIP trailer into memBuf, which
            // must happen before toByteArray captures the result.
            zipOut.finish();
            byte[] compressed = memBuf.toByteArray();
            // Close errors are ignored here, and the already-captured result is returned either
            // way.
            try {
                byteIn.close();
            } catch (Exception ignored) {
            }
            try {
                memBuf.close();
            } catch (Exception ignored) {
            }
            try {
                zipOut.close();
                return compressed;
            } catch (Exception ignored) {
                return compressed;
            }
        } catch (Throwable error) {
            if (byteIn != null) {
                try {
                    byteIn.close();
                } catch (Exception ignored) {
                }
            }
            if (memBuf != null) {
                try {
                    memBuf.close();
                } catch (Exception ignored) {
                }
            }
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (Exception ignored) {
                }
            }
            throw error;
        }
    }

    public static byte[] decompress(byte[] packed) throws IOException {
        byte[] decompressed = null;
        ByteArrayInputStream byteIn = null;
        ByteArrayOutputStream memBuf = null;
        GZIPInputStream zipIn = null;
        try {
            byteIn = new ByteArrayInputStream(packed);
            // The GZIPInputStream constructor reads the header immediately, so non-GZIP input
            // fails here with an IOException.
            zipIn = new GZIPInputStream(byteIn);
            byte[] buffer = new byte[4096];
            memBuf = new ByteArrayOutputStream();
            while (true) {
                int read = zipIn.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                }
                memBuf.write(buffer, 0, read);
            }
            memBuf.flush();
            decompressed = memBuf.toByteArray();
            return decompressed;
        } finally {
            if (memBuf != null) {
                try {
                    memBuf.close();
                } catch (Exception ignored) {
                }
            }
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (Exception ignored) {
                }
            }
            if (byteIn != null) {
                try {
                    byteIn.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
