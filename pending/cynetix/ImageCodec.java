package cynetix;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * A key/value store of thumbnails: bitmaps and encoded image bytes under byte keys.
 */
public interface ImageCodec {
    void writeEntry(byte[] key, byte[] data) throws Exception;

    boolean delete(byte[] key) throws Exception;

    /** Compacts the store; true when the caller should close and reopen it. */
    boolean applyFilter(int mode, float factor) throws Exception;

    void close() throws IOException;

    CacheStats getMetadata();

    void saveBitmap(byte[] key, Bitmap value) throws Exception;

    Bitmap decodeBitmap(byte[] key) throws Exception;

    /** The stored bytes of the key, or null if it is unknown. */
    byte[] transform(byte[] key) throws Exception;
}
