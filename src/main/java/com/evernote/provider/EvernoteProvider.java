/*
 * Serves per-account note data through a content provider, guarded by an access check that runs
 * before insert, bulkInsert, update, delete, query, openFile and openAssetFile. After the check,
 * each call picks an account from the user id in the URI, strips the user prefix, and hands the
 * request to that account's reader, writer, deleter or local store. checkAccess admits a caller in
 * one of these ways: same process uid, a static granted-uid set, a time-limited read whitelist
 * kept in shared preferences, a fixed package-name set, or a signing certificate that matches this
 * app's. Otherwise it throws SecurityException. The static collections are shared by every
 * instance, and each is guarded by synchronizing on itself.
 */
package com.evernote.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.AppServices;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.MimeUtil;
import com.obnevio.oldEverTask.R;
import app.sharing.model.SharePrivilege;
import app.provider.uri.ProviderUriCodes;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Note:
 * the URI in this method is public uri from interface
 * the URI may not be the URI for query, so we should use it to get UriCode and recreate the one for query.
 */
public class EvernoteProvider extends ContentProvider {

    /**
     * Logger used by this provider for debug traces and for the exceptions it logs and swallows.
     */
    protected static final logging.Logger2
            log = new logging.Logger2(EvernoteProvider.class.getSimpleName(), null);
    /**
     * Package-visible alias of the same logger instance, so code elsewhere in the package logs
     * under the same tag.
     */
    static final logging.Logger2 LOGGER = log;
    /**
     * 记录调用方uid被授予访问的时间
     */
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, Long> uidGrantTimes = new HashMap<>();

    /**
     * 白名单uri及其加入时间
     */
    private static final HashMap<String, Long> whitelistUris = new HashMap<>();

    /**
     * Uid of the process hosting this provider. checkAccess lets calls from this uid through
     * unchecked, and getAccountForUri reports a missing user id only for such calls.
     */
    private static final int ownUid = android.os.Process.myUid();
    /**
     * Uids admitted for the life of the process. Entries are added here (through allowUid or a
     * passed package or signature check) and are never removed, so later calls from the same uid
     * skip all further checks.
     */
    private static final HashSet<Integer> grantedUids = new HashSet<>();

    /**
     * Package names that checkAccess admits by name alone, without comparing signatures; a match
     * also adds the uid to grantedUids.
     */
    private static final HashSet<String> trustedPackages = new HashSet<>();

    //受信任的应用包名
    static {
        trustedPackages.add("com.evernote.widget");
        trustedPackages.add("com.evernote.food");
        trustedPackages.add("com.evernote.daltetro");
        trustedPackages.add("com.evernote.daltetro.dev");
        trustedPackages.add("com.evernote.daltetro.beta");
        trustedPackages.add("com.evernote.hello");
        trustedPackages.add("com.mobisystems.editor.office_with_reg");
        trustedPackages.add("com.mobisystems.office");
        trustedPackages.add("com.samsung.android.snote");
        trustedPackages.add("com.sec.android.Kies");
        trustedPackages.add("com.sec.android.app.popupuireceiver");
        trustedPackages.add("com.sec.android.inputmethod");
        trustedPackages.add("com.samsung.android.app.galaxyfinder");
        trustedPackages.add("com.google.android.googlequicksearchbox");
        trustedPackages.add("com.android.quicksearchbox");
        trustedPackages.add("com.evernote.example.intents");
        trustedPackages.add("com.lge.qmemoplus");
        trustedPackages.add("com.lge.systemservice");
        trustedPackages.add("com.lge.qmemoplus.compatible.evernote");
    }

    /**
     * Column order matters: getType reads the mime type at index 1 and the file name at index 2 of
     * cursors built with this projection.
     */
    private static final String[] noteProjection
            = new String[]{"guid", "mime", "filename"};

    static {
        Uri.parse("content://com.evernote.provider");
    }

    /**
     * SQL fragment matching remote notebook rows whose sync_mode is either the ALL or the META
     * share-privilege value.
     */
    public static final String syncModeSelection = "remote_notebooks.sync_mode IN("
            + SharePrivilege.ALL.getValue() + ","
            + SharePrivilege.META.getValue() + ")";

