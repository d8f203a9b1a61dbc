/*
 * Static helpers, mostly backed by the application context, for the network state, the main-thread
 * check, screen metrics, the soft keyboard, device and app actions, URI kinds, temp files, bitmap
 * compression, geocoding and the login and quota checks. Many public methods only forward to one
 * implementation: isNetworkAvailable, isMainThread, checkNotMainThread, getDensity, dpToPx,
 * showKeyboardDelayed, checkUsername or createTempFile. The class keeps no mutable static state;
 * temp files all go under one folder in the cache dir, made on demand by tempDir. An instance only
 * carries an optional context for its isNetworkUnreachable check, and callers needing no instance
 * use the statics.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.Global2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import logging.Logger2;

/**
 * The app's small helpers for the network state, the screen size, the keyboard, the main thread, URIs, temp files,
 * bitmaps and the checks of a login's user name, email and password.
 */
public final class NetworkUtils {

    /**
     * Logger for the connectivity, main-thread, permission, temp folder and geocoder messages
     * below.
     */
    private static final Logger2 LOG = Logger2.forClass(NetworkUtils.class);

    /** Does nothing: a task for screens that need one to hand on. */
    public static final Runnable TASK = () -> { };
    /**
     * These four names and TASK refer to the same no-op instance, so comparing any two of them
     * with == is true.
     */
    public static final Runnable DEFAULT_RUNNABLE = TASK;
    public static final Runnable defaultRunnable = TASK;
    public static final Runnable pendingRunnable = TASK;
    public static final Runnable callback = TASK;

    /** The result codes of the login checks. */
    public static final int VALID = 1;
    /**
     * checkPassword also returns this code for any password that fails, so callers cannot tell a
     * bad password from a bad user name by the code alone.
     */
    public static final int INVALID_USERNAME = 2;
    public static final int INVALID_EMAIL = 3;

    /**
     * One to 64 characters: the first and last are a lowercase letter or digit, and the inner ones
     * may also be '_' or '-'; "a", "a_b" and "bob-1" match, but "_bob" and "bob-" do not.
     */
    private static final Pattern USERNAME = Pattern.compile("^[a-z0-9]([a-z0-9_-]{0,62}[a-z0-9])?$");
    /**
     * Six to 64 characters from letters, digits and the listed punctuation; no whitespace is
     * accepted, so "abc def" fails while "abc!def" passes.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$");
    /**
     * Compared with a URI's authority by equals in isContentProviderUri, so the match is exact and
     * case-sensitive.
     */
    private static final String PROVIDER_AUTHORITY = "com.obnevio.oldEverTask.yinxiangprovider";

    /**
     * Null from the private constructor or when the caller passes null; isNetworkAvailable then
     * falls back to the application context.
     */
    @Nullable
    private final Context context;

    private NetworkUtils() {
        context = null;
    }

    /** An instance that the sharing screens hand to their presenters, asking about its context. */
    public NetworkUtils(@Nullable Context context) {
        this.context = context;
    }

    /**
     * Uses the stored context, so an instance made with null still answers from the application
     * context.
     */
    public boolean isNetworkUnreachable() {
        return isNetworkUnreachable(context);
    }

    /** The network can't be reached. */
    public static class NetworkException extends Exception {
        public NetworkException(String message) {
            super(message);
        }
    }

    /**
     * Both exception subclasses extend NetworkException, so one catch of the base type handles
     * either.
     */
    public static class NetworkUnreachableException extends NetworkException {
        public NetworkUnreachableException(String message) {
            super(message);
        }
    }

    public static class NoNetworkException extends NetworkException {
        /**
         * The no-argument form uses a fixed message.
         */
        public NoNetworkException() {
            super("No network");
        }

        public NoNetworkException(String message) {
            super(message);
        }
    }

    /**
     * The application context, used by every static helper here that takes no context of its own.
     */
    private static Context context() {
        return Evernote.getAppContext();
    }

    // ---- the network ----

