package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import android.utils.ContextExtensionsKt;
import app.account.AuthToken;
import app.account.ServiceProvider;
import app.account.User;
import io.reactivex.Single;
import kotlin.Pair;
import errors.EvernoteApiException;
import logging.Logger2;

/**
 * The per-account access to the service: one {@link EvernoteSession} per logged-in account, made from the
 * account's stored URLs and token on first use. As a job service it logs users in and out: "LOG_IN" (and
 * "LOG_IN_OPENID", "REAUTHENTICATE") authenticate the intent's credentials, "COMPLETE_TWO_FACTOR" finishes a login
 * that asked for a second factor, and each answers with a "LOGIN_RESULT" broadcast (status 1 logged in, 4 second
 * factor needed, 0 failed with "error"); "REAUTHENTICATE_FOR_EXPUNGE_USER" checks the credentials of an account to be
 * deleted; "LOG_OUT" removes the intent's account. "SAVE_NOTEBOOK" and "SAVE_STACK" save
 * a notebook or a stack made or renamed on this device, "START_SEARCH_INDEXING" starts the offline search indexer (20
 * seconds later when the intent asks for a delay) and
 * "STOP_SEARCH_INDEXING" stops it (while a sync runs).
 * "GET_REGISTRATION_URLS" names the chosen service's address for new accounts, "REGISTER" creates the intent's account
 * there, "RESET_PASSWORD" has the service mail the intent's user (by name or e-mail) a link to set a new password; each
 * answers with its "_RESULT" broadcast (status 1 done, else failed with "error").
 */
public class EvernoteService extends EvernoteJobIntentService {

    protected static final Logger2 LOG = Logger2.forClass(EvernoteService.class);

    public static final int JOB_ID = 2147000001;
    public static final int DEFAULT_VALUE = 0;

    public static final String ACTION_LOG_IN = "com.obnevio.action.LOG_IN";
    public static final String ACTION_LOG_IN_OPENID = "com.obnevio.action.LOG_IN_OPENID";
    public static final String ACTION_REAUTHENTICATE = "com.obnevio.action.REAUTHENTICATE";
    public static final String ACTION_COMPLETE_TWO_FACTOR = "com.obnevio.action.COMPLETE_TWO_FACTOR";
    public static final String ACTION_LOG_OUT = "com.obnevio.action.LOG_OUT";
    public static final String ACTION_LOGIN_RESULT = "com.obnevio.action.LOGIN_RESULT";
    public static final String ACTION_UPDATE_NOTE_TAGS = "com.obnevio.action.UPDATE_NOTE_TAGS";
    public static final String ACTION_EXPORT_RESOURCES = "com.obnevio.action.EXPORT_RESOURCES";
    public static final String ACTION_GET_BOOTSTRAP_INFO = "com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO";
    public static final String ACTION_GET_BOOTSTRAP_INFO_RESULT = "com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO_RESULT";
    public static final String ACTION_SAVE_NOTEBOOK = "com.obnevio.action.SAVE_NOTEBOOK";
    public static final String ACTION_SAVE_STACK = "com.obnevio.action.SAVE_STACK";
    public static final String ACTION_START_SEARCH_INDEXING = "com.obnevio.action.START_SEARCH_INDEXING";
    public static final String ACTION_STOP_SEARCH_INDEXING = "com.obnevio.action.STOP_SEARCH_INDEXING";
    public static final String ACTION_GET_REGISTRATION_URLS = "com.obnevio.action.GET_REGISTRATION_URLS";
    public static final String ACTION_REGISTER = "com.obnevio.action.REGISTER";
    public static final String ACTION_RESET_PASSWORD = "com.obnevio.action.RESET_PASSWORD";

    public static final int STATUS_FAILED = 0;
    public static final int STATUS_LOGGED_IN = 1;
    public static final int STATUS_TWO_FACTOR = 4;

    private static final Map<Integer, EvernoteSession> sessions = new HashMap<>();

    /** The session of a login that waits for its second factor. */
    @Nullable
    private static EvernoteSession loginSession;

    // ---- the sessions ----

