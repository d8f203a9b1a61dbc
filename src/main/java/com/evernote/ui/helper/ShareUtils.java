/*
 * Shares notes and lets the user pick where to send them. It turns a note into a public link
 * through a server session and keeps the note's local share key and date in step. It also builds
 * the share-target chooser and assembles member and invitation changes for sharing.
 * showShareChooser stores the intent, MIME type and listeners in fields, shows a progress dialog
 * and starts LoadShareAppsTask. The task's adapter ends up in an AlertDialog whose clicks and
 * cancels come back to onClick and onCancel here. The Maybe-returning update methods do their
 * server work only when subscribed.
 */
package com.evernote.ui.helper;

import app.account.Contact2;
import app.account.ContactType;
import app.account2.IdentityType;
import app.account.NoteAttributes;
import app.model.NotebookRestrictions;
import app.account.SharePrivilege;
import types.RecipientUserIdentity;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import logging.Logger2;
import app.search.BusinessMember;
import app.search.InvitedMember;
import app.account.NotebookPrivilegeLevel;
import app.search.PrivilegeChangeResult;
import app.search.RecipientSettings;
import app.search.ShareError;
import app.search.ShareResult;
import app.search.SharedNotebookRecipient;
import app.search.SharingChanges;
import app.search.ShareUpdateRequest;
import share2.ShareLauncher;
import app.util.ViewAndStringUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import share2.ShareTarget;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.client.UserProfileManager;
import com.evernote.messaging.ChatParticipant;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.share.model.ShareInfo;
import com.evernote.thrift.TException;
import com.evernote.ui.ShareDialogActivity;
import com.evernote.ui.notebook.NotebookShareSession;
import com.evernote.util.ActivityUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.internal.operators.maybe.MaybeJust;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Acts as the click and cancel listener of the chooser and the cancel listener of the progress
 * dialog, so those callbacks share the fields set by showShareChooser.
 */
