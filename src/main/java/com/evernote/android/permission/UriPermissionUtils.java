package com.evernote.android.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Helpers to check whether URIs handed to the app, directly or inside an {@link Intent},
 * are missing a URI permission.
 */
public final class UriPermissionUtils {

    /**
     * Traverse backwards to find the first ancestor with a given name.
     *
     * @param dir The directory to start.
     * @param ancestorName The name of the ancestor to search for.
     * @return The first ancestor with that certain name or null if not found.
     */
    private static File findAncestorNamed(File dir, String ancestorName) {
        if (dir == null) {
            return null;
        }

        if (ancestorName.equals(dir.getName())) {
            return dir;
        }

        return findAncestorNamed(dir.getParentFile(), ancestorName);
    }

    private static boolean isPathInside(File dir, String path) {
        String dirPath = dir.getAbsolutePath();
        if (path.startsWith(dirPath)) {
            String rest = path.substring(dirPath.length());
            return TextUtils.isEmpty(rest) || rest.startsWith("/");
        }

        return false;
    }

    private static boolean canReadUri(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            return false;

        } catch (SecurityException e) {
            return true;

        } catch (Exception e) {
            return false;

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    //
    // API
    //

    public static boolean hasReadableIntentUri(Context context, Intent intent, int modeFlags) {
        if (intent == null) {
            return false;
        }

        Uri data = intent.getData();
        if (data != null && needsUriPermission(context, data, modeFlags)) {
            return true;
        }

        Bundle extra = intent.getExtras();
        if (extra == null) {
            return false;
        }

        if (!extra.containsKey(Intent.EXTRA_STREAM)) {
            return false;
        }

        try {
            Uri uri = extra.getParcelable(Intent.EXTRA_STREAM);
            if (uri != null) {
                return needsUriPermission(context, uri, modeFlags);
            }
        } catch (Exception ignored) {
        }

        try {
            ArrayList<Uri> streams = extra.getParcelableArrayList(Intent.EXTRA_STREAM);
            if (streams != null && !streams.isEmpty()) {
                for (Uri uri : streams) {
                    if (needsUriPermission(context, uri, modeFlags)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    public static boolean needsUriPermission(Context context, Uri uri, int modeFlags) {
        if (uri == null) {
            return false;
        }

        //check if we have already some kind of permission
        if (context.checkCallingOrSelfUriPermission(uri, modeFlags) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            if (!TextUtils.isEmpty(uri.getHost())) {
                return canReadUri(context, uri);
            } else {
                return isUnsharedFilePath(context, uri.getPath());
            }

        } else {
            // Non-file URIs are checked by trying to open them
            return canReadUri(context, uri);
        }
    }

    public static boolean isUnsharedFilePath(Context context, String path) {
        // Compare the path with the app's internal cache folder and then with the external cache folder.
        // all of these are file paths
        if (path != null && path.startsWith("/")) {
            File cacheDir = findAncestorNamed(context.getCacheDir(), context.getPackageName());
            if (cacheDir != null) {
                if (isPathInside(cacheDir, path)) {
                    return false;
                }
            }

            cacheDir = findAncestorNamed(context.getExternalCacheDir(), context.getPackageName());
            if (cacheDir == null || !isPathInside(cacheDir, path)) {
                return true;
            }
        }

        return false;
    }
}
