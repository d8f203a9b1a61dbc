/*
 * Reads and rewrites PNG files that carry extra chunks for page content, gzipped page data,
 * resources, notebook info and page metadata. appendPageData streams a PNG through ChunkReader and
 * drops any existing page, page-data, info and meta chunks. It then inserts a new metadata chunk
 * and a gzipped page-data chunk just before the end chunk. expandPages walks a stream in skip mode
 * and writes page, page-data and resource chunk contents to files in a directory. readPageMetadata
 * and readNotebookInfo find the first chunk of one type and parse its data as JSON, and
 * readChunkData loads chunk data into memory for both paths.
 */
package app.png;

import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;


import logging.Logger2;

import app.signature.CrcOutputStream;
import app.signature.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PngPageFile {
    /**
     * Four-byte chunk types, compared against bytes 4-7 of a ChunkReader descriptor.
     */
    public static final byte[] pageTag     = "enIp".getBytes(StandardCharsets.UTF_8);
    public static final byte[] pageDataTag = "enIz".getBytes(StandardCharsets.UTF_8);
    public static final byte[] resourceTag = "enIr".getBytes(StandardCharsets.UTF_8); 
    public static final byte[] infoTag     = "enIs".getBytes(StandardCharsets.UTF_8);
    public static final byte[] metaTag     = "enHw".getBytes(StandardCharsets.UTF_8);
    public static final byte[] endTag      = "IEND".getBytes(StandardCharsets.UTF_8);

    public static void appendPageData(
            File inFile, byte[] pageData, JSONObject jsonMetadata, File outFile, byte[] pageType)
            throws Exception {

        // Both files use 16 KB buffers, and the finally block closes them on every exit, including
        // the return after the end chunk is written.
        InputStream inputStream = new BufferedInputStream(
                new FileInputStream(inFile), 16384);
        OutputStream outputStream = new BufferedOutputStream(
                new FileOutputStream(outFile), 16384);

        CRC32 crc32;
        // Scratch space for big-endian 4-byte lengths and CRC values.
        byte[] buffer = new byte[4];
        byte[] metaData;

        try {
            // Copy mode: the PNG signature is already written to outFile once this returns.
            ChunkReader reader = new ChunkReader(inputStream, outputStream);

            while (true) {
                // Chunks of these four types are dropped by skipping their data and CRC and
                // reading the next header directly, so nothing reaches the output; resource chunks
                // and every other type fall through to copyChunk and are kept.
                if (reader.matchesType(pageTag) || reader.matchesType(pageDataTag)
                        || reader.matchesType(infoTag) || reader.matchesType(metaTag)) {
                    if (reader.isEndChunk()) {
                        continue;
                    }
                    // simply ignore old chunks... don't copy them to output
                    IoUtils.skipBytes(inputStream, reader.dataLength + 4, reader.buffer);
                    reader.readDescriptor();
                    continue;
                }
                if (reader.isEndChunk()) {
                    // write the page metadata (for this page) and its CRC to output
                    crc32 = new CRC32();
                    // Metadata chunk layout: 4-byte length, the caller's pageType as chunk type,
                    // the UTF-8 JSON bytes, then a CRC computed over the JSON bytes alone.
                    metaData = jsonMetadata.toString().getBytes("UTF-8");
                    ByteBuffer.wrap(buffer).putInt(0, metaData.length);
                    outputStream.write(buffer);
                    outputStream.write(pageType);
                    outputStream.write(metaData);
                    crc32.update(metaData);
                    ByteBuffer.wrap(buffer).putInt(0, (int) crc32.getValue());
                    outputStream.write(buffer);
                    // same for pageData and its CRC
                    crc32 = new CRC32();
                    int length = pageData.length;
                    // Page data is gzipped in memory first, because the chunk header needs the
                    // compressed length before any data is written.
                    ByteArrayOutputStream arrayStream = new ByteArrayOutputStream(10000);
                    GZIPOutputStream zipStream = new GZIPOutputStream(arrayStream, 8192);
                    zipStream.write(pageData, 0, length);
                    zipStream.close();
                    pageData = arrayStream.toByteArray();
                    ByteBuffer.wrap(buffer).putInt(0, pageData.length);
                    outputStream.write(buffer);
                    outputStream.write(pageDataTag);
                    // crcStream is given crc32 and the data goes through it; crc32 is read
                    // afterwards as the chunk CRC, which again covers only the data bytes.
                    OutputStream crcStream = new CrcOutputStream(outputStream, crc32);
                    crcStream.write(pageData);
                    ByteBuffer.wrap(buffer).putInt(0, (int) crc32.getValue());
                    outputStream.write(buffer);
                    // finaly write PNG end chunk & return
                    reader.output.write(reader.descriptor);
                    IoUtils.copyStream(reader.input, reader.output, -1, reader.buffer);
                    return;
                }
                // Any other chunk is copied unchanged and the loop checks the next header.
                if (reader.copyChunk()) {
                    continue;
                }
                throw new RuntimeException("Could not find PNG_End_chunk to append page data");
            }
        }
        finally {
            inputStream.close();
            outputStream.close();
        }
    }

    public static boolean expandPages(InputStream inputStream, File outDir, String pageName)
            throws Exception {

        boolean pagesFound = false;
        // Holds the 16-byte resource UUID.
        byte[] buffer = new byte[16];

        // Skip mode with null output, which copyDataTo requires.
        ChunkReader reader = new ChunkReader(inputStream, null);

        try {
        while (!reader.isEndChunk()) {

            File file;
            OutputStream os;

            // case page export
            if (reader.matchesType(pageTag)) {
                // Both page kinds write to the same file name, so a later page chunk replaces the
                // file from an earlier one.
                file = new File(outDir, pageName);
                os = new BufferedOutputStream(new FileOutputStream(file), 8192);
                try {
                    reader.copyDataTo(os);
                } finally {
                    os.close();
                }
            }
            // case gzipped page data export
            else if (reader.matchesType(pageDataTag)) {
                file = new File(outDir, pageName);
                os = new BufferedOutputStream(new FileOutputStream(file), 8192);
                // expanding page data: read zipped data & write to unzipping stream
                try {
                    // Same checks as copyDataTo; the compressed data is loaded into memory and the
                    // reader moved to the next header before the data is unzipped into os.
                    if (reader.dataLength <= 0 || reader.isEndChunk() ||
                            reader.output != null) {
                        throw new IOException("nextShunkWithCopyData: illegal arguments");
                    }
                    byte[] pageData = readChunkData(reader.input, reader.dataLength);
                    
                    IoUtils.skipBytes(reader.input, 4, reader.buffer); // just skip CRC
                    reader.readDescriptor();
                    
                    ByteArrayInputStream arrayStream = new ByteArrayInputStream(pageData);
                    GZIPInputStream zipStream = new GZIPInputStream(arrayStream, 8192);
                    IoUtils.copyStream(zipStream, os, -1, new byte[4096]);
                } finally {
                    os.close();
                }
            }
            // case resource export (does not count as a found page)
            else if (reader.matchesType(resourceTag)) {
                // The data must at least hold the 16-byte UUID.
                if (reader.dataLength < 16 || reader.isEndChunk() ||
                        reader.output != null) {
                    throw new IOException("readChunkPortion: illegal arguments");
                }
                // read 16 bytes, i.e. 2x8byte longs
                IoUtils.readFully(reader.input, buffer, 0, buffer.length);
                // With the UUID consumed, dataLength is cut so copyDataTo copies only the blob: a
                // dataLength of 116 leaves 100 bytes for the .res file.
                reader.dataLength -= buffer.length;
                // get resource id 
                long mostSiginfigantBits = ByteBuffer.wrap(buffer).getLong(0);
                long leastSiginfigantBits = ByteBuffer.wrap(buffer).getLong(8);
                UUID resourceGUID = new UUID(mostSiginfigantBits, leastSiginfigantBits);
                Logger2.log("============= expandPageResource(): RESOURCE UUID=" + resourceGUID.toString());
                String tagStr = resourceGUID.toString();
                file = new File(outDir, pageName + "_" + tagStr + ".res");
                os = new BufferedOutputStream(
                        new FileOutputStream(file), 8192);
                try {
                    reader.copyDataTo(os);
                } finally {
                    os.close();
                }
                // Skips the pagesFound update, so resources alone make the method return false.
                continue;
            }
            else {
                // Other chunks are skipped; the loop ends when the next header is the end chunk.
                reader.copyChunk();
                continue;
            }
            // Reached only after a page or page-data chunk was written.
            pagesFound = true;
        }
        } finally {
            inputStream.close();
        }
        return pagesFound;
    }

    public static JSONObject readPageMetadata(InputStream is) 
            throws IOException, JSONException {
        return readJsonChunk(is, metaTag);
    }
    
    public static JSONObject readNotebookInfo(InputStream is) 
            throws IOException, JSONException {
        return readJsonChunk(is, infoTag);
    }
    
    private static JSONObject readJsonChunk(InputStream is, byte[] tag) 
            throws IOException, JSONException {
        JSONObject jsonMetadata = null;
        if (is != null) {
            ChunkReader reader = new ChunkReader(is, null);
            // Same test as matchesType; if the end chunk comes first, copyChunk returns false and
            // the result stays null.
            while (!ByteBuffer.wrap(reader.descriptor, 4, 4).equals(ByteBuffer.wrap(tag, 0, 4))) {
                // continue skipping chunks until tag is found
                if (!reader.copyChunk()) {
                    reader = null;
                    break;
                }
            }
            // read data of the found chunk
            if (reader != null) {
                int length = reader.dataLength;
                // Reads only the chunk data; the CRC and the rest of the stream stay unread, and
                // the stream is not closed here.
                byte[] buffer = readChunkData(is, length);
                int read = buffer.length;
                // readChunkData returns fewer bytes when the stream ends early, so a short read is
                // reported as corruption.
                if (read == reader.dataLength) {
                    jsonMetadata = new JSONObject(new String(buffer, "UTF-8"));
                }
                else {
                    throw new IOException(
                            "file is corrupted - chunk data " +
                            " could not be read");
                }
            }
        }
        return jsonMetadata;
    }

    /**
     * Reads in pieces of at most 8192 bytes, so a length of 20000 reads 8192, 8192, then 3616; at
     * end of stream it stops and returns what it has, and length 0 gives an empty array.
     */
    private static byte[] readChunkData(InputStream is, int length) throws IOException {
        if (length < 0) {
            throw new IOException("file is corrupted - invalid chunk length");
        }
        byte[] chunk = new byte[8192];
        // The initial capacity is capped at 8192, so a large declared length allocates no more
        // than that up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                break;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