    /** The broadcast of a named request: its name is the action, its extras go along. */
    public static Intent createIntent(com.evernote.RequestData request) {
        Intent intent = new Intent(request.name);
        for (java.util.Map.Entry<String, Object> extra : request.extras.entrySet()) {
            // Each extra value is cast to Serializable; a value that is not Serializable fails the
            // cast with ClassCastException and the intent is not returned.
            intent.putExtra(extra.getKey(), (java.io.Serializable) extra.getValue());
        }
        return intent;
    }

    /** Opens the account's support site (the bootstrap support URL) in the in-app browser. */
    public static void openLearnMore(Activity activity) {
        // Reads the URL from the current account's info; a null or empty URL means no screen
        // opens.
        String url = Global2.accountManager().getAccount().info().getSupportUrl();
        if (!TextUtils.isEmpty(url)) {
            activity.startActivity(com.evernote.ui.WebActivity.createUrlIntent(activity, Uri.parse(url)));
        }
    }

    public static boolean isNetworkAvailable(@Nullable Context context) {
        // A null context falls back to the application context; a missing ConnectivityManager
        // leaves info null, which counts as offline.
        ConnectivityManager manager = (ConnectivityManager) (context == null ? context() : context)
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Online only when an active network exists and reports itself connected; a network still
        // connecting counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * isOffline, isNetworkUnavailable and isUnreachable below return exactly this same negation.
     */
    public static boolean isNetworkUnreachable(@Nullable Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isOffline(@Nullable Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isNetworkUnavailable(@Nullable Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isUnreachable(@Nullable Context context) {
        return !isNetworkAvailable(context);
    }

    /**
     * Always asks with the application context, never an activity's.
     */
    public static boolean isConnected() {
        return isNetworkAvailable(context());
    }

    /**
     * True when the network is there; else it logs why the action (numbered {@code action}) waits.
     */
    public static boolean checkConnectivity(Context context, int action, boolean quiet) {
        boolean connected = isNetworkAvailable(context);
        // The quiet flag only silences the log line; the returned value is the same either way.
        if (!connected && !quiet) {
            LOG.info("checkConnectivity - no network for action " + action, null);
        }
        return connected;
    }

    // ---- the main thread: network and disk work must not run on it ----

    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper, so it counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isOnMainThread() {
        return isMainThread();
    }

    public static boolean isOnUiThread() {
        return isMainThread();
    }

    /**
     * Logs (with the stack) a call made on the main thread that should run on a worker thread.
     */
    public static void checkNotMainThread() {
        if (isMainThread()) {
            // Only logs: the new exception is never thrown, it carries the caller's stack trace
            // into the log, and the call goes on running on the main thread.
            LOG.warn("called on the main thread", new IllegalStateException("main thread"));
        }
    }

    /**
     * checkWorkerThread, checkNetworkState, checkConnection, prepareBilling and update each do
     * only this main-thread check.
     */
    public static void checkWorkerThread() {
        checkNotMainThread();
    }

    public static void checkNetworkState() {
        checkNotMainThread();
    }

    public static void checkConnection() {
        checkNotMainThread();
    }

    public static void prepareBilling() {
        checkNotMainThread();
    }

    public static void update() {
        checkNotMainThread();
    }

    // ---- the screen ----

    public static DisplayMetrics getDisplayMetrics() {
        // Metrics of the application's resources, which every screen-size and density helper below
        // reads.
        return context().getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    public static float getDisplayDensity() {
        return getDensity();
    }

    public static float getScreenDensity() {
        return getDensity();
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * getDensity());
    }

    public static int dpToPixel(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPixels(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPixels(float dp) {
        return dpToPx(dp);
    }

    public static int toPixels(float dp) {
        return dpToPx(dp);
    }

    /**
     * Rounds to the nearest dp: 100 px at density 3.0 gives 33.33, which rounds to 33.
     */
    public static int pxToDp(float px) {
        return Math.round(px / getDensity());
    }

    public static int toDp(float px) {
        return pxToDp(px);
    }

    public static int convertWidth(float px) {
        return pxToDp(px);
    }

    /**
     * getDisplayWidth and getWindowWidth below return this same value, as the height getters
     * return heightPixels.
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    public static int getDisplayHeight() {
        return getScreenHeight();
    }

    public static int getWindowWidth() {
        return getScreenWidth();
    }

    public static int getWindowHeight() {
        return getScreenHeight();
    }

    /**
     * The widest an image is shown: the shorter side of the screen.
     */
    public static float getMaxImageWidth() {
        // E.g. a 1080 by 2340 screen gives 1080, whichever way the sides are reported.
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    // ---- the keyboard ----

    public static void hideKeyboard(@Nullable View view) {
        // A null view makes this a no-op.
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Uses the token of the window the view belongs to, with no flags.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and shows the keyboard for it after {@code delayMs}.
     */
    public static void showKeyboardDelayed(@Nullable final View view, long delayMs) {
        if (view == null) {
            return;
        }
        // Runs on the view's thread after the delay; focus is requested before showSoftInput so
        // the keyboard targets this view.
        view.postDelayed(() -> {
            view.requestFocus();
            InputMethodManager manager = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMs);
    }

    /**
     * setKeyboardFocus, showKeyboard, showSoftKeyboardDelayed and showSoftKeyboard all behave
     * exactly like showKeyboardDelayed.
     */
    public static void setKeyboardFocus(@Nullable View view, long delayMs) {
        showKeyboardDelayed(view, delayMs);
    }

    public static void showKeyboard(@Nullable View view, long delayMs) {
        showKeyboardDelayed(view, delayMs);
    }

    public static void showSoftKeyboardDelayed(@Nullable View view, long delayMs) {
        showKeyboardDelayed(view, delayMs);
    }

    public static void showSoftKeyboard(@Nullable View view, long delayMs) {
        showKeyboardDelayed(view, delayMs);
    }

    // ---- the device ----

    public static String getAndroidId() {
        // The secure-settings Android ID; getDeviceId returns the same string.
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId() {
        return getAndroidId();
    }

    public static String getDeviceDescription() {
        // The manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The emails of the device's Google accounts, comma separated; empty when there are none.
     */
    public static String getDeviceAccountEmails() {
        List<String> emails = new ArrayList<>();
        try {
            // Only accounts of this type whose names match the email pattern are kept.
            for (android.accounts.Account account : android.accounts.AccountManager.get(context())
                    .getAccountsByType("com.google")) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            // Without the accounts permission the emails gathered so far, usually none, are
            // returned.
            LOG.info("getDeviceAccountEmails - no permission", null);
        }
        // Joined with a bare comma and no spaces; no matching accounts gives the empty string.
        return TextUtils.join(",", emails);
    }

    // ---- the app ----

    public static void finishActivity(@Nullable Activity activity) {
        // Skips an activity already finishing, so finish is not called on it twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Closes every screen of the app's task.
     */
    public static void exitApp(@Nullable Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
    }

    /**
     * Starts the app anew from its launcher screen, above nothing.
     */
    public static void restartApp() {
        Context context = context();
        // The launch intent is null when the package has no launcher activity, and then nothing
        // starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is needed to start from the application context, and CLEAR_TASK removes the
            // task's old screens so the launcher screen is the only one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The app's storage went away: the app closes its screens.
     */
    public static void onStorageUnmounted(final Activity activity, Handler handler) {
        // Posted, so the screens close later on the handler's thread, not inside the caller.
        handler.post(() -> exitApp(activity));
    }

    public static boolean copyToClipboard(Context context, @Nullable String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing is copied and false comes back for null text or when there is no clipboard
        // service.
        if (clipboard == null || text == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    public static boolean copyLink(Context context, @Nullable String link) {
        return copyToClipboard(context, link);
    }

    public static boolean isSameIntent(@Nullable Intent a, @Nullable Intent b) {
        // Identity first covers two nulls; filterEquals compares action, data, type, class and
        // categories but not extras.
        return a == b || (a != null && b != null && a.filterEquals(b));
    }

    public static boolean isSameRoute(@Nullable Intent a, @Nullable Intent b) {
        return isSameIntent(a, b);
    }

    /**
     * Inserts the rows into the account's content at {@code uri}; returns how many were inserted.
     */
    public static int bulkInsert(Account account, @Nullable List<ContentValues> values, boolean notify, Uri uri) {
        // Null or empty input returns 0 without calling the provider.
        if (values == null || values.isEmpty()) {
            return 0;
        }
        return account.providerWriter().bulkInsert(uri, values.toArray(new ContentValues[0]));
    }

    /**
     * An SQL list of one placeholder for each value, "(?,?)": the values go with the selection arguments.
     */
    public static String buildInClause(Collection<String> values) {
        StringBuilder clause = new StringBuilder("(");
        // One placeholder per value: three values give "(?,?,?)", and an empty collection gives
        // "()".
        for (int i = 0; i < values.size(); i++) {
            clause.append(i == 0 ? "?" : ",?");
        }
        return clause.append(')').toString();
    }

    /**
     * An SQL list "('a','b')" of the values, each quoted.
     */
    public static String toInClause(Collection<String> values) {
        StringBuilder clause = new StringBuilder("(");
        for (String value : values) {
            // Nothing has been appended while the length is 1, so the first value gets no comma;
            // quotes inside are doubled, so a, O'Neil gives ('a','O''Neil').
            clause.append(clause.length() == 1 ? "" : ",").append('\'').append(value.replace("'", "''")).append('\'');
        }
        return clause.append(')').toString();
    }

    // ---- the login checks: 1 valid, 2 not a valid user name, 3 not a valid email ----

    public static int checkUsername(@Nullable String username) {
        // Null, empty or blank input is an invalid user name.
        if (username == null || username.trim().isEmpty()) {
            return INVALID_USERNAME;
        }
        String value = username.trim();
        // Any '@' sends the input down the email path, where a malformed address gets
        // INVALID_EMAIL, not INVALID_USERNAME.
        if (value.contains("@")) {
            return Patterns.EMAIL_ADDRESS.matcher(value).matches() ? VALID : INVALID_EMAIL;
        }
        // Lowercased with Locale.US before matching, so "Bob_1" passes as "bob_1" while "_bob"
        // still fails.
        return USERNAME.matcher(value.toLowerCase(Locale.US)).matches() ? VALID : INVALID_USERNAME;
    }

    /**
     * normalizeEmail, getLoginInputType and getAccountType give exactly checkUsername's result.
     */
    public static int normalizeEmail(@Nullable String email) {
        return checkUsername(email);
    }

    public static int getLoginInputType(@Nullable String input) {
        return checkUsername(input);
    }

    public static int getAccountType(@Nullable String input) {
        return checkUsername(input);
    }

    /**
     * 1 when the password is valid and equals its confirmation, else 2.
     */
    public static int checkPassword(@Nullable String password, @Nullable String confirmation) {
        // Not trimmed; a null password, one failing the pattern, or a null or different
        // confirmation all give 2.
        return password != null && PASSWORD.matcher(password).matches() && password.equals(confirmation) ? VALID
                : INVALID_USERNAME;
    }

    public static int validatePassword(@Nullable String password, @Nullable String confirmation) {
        return checkPassword(password, confirmation);
    }

    /**
     * The SHA-1 of the token, in hex.
     */
    public static String hashToken(@Nullable String token) {
        try {
            // String.valueOf turns a null token into the text "null", which is then hashed; the
            // result is always 40 hex digits.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.valueOf(token).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte gives two digits even for negative bytes, since Formatter treats
                // the byte as unsigned.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java platforms must support both SHA-1 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    // ---- URIs ----

    private static boolean isScheme(@Nullable Uri uri, String scheme) {
        // The scheme is compared ignoring case; a null URI or one with no scheme gives false.
        return uri != null && scheme.equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isContentUri(@Nullable Uri uri) {
        return isScheme(uri, ContentResolver.SCHEME_CONTENT);
    }

    public static boolean isFileUri(@Nullable Object uri) {
        // Objects other than Uri are turned into strings and must start with "file:" exactly, case
        // included.
        return uri != null && (uri instanceof Uri ? isScheme((Uri) uri, ContentResolver.SCHEME_FILE)
                : String.valueOf(uri).startsWith("file:"));
    }

    /** A URI of the app's own content provider. */
    public static boolean isContentProviderUri(@Nullable Uri uri) {
        // The authority must equal the constant exactly.
        return isContentUri(uri) && PROVIDER_AUTHORITY.equals(uri.getAuthority());
    }

    public static boolean isAccountUri(@Nullable Uri uri) {
        return isContentProviderUri(uri);
    }

    private static boolean hasSegment(@Nullable Uri uri, String segment) {
        // The segment may appear anywhere in the path, not only first.
        return isContentProviderUri(uri) && uri.getPathSegments().contains(segment);
    }

    public static boolean isNoteResourceUri(@Nullable Uri uri) {
        return hasSegment(uri, "resources");
    }

    public static boolean isResourceUri(@Nullable Uri uri) {
        return hasSegment(uri, "resources");
    }

    public static boolean isLinkedNoteUri(@Nullable Uri uri) {
        return hasSegment(uri, "linkednotes");
    }

    public static boolean isSharedNoteUri(@Nullable Uri uri) {
        return hasSegment(uri, "sharednotes");
    }

    /** A resource of a note whose draft may be open: copying it takes the note's lock. */
    public static boolean requiresLock(@Nullable Uri uri) {
        // Exactly isNoteResourceUri: any app provider URI with a "resources" segment.
        return isNoteResourceUri(uri);
    }

    public static boolean isDocumentUri(@Nullable Uri uri) {
        // && binds before ||: true for the downloads documents authority, or for any content URI
        // with a "document" path segment.
        return isContentUri(uri) && "com.android.providers.downloads.documents".equals(uri.getAuthority())
                || isContentUri(uri) && uri.getPathSegments().contains("document");
    }

    public static boolean isMediaUri(@Nullable Uri uri) {
        // True only for content URIs whose authority is exactly "media".
        return isContentUri(uri) && "media".equals(uri.getAuthority());
    }

    private static String mimeType(@Nullable Uri uri) {
        if (uri == null) {
            return "";
        }
        // Only content URIs ask the content resolver; when that gives null, or the URI is not
        // content, the type comes from the file extension.
        String type = isContentUri(uri) ? context().getContentResolver().getType(uri) : null;
        if (type == null) {
            String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // The extension is lowercased first, so a path ending in ".MP4" still maps to a video
            // type.
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        // Never null, so the startsWith checks below need no null test; an unknown type gives ""
        // and every kind check then fails.
        return type == null ? "" : type;
    }

    public static boolean isImageUri(@Nullable Uri uri) {
        return mimeType(uri).startsWith("image/");
    }

    public static boolean isVideoUri(@Nullable Uri uri) {
        return mimeType(uri).startsWith("video/");
    }

    public static boolean isVideoMediaUri(@Nullable Uri uri) {
        // Needs both the media authority and a video MIME type.
        return isMediaUri(uri) && isVideoUri(uri);
    }

    public static boolean isAudioUri(@Nullable Uri uri) {
        return mimeType(uri).startsWith("audio/");
    }

    public static boolean isVideoUriString(@Nullable String uri) {
        // A null string is not a video.
        return uri != null && isVideoUri(Uri.parse(uri));
    }

    public static boolean isVideoFilePath(@Nullable String path) {
        return isVideoUriString(path);
    }

    // ---- files ----

    private static File tempDir() {
        // The folder is made on first use; a failed mkdirs is only logged, so creating a file in
        // it later fails instead.
        File dir = new File(context().getCacheDir(), "temp");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LOG.warn("tempDir - couldn't create " + dir, null);
        }
        return dir;
    }

    public static String getTempPath() {
        // Only a path with a random UUID name: the file itself is not created.
        return new File(tempDir(), UUID.randomUUID().toString()).getAbsolutePath();
    }

    public static File createTempFile() throws IOException {
        // Creates a new empty file named "tmp" plus random digits plus ".tmp", since a null suffix
        // means ".tmp".
        return File.createTempFile("tmp", null, tempDir());
    }

    public static File newTempFile() throws IOException {
        return createTempFile();
    }

    /**
     * The file {@code name} in the temp folder, made empty when {@code create}.
     */
    public static File createTempFile(String name, boolean create) throws IOException {
        File file = new File(tempDir(), name);
        // An existing file is returned as it is, not emptied; only a missing file is created, and
        // a failed create throws.
        if (create && !file.exists() && !file.createNewFile()) {
            throw new IOException("Couldn't create " + file);
        }
        return file;
    }

    public static File getTempFile(String name, boolean create) throws IOException {
        return createTempFile(name, create);
    }

    public static File createCacheFile(String name, boolean create) throws IOException {
        return createTempFile(name, create);
    }

    /**
     * The path, its folder made first when {@code createParent}.
     */
    public static String getFilePath(String path, boolean createParent) {
        File parent = new File(path).getParentFile();
        // A bare name has no parent, so nothing is made; a failed mkdirs is only logged and the
        // path comes back unchanged either way.
        if (createParent && parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            LOG.warn("getFilePath - couldn't create " + parent, null);
        }
        return path;
    }

    /**
     * A new file for a camera picture, as a URI.
     */
    public static Uri createTempUri(boolean image) {
        // The file is not created; only the URI is returned, with ".jpg" when image is true and no
        // extension otherwise.
        return Uri.fromFile(new File(tempDir(), UUID.randomUUID() + (image ? ".jpg" : "")));
    }

    public static Uri createImageUri(boolean image) {
        return createTempUri(image);
    }

    public static Uri createImageOutputUri(boolean image) {
        return createTempUri(image);
    }

    public static String formatFileSize(long bytes) {
        // The short form rounds more coarsely than getFriendlySize's formatFileSize.
        return Formatter.formatShortFileSize(context(), bytes);
    }

    public static String getFriendlySize(long bytes) {
        return Formatter.formatFileSize(context(), bytes);
    }

    // ---- bitmaps ----

    /**
     * The bitmap as a JPEG of at most {@code maxBytes}, its quality lowered until it fits.
     */
    public static byte[] compressToBytes(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        do {
            // Reset so each try holds only that quality's output.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Qualities 100, 90 down to 10 are tried: ten passes at most, and the last output is
            // returned even when it is still over maxBytes.
            quality -= 10;
        } while (out.size() > maxBytes && quality > 0);
        return out.toByteArray();
    }

    public static byte[] toThumbData(Bitmap bitmap, int maxBytes) {
        // Shrinks by raw pixel bytes first, so the JPEG pass usually fits in fewer tries.
        return compressToBytes(shrinkBitmap(bitmap, maxBytes), maxBytes);
    }

    /**
     * The bitmap scaled down until its pixels take at most {@code maxBytes}.
     */
    public static Bitmap shrinkBitmap(Bitmap bitmap, int maxBytes) {
        int bytes = bitmap.getByteCount();
        if (bytes <= maxBytes) {
            return bitmap;
        }
        // Bytes grow with area, so each side scales by the square root: a 1000 by 1000 ARGB_8888
        // bitmap has 4,000,000 bytes, and a limit of 1,000,000 gives scale 0.5 and 500 by 500.
        double scale = Math.sqrt((double) maxBytes / bytes);
        // The casts round down and Math.max keeps each side at least one pixel.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    // ---- places ----

    /**
     * The place's name ("street, city, country"), or null when the geocoder has none.
     */
    @Nullable
    public static String getAddressFromLocation(Context context, double latitude, double longitude) {
        // Without a geocoder service no lookup is attempted.
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // Asks for one result only; only that first address is used.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            List<String> parts = new ArrayList<>();
            // Street, city and country in that order, skipping empty ones: no street gives "city,
            // country".
            for (String part : new String[]{address.getThoroughfare(), address.getLocality(), address.getCountryName()}) {
                if (!TextUtils.isEmpty(part)) {
                    parts.add(part);
                }
            }
            return parts.isEmpty() ? null : TextUtils.join(", ", parts);
        } catch (IOException | IllegalArgumentException e) {
            LOG.info("getAddressFromLocation - " + e, null);
            return null;
        }
    }

    @Nullable
    public static String getLocationName(Context context, double latitude, double longitude) {
        return getAddressFromLocation(context, latitude, longitude);
    }

    @Nullable
    public static String getLocationLabel(Context context, double latitude, double longitude) {
        return getAddressFromLocation(context, latitude, longitude);
    }

    /**
     * Opens the login screen; its result comes back to the activity under {@code requestCode}.
     */
    public static void openLogin(Activity activity, int requestCode, boolean fromThirdParty) {
        Intent intent = new Intent(activity, LandingActivityV7.class);
        // The login screen's result comes back to the activity's onActivityResult under
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * True when an account is logged in; else it opens the login screen and returns false.
     */
    public static boolean ensureLoggedIn(Activity activity, int requestCode, boolean fromThirdParty) {
        // Asks the account manager whether any account is logged in.
        if (Global2.accountManager().isLoggedIn()) {
            return true;
        }
        openLogin(activity, requestCode, fromThirdParty);
        return false;
    }

    /** True on a large (not extra-large) screen. */
    public static boolean isLargeScreen(Context context) {
        // Forwards to TabletDetector.isLargeScreen.
        return com.evernote.util.TabletDetector.isLargeScreen();
    }

    /** True on a store's demo device (Android's retail demo user), where no upsell is shown. */
    public static boolean isBrickAndMortar(Context context) {
        // isDemoUser exists only from API 25, so older devices report false without calling it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        android.os.UserManager userManager = (android.os.UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.isDemoUser();
    }

    /** The account's upload quota in this cycle: bytes used, the limit, the percent used and the cycle's end time. */
    public static UpsellInfo getUpsellInfo(com.evernote.client.AccountInfo2 info) {
        // Uploaded bytes, the upload limit and the cycle's end are read from the account info.
        return new UpsellInfo(info.getUploaded(), info.getUploadLimit(), info.getUploadLimitEnd());
    }

    public static final class UpsellInfo {
        public final long usage;
        public final long limit;
        public final int percent;
        /** The end of the upload cycle, in milliseconds. */
        public final long timeRemaining;

        UpsellInfo(long usage, long limit, long timeRemaining) {
            this.usage = usage;
            this.limit = limit;
            // Integer division truncates: 750 of 1000 gives 75, 999 gives 99; a limit of zero or
            // less gives 0 to avoid dividing by zero.
            this.percent = limit > 0 ? (int) (usage * 100 / limit) : 0;
            this.timeRemaining = timeRemaining;
        }

        public int getPercentUsed() {
            return percent;
        }

        /** Near the quota: three quarters used. */
        public boolean isUpgradeEligible(com.evernote.client.AccountInfo2 info) {
            // Can hold with percent above 100 when usage passes the limit.
            return percent >= 75;
        }

        /** The quota is reached. */
        public boolean isDowngradeEligible(com.evernote.client.AccountInfo2 info) {
            // A limit of zero or less never counts as reached; usage equal to the limit does.
            return limit > 0 && usage >= limit;
        }
    }
}
