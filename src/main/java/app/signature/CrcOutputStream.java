/*
 * Wraps a stream so that every byte written through it is also added to a CRC32 that the caller
 * supplies and can read afterwards; flush and close pass straight through.
 */
package app.signature;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

public class CrcOutputStream extends OutputStream {
    CRC32 crc = new CRC32();
    OutputStream out;

    public CrcOutputStream(final OutputStream out, final CRC32 crc) {
        this.out = out;
        // Replaces the field's own CRC32, so the checksum builds up in the caller's instance.
        this.crc = crc;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // Writes before updating, so bytes the underlying stream rejects with an exception are not
        // counted.
        out.write(buffer, offset, count);
        crc.update(buffer, offset, count);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        out.write(buffer);
        crc.update(buffer);
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        crc.update(oneByte);
    }
}