public class ShareUtils implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    /**
     * Weight we give to share targets given how appropriate they are
     * for us to share over.
     */
    private static final Map<ContactType, Integer> CHANNEL_PRIORITY =
            Collections.unmodifiableMap(new HashMap<ContactType, Integer>() {{put(ContactType.EVERNOTE, 4);
                    put(ContactType.LINKEDIN, 3);
                    put(ContactType.FACEBOOK, 3);
                    put(ContactType.TWITTER, 3);
                    put(ContactType.EMAIL, 2);
                    put(ContactType.SMS, 1);
                }});

    protected static final Logger2 LOG = Logger2.getLogger(ShareUtils.class);

    /**
     * Set by LoadShareAppsTask just before the chooser is shown; onClick indexes into it with the
     * clicked position.
     */
    protected ShareChooserAdapter chooserAdapter;
    /**
     * The two-argument constructor sets context, activity and account; the no-argument one sets
     * only the application context and leaves the other two null.
     */
    protected Context context = null;
    protected Activity activity = null;
    protected Account account;
    /**
     * Latest chooser query; onCancel and onDestroy2 cancel it and reset it to null.
     */
    protected LoadShareAppsTask loadShareAppsTask;
    /**
     * MIME type and URI of the shared content, read by onClick only for its special package path.
     */
    protected String shareMimeType;
    protected Uri shareUri;
    /**
     * Reused by showShareChooser across calls, while showProgressDialog replaces it with a fresh
     * dialog.
     */
    protected ProgressDialog progressDialog;
    /**
     * Told about every cancel of the progress or chooser dialog, after the pending query is
     * stopped.
     */
    protected DialogInterface.OnCancelListener cancelListener;
    protected Intent shareIntent;
    protected PackageManager packageManager;
    protected ShareFinishListener finishListener;
    /**
     * Read by the background task; when true, this app's own package is dropped from the targets.
     */
    protected boolean removeSelfFromList = false;
    /**
     * Set by onDestroy2 and never cleared: afterwards showShareChooser returns at once and the
     * task no longer touches the progress dialog.
     */
    protected boolean destroyed = false;

    /**
     * Its only use is in onClick, which casts a non-null listener to ShareDialogActivity and
     * finishes it.
     */
    public static interface ShareFinishListener {
    }

    /**
     * One person on a sharing list; buildPrivilegeChanges casts recipient to BusinessMember when
     * isEvernoteUser is true and to InvitedMember otherwise.
     */
    public static class ShareRecipient {
        public boolean isEvernoteUser;
        public Object recipient;
        public String address;

        public ShareRecipient(String name, boolean isEvernote,
                              Object recipient, String address) {
            this.isEvernoteUser = isEvernote;
            this.recipient = recipient;
            this.address = address;
        }
    }

    /**
     * Public link details for one note, filled by createNoteShareInfo; any field it cannot find
     * stays null.
     */
    public static class NoteShareInfo {
        public String name;
        public String link;
        public String pictureUrl;
        public String sourceUrl;
        public String snippet;
        public String registrationLink;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            String newline = System.getProperty("line.separator");
            sb.append("NoteShareInfo { ").append(newline);
            sb.append("  name: ").append(name).append(newline);
            sb.append("  link: ").append(link).append(newline);
            sb.append("  pictureUrl: ").append(pictureUrl).append(newline);
            sb.append("  sourceUrl: ").append(sourceUrl).append(newline);
            sb.append("  snippet: ").append(snippet).append(newline);
            sb.append("  registrationLink: ").append(registrationLink).append(newline);
            sb.append("}").append(newline);
            return sb.toString();

        }
    }

    /**
     * Finds share targets off the main thread and shows them in a chooser dialog when done.
     */
    private final class LoadShareAppsTask extends AsyncTask<Void, Object, ShareChooserAdapter> {
        @Override
        public void onPreExecute() {

        }

        @Override
        public ShareChooserAdapter doInBackground(Void... params) {
            // Uses the intent stored by showShareChooser; context, packageManager and activity are
            // read from the outer object.
            List<ResolveInfo> activities = ActivityUtils.queryFilteredActivities(shareIntent);
            String packageName = context.getPackageName();
            LOG.debug("Matches for share intent", null);
            Iterator<ResolveInfo> iter = activities.iterator();
            // Removal goes through the iterator, because removing from a list inside a for-each
            // loop throws ConcurrentModificationException.
            if (removeSelfFromList) {
                while (iter.hasNext()) {
                    ResolveInfo info = iter.next();
                    // A match may describe a service rather than an activity, so the package comes
                    // from serviceInfo when activityInfo is null.
                    String rpackageName = info.activityInfo == null? info.serviceInfo.packageName : info.activityInfo.packageName;
                    LOG.debug(info.loadLabel(packageManager) + " package: " + rpackageName, null);
                    if (packageName.equals(rpackageName)) {
                        LOG.debug("Removing Notekeeper from list", null);
                        iter.remove();
                    }
                }
            }
            LOG.debug("List to show", null);
            for (ResolveInfo info : activities) {
                LOG.debug(info.loadLabel(packageManager).toString(), null);
            }
            // Sorted by each target's shown label, so the chooser is alphabetical by display name.
            Collections.sort(activities, new ResolveInfo.DisplayNameComparator(packageManager));

            ArrayList<ResolveInfo> activityList = new ArrayList<ResolveInfo>(activities.size());
            activityList.addAll(activities);
            return new ShareChooserAdapter(activity, activityList);
        }

        @Override
        public void onPostExecute(ShareChooserAdapter adapter) {
            // If the task was cancelled or the host is finishing, nothing is built for a screen
            // that is going away.
            if (isCancelled() || activity.isFinishing()) {
                return;
            }
            // After onDestroy2 that method owns the dialog. Otherwise the dialog is dismissed and
            // its cancel listener is dropped, so it cannot reach onCancel again.
            if (!destroyed && progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog.setOnCancelListener(null);
            }
            if (adapter != null) {
                // This object handles both the item click and the cancel of the chooser.
                chooserAdapter = adapter;
                new AlertDialog.Builder(activity)
                .setTitle(R.string.share_with).setAdapter(adapter, ShareUtils.this)
                .setOnCancelListener(ShareUtils.this)
                .show();
            } else {
                showShareFailure();
            }
        }
    }

    /**
     * Shows share targets as rows of icon plus label.
     */
    private class ShareChooserAdapter extends ArrayAdapter<ResolveInfo> {
        LayoutInflater inflater;

        public ShareChooserAdapter(Activity context, ArrayList<ResolveInfo> activityList) {
            // The resource id is 0 because getView inflates its own row layout.
            super(context, 0, activityList);
            inflater = context.getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ResolveInfo item = getItem(position);

            // A row is inflated only when there is none to recycle. For a recycled row, the holder
            // kept in its tag avoids repeating findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_chooser_item, parent, false);
                holder = new ViewHolder((ImageView) convertView.findViewById(R.id.app_icon),
                        (TextView) convertView.findViewById(R.id.app_name));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.icon.setImageDrawable(item.loadIcon(packageManager));
            holder.label.setText(item.loadLabel(packageManager));
            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView label;

            public ViewHolder(ImageView icon, TextView label) {
                this.icon = icon;
                this.label = label;
            }
        }
    }

    /**
     * activity and account stay null, so methods that read them need the other constructor.
     */
    public ShareUtils() {
        this.context = Evernote.getAppContext();
    }

    /**
     * The activity serves as context, as dialog host and for reachability checks.
     */
    public ShareUtils(Activity host, Account account) {
        this.context = host;
        this.activity = host;
        this.account = account;
    }

    /**
     * Creates a dialog with no title; cancelling it runs onCancel, which stops the query and tells
     * cancelListener.
     */
    private ProgressDialog createProgressDialog(Context dialogContext) {
        ProgressDialog progressDialog = new ProgressDialog(dialogContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(context.getString(R.string.processing));
        progressDialog.setOnCancelListener(this);
        return progressDialog;
    }

    /**
     * Reads a note's title, share date and share key from the local provider and builds the public
     * URL from the key. Never returns null: if no row matches or the query throws, it returns
     * NoteSharingProperties.getEMPTY().
     */
    @NonNull
    public static NoteSharingProperties queryShareInfo(Account account, BaseSession session, String noteGuid, boolean isLinked) {
        Cursor cursor = null;
        try {
            // Linked notes use a different provider URI, so isLinked must match where the note is
            // stored, or no row is found.
            if (isLinked) {
                cursor = account.getQueryHelper().query(ProviderUris.LinkedNoteUris.daldaRoUri, new String[]{"title",
                                "note_share_date",
                                "note_share_key"},
                        "guid=?", new String[]{noteGuid}, null
                );
            } else {
                cursor = account.getQueryHelper().query(ProviderUris.NoteUris.notesUri, new String[]{"title",
                                "note_share_date",
                                "note_share_key"},
                        "guid=?", new String[]{noteGuid}, null
                );
            }
            if (cursor != null && cursor.moveToFirst()) {
                String noteTitle = cursor.getString(0);
                long shareDateMs = cursor.getLong(1);
                String shareKey = cursor.getString(2);
                // A null or empty key means there is no public link, so the URL is null.
                // Otherwise, for shard base B, GUID g and key k, the URL is Bsh/g/k.
                String shareUrl = TextUtils.isEmpty(shareKey) ? null
                        : String.format(session.getShardBase() + "sh/%s/%s", noteGuid, shareKey);
                return new NoteSharingProperties(noteTitle, shareDateMs, shareUrl);
            }
        } catch (Exception e) {
            LOG.error("Exception while querying sharing info", e);
        } finally {
            // Closes the cursor on every path, including the return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return NoteSharingProperties.getEMPTY();
    }

    /**
     * True when any of the unshare, invitation or membership lists has an entry;
     * updateShareSettings uses this to skip the server call.
     */
    public static boolean hasPendingChanges(SharingChanges changes) {
        return !CollectionUtil.isEmpty(changes.getUnshares())
                || !CollectionUtil.isEmpty(changes.getInvitationsToCreateOrUpdate())
                || !CollectionUtil.isEmpty(changes.getMembershipsToUpdate());
    }

    /**
     * Builds link, picture, title, snippet and source URL for a note, asking the server for a key
     * only if none is stored. Returns null if the note row is missing, no session may share the
     * note, or no key can be had.
     */
    public static NoteShareInfo createNoteShareInfo(Account account, @NonNull String noteGuid, @Nullable String linkedNotebookGuid) {
        Cursor cursor = null;
        try {
            boolean success = false;
            Uri uri = null;
            // A null or empty linked notebook GUID selects the plain note URI.
            if (TextUtils.isEmpty(linkedNotebookGuid)) {
                uri = ProviderUris.NoteUris.notesUri;
            } else {
                uri = ProviderUris.LinkedNoteUris.daldaRoUri;
            }
            try {
                // Asks for at most one row through a limit parameter of 1. The projection is null,
                // so all columns come back and each one is looked up by name.
                uri = uri.buildUpon().appendQueryParameter("limit", "1").build();
                LOG.info("URI: " + uri, null);
                cursor = account.getQueryHelper().query(uri, null, "guid=?",
                        new String[]{noteGuid},
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    DiagnosticsReporter.logIfNotProduction(LOG, DatabaseUtils.dumpCurrentRowToString(cursor));
                    success = true;
                }
            } catch (Exception e) {
                LOG.error("createList()::error=", e);
            }
            // success stays false when the query threw, returned null or had no rows; the outer
            // finally still closes any cursor.
            if (!success) {
                LOG.error("Some problem in querying to get note info", null);
                return null;
            }
            String shareKey = null;
            // A missing column or empty value sends the code to the server for a key.
            int colIndex = cursor.getColumnIndex("note_share_key");
            if (colIndex >= 0) {
                shareKey = cursor.getString(colIndex);
                if (!TextUtils.isEmpty(shareKey)) {
                    LOG.debug("Share key is in DB", null);
                } else {
                    LOG.debug("Share key is NOT in DB", null);
                }
            }

            BaseSession session = null;
            SyncConnection sc = null;
            try {
                // Uses the session that the note's permissions allow for public sharing; null
                // means this user may not share it.
                session = NotePermissionHelper.getSessionForType(
                        NotePermissionHelper.getPermissions2(account, noteGuid).sharePubliclySession, noteGuid, account);
                if (session == null) {
                    LOG.error("Current user does not have permissions to share this note.", null);
                    // Thrown only to leave the block: the catch below logs it, so the method
                    // carries on with a null session and returns null.
                    throw new NetworkUtils.NetworkException("Session is null");
                }
                // The server is asked only when no key is stored. The new key is not written back
                // to the database here.
                if (TextUtils.isEmpty(shareKey)) {
                    sc = session.getSyncConnection();
                    shareKey = session.shareNote(sc, noteGuid);
                }
            } catch (Exception e) {
                LOG.error("Can't Share Note", e);
            } finally {
                if (sc != null) {
                    sc.close();
                }
            }

            NoteShareInfo result = null;
            // Both a key and a session are needed, because the URLs are built from the session's
            // shard base.
            if (!TextUtils.isEmpty(shareKey) && session != null) {
                result = new NoteShareInfo();
                colIndex = cursor.getColumnIndex("title");
                if (colIndex >= 0) {
                    result.name = cursor.getString(colIndex);
                }
                // Argument 1 is used twice: with shard base B, GUID g and key k, this gives
                // Bsh/g/k/thm/note/g, and the link below gives Bsh/g/k.
                result.pictureUrl = String.format(session.getShardBase() + "sh/%1$s/%2$s/thm/note/%1$s", noteGuid, shareKey);
                result.link = String.format(session.getShardBase() + "sh/%s/%s", noteGuid, shareKey);
                result.registrationLink = "https://www.notes.example/Registration.action";
                String snippet = account.getNotesHelper().getSnippet2(noteGuid);
                // An empty snippet leaves the field null rather than an empty string.
                if (snippet != null && !TextUtils.isEmpty(snippet)) {
                    result.snippet = snippet;
                }
                colIndex = cursor.getColumnIndex("source_url");
                if (colIndex >= 0) {
                    result.sourceUrl = cursor.getString(colIndex);
                }
            }
            cursor.close();
            LOG.debug("shareNote() - returning info: ", null);
            if (result != null) {
                DiagnosticsReporter.logIfNotProduction(LOG, result.toString());
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Blocks the calling thread until the restrictions Maybe finishes; an empty Maybe yields null.
     */
    public NotebookRestrictions getNoteRecipientInfo(String noteGuid) {
        return NotePermissionHelper.getNotebookRestrictions(account, noteGuid).blockingGet();
    }

    @NonNull
    public List<NoteCursorList.ShareRecipient> getNoteMembers(String noteGuid) {
        return account.getNotesHelper().getNoteSharees(noteGuid);
    }

    /**
     * Returns the note's local sharing state. When performSync is true, it first refreshes that
     * state from the server, storing a new key and date or clearing them. Offline, Thrift and
     * local write failures are thrown as NetworkException or SQLiteException. Other failures are
     * logged and give NoteSharingProperties.getEMPTY().
     */
    public NoteSharingProperties shareNoteWithSync(String noteGuid, boolean performSync, String linkedNotebookGuid) throws NetworkUtils.NetworkException, SQLiteException {
        SyncConnection sc = null;
        boolean isLinkedNote = !TextUtils.isEmpty(linkedNotebookGuid);
        Context context = this.context;
        Account account = this.account;
        try {
            BaseSession session = NotePermissionHelper.getSessionForType(
                    NotePermissionHelper.getPermissions2(account, noteGuid).sharePubliclySession, noteGuid, account);
            if (session == null) {
                LOG.error("Current user does not have permissions to share this note.", null);
                return NoteSharingProperties.getEMPTY();
            }
            sc = session.getSyncConnection();
            if (performSync) {
                // Checked before any server call, so an offline device fails fast.
                if (NetworkUtils.isUnreachable(context)) {
                    throw new NetworkUtils.NetworkException("Network Unreachable");
                }

                ContentValues cv = new ContentValues();
                // Fetches the note from the server; only its attributes are read.
                NoteAttributes attributes = session.getNote(sc, noteGuid, false, false, false, false).getAttributes();

                if (attributes.isSetShareDate()) {
                    long noteShareMs = attributes.getShareDate();
                    NoteSharingProperties shareInfo = queryShareInfo(account, session, noteGuid, isLinkedNote);
                    long existingNoteShareMs = shareInfo.getShareDateMs();

                    // A new key is fetched when there is no local URL or the local share date
                    // differs from the server's; for example, local date 0 against server date
                    // 1000 triggers it. When both agree, cv stays empty and nothing is written.
                    if (shareInfo.getUrl() == null || existingNoteShareMs != noteShareMs) {
                        String shareKey = session.shareNote(sc, noteGuid);

                        if (isLinkedNote) {
                            cv.put("note_share_date", noteShareMs);
                            cv.put("note_share_key", shareKey);
                        } else {
                            cv.put("note_share_date", noteShareMs);
                            cv.put("note_share_key", shareKey);
                        }
                    }
                } else {
                    // The server reports no share date, so the local key and date are cleared,
                    // with 0 as the date.
                    if (isLinkedNote) {
                        cv.put("note_share_date", 0);
                        cv.put("note_share_key", (String) null);
                    } else {
                        cv.put("note_share_date", 0);
                        cv.put("note_share_key", (String) null);
                    }
                }

                // Writes only when a branch above filled cv, addressing the row by appending the
                // GUID to the chosen provider URI.
                if (cv.size() > 0) {
                    try {
                        account.updateHelper().update(Uri.withAppendedPath(
                                isLinkedNote ? ProviderUris.LinkedNoteUris.daldaRoUri :
                                        ProviderUris.NoteUris.notesUri, noteGuid),
                                cv, null, null);
                    } catch (Exception e) {
                        // any failure of the local update is reported as a database error
                        throw new SQLiteException();
                    }
                }
            }

            // Re-read from the database, so the result shows what was just stored, or the
            // unchanged state when performSync is false.
            NoteSharingProperties shareInfo = queryShareInfo(account, session, noteGuid, isLinkedNote);
            return shareInfo;

        } catch (EvernoteApiException e) {
            // Server-side sharing errors are only logged and fall through to the empty result at
            // the end.
            LOG.error("Can't Share Note", e);
        } catch (ClaimAlreadyLinkedException e) {
            LOG.error("Can't Share Note", e);
        } catch (EdamUserException e) {
            LOG.error("Can't Share Note", e);
        } catch (TException e) {
            // Thrift errors reach the caller as an unreachable network.
            LOG.error("Can't Share Note", e);
            throw new NetworkUtils.NetworkException("Network Unreachable");
        } catch (NetworkUtils.NetworkException e) {
            LOG.error("Can't Share Note", e);
            // Rethrown unchanged, so callers see offline and local write failures rather than an
            // empty result.
            throw e;
        } catch (SQLiteException e) {
            LOG.error("Can't Share Note", e);
            throw e;
        } catch (Exception e) {
            LOG.error("Can't Share Note", e);
        } finally {
            if (sc != null) {
                // Closes the connection on every exit, including rethrows and the early empty
                // return.
                sc.close();
            }
        }

        return NoteSharingProperties.getEMPTY();
    }

    /**
     * Keeps the channel with the higher CHANNEL_PRIORITY weight, or first on a tie. EMAIL (2)
     * against TWITTER (3) gives TWITTER; FACEBOOK against LINKEDIN (both 3) gives FACEBOOK. Both
     * types must be keys of that map.
     */
    public ContactType getPreferredContactType(ContactType first, ContactType second) {
        Map<ContactType, Integer> priorities = CHANNEL_PRIORITY;
        return priorities.get(first).intValue() < priorities.get(second).intValue() ? second : first;
    }

    /**
     * Turns a member or invitation into a list entry: a contact with name and photo, plus the user
     * id and numeric privilege.
     */
    public NoteCursorList.ShareRecipient toRecipient(SharedNotebookRecipient memberOrInvitation) {
        Account account = this.account;
        String nameStr;
        Contact2 contact;

        contact = new Contact2();
        nameStr = null;
        // The identity lookup runs only when a user id is set; otherwise the name stays null and
        // the display name is used.
        if (memberOrInvitation.isSetRecipientUserId()) {
            nameStr = account.identities().getNameOrDefault(memberOrInvitation.getRecipientUserId(), null);
        }
        // A lookup that returns just the id as text counts as no name: for user id 42, a result of
        // "42" falls back to the display name.
        if (TextUtils.isEmpty(nameStr) || nameStr.equals(Integer.toString(memberOrInvitation.getRecipientUserId()))) {
            nameStr = memberOrInvitation.getDisplayName();
        }
        contact.setName(nameStr);
        contact.setPhotoUrl(UserProfileManager.getInstance().getPhotoUrl(account, memberOrInvitation.getRecipientUserId()));

        NoteCursorList.ShareRecipient shareRecipient = new NoteCursorList.ShareRecipient(contact);
        shareRecipient.userId = memberOrInvitation.getRecipientUserId();
        shareRecipient.privilege = memberOrInvitation.getPrivilege().getValue();

        return shareRecipient;
    }

    /**
     * Marks this object destroyed, closes the progress dialog and drops its cancel listener, and
     * cancels the pending query.
     */
    public void onDestroy2() {
        LOG.debug("onDestroy()", null);
        destroyed = true;
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.setOnCancelListener(null);
        }
        if (loadShareAppsTask != null) {
            // Once an AsyncTask is cancelled, onPostExecute is not called with its result.
            loadShareAppsTask.cancel(true);
            loadShareAppsTask = null;
        }
    }

    public void showShareFailure() {
        ToastUtils.showResourceAtGravity(R.string.share_failure, Gravity.NO_GRAVITY, 0);
    }

    /**
     * Show the share chooser and ultimately launch share after the user has selected a target
     *
     * @param shareIntent        The share intent. Having a note, text or something else as content,
     *                           which should be shared
     * @param removeSelfFromList whether to remove this app from the list
     */
    public void showShareChooser(Intent shareIntent, boolean removeSelfFromList,
                                 DialogInterface.OnCancelListener cancelListener,
                                 ShareFinishListener finishListener, String mimeType, Uri shareUri) {
        // After onDestroy2, no new dialog or task is started.
        if (destroyed) {
            return;
        }
        this.shareIntent = shareIntent;
        // Kept for the task and the adapter, which load labels and icons through it.
        packageManager = context.getPackageManager();
        this.removeSelfFromList = removeSelfFromList;
        this.cancelListener = cancelListener;
        this.finishListener = finishListener;
        shareMimeType = mimeType;
        this.shareUri = shareUri;
        // The dialog is created once and reused, and shown only if it is not already on screen.
        if (progressDialog == null) {
            progressDialog = createProgressDialog(context);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // A new task for each call; the field keeps the latest one so it can be cancelled.
        loadShareAppsTask = new LoadShareAppsTask();
        loadShareAppsTask.execute();
    }

    /**
     * Always replaces the stored dialog with a new one; cancelling it runs onCancel, which tells
     * the given listener.
     */
    public void showProgressDialog(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        progressDialog = createProgressDialog(context);
        progressDialog.show();
    }

    /**
     * Shares the note and stores the resulting share key locally.
     *
     * @return the URL that can be used to view this note, or null if sharing failed.
     */
    public String startSharingNote2(String noteGuid, @Nullable String linkedNotebookGuid) throws NetworkUtils.NetworkException {
        Context context = this.context;
        Account account = this.account;
        LOG.debug("startSharingNote() guid=" + noteGuid, null);
        // Checked first, so an offline device gets NetworkException. Any later failure, including
        // a missing session, gives null.
        if (NetworkUtils.isUnreachable(context)) {
            LOG.debug("startSharingNote() network is unreachable", null);
            throw new NetworkUtils.NetworkException("Network Unreachable");
        }
        SyncConnection sc = null;
        boolean isLinkedNote = !TextUtils.isEmpty(linkedNotebookGuid);
        String shareKey = null;
        String shareUrl = null;
        BaseSession session = null;
        try {
            session = NotePermissionHelper.getSessionForType(
                    NotePermissionHelper.getPermissions2(account, noteGuid).sharePubliclySession, noteGuid, account);

            if (session != null) {
                sc = session.getSyncConnection();
                // If shareNote throws, the catch below sets the key to null, so no URL is built.
                shareKey = session.shareNote(sc, noteGuid);
            }
        } catch (Exception exception) {
            LOG.error("Can't Share Note", exception);
            shareKey = null;
        } finally {
            if (sc != null) {
                sc.close();
            }
        }

        // For shard base B, GUID g and key k, the URL is Bsh/g/k. The key is then stored so
        // queryShareInfo can rebuild the same URL offline.
        if (!TextUtils.isEmpty(shareKey) && session != null) {
            shareUrl = String.format(session.getShardBase() + "sh/%s/%s", noteGuid, shareKey);

            ContentValues cv = new ContentValues();
            if (isLinkedNote) {
                cv.put("note_share_key", shareKey);
            } else {
                cv.put("note_share_key", shareKey);
            }
            // A failed local write is only logged; the URL is still returned.
            try {
                account.updateHelper().update(Uri.withAppendedPath(
                        isLinkedNote ? ProviderUris.LinkedNoteUris.daldaRoUri :
                                ProviderUris.NoteUris.notesUri, noteGuid),
                        cv, null, null);
            } catch (Exception exception) {
                LOG.error("startSharingNote() - Error while trying to update DB with share key", null);
            }
            new SyncService.SyncOptions(account, false, SyncService.SyncTrigger.BY_APP_IMP, false);
        }
        DiagnosticsReporter.logWithSuffix(LOG, "startSharingNote()", "startSharingNote() - returning url: " + shareUrl);
        return shareUrl;
    }

    /**
     * Stops public sharing on the server, then clears the local key. Only an offline device
     * throws; any later failure, including a missing session, is caught and gives false.
     * Reachability is checked on activity, so this needs the two-argument constructor.
     */
    public boolean stopSharingNote2(String noteGuid, String linkedNotebookGuid) throws NetworkUtils.NetworkException {
        SyncConnection sc = null;
        Activity activity = this.activity;
        Account account = this.account;
        LOG.debug("stopSharingNote() guid=" + noteGuid, null);
        if (NetworkUtils.isUnreachable(activity)) {
            LOG.debug("stopSharingNote() network is unrechable", null);
            throw new NetworkUtils.NetworkException("Network Unreachable");
        }
        boolean isLinkedNote = !TextUtils.isEmpty(linkedNotebookGuid);
        boolean success = true;
        try {
            BaseSession session = NotePermissionHelper.getSessionForType(
                    NotePermissionHelper.getPermissions2(account, noteGuid).sharePubliclySession, noteGuid, account);
            if (session == null) {
                LOG.debug("stopSharingNote() session is null", null);
                throw new NetworkUtils.NetworkException("Session is null");
            }
            sc = session.getSyncConnection();
            // The server call comes before the local clear, so a server failure leaves the local
            // key in place and returns false.
            session.stopSharingNote(sc, noteGuid);

            ContentValues cv = new ContentValues();
            // A null key is what queryShareInfo reads as not shared.
            if (isLinkedNote) {
                cv.put("note_share_key", (String) null);
            } else {
                cv.put("note_share_key", (String) null);
            }
            try {
                account.updateHelper().update(Uri.withAppendedPath(
                        isLinkedNote ? ProviderUris.LinkedNoteUris.daldaRoUri :
                                ProviderUris.NoteUris.notesUri, noteGuid),
                        cv, null, null
                );
            } catch (Exception e) {
                // A failed local clear is only logged; the method still returns true.
                LOG.error("stopSharingNote() - Error while trying to remove share key from DB.", null);
            }
            new SyncService.SyncOptions(account, false, SyncService.SyncTrigger.BY_APP_IMP, false);
        } catch (Exception e) {
            LOG.error("Can't Share Note", e);
            success = false;
        } finally {
            if (sc != null) {
                sc.close();
            }
        }

        return success;
    }

    // DialogInterface.OnCancelListener
    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the progress or chooser dialog is cancelled: stops any pending target query,
        // then tells the caller's listener.
        if (loadShareAppsTask != null) {
            loadShareAppsTask.cancel(true);
            loadShareAppsTask = null;
        }
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    // DialogInterface.OnClickListener
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ViewAndStringUtils.logWithNumber("onClick - pos: ", which, LOG, null);
        // which is the clicked row's position in the adapter built by LoadShareAppsTask.
        ResolveInfo resolveInfo = chooserAdapter.getItem(which);
        if (resolveInfo != null) {
            ComponentName component = null;
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            // This package gets its own path only when the MIME type is set and does not contain
            // "text". Text shares and an unset MIME type use the normal intent.
            if ("com.tencent.mm".equalsIgnoreCase(packageName) && !TextUtils.isEmpty(shareMimeType)
                    && !shareMimeType.contains("text")) {
                // for wechat sns share using our own Wechat app share interface
                ShareInfo shareInfo = new ShareInfo();
                if (null != shareUri) {
                    shareInfo.uri = shareUri;
                }
                // An image MIME type sends the URI as the image; any other type is sent as a file.
                if (shareMimeType.contains("image")) {
                    if (null != shareUri) {
                        shareInfo.image = shareUri.toString();
                    }
                    shareInfo.setMsgTypeToImg();
                } else {
                    shareInfo.setMsgTypeToFile();
                }

                ShareTarget target = ShareTarget.WECHAT;
                // detect the chosen WeChat target from its label
                String choice = resolveInfo.loadLabel(packageManager).toString();

                // The row label is compared, ignoring case, with two localized strings; a label
                // that matches neither keeps the default target.
                if (activity.getString(R.string.wechat_moments).equalsIgnoreCase(choice)) {
                    target = ShareTarget.MOMENTS;
                } else if (activity.getString(R.string.wechat_favorites).equalsIgnoreCase(choice)) {
                    target = ShareTarget.WECHAT_FAVORITE;
                }
                // call Wechat sns share
                ShareLauncher.getInstance().sendToApp(activity, target, shareInfo);
            } else {
                // Otherwise the stored intent is pointed at the chosen activity and given read and
                // write URI grants, so the target can open the shared content.
                component = new ComponentName(packageName, resolveInfo.activityInfo.name);
                shareIntent.setComponent(component);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(shareIntent);
            }
            if (finishListener != null) {
                // finish the share dialog activity
                ((ShareDialogActivity) finishListener).finish();
            }
        }
    }

    /**
     * Sends notebook sharing changes only when hasPendingChanges finds some. Otherwise it emits a
     * new PrivilegeChangeResult without any server call. NotebookCallable runs only when the Maybe
     * is subscribed.
     */
    public io.reactivex.Maybe<PrivilegeChangeResult> updateShareSettings(final NotebookShareSession session, SharingChanges changes) {
        final SharingChanges finalChanges = changes;

        boolean hasChanges = hasPendingChanges(finalChanges);
        io.reactivex.Maybe<PrivilegeChangeResult> result;
        if (hasChanges) {
            Callable<PrivilegeChangeResult> task =
                    new NotebookCallable(session, finalChanges);
            // onAssembly applies any registered RxJava assembly hooks, as the public Maybe
            // factories do.
            result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeFromCallable<PrivilegeChangeResult>(task));
        } else {
            PrivilegeChangeResult r = new PrivilegeChangeResult();
            result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeJust<PrivilegeChangeResult>(r));
        }
        return result;
    }

    /**
     * Builds the change set for one recipient. A null privilege unshares and a different privilege
     * updates. The same privilege gives an empty set, which hasPendingChanges reports as nothing
     * to send. The member or invitation object is changed in place before it is added.
     */
    public SharingChanges buildPrivilegeChanges(@NonNull ShareRecipient recipient, @Nullable NotebookPrivilegeLevel privilege) {
        SharingChanges changes = new SharingChanges();
        if (recipient.isEvernoteUser) {
            BusinessMember member = (BusinessMember) recipient.recipient;
            if (privilege == null) {
                RecipientUserIdentity userIdentity = new RecipientUserIdentity();
                // Members are unshared by their user id wrapped as an identity.
                userIdentity.setType(IdentityType.EVERNOTE_USERID);
                userIdentity.setLongIdentifier(member.getRecipientUserId());
                changes.addToUnshares(userIdentity);
            } else if(privilege != member.getBestPrivilege()) {
                member.setIndividualPrivilege(privilege);
                changes.addToMembershipsToUpdate(member);
            }
        } else {
            InvitedMember invitation = (InvitedMember) recipient.recipient;
            if (privilege == null) {
                // Invitations are unshared by the identity they were sent to.
                changes.addToUnshares(invitation.getRecipientUserIdentity());
            } else if(privilege != invitation.getPrivilege()) {
                invitation.setPrivilege(privilege);
                changes.addToInvitationsToCreateOrUpdate(invitation);
            }
        }
        return changes;
    }

    /**
     * Changes or removes one person's access to a note. A null privilege removes it and a
     * different privilege updates it. The same value as recipient.privilege emits an empty
     * ShareResult at once. The request is built and sent only when the Maybe is subscribed.
     */
    public io.reactivex.Maybe<ShareResult> updateShare(
            final String noteGuid, final ChatParticipant recipient, @Nullable final SharedNotebookRecipient sharedRecipient, @Nullable final RecipientSettings settings, final SharePrivilege privilege) {
        final boolean forRemoval = privilege == null;
        // Compares numeric values, since recipient.privilege holds the privilege's number.
        final boolean forPrivilegeChange = privilege != null && privilege.getValue() != recipient.privilege;

        io.reactivex.Maybe<ShareResult> result;
        if (privilege != null && !forPrivilegeChange) {
            ShareResult res = new ShareResult();
            result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeJust<ShareResult>(res));
        } else {
            Callable<ShareResult> task = new Callable<ShareResult>() {
                @Override
                public ShareResult call() throws Exception {
                    ShareUpdateRequest request = new ShareUpdateRequest();
                    request.setNoteGuid(noteGuid);

                    // Removal path: a positive user id unshares a membership, otherwise a positive
                    // invitation id unshares an invitation. With neither, the request carries only
                    // the note GUID.
                    if (!forPrivilegeChange) {
                        if (forRemoval) {
                            if (recipient.userId > 0) {
                                request.addToMembershipsToUnshare(recipient.userId);
                            } else if (recipient.invitationId > 0) {
                                request.addToInvitationsToUnshare(recipient.invitationId);
                            }
                        }
                    } else {
                        // Update path: a shared member takes precedence over invitation settings,
                        // and the privilege is set on the passed object itself.
                        if (sharedRecipient != null) {
                            sharedRecipient.setPrivilege(privilege);
                            request.addToMembershipsToUpdate(sharedRecipient);
                        } else if (settings != null) {
                            settings.setPrivilege(privilege);
                            request.addToInvitationsToUpdate(settings);
                        }
                    }

                    // Runs on the subscribing thread. Per-recipient errors come back inside the
                    // result and are only logged, so the result is emitted even when some changes
                    // failed.
                    ShareResult result = account.getTaskHelper().getNoteFromRequest(request);
                    if (result.isSetErrors()) {
                        for (ShareError error : result.getErrors()) {
                            if (error.isSetNotFoundException()) {
                                LOG.error("updateShare error: not found", null);
                            } else if (error.isSetUserException()) {
                                LOG.error("updateShare error", error.getUserException());
                            }
                        }
                    }
                    return result;
                }
            };
            result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeFromCallable<ShareResult>(task));
        }

        return result;
    }

}