    /**
     * Adds a uid to grantedUids from outside the class, so that uid passes every later checkAccess
     * call without further checks.
     */
    public static void allowUid(int uid) {
        synchronized (grantedUids) {
            grantedUids.add(uid);
        }
    }

    /**
     * Add resource and web url to whitelist.
     *
     * @param uri url for resource or web
     */
    public static void addToWhitelist(Uri uri) {
        // The whole URI string is the key, so only an exact string match is whitelisted later; a
        // URI differing by a query parameter is a separate entry.
        String path = uri.toString();
        synchronized (whitelistUris) {
            SharedPreferences pref = Evernote.getAppContext()
                    .getSharedPreferences("whitelist_uri", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            // Expired entries are removed through the same editor that records the new one, so the
            // removals and the new key are written by the single apply below.
            pruneWhitelist(edit);
            long now = System.currentTimeMillis();
            // The in-memory map and the preferences file are written under the same lock, so
            // onCreate in a later process reloads what isWhitelisted sees now.
            whitelistUris.put(path, now);

            edit.putLong(path, now);
            edit.apply();
        }
    }

    /**
     * This method will throw exception for unauthorized access.
     * The methods that need to be checked at least contain these
     * {@code insert()}
     * {@link ContentProvider#openAssetFile(Uri, String)},
     * {@link ContentProvider#openFile(Uri, String)},
     * {@code query()},
     * {@code update()},
     * {@code bulkInsert()},
     * {@code delete()}.
     */
    static void checkAccess(Context context, Uri uri, String mode) {
        /**
         * 获得了调用状态的应用程序的用户ID
         */
        int callingUid = Binder.getCallingUid();
        /**
         * Server 自身调用 所以不用检查
         */
        if (callingUid == ownUid) {
            // Calls made from this provider's own process are never restricted.
            return;
        }
        synchronized (grantedUids) {
            // Uids that passed a package or signature check earlier return here without any
            // package manager lookups.
            if (grantedUids.contains(callingUid)) {
                return;
            }
        }
        /**
         * 读取
         */
        if ("r".equals(mode)) {
            // Expired whitelist entries are dropped before the lookup, so a URI older than the
            // prune window no longer counts even if it was never removed explicitly.
            pruneWhitelist(null);
            /**
             * uri在白名单中
             */
            if (isWhitelisted(uri)) {
                synchronized (uidGrantTimes) {
                    // Records when this uid last read a whitelisted URI; the time check below uses
                    // it to let the same uid reach the resource list URIs for a short while
                    // afterwards.
                    uidGrantTimes.put(callingUid, System.currentTimeMillis());
                }
                return;
            }
        }


        PackageManager pm = Evernote.getAppContext().getPackageManager();
        // A uid can be shared by several packages, so every package returned here is checked
        // below.
        String[] packages = pm.getPackagesForUid(callingUid);
        /**
         * callingUid没有对应的包名则不合法
         */
        if (packages == null || packages.length == 0) {
            throw new SecurityException("permission denial for uid:" + callingUid);
        }

        for (String pkg : packages) {
            // A match adds the uid to grantedUids, so this package list is consulted only on the
            // first call from that uid.
            if (!TextUtils.isEmpty(pkg) && trustedPackages.contains(pkg)) {
                log.debug("Package: " + pkg + " opening file", null);
                synchronized (grantedUids) {
                    grantedUids.add(callingUid);
                }
                return;
            }
        }

        Signature[] clientSignatures = null;
        Signature serverSignatures = null;

        /**
         * 调用方与本应用必须以同样的key签名
         */
        try {
            // Reads this app's own signing certificates; only the first one is kept and compared
            // against each caller package's first certificate below.
            clientSignatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            serverSignatures = clientSignatures[0];
        } catch (Throwable e) {
            log.error("", e);
            // If this app's own signatures cannot be read, every caller that got this far is
            // denied.
            throw new SecurityException("permission denial for uid:" + callingUid);
        }

        String title = "";

        for (String pkg : packages) {
            if (!TextUtils.isEmpty(pkg)) {
                try {
                    // A lookup failure for one package is logged and the loop moves on to the next
                    // package, instead of failing the whole check.
                    clientSignatures = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
                    if (clientSignatures != null && clientSignatures.length != 0) {
                        //判断client的签名是否和server的签名相等
                        if (serverSignatures.equals(clientSignatures[0])) {
                            synchronized (grantedUids) {
                                grantedUids.add(callingUid);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    log.error("", e);
                }
                // title ends up as the last non-empty package that did not match; it is used as
                // the label in the tracking event and the exception message.
                title = pkg;
            }
        }

        synchronized (uidGrantTimes) {
            // Fallback for uids that recently read a whitelisted URI: within 60000 ms of that
            // read, the uid may still reach the resource list URI or the linked resource list URI
            // (exact Uri equality only). For example, a read recorded 30000 ms ago allows
            // resourcesUri, while one recorded 61000 ms ago is removed and the call is denied.
            Long time = uidGrantTimes.get(callingUid);
            if (time == null) {
                //pass
            } else {
                long deltaTime = System.currentTimeMillis() - time;
                // A negative delta means the clock moved backwards; such a record is treated as
                // expired rather than trusted indefinitely.
                if (deltaTime > 60000 || deltaTime < 0) {
                    uidGrantTimes.remove(callingUid);
                } else if (ProviderUris.ResourceUris.resourcesUri.equals(uri)
                        || ProviderUris.LinkedResourceUris.linkedResourcesUri.equals(uri)) {
                    return;
                }
            }
        }

        // Every denial is tracked as an event before the SecurityException is thrown.
        Tracker2.trackEvent("internal_android",
                "invalid_access",
                title,
                0L);
        throw new SecurityException("permission denial for caller uid:" + callingUid +
                " caller package:" + title + " uri: " + uri);
    }

    /**
     * Remove outdated uris from whitelist.
     */
    private static boolean pruneWhitelist(SharedPreferences.Editor edit) {
        // Removes whitelist entries whose age is at least 14400000 ms (four hours) or negative,
        // from both the map and the preferences file. If the caller supplies an editor, the
        // removals go into it and the caller must apply it; if null is passed, an editor is
        // created only when something expires, and it is applied here. The result is true if any
        // entry was removed.
        boolean changed = false;
        SharedPreferences sp = null;
        try {
            long now = System.currentTimeMillis();
            // The lock is reentrant, so addToWhitelist can call this while it already holds the
            // whitelistUris monitor.
            synchronized (whitelistUris) {
                Iterator<Map.Entry<String, Long>> it = whitelistUris.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Long> entry = it.next();
                    long deltaTime = now - entry.getValue();
                    if (deltaTime >= 14400000L || deltaTime < 0) {
                        if (edit == null) {
                            sp = Evernote.getAppContext()
                                    .getSharedPreferences("whitelist_uri", Context.MODE_PRIVATE);
                            edit = sp.edit();
                        }
                        edit.remove(entry.getKey());
                        it.remove();
                        changed = true;
                    }
                }
            }
            // sp is set only when this method created its own editor, so a caller-supplied editor
            // is left for the caller to apply together with its own changes.
            if (sp != null) {
                edit.apply();
            }
        } catch (Throwable t) {
            // Failures are logged and swallowed; the return value then only reflects entries
            // removed before the failure.
            log.error("", t);
        }
        return changed;
    }

    /**
     * Picks the account named by the user id embedded in the URI. It falls back to the default
     * account when the URI is null, has no user id (getUserId returns -1), or names an unknown
     * account.
     */
    private Account getAccountForUri(@Nullable Uri uri) {
        if (uri == null) {
            return AppServices.defaultAccount();
        }

        /**
         * 根据uri中的用户id获取
         */
        Account account = null;
        int userId = ProviderUriCodes.matcher.getUserId(uri);
        if (userId != -1) {
            account = AppServices.accountManager().getAccount(userId);

        }
        if (account == null) {
            /**
             * 本应用自身调用时上报错误
             */
            int callingUid = Binder.getCallingUid();
            // A missing or unknown user id is reported as an error only for calls from this
            // process; external callers get the default account without a report.
            if (callingUid == ownUid) {
                ErrorReporter.report(
                        new IllegalArgumentException(
                                new StringBuilder()
                                        .append("user id was omitted: ")
                                        .append(uri.toString())
                                        .toString()));
            }

            return AppServices.defaultAccount();
        }
        return account;
    }

    /**
     * Copies the raw script to the file when the file is missing or older than the installed app,
     * through a temp file that is then moved into place.
     */
    private void copyScriptIfStale(int rawId, File scriptFile) throws IOException {
        // The script is recopied whenever the app has been installed or updated after the file was
        // last written, so a new build replaces the old script.
        if (!scriptFile.exists() || isOlderThanInstall(scriptFile)) {
            // Copying to a temp file and renaming it means a reader never opens a half-written
            // script; if the rename fails, an IOException is raised and the old file is left in
            // place.
            File tmpFile = new File(scriptFile.getPath() + ".tmp");
            FileUtils.copyStream(getContext().getResources().openRawResource(rawId), tmpFile);
            if (!tmpFile.renameTo(scriptFile)) {
                throw new IOException("Couldn't move " + tmpFile + " to " + scriptFile);
            }
        }
    }

    /**
     * Returns true when the file's modification time is earlier than the package's lastUpdateTime.
     * If the package lookup fails, it also returns true, which forces a fresh copy.
     */
    private boolean isOlderThanInstall(File file) {
        try {
            long updated = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).lastUpdateTime;
            return file.lastModified() < updated;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * Matches the exact URI string only, under the same lock used by addToWhitelist and
     * pruneWhitelist.
     */
    private static boolean isWhitelisted(Uri uri) {
        String uriStr = uri.toString();

        synchronized (whitelistUris) {
            return whitelistUris.containsKey(uriStr);
        }
    }

    /**
     * Notifies content observers of the given URI with no observer excluded.
     */
    public static void notifyUriChanged(Uri uri, Context context) {
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Builds a one-row cursor for URI code 100, where path segment 1 is a preference key that must
     * exist in AppPreferences.defaultValues; the key's mapped int is passed as the first cursor
     * value. For "is_loggedin" the row carries 1 and a null name; for "username" it carries 0 and
     * the account's user name. Other known keys get 0 and null. The result is null when the code
     * is not 100, the key is unknown, or for the two login keys when there is no logged-in, valid
     * account.
     */
    static Cursor queryLoginInfo(Uri uri) {
        int uriCode = ProviderUriCodes.matcher.match(uri);
        List<String> pathSegments = uri.getPathSegments();
        Cursor cursor = null;
        if (uriCode == 100) {
            // Segment 1 is read without a size check; query only routes here after confirming at
            // least two segments.
            String key = pathSegments.get(1);
            if (AppPreferences.defaultValues.containsKey(key)) {
                int code = AppPreferences.defaultValues.get(key);

                int isloggedin = 0;
                String username = null;

                if (key.equals("is_loggedin") || key.equals("username")) {
                    Account account = AppServices.accountManager().getAccount();

                    if (account == null || !account.isLoggedIn() || !account.isValid()) {
                        return null;
                    }
                    if (key.equals("is_loggedin")) {
                        isloggedin = 1;
                        username = null;
                    } else if (key.equals("username")) {
                        isloggedin = 0;
                        username = account.getInfo().getUsername();
                    }
                }

                int noFlags = ProviderCacheUtils.NO_FLAGS;
                cursor = new SingleRowCursor(code, isloggedin, 0, username);
            }
        }
        return cursor;
    }

    /**
     * Delegates to the account's writer with the user prefix removed, then always notifies
     * observers of the stripped URI, even when nothing was inserted.
     */
    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
        checkAccess(getContext(), uri, "");
        Account account = getAccountForUri(uri);
        Uri contentUri = ProviderUris.stripUserPrefix(uri);

        int result = account.providerWriter().bulkInsert(contentUri, values);
        notifyUriChanged(contentUri, getContext());
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkAccess(getContext(), uri, "");
        Account account = getAccountForUri(uri);
        Uri contentUri = ProviderUris.stripUserPrefix(uri);

        int result = account.providerDeleter().delete(contentUri, selection, selectionArgs);
        if (result > 0) {
            notifyUriChanged(contentUri, getContext());
        }
        return result;
    }

    /**
     * Maps a URI code to a MIME type. The account is resolved before the prefix is stripped
     * because some codes need a database lookup in that account; any code not listed throws
     * IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        Account account = getAccountForUri(uri);
        uri = ProviderUris.stripUserPrefix(uri);
        int code = ProviderUriCodes.matcher.match(uri);

        switch (code) {
            case 1000:
            case 1030:
            case 1024:
            case 1025:
            case 1012:
            case 1013:
            case 2003:
            case 3003:
            case 7000:
            case 7001:
            case 12000:
                return "vnd.android.cursor.dir/note";
            case 1001:
                return "vnd.android.cursor.item/note";
            case 1002:
            case 3000:
                return "vnd.android.cursor.dir/tag";
            case 3001:
                return "vnd.android.cursor.item/tag";
            case 1003:
            case 13007:
                return "text/enml";
            case 1004:
            case 1005:
            case 1022:
            case 13008:
            case 13009:
            case 13025:
                return "text/html";
            case 1008:
            case 5008:
            case 13014:
            case 14008:
                return "vnd.android.cursor.item/notethumbnail";
            case 1009:
            case 5007:
            case 13015:
            case 14007:
                return "image/jpeg";
            case 1010:
            case 5000:
                return "vnd.android.cursor.dir/resource";
            // The type depends on the stored resource: path segment 1 is the note guid and segment
            // 3 is the content hash as hex, compared case-insensitively by lowercasing hex(hash)
            // in SQL.
            case 1011: {
                String noteGuid = uri.getPathSegments().get(1);
                String hashHex = uri.getPathSegments().get(3);
                Cursor cursor = null;
                try {
                    cursor = account.providerReader().query(ProviderUris.ResourceUris.resourcesUri,
                            noteProjection,
                            "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hashHex}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String mimeType = cursor.getString(1);
                        // An empty or generic octet-stream type falls back to a guess from the
                        // stored file name, so a row saved as application/octet-stream with the
                        // name "a.pdf" yields whatever MimeUtil maps that name to.
                        if (TextUtils.isEmpty(mimeType)
                                || "application/octet-stream".equalsIgnoreCase(mimeType)) {
                            String fileName = cursor.getString(2);
                            mimeType = MimeUtil.getMimeTypeFromFileName(fileName);
                        }

                        return mimeType;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // No matching resource row gives a null type rather than an exception.
                return null;
            }
            case 2000:
                return "vnd.android.cursor.dir/notebook";
            case 2001:
                return "vnd.android.cursor.item/notebook";
            case 3008:
                return "vnd.android.cursor.dir/remindernotes";
            case 4000:
            case 10007:
            case 10014:
                return "vnd.android.cursor.dir/savedsearch";
            case 4001:
                return "vnd.android.cursor.item/savedsearch";
            case 5001:
                return "vnd.android.cursor.item/resource";
            // Looks up the resource by the guid in path segment 1, appended to the resource list
            // URI, and applies the same mime fallback as above.
            case 5002: {
                String resourceGuid = uri.getPathSegments().get(1);
                Uri resourceUri = Uri.parse(ProviderUris.ResourceUris.resourcesUri + "/" + resourceGuid);
                Cursor cursor = null;
                try {
                    cursor = account.providerReader().query(resourceUri, noteProjection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String mimeType = cursor.getString(1);
                        if (TextUtils.isEmpty(mimeType)
                                || "application/octet-stream".equalsIgnoreCase(mimeType)) {
                            String fileName = cursor.getString(2);
                            mimeType = MimeUtil.getMimeTypeFromFileName(fileName);
                        }

                        return mimeType;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
            case 5005:
            case 14003:
            case 20008:
                return "image/png";
            case 6000:
                return "vnd.android.cursor.dir/errorlog";
            case 8000:
                return "vnd.android.cursor.dir/snippets";
            case 9000:
                return "vnd.android.cursor.dir/notetag";
            case 10000:
            case 10005:
            case 100000:
                return "vnd.android.cursor.dir/searchfilter";
            case 10001:
            case 16006:
                return "vnd.android.cursor.dir/searchhistory";
            case 10002:
                return "vnd.android.cursor.dir/searchdefinition";
            case 10003:
                return "vnd.android.cursor.dir/searchresult";
            case 10006:
            case 10015:
                return "vnd.android.cursor.dir/recentsearch";
            case 10008:
                return "vnd.android.cursor.dir/notebookcontext";
            case 10009:
                return "vnd.android.cursor.dir/tagcontext";
            case 10010:
                return "vnd.android.cursor.dir/businessfilter";
            case 10011:
                return "vnd.android.cursor.dir/businessnotebookcontext";
            case 10012:
                return "vnd.android.cursor.dir/businesstagcontext";
            case 10013:
                return "vnd.android.cursor.dir/searchfilterall";
            case 11000:
                return "vnd.android.cursor.dir/guidupdate";
            case 13000:
            case 13028:
                return "vnd.android.cursor.dir/linkednotebook";
            case 13002:
                return "vnd.android.cursor.item/linkednotebook";
            case 13005:
            case 13012:
            case 13013:
            case 13039:
            case 16002:
                return "vnd.android.cursor.dir/linkednote";
            case 13006:
                return "vnd.android.cursor.item/linkednote";
            case 13016:
            case 14000:
                return "vnd.android.cursor.dir/linkedresource";
            // Same lookup as the note-guid-and-hash case, but against the linked resource list
            // URI.
            case 13017: {
                String noteGuid = uri.getPathSegments().get(1);
                String hashHex = uri.getPathSegments().get(3);
                Cursor cursor = null;
                try {
                    cursor = account.providerReader().query(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                            noteProjection,
                            "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hashHex}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String mimeType = cursor.getString(1);
                        if (TextUtils.isEmpty(mimeType)
                                || "application/octet-stream".equalsIgnoreCase(mimeType)) {
                            String fileName = cursor.getString(2);
                            mimeType = MimeUtil.getMimeTypeFromFileName(fileName);
                        }

                        return mimeType;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
            case 13018:
            case 16001:
                return "vnd.android.cursor.dir/linkedtag";
            case 13019:
                return "vnd.android.cursor.item/linkedtag";
            case 14001:
                return "vnd.android.cursor.item/linkedresource";
            // Same as the resource guid case, but against the linked resource list URI.
            case 14002: {
                String linkedResourceGuid = uri.getPathSegments().get(1);
                Uri linkedResourceUri = Uri.parse(ProviderUris.LinkedResourceUris.linkedResourcesUri
                        + "/" + linkedResourceGuid);
                Cursor cursor = null;
                try {
                    cursor = account.providerReader().query(linkedResourceUri, noteProjection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String mimeType = cursor.getString(1);
                        if (TextUtils.isEmpty(mimeType)
                                || "application/octet-stream".equalsIgnoreCase(mimeType)) {
                            String fileName = cursor.getString(2);
                            mimeType = MimeUtil.getMimeTypeFromFileName(fileName);
                        }

                        return mimeType;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
            case 15000:
                return "vnd.android.cursor.dir/linkednotetag";
            case 18000:
                return "vnd.android.cursor.dir/syncstate";
            case 18001:
                return "vnd.android.cursor.dir/syncerror";
            case 19000:
                return "vnd.android.cursor.dir/searchindex";
            case 20000:
            case 20001:
                return "text/javascript";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Delegates to the account's writer; unlike bulkInsert, update and delete, no change
     * notification is sent from here.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        checkAccess(getContext(), uri, "");
        Account account = getAccountForUri(uri);
        Uri strippedUri = ProviderUris.stripUserPrefix(uri);

        return account.providerWriter().insert(strippedUri, contentValues);
    }

    /**
     * The shared app context is set from this provider when the application has not set it yet,
     * preferring the application context when one is available.
     */
    @Override
    public boolean onCreate() {
        if (Evernote.getAppContext() == null) {
            if (getContext().getApplicationContext() != null) {
                Evernote.setAppContext(getContext().getApplicationContext());
            } else {
                Evernote.setAppContext(getContext());
            }
        }

        try {
            // Reloads the persisted whitelist into the static map on startup; every stored value
            // is cast to Long, and any failure is ignored, leaving whatever was loaded before it.
            SharedPreferences pref = Evernote.getAppContext()
                    .getSharedPreferences("whitelist_uri", Context.MODE_PRIVATE);
            synchronized (whitelistUris) {
                Set<? extends Map.Entry<String, ?>> set = pref.getAll().entrySet();
                for (Map.Entry<String, ?> entry : set) {
                    whitelistUris.put(entry.getKey(), (Long) entry.getValue());
                }
            }
        } catch (Throwable ignored) {
        }
        log.debug("Provider+++++onCreate()", null);
        // Returning true reports a successful start even if the whitelist could not be loaded.
        return true;
    }

    /**
     * Some codes are served as bundled drawable or raw resources; every other code, including the
     * two script codes after they gain a user id, falls through to openFile.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        checkAccess(getContext(), uri, mode);
        // The code is matched on the URI as received, before any user prefix is stripped.
        int code = ProviderUriCodes.matcher.match(uri);
        Resources res = getContext().getResources();
        switch (code) {
            case 20000:
            case 20001:
                try {
                    log.debug("preppending user id", null);
                    // The default account's user id is added so openFile, which strips the prefix
                    // again, resolves the same account; a failure here surfaces as
                    // FileNotFoundException.
                    uri = ProviderUris.withUserId(uri, AppServices.defaultAccount().getUserId());
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
                break; // break down to parcel file descriptor method
            case 20002:
                try {
                    log.debug("opening audio icon resource", null);
                    return res.openRawResourceFd(R.drawable.ic_attachment_audio);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
            case 20003:
                try {
                    log.debug("opening attachment icon resource", null);
                    return res.openRawResourceFd(R.drawable.ic_attachment_file);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
            case 20004:
                try {
                    log.debug("opening video icon resource", null);
                    return res.openRawResourceFd(R.drawable.ic_attachment_video);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
            case 20005:
                try {
                    log.debug("opening video overlay icon resource", null);
                    return res.openRawResourceFd(R.drawable.videooverlay);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
            case 20006:
                try {
                    return res.openRawResourceFd(R.drawable.editor_check_off);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
            case 20007:
                try {
                    return res.openRawResourceFd(R.drawable.editor_check_on);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
            case 20008:
                try {
                    log.debug("opening overflow icon resource", null);
                    return res.openRawResourceFd(R.drawable.vd_attachment_more_ic);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
            case 20009:
                try {
                    log.debug("opening archive icon resource", null);
                    return res.openRawResourceFd(R.drawable.ic_attachment_zip);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
            case 20010:
                try {
                    log.debug("opening edit icon resource", null);
                    return res.openRawResourceFd(R.drawable.ic_attachment_edit);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
            case 20011:
                try {
                    log.debug("opening open icon resource", null);
                    return res.openRawResourceFd(R.drawable.ic_attachment_open);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
            case 20012:
                try {
                    log.debug("opening play icon resource", null);
                    return res.openRawResourceFd(R.drawable.ic_attachment_play);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
            case 20013:
                try {
                    log.debug("opening post it logo resource", null);
                    return res.openRawResourceFd(R.raw.post_it_logo_xhdpi);
                } catch (Exception e) {
                    log.error("Error opening file", e);
                    throw new FileNotFoundException();
                }
        }

        // openFile runs checkAccess again with the same mode. The descriptor it returns is wrapped
        // starting at offset 0 with unknown length, so the whole file is exposed.
        ParcelFileDescriptor pfd = openFile(uri, mode);
        return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The caller's mode is passed to checkAccess, so only "r" requests can be admitted through
        // the URI whitelist.
        checkAccess(getContext(), uri, mode);
        Account account = getAccountForUri(uri);
        uri = ProviderUris.stripUserPrefix(uri);
        int code = ProviderUriCodes.matcher.match(uri);
        String path = null;
        log.debug("openFile() uri=" + uri + "::mode=" + mode, null);
        // These are the same codes getType maps to image/jpeg. A thumbnail bitmap is rendered into
        // a temporary JPEG, with a generic attachment icon when the account has no thumbnail for
        // the guid in path segment 1.
        if (code == 1009
                || code == 5007
                || code == 13015
                || code == 14007) {
            List<String> segments = uri.getPathSegments();
            File thumbFile = null;
            final String thumbGuid = segments.get(1);
            Bitmap thumbBitmap = ProviderCacheUtils.getThumbnailBitmap(thumbGuid, account);
            if (thumbBitmap == null) {
                thumbBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_attachment_file);
            }
            try {
                // The temp file is created in the cache directory with the guid as its name
                // prefix.
                thumbFile = File.createTempFile(thumbGuid, ".thumb", getContext().getCacheDir());
                BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(thumbFile));
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.close();
                // Only "r" returns a descriptor here. For any other mode path stays null, and the
                // method ends in FileNotFoundException below.
                if (mode.equals("r")) {
                    return ParcelFileDescriptor.open(thumbFile, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } catch (IOException ioe) {
                log.error("Couldn't generate temp file for thumb view, guid:" + thumbGuid, ioe);
            } finally {
                if (thumbFile != null) {
                    // The file is deleted even after a descriptor was returned; the already-open
                    // descriptor still reads the data, and nothing is left in the cache directory.
                    thumbFile.delete();
                }
            }
        } else if (code == 20000) {
            // This returns the JS note script
            log.debug("opening note_script file", null);
            try {
                log.info("jsNote::Start=" + System.currentTimeMillis(), null);
                // The note script is kept as a file under the storage root and refreshed from the
                // bundled raw resource when stale; an IOException leaves path null, so the caller
                // gets FileNotFoundException.
                File scriptFile = new File(AppServices.file().getStorageRoot() + "/.note_script.js");
                copyScriptIfStale(R.raw.js_note_script, scriptFile);
                log.info("jsNote::End=" + System.currentTimeMillis(), null);
                return ParcelFileDescriptor.open(scriptFile, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                log.error("JS_NOTE", e);
            }
        } else if (code == 20001) {
            // This returns the JS edit note script
            log.debug("opening note_script file", null);
            try {
                log.info("jsNote::Start=" + System.currentTimeMillis(), null);
                // Same as the note script, but with the edit-note raw resource and its own file
                // name.
                File scriptFile = new File(AppServices.file().getStorageRoot() + "/.edit_note_script.js");
                copyScriptIfStale(R.raw.js_edit_note_script, scriptFile);
                log.info("jsNote::End=" + System.currentTimeMillis(), null);
                return ParcelFileDescriptor.open(scriptFile, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                log.error("JS_EDIT_NOTE", e);
            }
        } else {
            // For every other code, the account's local store resolves the file path, and it
            // receives the mode as well.
            path = account.getLocalStore().getResourceFilePath(uri, mode);
        }
        if (path == null) {
            throw new FileNotFoundException("path is null");
        }
        File file = new File(path);
        switch (mode) {
            case "r":
                log.info("Reading file: " + file + " with Uri:" + uri, null);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            case "w":
                // A failure to create the file is only logged; the open below uses MODE_CREATE and
                // can still create it.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        log.error("Failed to create file:" + file
                                + " from Uri: " + uri, e);
                    }
                }
                log.info("Writing file: " + file + " with Uri:" + uri, null);
                // Write mode truncates, so the caller replaces the whole file rather than
                // appending to it.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY
                        | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        }
        // Only "r" and "w" are accepted; other modes such as "rw" reach this exception.
        throw new IllegalArgumentException("Unsupported mode " + mode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads are always checked with mode "r", so whitelisted URIs can be queried by uids that
        // pass no other check.
        checkAccess(getContext(), uri, "r");
        Account account = getAccountForUri(uri);
        Uri contentUri = ProviderUris.stripUserPrefix(uri);
        int code = ProviderUriCodes.matcher.match(contentUri);
        boolean loggedinContent = false;
        if (code == 100) {
            List<String> segments = contentUri.getPathSegments();
            // The size check keeps a code-100 URI with too few segments away from queryLoginInfo,
            // which reads segment 1 directly.
            if (segments.size() >= 2) {
                String key = segments.get(1);
                if (TextUtils.equals(key, "is_loggedin") || TextUtils.equals(key, "username")) {
                    loggedinContent = true;
                }
            }
        }

        // The two login keys are answered from account state without touching the database; every
        // other URI, including other code-100 keys, goes to the account's reader.
        return loggedinContent ?
                queryLoginInfo(contentUri)
                : account.providerReader().query(contentUri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkAccess(getContext(), uri, "");

        Account account = getAccountForUri(uri);
        Uri contentUri = ProviderUris.stripUserPrefix(uri);

        int result = account.providerWriter().update(contentUri, values, selection, selectionArgs);
        // Observers are notified only when at least one row changed.
        if (result > 0) {
            notifyUriChanged(contentUri, getContext());
        }

        return result;
    }
}