    /**
     * The account's session, made on first use from its stored URLs and token.
     */
    @NonNull
    public static EvernoteSession getSessionForAccount(@NonNull Account account) throws Exception {
        synchronized (sessions) {
            EvernoteSession session = sessions.get(account.getUserId());
            if (session == null) {
                AccountInfo2 info = account.getInfo();
                session = new EvernoteSession(info.getServiceUrl(), account, info.getNoteStoreUrl(),
                        info.getWebPrefixUrl(), info.getUserWebSocketUrl(), info.getMessageStoreUrl());
                sessions.put(account.getUserId(), session);
            }
            return session;
        }
    }

    @NonNull
    public static EvernoteSession getSession(@NonNull Account account) throws Exception {
        return getSessionForAccount(account);
    }

    @NonNull
    public static EvernoteSession forAccount(@NonNull Account account) throws Exception {
        return getSessionForAccount(account);
    }

    @NonNull
    public static EvernoteSession getSession(Context context, @NonNull AccountInfo2 info) throws Exception {
        return getSessionForAccount(info.getAccount());
    }

    @NonNull
    public static EvernoteSession getSession2(Context context, @NonNull AccountInfo2 info) throws Exception {
        return getSessionForAccount(info.getAccount());
    }

    @Nullable
    public static EvernoteSession getLoginSession() {
        return loginSession;
    }

    public static String getAuthToken(Context context, @NonNull AccountInfo2 info) throws Exception {
        return getSession2(context, info).getAuthenticationToken();
    }

    /**
     * The scheme of the service's web addresses: https, unless the bootstrap file points the app at a
     * plain http server.
     */
    public static String getUrlScheme() {
        String override = com.evernote.client.BootstrapManager.loadOverrides().getServiceUrl();
        return override != null && override.startsWith("http://") ? "http://" : "https://";
    }

    /**
     * The address of the service that the bootstrap chose; a service host given with its scheme is
     * taken as it is.
     */
    private static String serviceUrl() {
        String host = BootstrapManager.getInstance().getServiceHost();
        return host != null && host.startsWith("http") ? host : getUrlScheme() + host;
    }

    /**
     * Forgets the account's session (after logout, or when its token or URLs changed).
     */
    public static void clearSession(@NonNull Account account) {
        synchronized (sessions) {
            sessions.remove(account.getUserId());
        }
    }

    // ---- the guids that notes and resources took on the service ----

