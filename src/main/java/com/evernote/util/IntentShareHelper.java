package com.evernote.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.ui.helper.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IntentShareHelper {

    public static final int ZERO = 0;

    protected static final logging.Logger2 LOG = new logging.Logger2(IntentShareHelper.class.getSimpleName(), null);

    /**
     * Builds the list of shared uris and their mime types from an intent, trying sources in a
     * fixed order and stopping at the first that yields anything: ClipData items, then the
     * EXTRA_STREAM list of a multi-send or new-note intent, then getData(), then a single
     * EXTRA_STREAM uri of ACTION_SEND. A null intent or a null app context gives an empty list.
     */
    public static List<UriMimePair> getUriAndMimes(Intent intent) {
        Context context = Evernote.getAppContext();
        List<UriMimePair> list = new ArrayList<UriMimePair>();
        Uri uri = null;
        if (intent != null && context != null) {
            // get info from ClipData
            ClipData clipData = intent.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                LOG.debug("appendUrisFromClipData(): Extracted clip data with item count:"
                        + clipData.getItemCount(), null);
                final ClipDescription description = clipData.getDescription();
                // One pair is added per clip item, even when the item carries no uri, so the list
                // can hold entries whose uri is null.
                for (int j = 0; j < clipData.getItemCount(); j += 1) {
                    final UriMimePair pair = new IntentShareHelper.UriMimePair();
                    final Uri clipUri = clipData.getItemAt(j).getUri();
                    pair.uri = clipUri;
                    // compute mimetypes
                    pair.mimeType = MimeUtil.resolveMimeType(pair.mimeType, intent.getType(), clipUri, context);
                    // try to get mime from Clipdescription
                    if (TextUtils.isEmpty(pair.mimeType) && description != null) {
                        // The description's mime list can be shorter than the item list; index j
                        // is used only when it exists, otherwise the mime type stays empty.
                        if (j < description.getMimeTypeCount()) {
                            pair.mimeType = description.getMimeType(j);
                        }
                    }
                    list.add(pair);
                }
            }
        }

        // Fall back to the uris listed in the EXTRA_STREAM extra of multi-share and new-note intents.
        if (list.isEmpty() && intent != null && context != null) {
            String action = intent.getAction();
            if (intent.hasExtra(Intent.EXTRA_STREAM) && (Intent.ACTION_SEND_MULTIPLE.equals(action)
                    || "com.obnevio.action.CREATE_NEW_NOTE".equals(action))) {
                ArrayList<Uri> sourceUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // Throws NullPointerException if EXTRA_STREAM is present but does not hold a list
                // of uris.
                for (Uri singleUri : sourceUris) {
                    final IntentShareHelper.UriMimePair pair = new IntentShareHelper.UriMimePair();
                    pair.uri = singleUri;
                    pair.mimeType = MimeUtil.resolveMimeType(null,intent.getType(), singleUri, context);
                    list.add(pair);
                }
            }
        }

        // This is the traditional way to get the URI and mime type, pointing to only one file
        if (list.isEmpty()) {
            LOG.info("****** getUriAndMimes(): No files attached from lists.", null);
            if (intent != null) {
                Uri data = intent.getData();
                appendUriAndMime(context, list, intent.getType(), data);
            }
        }

        // Fall back to a single uri in the stream extra of a send intent
        if (list.isEmpty()) {
            LOG.info("****** getUriAndMimes(): Intent.getData() is null, extracting from stream.", null);
            if (intent != null && context != null) {
                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
                appendUriAndMime(context, list, intent.getType(), uri);
            }
        }
        return list;
    }

    /**
     * Adds one pair for a non-null source; a null source, context or list adds nothing, which is
     * how callers fall through to the next source.
     */
    private static void appendUriAndMime(Context context, List<UriMimePair> uriMimePairs, String mimetype, Uri source) {
        if (source != null && context != null && uriMimePairs != null) {
            LOG.info("****** getUriAndMimes(): Intent received to share uri: " + source, null);
            final UriMimePair pair = new UriMimePair();
            pair.uri = source;

            if (pair.mimeType == null) {
                Runnable runnable = NetworkUtils.TASK;
                pair.mimeType = Evernote.getAppContext().getContentResolver().getType(source);
            }

            // calculate appropriate mimetype
            pair.mimeType = MimeUtil.resolveWildcardMimeType(mimetype, source, context);
            uriMimePairs.add(pair);
        }
    }

    /**
     * Obtain a Parcelable object from the intent extras by key, with fallback if the key is not present in the intent.
     */
    @NonNull
    public static <T extends Parcelable> T getParcelableExtraOrDefault(Intent intent, String key, @NonNull T defaultValue) {
        // Throws NullPointerException when the intent has no extras bundle at all, because that
        // null bundle is passed on.
        return getParcelableOrDefault(intent.getExtras(), key, defaultValue);
    }

    /**
     * Obtain a Parcelable object from a bundle by key, with fallback if the key is not present in the bundle.
     */
    @NonNull
    public static <T extends Parcelable> T getParcelableOrDefault(Bundle bundle, String key, @NonNull T defaultValue) {
        final Parcelable extra = (T) bundle.getParcelable(key);
        if (extra != null) {
            return (T) extra;
        } else {
            // A null default is rejected with NullPointerException here, so the @NonNull return
            // holds.
            return Objects.requireNonNull(defaultValue);
        }
    }

    /**
     * Checks if the provided intent is pointing to the provided class.
     *
     * @param intent The `intent` containing the destination class.
     * @param clazz The destination class to be compared to the class in the intent parameter.
     * @return `true` if the provided intent is pointing to the provided class.
     */
    public static boolean isIntentClassEqualToClass(Intent intent, Class clazz) {
        if (intent == null) {
            LOG.warn("isIntentClassEqualToClass - the intent param is null; returning false", null);

            return false;
        }

        ComponentName component = intent.getComponent();

        if (component == null) {
            LOG.warn("isIntentClassEqualToClass - intent.getComponent() returned null; returning false", null);

            return false;
        }

        // Compares fully qualified class names, so a subclass or a same-named class in another
        // package does not match.
        return TextUtils.equals(component.getClassName(), clazz.getName());
    }

    public static class UriMimePair {
        public Uri uri;
        public String mimeType;
    }
}
