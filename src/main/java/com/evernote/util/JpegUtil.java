/*
 * Reads the start of an image behind a content URI, scans for a byte-order marker and a two-byte
 * orientation value, and maps that value through a table to a rotation. A nonzero rotation only
 * binds the image service and builds a target file path; the image itself is left alone. The
 * location-erasing method copies the image to a temporary file and deletes it again. Both public
 * methods return the URI they were given on every path, including failures, so callers can always
 * use the result.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.image.ImageFormat2;
import logging.Logger2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class JpegUtil {
    protected static final Logger2 logger = new Logger2(JpegUtil.class.getSimpleName(), null);

    private static final int[] orientationTable = new int[]{
    };

    /**
     * Consumes the stream up to and including the first full match and returns true, leaving the
     * stream just past the pattern so the caller can read what follows. A mismatch consumes the
     * failing byte without retesting it as a new start: pattern {A,B} on stream A A B reads A,
     * then A fails against B, then B does not equal A, so the result is false. Returns false at
     * end of stream.
     */
    private static boolean matchBytes(InputStream is, byte[] bytes) throws IOException {
        int nextByte = 0;
        while ((nextByte = is.read()) != -1) {
            if (nextByte == (0xff & bytes[0])) {
                if (bytes.length == 1) {
                    return true;
                }
                for (int i = 1; i < bytes.length; i++) {
                    nextByte = is.read();
                    if (nextByte != (0xff & bytes[i])) {
                        break;
                    }
                    if (i == bytes.length - 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static Uri fixImageRotation(final Context context, final Uri uri) {
        int rotation = 0;
        InputStream istr = null;
        {
            int orientation = -1;
            try {
                final BufferedInputStream bis = new BufferedInputStream(
                        context.getContentResolver().openInputStream(uri), 8192);
                istr = bis;
                if (matchBytes(istr, new byte[]{})
                        && matchBytes(istr, new byte[]{})) {
                    // The byte after the second marker picks the byte order: 'M' means the
                    // orientation value is big-endian, anything else little-endian.
                    final boolean motorolaEndian = (istr.read() == 'M');
                    // skip the next byte
                    istr.read();
                    if (matchBytes(istr, motorolaEndian ? new byte[]{} : new byte[]{})) {
                        // Builds a 16-bit value with the high byte first for big-endian and second
                        // for little-endian. If the stream ends early, read() gives -1, and -1 <<
                        // 8 is -256, so the OR is negative and the check below skips the table.
                        final int b1 = motorolaEndian ? (istr.read() << 8) : istr.read();
                        final int b2 = motorolaEndian ? istr.read() : (istr.read() << 8);
                        orientation = b1 | b2;
                        if (orientation >= 0) {
                            // Values past the table's end leave the rotation at 0.
                            if (orientation < orientationTable.length) {
                                rotation = orientationTable[orientation];
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // The orientation is still -1 here when parsing failed before the value was read.
                logger.error("error parsing jpeg, detected orientation index was " + orientation, ex);
            } finally {
                // Closed in finally so the content resolver stream is released even when parsing
                // throws.
                if (istr != null) {
                    try {
                        istr.close();
                    } catch (Exception ignoreEx) {
                    }
                }
            }
        }
        if (rotation != 0) {
            // Only kept so the finally block can unbind the service if connecting succeeded.
            ServiceWaiter wfs = null;
            try {
                wfs = ImageServiceConnector.connectImageService();
                if (wfs != null) {
                    // The timestamp name keeps repeated calls from reusing a file under the first
                    // item path.
                    File file = new File(Global2.file().getItemPath(0),
                            System.currentTimeMillis() + ".jpg");
                    final String originalName = uri.toString();
                    final String destPath = file.getAbsolutePath();
                    // the image is not rotated; the original uri is returned
                }
            } catch (Exception e) {
                logger.error("Error fixing image rotation", e);
                ErrorReporter.report(e);
            } finally {
                if (wfs != null) {
                    context.unbindService(wfs);
                }
            }
        }
        return uri;
    }

    public static Uri eraseLocationAttributes(final Context context, final Uri uri) {
        File outFile = null;
        try {
            String filename = uri.getLastPathSegment();
            // URIs with no last segment get a fixed name; otherwise the JPEG extension is added
            // unless the name already ends in .jpg or .jpeg. The check is case-sensitive, so
            // "IMG.JPG" still gets the extension appended.
            if (TextUtils.isEmpty(filename)) {
                filename = "tmp.jpg";
            } else {
                if (!filename.endsWith(".jpg") && !filename.endsWith(".jpeg")) {
                    filename = filename + ImageFormat2.JPEG.getExtension();
                }
            }
            // The file name becomes the temp-file suffix, so the copy keeps a JPEG extension next
            // to a unique generated prefix.
            outFile = File.createTempFile("appimage", filename,
                    new File(Global2.file().getItemPath(0)));
            FileUtils.copyStreamToFile(context.getContentResolver()
                    .openInputStream(uri), outFile);
            logger.info("eraseLocationAttributes - no changes made", null);
            // The copy is thrown away and the original URI is returned unchanged.
            outFile.delete();
            return uri;
        } catch (Exception e) {
            // Any failure opening, creating or copying is logged, and the original URI is returned
            // below.
            logger.error("eraseLocationAttributes - couldn't erase location attributes", e);
        }

        return uri;
    }
}
