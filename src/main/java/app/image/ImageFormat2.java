package app.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Each constant pairs a file extension, MIME type and Bitmap compress format; RGBA leaves all
 * three null, so callers must check isCompressed() before using them.
 */
public enum ImageFormat2 {
    /**
     * Portable Network Graphics image
     */
    PNG(true, ".png", "image/png", Bitmap.CompressFormat.PNG),
    /**
     * Joint Photographic Experts Group image
     */
    JPEG(true, ".jpg", "image/jpeg", Bitmap.CompressFormat.JPEG),
    /**
     * Uncompressed image format.
     */
    RGBA(false, null, null, null);

    private final boolean mCompressed;
    private final String mExtension;
    private final String mMimeType;
    private final Bitmap.CompressFormat mCompressFormat;

    ImageFormat2(boolean compressed, String extension, String mimeType,
                 Bitmap.CompressFormat compressFormat) {
        mCompressed = compressed;
        mExtension = extension;
        mMimeType = mimeType;
        mCompressFormat = compressFormat;
    }

    /**
     * Returns null for null, empty or unrecognised types rather than throwing; matching ignores
     * case, so "IMAGE/PNG" gives PNG.
     */
    public static ImageFormat2 fromMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        // Locale.US keeps lowercasing stable under locales such as Turkish, where "I" would not
        // map to "i".
        switch (mimeType.toLowerCase(Locale.US)) {
            case "image/png":
                return PNG;
            case "image/jpeg":
                return JPEG;
            default:
                return null;
        }
    }

    /**
     * Null for RGBA, so passing it to Bitmap.compress needs a prior isCompressed() check.
     */
    public Bitmap.CompressFormat getCompressFormat() {
        return mCompressFormat;
    }

    /**
     * Extension including the preceding dot: 'image.png' would return '.png'
     *
     * @return Extension associated with format.
     */
    public String getExtension() {
        return mExtension;
    }

    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Shows whether the format uses compression.
     *
     * @return true if compression is used by the format.
     */
    public boolean isCompressed() {
        return mCompressed;
    }
}
