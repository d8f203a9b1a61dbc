/*
 * Walks the chunks of a PNG stream one at a time, either copying them to an output stream or, when
 * output is null, only skipping them. The constructor passes the 8-byte signature and reads the
 * first chunk header. After each step (copyChunk, copyDataTo, readDescriptor), descriptor holds
 * the header of the next unread chunk and input sits at that chunk's data. Callers check the
 * current chunk through matchesType, isEndChunk and dataLength before choosing a step.
 */
package app.png;

import java.nio.ByteBuffer;

import app.signature.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChunkReader {
    /**
     * Data length parsed from the first four descriptor bytes; it counts neither the 8-byte header
     * nor the 4-byte CRC.
     */
    int dataLength;
    InputStream input;
    OutputStream output;
    /**
     * Current chunk header: bytes 0-3 are the big-endian data length, bytes 4-7 the chunk type.
     */
    byte[] descriptor = new byte[8];
    byte[] buffer = new byte[4096];
    
    public ChunkReader(InputStream input, OutputStream output) throws IOException {
        this.input = input;
        this.output = output;
        if (output != null) {
            IoUtils.copyStream(input, output, 8, buffer);  // on creation: copy png sig into output stream
        }
        else {
            IoUtils.skipBytes(input, 8, buffer); // just skip png signature
        }
        readDescriptor();
    }
    
    boolean matchesType(byte[] pageTag) {
        // Compares only the type bytes 4-7 with the first four bytes of the tag.
        return ByteBuffer.wrap(descriptor, 4, 4).equals(ByteBuffer.wrap(pageTag, 0, 4));
    }

    boolean isEndChunk() {
        return matchesType(PngPageFile.endTag);
    }

    boolean copyChunk() throws IOException {
        // At the end chunk this returns false without reading anything; otherwise it passes
        // header, data and CRC, so a dataLength of 13 moves 8 + 13 + 4 = 25 bytes.
        if (isEndChunk()) {
            return false;
        }
        if (output != null) {
            output.write(descriptor);
            IoUtils.copyStream(
                    input, output, dataLength + 4, buffer);  // copies chunk-data + CRC
        }
        else {
            IoUtils.skipBytes(input, dataLength + 4, buffer); // just skip chunk
        }
        readDescriptor();
        return true;
    }
    
    void copyDataTo(OutputStream stream) throws IOException {
        // Allowed only in skip mode, on a non-end chunk with a positive data length.
        if (dataLength <= 0 || isEndChunk() ||
                this.output != null) {
            throw new IOException("nextShunkWithCopyData: illegal arguments");
        }
        // copy chunk data to stream instead of checking crc
        IoUtils.copyStream(input, stream, dataLength, buffer);
        IoUtils.skipBytes(input, 4, buffer); // just skip CRC
        readDescriptor();
    }

    void readDescriptor() throws IOException {
        if (IoUtils.readFully(input, descriptor, 0, 8) != 8) {
            throw new IOException("readDescriptor: file corrupted: could not be read");
        }
        // Big-endian decode: bytes 00 00 00 0D give 13, and a first byte of 0x80 or more gives a
        // negative int.
        dataLength = ((descriptor[0] & 0xFF) << 24) |
                ((descriptor[1] & 0xFF) << 16) |
                ((descriptor[2] & 0xFF) << 8) |
                (descriptor[3] & 0xFF);
    }
}