    /**
     * The guid that {@code guid} became on upload (following later changes too), recorded in the account's
     * "guid_updates" from {@code minUsn} on; the guid itself when it never changed.
     */
    public static String getUpdatedGuid(@Nullable Account account, @Nullable String guid, int minUsn) {
        if (account == null || guid == null) {
            return guid;
        }
        String current = guid;
        try {
            android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelperInstance().getReadableDatabase();
            // A guid changes a few times at most; the bound stops a cycle in bad data.
            for (int i = 0; i < 8; i++) {
                try (android.database.Cursor cursor = db.query("guid_updates", new String[]{"new_guid"},
                        "old_guid=? AND usn>=?", new String[]{current, String.valueOf(minUsn)}, null, null,
                        "_id DESC", "1")) {
                    if (!cursor.moveToFirst() || TextUtils.equals(cursor.getString(0), current)) {
                        break;
                    }
                    current = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            LOG.warn("getUpdatedGuid - " + guid, e);
        }
        return current;
    }

    public static String resolveNoteGuid(@Nullable Account account, @Nullable String guid, int minUsn) {
        return getUpdatedGuid(account, guid, minUsn);
    }

    public static String resolveAttachmentGuid(@Nullable Account account, @Nullable String guid, int minUsn) {
        return getUpdatedGuid(account, guid, minUsn);
    }

    // ---- sync ----

    /**
     * Turns sync off and waits for the running one to end, while work that must not overlap a sync
     * goes on; {@link #warmUpSync} turns it on again.
     */
    public static void disableAndStopSync() {
        SyncService.disableSync();
    }

    /** Turns sync on again and syncs the current account. */
    public static void warmUpSync(String reason) {
        SyncService.enableSync();
        SyncService.startSync(null, SyncService.SyncType.BY_APP_IMP, reason);
    }

    /** The row of a notebook made on this device: a new guid, not on the service yet. */
    public static ContentValues buildNotebookValues(@NonNull String name, @Nullable String stack, boolean isPrivate) {
        ContentValues values = new ContentValues();
        values.put("guid", UUID.randomUUID().toString());
        values.put("name", name);
        values.put("stack", stack);
        values.put("usn", 0);
        values.put("dirty", true);
        values.put("offline", false);
        values.put("published", false);
        return values;
    }

    public static ContentValues newNotebookValues(@NonNull String name, @Nullable String stack, boolean isPrivate) {
        return buildNotebookValues(name, stack, isPrivate);
    }

    /**
     * The row of a linked notebook made on this device (a business one when asked), not on the
     * service yet.
     */
    public static ContentValues buildLinkedNotebookValues(@NonNull String name, @Nullable String stack,
            @NonNull Account account, boolean isBusiness) {
        ContentValues values = new ContentValues();
        String guid = UUID.randomUUID().toString();
        values.put("guid", guid);
        values.put("notebook_guid", guid);
        values.put("share_name", name);
        values.put("stack", stack);
        values.put("user_name", account.getInfo().getUsername());
        values.put("usn", 0);
        values.put("uploaded", 0);
        values.put("sync_mode", 1);
        values.put("dirty", true);
        values.put("business_id", isBusiness ? account.getInfo().getBusinessId() : 0);
        return values;
    }

    public static ContentValues newLinkedNotebookValues(@NonNull String name, @Nullable String stack,
            @NonNull Account account, boolean isBusiness) {
        return buildLinkedNotebookValues(name, stack, account, isBusiness);
    }

    /**
     * Gives a note the tags named in {@code newTags} in place of those in {@code oldTags}: tags that no
     * longer apply are unlinked, and a name with no tag yet becomes a new tag, sent with the next sync.
     * With a linked notebook guid the linked tables are used.
     */
    public static void updateNoteTags(@NonNull Account account, @Nullable String noteGuid,
            @Nullable String linkedNotebookGuid, @Nullable List<String> oldTags, @Nullable List<String> newTags) {
        if (noteGuid == null) {
            return;
        }
        boolean linked = linkedNotebookGuid != null;
        Uri tagsUri = linked ? ProviderUris.LinkedTagUris.linkedTagsUri : ProviderUris.TagUris.tagsUri;
        Uri noteTagsUri = linked ? ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri : ProviderUris.NoteTagUris.noteTagsUri;
        Set<String> removed = new HashSet<>(oldTags != null ? oldTags : Collections.<String>emptyList());
        Set<String> added = new HashSet<>(newTags != null ? newTags : Collections.<String>emptyList());
        removed.removeAll(added);
        if (oldTags != null) {
            added.removeAll(oldTags);
        }
        for (String name : removed) {
            String tagGuid = findTagGuid(account, tagsUri, name, linkedNotebookGuid);
            if (tagGuid != null) {
                account.deleter().delete(noteTagsUri, "note_guid=? AND tag_guid=?", new String[]{noteGuid, tagGuid});
            }
        }
        for (String name : added) {
            String tagGuid = findTagGuid(account, tagsUri, name, linkedNotebookGuid);
            if (tagGuid == null) {
                tagGuid = UUID.randomUUID().toString();
                ContentValues tag = new ContentValues();
                tag.put("guid", tagGuid);
                tag.put("name", name);
                tag.put("usn", 0);
                tag.put("dirty", true);
                if (linked) {
                    tag.put("linked_notebook_guid", linkedNotebookGuid);
                }
                account.getContentWriter().insert(tagsUri, tag);
            }
            ContentValues link = new ContentValues();
            link.put("note_guid", noteGuid);
            link.put("tag_guid", tagGuid);
            if (linked) {
                link.put("linked_notebook_guid", linkedNotebookGuid);
            }
            account.getContentWriter().insert(noteTagsUri, link);
        }
        if (!removed.isEmpty() || !added.isEmpty()) {
            ContentValues dirty = new ContentValues();
            dirty.put("dirty", true);
            account.getContentWriter().update(linked ? ProviderUris.LinkedNoteUris.daldaRoUri : ProviderUris.NoteUris.notesUri,
                    dirty, "guid=?", new String[]{noteGuid});
        }
    }

    @Nullable
    private static String findTagGuid(Account account, Uri tagsUri, String name, @Nullable String linkedNotebookGuid) {
        String selection = linkedNotebookGuid != null ? "name=? COLLATE NOCASE AND linked_notebook_guid=?" : "name=? COLLATE NOCASE";
        String[] args = linkedNotebookGuid != null ? new String[]{name, linkedNotebookGuid} : new String[]{name};
        try (Cursor cursor = account.getProvider().query(tagsUri, new String[]{"guid"}, selection, args, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    // ---- bootstrap ----

    /**
     * Asks the bootstrap service (the given one, else the default) for its profiles and keeps the answer as the
     * current one. The pair holds the result, or null and the error.
     */
    public static Single<Pair<BootstrapSession.BootstrapResult, Throwable>> getBootstrapInfo(Context context,
            @Nullable String bootstrapServerUrl, @Nullable Integer port) {
        return Single.fromCallable(() -> {
            try {
                BootstrapSession.BootstrapResult result =
                        new BootstrapSession(bootstrapServerUrl, port != null ? port : 0).getBootstrapInfo();
                BootstrapManager.getInstance().setLastBootstrapInfoWrapper(result);
                return new Pair<BootstrapSession.BootstrapResult, Throwable>(result, null);
            } catch (Exception e) {
                LOG.warn("getBootstrapInfo failed", e);
                return new Pair<BootstrapSession.BootstrapResult, Throwable>(null, e);
            }
        });
    }

    /** Links a Google sign-in (its token as JSON) to the session's user. */
    public static void associateOpenId(@NonNull EvernoteSession session, String tokenJson, boolean unused)
            throws Exception {
        session.callUtility((client, authToken) -> {
            client.associateOpenIdWithUser(authToken, new AuthToken(tokenJson, ServiceProvider.GOOGLE));
            return null;
        });
    }

    // ---- exporting attachments ----

    /**
     * The work that copies the attachments (their data URIs) of a note to the shared downloads folder; it is
     * enqueued once storage may be written.
     */
    public static Intent exportResources(@Nullable Account account, String[] resourceUris, @Nullable String noteGuid,
            boolean linked, @Nullable int[] positions) {
        Intent intent = new Intent(ACTION_EXPORT_RESOURCES);
        if (account != null) {
            Global2.accountManager().putAccountInIntent(intent, account);
        }
        return intent.putExtra("resource_uris", resourceUris)
                .putExtra("note_guid", noteGuid)
                .putExtra("is_linked_flag", linked)
                .putExtra("positions", positions);
    }

    private void exportResources(Intent intent) {
        String[] uris = intent.getStringArrayExtra("resource_uris");
        if (uris == null) {
            return;
        }
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        for (String uri : uris) {
            if (uri == null) {
                continue;
            }
            Uri dataUri = Uri.parse(uri);
            String name = freeFileName(folder, resourceFileName(dataUri));
            try (InputStream in = getContentResolver().openInputStream(dataUri);
                 OutputStream out = new FileOutputStream(new File(folder, name))) {
                if (in == null) {
                    throw new FileNotFoundException(uri);
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                LOG.info("exported " + uri + " to " + name, null);
            } catch (IOException e) {
                LOG.error("export of " + uri + " failed", e);
            }
        }
    }

    /** The name itself when the folder has no file of that name, else the name with the first free " (n)" added. */
    private static String freeFileName(File folder, String name) {
        if (!new File(folder, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = base + " (" + i + ")" + ext;
            if (!new File(folder, candidate).exists()) {
                return candidate;
            }
        }
    }

    /** The attachment's file name from its row (the data URI less "/data"), else the last segment of its URI. */
    private String resourceFileName(Uri dataUri) {
        Uri resourceUri = Uri.parse(dataUri.toString().replace("/data", ""));
        try (Cursor cursor = getContentResolver().query(resourceUri, new String[]{"filename"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return new File(cursor.getString(0)).getName();
            }
        } catch (Exception e) {
            LOG.warn("no file name for " + dataUri, e);
        }
        String last = dataUri.getLastPathSegment();
        return "data".equals(last) ? resourceUri.getLastPathSegment() : last;
    }

    // ---- login and logout ----

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        if (ACTION_LOG_IN.equals(action) || ACTION_LOG_IN_OPENID.equals(action)
                || ACTION_REAUTHENTICATE.equals(action)) {
            logIn(intent);
        } else if ("com.obnevio.action.REAUTHENTICATE_FOR_EXPUNGE_USER".equals(action)) {
            reauthenticateForExpungeUser(intent);
        } else if (ACTION_COMPLETE_TWO_FACTOR.equals(action)) {
            completeTwoFactor(intent);
        } else if (ACTION_LOG_OUT.equals(action)) {
            logOut(intent);
        } else if (ACTION_GET_REGISTRATION_URLS.equals(action)) {
            Intent result = new Intent(ACTION_GET_REGISTRATION_URLS + "_RESULT");
            if (BootstrapManager.getInstance().getServiceHost() != null) {
                result.putExtra("status", 1);
                result.putExtra("client_version", "1");
                result.putExtra("register_url", serviceUrl() + "/third/auth/v1/register");
            } else {
                result.putExtra("error", getString(R.string.network_is_unreachable));
            }
            ContextExtensionsKt.sendEvernoteBroadcast(this, result);
        } else if (ACTION_REGISTER.equals(action)) {
            register(intent);
        } else if (ACTION_RESET_PASSWORD.equals(action)) {
            resetPassword(intent);
        } else if (ACTION_GET_BOOTSTRAP_INFO.equals(action)) {
            // The answer is kept by BootstrapManager; the result says only whether it came (status 1).
            Intent result = new Intent(ACTION_GET_BOOTSTRAP_INFO_RESULT);
            result.putExtra("status", getBootstrapInfo(this, null, null).blockingGet().getFirst() != null ? 1 : 0);
            ContextExtensionsKt.sendEvernoteBroadcast(this, result);
        } else if (ACTION_EXPORT_RESOURCES.equals(action)) {
            exportResources(intent);
        } else if (ACTION_SAVE_NOTEBOOK.equals(action)) {
            saveNotebook(intent);
        } else if (ACTION_SAVE_STACK.equals(action)) {
            saveStack(intent);
        } else if (ACTION_START_SEARCH_INDEXING.equals(action)) {
            com.evernote.offlineSearch.SearchIndexManager.INSTANCE.startSearchIndex(intent.getBooleanExtra("EXTRA_DELAY", false),
                    intent.getBooleanExtra("EXTRA_FORCED_RUN", false));
        } else if (ACTION_STOP_SEARCH_INDEXING.equals(action)) {
            com.evernote.offlineSearch.SearchIndexManager.INSTANCE.stopSearchIndex();
        } else if (ACTION_UPDATE_NOTE_TAGS.equals(action)) {
            Account account = Global2.accountManager().getAccountFromIntent(intent);
            if (account != null) {
                updateNoteTags(account, intent.getStringExtra("guid"), intent.getStringExtra("linked_notebook_guid"),
                        intent.getStringArrayListExtra("old_tag_list"), intent.getStringArrayListExtra("new_tag_list"));
            }
        } else if ("com.obnevio.action.DELETE_TAG".equals(action)) {
            deleteTag(intent);
        } else if ("com.obnevio.action.CLEAR_CACHE".equals(action)) {
            try {
                com.evernote.provider.ProviderCacheUtils.clearCache(this, Global2.accountManager().getAccountFromIntent(intent),
                        intent.getBooleanExtra("EXTRA_REMOVE_THUMBNAILS", false), null);
            } catch (IOException e) {
                LOG.error("clear cache failed", e);
            }
        } else {
            LOG.info("onHandleWork - not handled here: " + action, null);
        }
    }

    /**
     * The tag "tag_guid" deleted from its note list: expunged on the service (once it is there), then taken off
     * this account's notes and tags; TAG_DELETED tells the screens.
     */
    private void deleteTag(Intent intent) {
        Account account = Global2.accountManager().getAccountFromIntent(intent);
        String guid = intent.getStringExtra("tag_guid");
        if (account == null || guid == null) {
            return;
        }
        try (Cursor tag = account.getProvider().query(ProviderUris.TagUris.tagsUri, new String[]{"usn"}, "guid=?",
                new String[]{guid}, null)) {
            if (tag != null && tag.moveToFirst() && tag.getInt(0) > 0) {
                EvernoteSession session = getSession(account);
                SyncConnection connection = session.getSyncConnection();
                try {
                    SyncService.advanceUsn(account, session.expungeTag(connection, guid));
                } finally {
                    connection.close();
                }
            }
            account.getNoteProvider().expungeTag(guid);
            Intent deleted = new Intent("com.obnevio.action.TAG_DELETED").putExtra("guid", guid);
            Global2.accountManager().putAccountInIntent(deleted, account);
            ContextExtensionsKt.sendEvernoteBroadcast(this, deleted);
        } catch (Exception e) {
            LOG.error("deleteTag - " + guid, e);
        }
    }

    // ---- notebooks and stacks ----

    /**
     * A notebook made (no "guid") or renamed and moved to another stack ("name", "stack") on this device; a
     * business one ("is_business") is made as a linked notebook, a linked one ("is_linked") is renamed in its
     * link. The rows are marked dirty for the next sync.
     */
    private void saveNotebook(Intent intent) {
        Account account = Global2.accountManager().getAccountFromIntent(intent);
        if (account == null) {
            return;
        }
        app.notebooks.NotebookManager notebooks = new app.notebooks.NotebookManager(account);
        String guid = intent.getStringExtra("guid");
        String name = intent.getStringExtra("name");
        String stack = intent.getStringExtra("stack");
        try {
            if (guid == null && intent.getBooleanExtra("is_business", false)) {
                notebooks.createBusinessNotebook(name, stack, true, intent.getStringExtra("workspace"), true)
                        .blockingGet();
            } else if (guid == null) {
                notebooks.createNotebook(name, stack, intent.getBooleanExtra("offline", false)).blockingGet();
            } else {
                notebooks.updateNotebook(guid, name, stack, intent.getBooleanExtra("is_linked", false),
                        intent.getStringExtra("workspace")).blockingGet();
            }
        } catch (Exception e) {
            LOG.error("saveNotebook - " + name, e);
        }
    }

    /** The notebooks of the stack "old_stack" move to the stack "new_stack" (none when it is null). */
    private void saveStack(Intent intent) {
        Account account = Global2.accountManager().getAccountFromIntent(intent);
        String oldStack = intent.getStringExtra("old_stack");
        if (account == null || oldStack == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("stack", intent.getStringExtra("new_stack"));
        values.put("dirty", true);
        account.provider().update(ProviderUris.NotebookUris.notebooksUri, values, "stack=?", new String[]{oldStack});
        values.put("stack_dirty", true);
        account.provider().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values, "stack=?",
                new String[]{oldStack});
    }

    private void logIn(Intent intent) {
        Intent result = new Intent(ACTION_LOGIN_RESULT);
        if (intent.getExtras() != null) {
            result.putExtras(intent.getExtras());
        }
        try {
            if (NetworkUtils.isNetworkUnreachable(this)) {
                throw new NetworkUtils.NetworkUnreachableException(getString(R.string.network_is_unreachable));
            }
            EvernoteSession session = new EvernoteSession(new EvernoteSession.LoginParams(intent),
                    serviceUrl(), EvernoteSession.getConsumerKey(),
                    EvernoteSession.getConsumerSecret());
            if (session.isTwoFactorInProgress()) {
                loginSession = session;
                result.putExtra("status", STATUS_TWO_FACTOR);
                result.putExtra("two_factor_hint", session.getTwoFactorHint());
            } else {
                Account account = addAccount(session);
                result.putExtra("status", STATUS_LOGGED_IN);
                result.putExtra("userid", account.getUserId());
            }
        } catch (Exception e) {
            fail(result, e);
        }
        ContextExtensionsKt.sendEvernoteBroadcast(this, result);
    }

    /**
     * Checks the credentials of an account to be deleted: the session answers with an "EXPUNGE_USER_AUTH" broadcast
     * of the user id; a refusal answers with its "error".
     */
    private void reauthenticateForExpungeUser(Intent intent) {
        try {
            new EvernoteSession(new EvernoteSession.LoginParams(intent), serviceUrl(), EvernoteSession.getConsumerKey(),
                    EvernoteSession.getConsumerSecret(), true);
        } catch (Exception e) {
            Intent result = new Intent("com.obnevio.action.EXPUNGE_USER_AUTH");
            fail(result, e);
            ContextExtensionsKt.sendEvernoteBroadcast(this, result);
        }
    }

    private void completeTwoFactor(Intent intent) {
        Intent result = new Intent(ACTION_LOGIN_RESULT);
        if (intent.getExtras() != null) {
            result.putExtras(intent.getExtras());
        }
        EvernoteSession session = loginSession;
        try {
            if (session == null) {
                throw new IllegalStateException("No login waits for a second factor");
            }
            session.completeTwoFactor(intent.getStringExtra("two_factor_code"));
            loginSession = null;
            Account account = addAccount(session);
            result.putExtra("status", STATUS_LOGGED_IN);
            result.putExtra("userid", account.getUserId());
        } catch (Exception e) {
            fail(result, e);
        }
        ContextExtensionsKt.sendEvernoteBroadcast(this, result);
    }

    /**
     * Stores the logged-in user's account: its info, token and service addresses, then the account itself.
     */
    private Account addAccount(EvernoteSession session) throws Exception {
        User user = session.getUser();
        Account existing = Global2.accountManager().getAccountById(user.getId());
        AccountInfo2 info = existing != null ? existing.getInfo() : new AccountInfo3(Evernote.getAppContext(), user.getId());
        info.setServiceUrl(serviceUrl(), false);
        // The user's name comes first: the token is stored encoded with it, and for an account the manager holds.
        session.userInfoUpdated(user, info);
        Account account = Global2.accountManager().addAccount(info);
        // the session was made before the account it logged in: from now on it works for that account
        session.refreshAccount();
        info.setAuthToken(session.getAuthenticationToken());
        info.setLoggedIn(true);
        synchronized (sessions) {
            sessions.put(account.getUserId(), session);
        }
        return account;
    }

    private void fail(Intent result, Exception e) {
        LOG.warn("login failed", e);
        String error;
        if (e instanceof EvernoteApiException && ((EvernoteApiException) e).getParameter() != null) {
            String parameter = ((EvernoteApiException) e).getParameter().toLowerCase();
            // a second factor's code ("oneTimeCode") other than the one sent did not verify
            error = getString(parameter.contains("password") ? R.string.invalid_password
                    : parameter.equals("onetimecode") ? R.string.mobile_otp_verify_fail : R.string.invalid_username);
        } else if (e instanceof NetworkUtils.NetworkException) {
            error = getString(R.string.network_is_unreachable);
        } else {
            error = TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
        }
        result.putExtra("status", STATUS_FAILED);
        result.putExtra("error", error);
    }

    /**
     * Posts the new account's e-mail (or user name, or mobile number with its code) and password to the registration
     * address; the service answers code 200 for a new account, 409 when the e-mail is taken.
     */
    private void register(Intent intent) {
        Intent result = new Intent(ACTION_REGISTER + "_RESULT");
        result.putExtra("email", intent.getStringExtra("email"));
        try {
            org.json.JSONObject answer = postForm(intent.getStringExtra("register_url"), intent,
                    "email", "username", "password", "mobile_number", "verify_code");
            int code = answer.optInt("code");
            result.putExtra("status", code == 200 ? 1 : 0);
            result.putExtra("email_conflict", code == 409);
            result.putExtra("error", answer.optString("message"));
        } catch (Exception e) {
            fail(result, e);
        }
        ContextExtensionsKt.sendEvernoteBroadcast(this, result);
    }

    /** Asks the service to mail the user a reset link: code 200 when it went, else a failure (status 3) with why. */
    private void resetPassword(Intent intent) {
        Intent result = new Intent(ACTION_RESET_PASSWORD + "_RESULT");
        try {
            org.json.JSONObject answer = postForm(serviceUrl() + "/third/auth/v1/resetPassword", intent,
                    "username", "email");
            result.putExtra("status", answer.optInt("code") == 200 ? 1 : 3);
            result.putExtra("error", answer.optString("message"));
        } catch (Exception e) {
            result.putExtra("status", 3);
            result.putExtra("error", getString(R.string.reset_password_error));
        }
        ContextExtensionsKt.sendEvernoteBroadcast(this, result);
    }

    /** The service's JSON answer to a form of the intent's extras under those keys (those not empty) posted there. */
    private static org.json.JSONObject postForm(String url, Intent intent, String... keys) throws Exception {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        for (String key : keys) {
            if (!TextUtils.isEmpty(intent.getStringExtra(key))) {
                form.add(key, intent.getStringExtra(key));
            }
        }
        return com.evernote.util.JsonRequestHelper.requestForJSON(
                com.evernote.util.JsonRequestHelper.buildAcceptLanguageRequest(url).post(form.build()).build());
    }

    private void logOut(Intent intent) {
        Account account = Global2.accountManager().getAccountFromIntent(intent);
        if (account == null) {
            account = Global2.accountManager().getAccount();
        }
        if (!account.isLoggedIn()) {
            return;
        }
        clearSession(account);
        account.getInfo().setLoggedIn(false);
        Global2.accountManager().removeAccount(account);
    }
}
