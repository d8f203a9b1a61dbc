package com.evernote.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Mime types of attachments: found from a content resolver or from a file's extension, normalized,
 * narrowed from a wildcard such as "image/*", and sorted into the kinds the note editors treat
 * apart.
 */
public final class MimeUtil {

    private static final String WILDCARD = "*";

    private MimeUtil() {
    }

    /** The mime type for a file name's extension, or null when the extension is unknown. */
    public static String getMimeTypeFromFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return null;
        }
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getMimeTypeForFile(String path) {
        return getMimeTypeFromFileName(path);
    }

    /** The resolver's type for a content URI, else the type of the URI's last path segment. */
    public static String getMimeTypeForUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            String type = context.getContentResolver().getType(uri);
            if (!TextUtils.isEmpty(type)) {
                return normalizeMimeType(type);
            }
        }
        return getMimeTypeFromFileName(uri.getLastPathSegment());
    }

    public static String getMimeType(Uri uri, Context context) {
        return getMimeTypeForUri(uri, context);
    }

    /** The extension that files of the mime type take, or null when it has none known. */
    public static String getExtensionForMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(normalizeMimeType(mimeType));
    }

    /** Lower case, without parameters such as "; charset=utf-8". */
    public static String normalizeMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int parameters = mimeType.indexOf(';');
        if (parameters >= 0) {
            mimeType = mimeType.substring(0, parameters);
        }
        return mimeType.trim().toLowerCase(Locale.US);
    }

    /** Whether the type is unknown or leaves its subtype open, as "image/*" does. */
    public static boolean isWildcardMimeType(String mimeType) {
        return TextUtils.isEmpty(mimeType) || mimeType.endsWith("/" + WILDCARD) || WILDCARD.equals(mimeType);
    }

    /** The decoded type where the given one is a wildcard and the decoder reported one. */
    public static String narrowWildcardMimeType(String mimeType, String decodedMimeType) {
        if (isWildcardMimeType(mimeType) && !TextUtils.isEmpty(decodedMimeType)) {
            return normalizeMimeType(decodedMimeType);
        }
        return mimeType;
    }

    /** A wildcard type narrowed from what the URI itself tells. */
    public static String resolveWildcardMimeType(String mimeType, Uri uri, Context context) {
        if (!isWildcardMimeType(mimeType)) {
            return mimeType;
        }
        String fromUri = getMimeTypeForUri(uri, context);
        return TextUtils.isEmpty(fromUri) ? mimeType : fromUri;
    }

    /**
     * The type of a shared item: the one already known, else the sharing intent's type, and where
     * that is a wildcard or missing, the one the URI tells.
     */
    public static String resolveMimeType(String known, String intentType, Uri uri, Context context) {
        if (!TextUtils.isEmpty(known) && !isWildcardMimeType(known)) {
            return known;
        }
        String type = TextUtils.isEmpty(known) ? intentType : known;
        return resolveWildcardMimeType(type, uri, context);
    }

    public static boolean isImageMimeType(String mimeType) {
        return hasTopLevelType(mimeType, "image");
    }

    public static boolean isAudioMimeType(String mimeType) {
        return hasTopLevelType(mimeType, "audio");
    }

    public static boolean isVideoMimeType(String mimeType) {
        return hasTopLevelType(mimeType, "video");
    }

    public static boolean isAudio(String mimeType) {
        return isAudioMimeType(mimeType);
    }

    public static boolean isVideo(String mimeType) {
        return isVideoMimeType(mimeType);
    }

    private static boolean isPdfMimeType(String mimeType) {
        return "application/pdf".equals(normalizeMimeType(mimeType));
    }

    /** Zip, rar, 7z, tar and gzip archives. */
    public static boolean isArchiveMimeType(String mimeType) {
        String type = normalizeMimeType(mimeType);
        if (type == null) {
            return false;
        }
        return type.contains("zip") || type.contains("rar") || type.contains("7z")
                || type.contains("x-tar") || type.contains("gzip");
    }

    /** Whether the editors can annotate the attachment: images are marked up, PDFs annotated. */
    public static boolean canEdit(Context context, String mimeType) {
        return isImageMimeType(mimeType) || isPdfMimeType(mimeType);
    }

    public static boolean isSupportedType(String mimeType) {
        return canEdit(null, mimeType);
    }

    private static boolean hasTopLevelType(String mimeType, String topLevel) {
        String type = normalizeMimeType(mimeType);
        return type != null && type.startsWith(topLevel + "/");
    }
}
