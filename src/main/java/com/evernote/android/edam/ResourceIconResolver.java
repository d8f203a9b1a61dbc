/*
 * Maps a resource's MIME type to content-provider icon URIs and to display text. Two static
 * methods pick an action icon and a type icon by testing prefixes of the lower-cased MIME type in
 * a fixed order, so the first match wins. Instances need a Context to load localized labels. They
 * also strip a prefix up to the first hyphen from audio and video file names before showing them.
 */
package com.evernote.android.edam;

import android.content.Context;

import com.evernote.util.MimeUtil;
import com.obnevio.oldEverTask.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import enml.IconResolver;
import logging.Logger2;

/**
 * <p>
 * This class resolves icon locations for Note Resources.
 * </p>
 */
public class ResourceIconResolver implements IconResolver {
    /**
     * Matches a name with at least one non-hyphen character before a hyphen. Group 1 is everything
     * after that first hyphen.
     */
    private static String namePattern;

    private Pattern compiledPattern = null;

    private Context context;

    // Initialize the constant string pattern
    static {
        // Builds a Logger2 for this class name and keeps no reference to it.
        String simpleName = ResourceIconResolver.class.getSimpleName();
        new Logger2(simpleName, null);
        namePattern = "[^-]+-(.+)";
    }

    public ResourceIconResolver(Context context) {
        this.context = context;
        compiledPattern = Pattern.compile(namePattern);
    }

    /**
     * A null or empty MIME gives the open icon, and audio and video share the play icon. The edit
     * icon needs both canEdit and MimeUtil.canEdit to agree, so canEdit false on an editable type
     * falls through to the open icon.
     */
    public static String getIconUri(String mime, boolean canEdit) {
        if (mime == null || mime.length() <= 0) {
            return
                "content://com.obnevio.oldEverTask.yinxiangprovider/openicon";
        }

        if (mime.toLowerCase().startsWith("audio")) {
            return
                "content://com.obnevio.oldEverTask.yinxiangprovider/playicon";
        } else if (mime.toLowerCase().startsWith("video")) {
            return
                "content://com.obnevio.oldEverTask.yinxiangprovider/playicon";
        } else if (canEdit && MimeUtil.canEdit(null, mime)) {
            return
                "content://com.obnevio.oldEverTask.yinxiangprovider/editicon";
        } else {
            return
                "content://com.obnevio.oldEverTask.yinxiangprovider/openicon";
        }
    }

    /**
     * The prefix checks run before MimeUtil.isArchiveMimeType, so an audio, video or to-do type
     * never reaches the archive test. Anything unmatched, including empty input, gets the generic
     * attachment icon.
     */
    public static String getTypeIconUri(String mime) {
        if (mime == null || mime.length() <= 0) {
            return
                "content://com.obnevio.oldEverTask.yinxiangprovider/attachmenticon";
        }

        if (mime.toLowerCase().startsWith("audio")) {
            return
                "content://com.obnevio.oldEverTask.yinxiangprovider/audioicon";
        } else if (mime.toLowerCase().startsWith("video")) {
            return
                "content://com.obnevio.oldEverTask.yinxiangprovider/videoicon";
        } else if (mime.toLowerCase().startsWith("en-todo/checked")) {
            return
                "content://com.obnevio.oldEverTask.yinxiangprovider/checkboxicon_checked";
        } else if (mime.toLowerCase().startsWith("en-todo/unchecked")) {
            return
                "content://com.obnevio.oldEverTask.yinxiangprovider/checkboxicon_unchecked";
        } else if (MimeUtil.isArchiveMimeType(mime)) {
            return
                    "content://com.obnevio.oldEverTask.yinxiangprovider/archiveicon";
        } else {
            return
                "content://com.obnevio.oldEverTask.yinxiangprovider/attachmenticon";
        }
    }

    /**
     * Returns one element, the name, when mime is empty. Otherwise it returns the name plus a
     * localized label for audio, video or a generic attachment. A non-null altText always replaces
     * fileName.
     */
    public String[] getDisplayParts(String mime, String fileName, String altText) {
        if (altText != null) {
            fileName = altText;
        }

        if (mime == null || mime.length() <= 0) {
            return new String[]{fileName};
        }

        if (mime.toLowerCase().startsWith("audio") || mime.toLowerCase().startsWith("video")) {

            // Example: "rec-2-clip.amr" gives "2-clip.amr", since .+ takes all text after the
            // first hyphen. A name with no such hyphen is kept unchanged.
            Matcher m = compiledPattern.matcher(fileName);
            if (m.find()) {
                fileName = m.group(1);
            }

            if (mime.toLowerCase().startsWith("audio")) {
                return new String[]{fileName, context.getResources().getString(R.string
                    .audio_clip)};
            }

            return new String[]{fileName, context.getResources().getString(R.string.video_clip)};
        } else {
            return new String[]{fileName, context.getResources().getString(R.string.attachment_desc)};
        }
    }
}
