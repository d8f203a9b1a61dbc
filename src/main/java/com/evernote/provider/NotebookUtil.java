/*
 * Reads and writes notebook data for one account: personal notebooks in the notebooks table,
 * linked and business notebooks in remote_notebooks, and their notes, shares, workspace
 * associations, offline flags, sizes and order. It also builds the intents and dialogs that open,
 * delete or upsell a notebook. Callers get an instance from forAccount, which returns a
 * database-backed implementation for an active account and one shared no-op instance otherwise.
 * Most no-op methods log a warning and return an empty, false, zero or null result. The
 * database-backed implementation queries through the account's helpers and the DataQueries
 * builders, hands paged list loading to a NotebookQuery it owns, and caches share counts per guid.
 * Read-modify-write updates of counts and sizes sit between UpdateGuidManager lock and unlock
 * calls for the guid, and several methods block on Rx results or the network, so they belong on a
 * worker thread.
 */
package com.evernote.provider;

import sharing.SharingStatus;


import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;

import android.utils.ContextExtensionsKt;

import app.account.ServiceLevel;
import app.model.NotebookRestrictions;
import types.RecipientUserIdentity;
import app.account2.IdentityType;

import com.evernote.Evernote;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.UserProfileManager;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment;
import com.evernote.client.gtm.tests.OfflineNbHeadlineGroup;
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment;
import com.evernote.client.gtm.tests.OfflineNbIncentiveGroup;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.CustomCard;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.MessageCard4;
import com.evernote.messages.MessageCardDialog2;
import com.evernote.messages.OfflineNotebooksUpsellNotificationProducer;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.publicinterface.ProviderUris.LinkedNotebookUris;
import com.evernote.publicinterface.ProviderUris.NoteUris;
import com.evernote.publicinterface.ProviderUris.NotebookUris;
import com.evernote.publicinterface.ProviderUris.ShortcutUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.util.KeyboardUtils;
import com.evernote.ui.notebook.NotebookQuery;
import com.evernote.ui.notebook.NotebookShareSession;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.DialogHelper;
import com.evernote.util.Global;
import com.evernote.util.PreferenceStore;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidManager;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import query.Converter;
import query.QueryResult;
import query.OptionalValue;

import errors.NotebookNotFoundException;


import io.reactivex.internal.operators.completable.CompletableError;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.internal.operators.observable.ObservableFromCallable;
import io.reactivex.internal.operators.observable.ObservableJust;
import io.reactivex.internal.operators.observable.ObservableTakeUntilPredicate;
import io.reactivex.internal.operators.single.SingleFromCallable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger2;

import remote.RemoteNotebook;

import app.sync.model.NotebookModel;

import app.paywall.PayWallDiscountHelper;

import schedulers.DatabaseScheduler;

import io.reactivex.Single;

import sql.SqlClause;
import sql.SqlCriteria;

import app.sharing.model.NotificationLevel;
import app.sharing.model.SharePrivilege;

/**
 * Contract shared by the database-backed implementation and the no-op one. Apart from the static
 * factory, getTrashIntent and isInWorkspace are the only concrete methods, and isInWorkspace is
 * built on the abstract getWorkspaceGuids, so it follows whichever subclass answers that call.
 */
public abstract class NotebookUtil {

  protected static final Logger2 LOG = new Logger2(NotebookUtil.class.getSimpleName(), null);

  /**
   * Matches a single control character, line separator or paragraph separator.
   * ensureUniqueNotebookName replaces each match with a space after trimming, so "a\tb" becomes "a
   * b". validateNotebookName rejects these same classes anywhere in a name.
   */
  private static final Pattern CONTROL_CHARS = Pattern.compile("[\\p{Cc}\\p{Zl}\\p{Zp}]");

  /**
   * One instance serves every inactive account; the no-op class has no fields, so sharing it
   * carries no state between accounts.
   */
  private static final NotebookUtil NO_OP = new NoOpNotebookUtil();

  /**
   * Builds a new implementation on each call for an active account, so its share-count cache lasts
   * only as long as the caller keeps the returned object.
   */
  public static NotebookUtil forAccount(@NonNull Account account) {
    if (account.isActive()) {
      return new NotebookUtilImpl(account);
    } else {
      return NO_OP;
    }
  }

  /**
   * Result of validateNotebookName. On a failed check only error is set. On success error stays
   * null, and guid and intent describe the notebook row that validation has just inserted.
   */
  public static class NameValidation {

    /**
     * Guid of the inserted notebook, taken from the ContentValues built for the insert.
     */
    public String guid;
    public NameError error;
    /**
     * A NOTEBOOK_RENAMED intent carrying the new guid, the name and the account; validation builds
     * it but does not send it.
     */
    public Intent intent;

    /**
     * validateNotebookName tests in this order: empty, longer than 100, invalid characters, name
     * taken. ensureUniqueNotebookName repairs each kind differently, so the first failing check
     * decides the repair.
     */
    public enum NameError {
      NAME_EMPTY,
      NAME_LONG,
      NAME_INVALID,
      NAME_EXISTS,
    }
  }

  public enum NotebookType {
    PERSONAL,
    LINKED,
    BUSINESS,
  }

  /**
   * Immutable snapshot of one linked-notebook row, built only by getNotebookDetailOf from the
   * COLUMNS projection.
   */
  public static class NotebookRecord {

    /**
     * The projection order is part of the contract: getNotebookDetailOf reads these by index, from
     * 0 for share_name to 13 for share_key. Inserting or moving a name shifts every index read
     * there.
     */
    protected static final String[] COLUMNS = new String[]{
        "share_name", "guid", "user_name",
        "sync_mode", "permissions", "linked_update_count",
        "notebook_guid", "dirty", "business_id",
        "subscription_settings", "rowid", "contact",
        "shard_id", "share_key",
    };

    public final String shareName;
    public final String guid;
    /**
     * Filled from the contact column when that is non-empty, otherwise from user_name.
     */
    public final String userName;
    /**
     * Not null because unknown stored values are mapped to SharePrivilege.NONE before
     * construction.
     */
    @NonNull
    public final SharePrivilege syncMode;
    /**
     * Converted from the stored integer flags by PrivilegeConverter.fromFlags.
     */
    public final NotebookRestrictions permissions;
    public final String notebookGuid;
    public final boolean dirty;
    public final int businessId;
    @NonNull
    public final NotificationLevel subscriptionSettings;
    /**
     * SQLite rowid of the linked-notebook row (projection index 10).
     */
    public final int rowId;
    public final String shardId;
    public final String shareKey;

    /**
     * Read as an int from linked_update_count; getLinkedUpdateCount reads the same column by
     * notebook guid.
     */
    public final int linkedUpdateCount;

    // listIndex and isPersonal are accepted but not stored
    public NotebookRecord(String shareName, String guid, int listIndex,
                          boolean isPersonal, String userName, @NonNull SharePrivilege syncMode,
                          NotebookRestrictions permissions, int linkedUpdateCount, String notebookGuid,
                          boolean dirty, int businessId,
                          @NonNull NotificationLevel subscriptionSettings,
                          int rowId, String shardId,
                          String shareKey) {
      this.shareName = shareName;
      this.guid = guid;
      this.userName = userName;
      this.syncMode = syncMode;
      this.permissions = permissions;
      this.linkedUpdateCount = linkedUpdateCount;
      this.notebookGuid = notebookGuid;
      this.dirty = dirty;
      this.businessId = businessId;
      this.subscriptionSettings = subscriptionSettings;
      this.rowId = rowId;
      this.shardId = shardId;
      this.shareKey = shareKey;
    }
  }

  /**
   * Built by getNotebookBusinessInfo. isCurrentBusiness is true only when the row's business id is
   * non-zero and equals the account's business id, and restrictions come from the notebook
   * restriction lookup.
   */
  public static class NotebookBusinessInfo {

    public NotebookRestrictions restrictions;
    public boolean isCurrentBusiness;
  }

  /**
   * One personal notebook row as read by getNotebookNameInfo. guid is copied from the argument,
   * not from the row.
   */
  public static class NotebookRow {

    public int rowId;
    public boolean dirty;
    public String name;
    public String guid;
  }

  public abstract io.reactivex.Observable<String> getNotebookNames();

  public abstract boolean isPublishedToBusiness(String linkedNoteGuid);

  public abstract NotebookQuery.NotebookCursorResult loadNotebookPage(String linkedNotebookGuid, int startAt) throws Exception;

  /**
   * The database-backed version throws NotebookNotFoundException only when remote_notebooks has no
   * row for the guid; every other failure comes back as false.
   */
  @WorkerThread
  public abstract boolean isWritableNotebook(String nbGuid) throws NotebookNotFoundException;

  public abstract NotebookQuery.NotebookCursorResult loadNotebookPageWithFlag(String linkedNotebookGuid, int startAt, boolean forceRefresh) throws Exception;

  public abstract boolean isAccessRevoked(String notebookGuid);

  public abstract NotebookQuery.NotebookCursorResult loadNotebookPageSorted(String linkedNotebookGuid, int startAt, boolean forceRefresh) throws Exception;

  public abstract boolean isShareNameDirty(String linkedNotebookGuid);

  public abstract NotebookQuery.NotebookCursorResult loadNotebookPageFull(String linkedNotebookGuid, int startAt, boolean forceRefresh, boolean forceLoadCache) throws Exception;

  public abstract boolean isStackDirty(String linkedNotebookGuid);

  public abstract NotebookQuery.NotebookCursorResult loadNotebookPageSimple(String linkedNotebookGuid, int startAt) throws Exception;

  public abstract Single<Boolean> observeWorkspaceAssociationDirty(String notebookGuid);

  public abstract String findNotebookGuid(String linkedNotebookGuid, boolean isLinked);

  public abstract boolean syncShareName(String nbGuid, boolean updateTags);

  @Nullable
  public abstract SharedNotebookRecord getLinkedNotebookInfo(String nbGuid);

  public abstract boolean hasRemoteNotebook(String nbGuid);

  public abstract io.reactivex.Maybe<SharedNotebookRecord> queryLinkedNotebookInfo(SQLiteDatabase db, String nbGuid);

  public abstract app.account.LinkedNotebook findNotebookByGuid(String nbGuid);

  /**
   * Gets the note count for a specific notebook
   */
  public abstract int countNotesInNotebook(@Nullable String nbGuid, boolean forLinkedNb, boolean archiveOnly);

  /**
   * mark a given notebook dirty
   */
  public abstract boolean setNotebookDirty(String nbGuid, boolean isLinkedNb);

  public abstract NotebookModel loadNotebookTuple(String nbGuid, boolean forLinkedNb);

  /**
   * make sure that a notebook name is maximum 100 chars long and unique
   */
  public abstract String ensureUniqueNotebookName(String nbName,
      NameValidation.NameError opt_validateError,
      boolean forLinkedNotebook);

  public abstract NotebookRecord getNotebookDetail(String notebookGuid);

  public abstract boolean hasLinkedNotebookRef(String guid, boolean isLinkedNb);

  public abstract NotebookRecord getNotebookDetailOf(String notebookGuid, boolean nullSharenameocNull);

  public abstract io.reactivex.Observable<Float> observeNotebookDownloadProgress(final String notebookGuid, final boolean forLinkedNb);

  public abstract NotebookRow getNotebookNameInfo(String guid);

  public abstract void refreshNoteCount(String nbGuid, boolean ofLinkedNb);

  @Nullable
  public abstract String getNotebookShareName(@NonNull String notebookGuid, boolean forLinkedNb);

  public abstract io.reactivex.Completable replaceWorkspaceAssociation(String notebookGuid,
      String workspaceGuid);

  @NonNull
  public abstract List<app.account.Contact2> getSharedRecipients(String guid);

  public abstract Single markNotebookDirtyAsync(String notebookGuid);

  public abstract int getNotebookSharedStatus(String notebookGuid);

  public abstract void adjustNoteCount(String nbGuid, boolean isLinkedNb, boolean add, int numNotes);

  @NonNull
  public abstract List<Integer> getOfflineNotebookGuids(String notebookGuid);

  public abstract void setNotebookOffline(String guid, boolean isLinked, boolean make_offline);

  public abstract long getNotebookOrder(String guid, boolean isLinked);

  public abstract void setNotebookOrder(String guid, boolean isLinked, long order);

  public abstract int countNotebookRecipients(String notebookGuid, boolean isLinked);

  public abstract io.reactivex.Completable setWorkspaceAssociationDirty(String notebookGuid, boolean dirty);

  /**
   * count users the notebook is shared with, excluding the current user
   */
  public abstract int countSharedUsers(String notebookGuid);

  public abstract boolean hasNotebooksInStack(String stackGuid, boolean isLinked);

  public abstract io.reactivex.Observable<String> getOfflineNotebookGuidsObservable(final boolean isLinked, final boolean forBusinessOnly);

  @WorkerThread
  public abstract boolean replaceNotebookGuid(String currentGuid, String newGuid) throws IOException;

  public abstract String getLinkedGuid(String nbGuid);

  public abstract void adjustNoteCountOnChange(String nbGuid, boolean isLinkedNb, boolean curLinkedInNotebook, boolean newLinkedInNotebook);

  public abstract int countOwnedSharedNotebooks();

  public abstract int adjustNotebookSize(String nbGuid, long sizeAdjustment);

  /** The stored size in bytes of the notebook (the settings' offline-notebooks summary adds them up). */
  public abstract long getNotebookSize(String nbGuid, boolean isLinked);

  /** Marks the notebook as the business default in the account info; the caller commits the returned editor. */
  public abstract android.content.SharedPreferences.Editor markDefaultBusinessNotebook(String guid);

  public abstract int countNotebooks();

  public abstract io.reactivex.Completable updateWorkspaceAssociation(String notebookGuid,
      String workspaceGuid,
      boolean markAsDirty);

  public abstract NotebookQuery.NotebookInfo populateNotebookInfo(Cursor notebookCursor, NotebookQuery.NotebookInfo notebookInfoTmp, boolean isBusinessNb);

  public abstract NotebookQuery.NotebookCursorResult loadNotebookByType(int notebookType, boolean searchOnLinked, boolean includeEmptyStacks, boolean forceRefresh) throws Exception;

  public abstract io.reactivex.Observable<RemoteNotebook> getBusinessNotebooks();

  public abstract int countNotebooksByFlag(boolean searchWorkspace) throws Exception;

  public abstract io.reactivex.Observable<RemoteNotebook> getDuplicateRemoteNotebooks(String notebookGuid);

  public abstract Map<Integer, com.evernote.ui.avatar.RecipientEntry> getNotebookAvatars(Context context, String nbGuid, boolean isLinked);

  public abstract Dialog createOfflineUpsellDialog(Activity activity, String source, OfflineNbIncentiveExperiment incentiveExperiment, OfflineNbHeadlineExperiment headlineExperiment);

  public abstract io.reactivex.Maybe<RemoteNotebook> getRemoteNotebookMaybe(String guid);

  public abstract boolean canShareNotebook(String nbGuid);

  public abstract String getLinkedNotebookGuid(String nbGuid);

  public abstract String trimNotebookName(String currentName);

  public abstract io.reactivex.Maybe<RemoteNotebook> getRemoteNotebooksByLinked(String linkedNotebookGuid);

  public abstract void closeNotebookCursor(NotebookQuery.NotebookCursorResult notebookCursorResult, String source);

  public abstract NotebookBusinessInfo getNotebookBusinessInfo(String guid);

  public abstract io.reactivex.Observable<String> getNotebookStack(String nbGuid, boolean isLinked);

  public abstract Dialog createDeleteNotebookDialog(final String guid,
                                                    final String name,
                                                    final EvernoteFragment fragment,
                                                    final EvernoteFragmentActivity activity);

  @NonNull
  public abstract NotebookQuery.NotebookCursorResult createNotebookEntry(final int notebookType, final String titleStr, final String statusStr) throws Exception;

  @NonNull
  public abstract NameValidation validateNotebookName(String name, boolean isLinked);

  public abstract int countSyncedNotebooksWithoutWorkspace();

  @NonNull
  public abstract NameValidation resolveNotebookName(String name, boolean isLinked);

  public abstract NotebookRestrictions getNotebookPermissions(String notebookGuid);

  public abstract boolean hasNoteUpdated(String nbGuid, String noteGuid, boolean isLinked);

  public abstract int getLinkedUpdateCount(@NonNull String nbGuid);

  public abstract boolean notebookNameExists(String nbName,
      boolean onlyCheckShared,
      boolean forLinkedNotebook);

  public abstract int getNotebookUsn(String nbGuid, boolean forLinkedNb);

  /**
   * A notebook sent in a message is named by its service guid: one made on this device and not yet
   * uploaded (usn 0) is uploaded first. Returns the guid to send.
   */
  public abstract String prepareNotebookAttachment(String notebookGuid);

  public abstract boolean notebookExists(String nbName, boolean doTrim, boolean forLinkedNotebook, boolean ignoreCharset);

  public abstract Intent createBusinessNotebookIntent(String nbGuid, String nbName, int restrictions, boolean isPublishedToBusiness);

  /** The note list of the trash: the business one (filter 15) or the personal one (filter 14). */
  public Intent getTrashIntent(boolean isBusiness) {
    // The extras key on this intent and the class set below are all it carries: unlike the
    // implementation's notebook intents, no account is put into it.
    Intent intent = new Intent();
    intent.putExtra("FILTER_BY", isBusiness ? 15 : 14);
    intent.putExtra("FRAGMENT_ID", 2100);
    intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
    return intent;
  }

  public abstract Single<Integer> observeShareCount(String nbGuid, boolean isLinkedNote);

  public abstract Intent createNotebookListIntent(boolean inWorkspace);

  public abstract io.reactivex.Observable<Account> getNotebookAccount(String nbGuid);

  public abstract Intent createLinkedNotebookIntent(String nbGuid, String nbName, int restrictions);

  public abstract Map<String, Integer> getAllNotebookShareCounts();

  @WorkerThread
  public abstract Intent createNotebookIntent(String nbGuid, boolean isLinkedNote) throws Exception;

  /** Who edited the notebook's notes lately, by user id (the notebook row's presence avatars). */
  public abstract Map<Integer, com.evernote.ui.avatar.RecipientEntry> getRecentNoteEditors(Context context, String notebookGuid, boolean excludeSelf);

  public abstract io.reactivex.Maybe<String> getWorkspaceGuids(String nbGuid);

  /** Whether the notebook belongs to a space: only a linked (business) notebook can, through its association row. */
  public boolean isInWorkspace(String nbGuid, boolean isLinked) {
    // For a personal notebook the && short-circuits and no query runs. Otherwise blockingGet
    // blocks the caller until the association lookup finishes and returns null when the Maybe is
    // empty, so the result is true only when an association row exists.
    return isLinked && getWorkspaceGuids(nbGuid).blockingGet() != null;
  }

  public abstract Intent createPersonalNotebookIntent(String nbGuid, String name);

  public abstract int getBusinessId(String nbGuid);

  public abstract Intent createBusinessStackIntent(String stackName, boolean searchWorkspace);

  public abstract NotebookQuery.NotebookInfo populateNotebookInfoSimple(Cursor notebookCursor,
      NotebookQuery.NotebookInfo notebookInfoTmp, boolean isBusinessNb);

  public abstract void showOfflineUpsell(Activity activity, EvernoteFragment fragment, int dialogId, Logger2 log, @Nullable String sourceSourceHeadlineGroup);

  public abstract NotebookQuery.NotebookCursorResult loadNotebookByPosition(int startAt, boolean forceRefresh) throws Exception;

  @WorkerThread
  public abstract void removeNotebookFromCache(String notebookGuid);

  public abstract NotebookQuery.NotebookCursorResult loadNotebookByTypeFiltered(int which, boolean includeEmptyStacks, boolean fetchForBusiness, boolean forceRefresh) throws Exception;

  public abstract boolean hasBusinessId(String nbGuid);

  public abstract int getNotebookTotal() throws Exception;

  public abstract boolean isBusinessNotebook(String nbGuid);

  /** Whether the linked notebook with this guid belongs to the signed-in user. */
  public abstract boolean isOwnedNotebook(String linkedNotebookGuid);

  /** Whether the linked notebook's notebook sits in a workspace, whose restrictions are kept locally. */
  public abstract boolean hasLocalRestrictions(String linkedNotebookGuid);

  public abstract List<RemoteNotebook> getBusinessNotebookRemotes();

  public abstract boolean isSyncDisabled(String notebookGuid);

  public abstract List<String> getStackNames() throws Exception;

  public abstract boolean hasNotebookNoteRef(String nbGuid);

  public abstract io.reactivex.Observable<String> getNotebookGuids();

  public abstract boolean isNotebookOffline(String guid, boolean isLinked);

  /**
   * Implementation for one active account. It keeps the account, a NotebookQuery bound to it for
   * list loading, and an LRU of share-count Singles.
   */
  private static final class NotebookUtilImpl extends NotebookUtil {

    /**
     * Keys are "notebook_shares_" plus a guid, with at most 250 entries. Each value is a cached
     * Single, so countNotebookRecipients runs once per key until removeFromCache drops the entry
     * or the LRU evicts it. Every access here sits inside synchronized (sharesCache).
     */
    private final LruCache<String, Single<Integer>> sharesCache = new LruCache<>(250);

    private final Account account;

    /**
     * Paged, sorted and typed notebook lists, ordering, counts and avatars are handed to this
     * loader.
     */
    private final NotebookQuery notebookLoader;

    NotebookUtilImpl(Account account) {
      this.account = account;
      notebookLoader = new NotebookQuery(account);
    }

    /**
     * Opens the account database; an IOException reaches the caller, and most callers catch it
     * with their general exception handler.
     */
    private SQLiteDatabase getWritableDatabase() throws IOException {
      return account.getDbHelper().getWritableDatabase();
    }

    /**
     * Uses the same key format as observeShareCount; if the two formats differ, stale counts stay
     * cached.
     */
    private void removeFromCache(String notebookGuid) {
      final String key = "notebook_shares_" + notebookGuid;
      synchronized (sharesCache) {
        sharesCache.remove(key);
      }
    }

    /**
     * Looks up at most two guids by case-insensitive name. With checkOnlyShared it searches
     * share_name in remote_notebooks, adding business_id IS NULL unless the last flag is set;
     * otherwise it searches name in notebooks. The second flag raises the number of matches needed
     * from one to two.
     */
    private boolean hasNotebookMatch(String nbName, boolean alsoCheckShared, boolean checkOnlyShared, boolean isBusinessNb) {
      DataQueries.SqlQuery query = new DataQueries.SqlQuery();
      if (checkOnlyShared) {
        SqlClause clause = SqlCriteria.eq("lower(share_name)", nbName.toLowerCase());
        if (isBusinessNb == false) {
          clause = SqlCriteria.and(clause,
              new SqlClause() {
                @Override
                public Collection<String> getArgs() {
                  return Collections.emptyList();
                }

                @Override
                public String getSelection() {
                  return "business_id IS NULL ";
                }
              });
        }
        query.from("remote_notebooks")
            .columns("guid")
            .whereClause(clause);
      } else {
        query.from("notebooks")
            .columns("guid")
            .whereClause(SqlCriteria.eq("lower(name)", nbName.toLowerCase()));
      }

      // Two rows are enough to decide either threshold below, so the query stops there.
      query.limit(2);
      QueryResult cursorResult = query.query(account);
      int n = cursorResult.count();
      // Example: one matching row gives 1 > 0, true, with the second flag clear, and 1 > 1, false,
      // with it set.
      return n > (alsoCheckShared ? 1 : 0);
    }

    @Override
    public io.reactivex.Observable<String> getNotebookNames() {
      // Emits the name column through the loader; the other branch emits a single empty string.
      if (notebookLoader != null) {
        return notebookLoader.observeColumn("name");
      } else {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(""));
      }
    }

    @Override
    public boolean isPublishedToBusiness(String notebookGuid) {
      // An empty guid is false without a query. A query error is logged and also returns false.
      if (TextUtils.isEmpty(notebookGuid)) {
        return false;
      }

      boolean isPublished = false;

      try {
        final Cursor cursor = getWritableDatabase().query("remote_notebooks", new String[] {"published_to_business"}, "guid=?",
            new String[] {notebookGuid}, null, null, null);

        if (cursor != null) {
          try {
            if (cursor.moveToFirst()) {
              // Only a stored value of exactly 1 counts as published.
              isPublished = cursor.getInt(0) == 1;
            }
          } finally {
            cursor.close();
          }
        }
      } catch (Exception e) {
        LOG.error("Failed to get isNotebookPublished", e);
      }

      return isPublished;
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookPage(String type, int startAt) throws Exception {
      return notebookLoader.loadPage(type, startAt, false);
    }

    @Override
    public boolean isWritableNotebook(String ssSelectedNotebook) throws NotebookNotFoundException {
      boolean permission;
      try {
        if (!account.getNotebookUtil().hasRemoteNotebook(ssSelectedNotebook)) {
          throw new NotebookNotFoundException("Notebook: " + ssSelectedNotebook);
        }
        // Writable unless the notebook's restrictions forbid creating notes.
        permission = !com.evernote.ui.helper.NotePermissionHelper.getNotebookRestrictions(account, ssSelectedNotebook).blockingGet().isNoCreateNotes();
      } catch (Exception e) {
        LOG.error("Exception while checking if notebook is writable", e);
        // The not-found exception is thrown inside the try, so this catch must rethrow it;
        // otherwise it would be turned into false like every other failure.
        if (e instanceof NotebookNotFoundException) {
          throw (NotebookNotFoundException) e;
        }
        permission = false;
      }
      return permission;
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookPageWithFlag(String type, int startAt, boolean isLinked) throws Exception {
      return notebookLoader.loadPage(type, startAt, isLinked);
    }

    @Override
    public boolean isAccessRevoked(String shareKey) {
      // A guid with no linked row falls back to the REVOKED value, so it reports revoked. Example:
      // an unknown guid gives orElse(REVOKED) == REVOKED, which is true.
      final OptionalValue<Integer> syncMode = syncModeOf(shareKey);
      SharePrivilege revoked = SharePrivilege.REVOKED;
      return syncMode.orElse(revoked.getValue()) == revoked.getValue();
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookPageSorted(String type, int startAt, boolean isLinked) throws Exception {
      return notebookLoader.loadSortedPage(type, startAt, isLinked, false);
    }

    @Override
    public boolean isShareNameDirty(String sharekey) {
      // Reads share_name_dirty of the linked row with this guid; false when no row exists.
      return DataQueries.uri(LinkedNotebookUris.linkedNotebooksUri)
          .columns("share_name_dirty")
          .whereEquals("guid", sharekey)
          .query(account)
          .first(Converter.BOOLEAN)
          .orElse(Boolean.FALSE);
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookPageFull(String type, int startAt, boolean isLinked, boolean completeSync) throws Exception {
      return notebookLoader.loadSortedPage(type, startAt, isLinked, completeSync);
    }

    @Override
    public boolean isStackDirty(String linkedNotebookGuid) {
      return DataQueries.uri(LinkedNotebookUris.linkedNotebooksUri)
          .columns("stack_dirty")
          .whereEquals("guid", linkedNotebookGuid)
          .query(account)
          .first(Converter.BOOLEAN)
          .orElse(Boolean.FALSE);
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookPageSimple(String type, int startAt) throws Exception {
      return notebookLoader.loadSimplePage(type, startAt);
    }

    @Override
    public Single<Boolean> observeWorkspaceAssociationDirty(String notebookGuid) {
      return DataQueries.table("remote_notebooks")
          .columns("workspace_association_dirty")
          .where("notebook_guid=?")
          .args(notebookGuid)
          .observe(account, Converter.BOOLEAN)
          .first(Boolean.FALSE);
    }

    @Override
    public String findNotebookGuid(String selName, boolean isLinked) {
      // Maps a name to a guid by exact, case-sensitive equality: share_name in remote_notebooks
      // for linked, name in notebooks otherwise. With several matches the first row wins. Empty
      // input, no match and errors all give null.
      if (TextUtils.isEmpty(selName)) {
        return null;
      }
      Cursor cursor = null;
      String selShareKey = null;
      try {
        // The column is aliased as query, but only index 0 is read, so the alias has no effect on
        // the result.
        cursor = account.getDbHelper().getWritableDatabase()
            .rawQuery(isLinked ? "SELECT guid AS query FROM remote_notebooks WHERE share_name = ?"
                : "SELECT guid AS query FROM notebooks WHERE name = ?", new String[]{selName});
        if (cursor != null && cursor.moveToFirst()) {
          selShareKey = cursor.getString(0);
        }

      } catch (Exception exception) {
        LOG.error("exception while querying", exception);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return selShareKey;
    }

    @Override
    public boolean syncShareName(String selSharekey, boolean isBizLinked) {
      // Only the business-linked case does any work. The link guid must map to a notebook guid;
      // then the linked notebook's own session asks the remote store for that notebook. The result
      // is true only when the remote call returns a non-null notebook.
      if (isBizLinked) {
        String linkedGuid = getLinkedGuid(selSharekey);
        if (linkedGuid != null) {
          // Asks the linked notebook's own note store for the notebook; a failure is false.
          try {
            // If there is no local record, reading record.linkedNotebook throws, and the catch
            // below turns that into false.
            SharedNotebookRecord record = getLinkedNotebookInfo(selSharekey);
            com.evernote.client.EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(),
                account.getInfo());
            com.evernote.client.BaseSession linkedSession = session.getLinkedNotebookSession(Evernote.getAppContext(),
                record.linkedNotebook);
            com.evernote.client.SyncConnection connection = linkedSession.getSyncConnection();
            try {
              return connection.getClient().getNotebook(linkedSession.getAuthenticationToken(), linkedGuid) != null;
            } finally {
              // The connection is closed in finally, so it is released even when getNotebook
              // throws.
              connection.close();
            }
          } catch (Exception e) {
            LOG.error("syncShareName failed for " + selSharekey, e);
            return false;
          }
        }
      }
      return false;
    }

    @Nullable
    @Override
    public SharedNotebookRecord getLinkedNotebookInfo(String nbGuid) {
      try {
        // Errors in the Maybe are already turned into completion by queryLinkedNotebookInfo, so
        // blockingGet returns null for both no row and a failed query. The catch covers opening
        // the database.
        return (SharedNotebookRecord) queryLinkedNotebookInfo(getWritableDatabase(), nbGuid)
            .blockingGet();
      } catch (Exception ex) {
        LOG.error("getLocalLinkedNotebookLinkInfo", ex);
        return null;
      }
    }

    @Override
    public boolean hasRemoteNotebook(String nbGuid) {
      // True when at least one remote_notebooks row has this guid as its link guid.
      return DataQueries.table("remote_notebooks")
          .columns("guid")
          .whereEquals("guid", nbGuid)
          .query(this.account)
          .count() > 0;
    }

    @Override
    public io.reactivex.Maybe<SharedNotebookRecord> queryLinkedNotebookInfo(SQLiteDatabase db, String nbGuid) {
      // Reads the sync projection of the linked row with this guid on the scheduler bound to db
      // and keeps the first row. onErrorComplete logs any error and ends the Maybe empty, so
      // subscribers never see an error.
      return DataQueries.uri(LinkedNotebookUris.linkedNotebooksUri)
          .columns(SyncService.NOTEBOOK_PROJECTION)
          .whereEquals("guid", nbGuid)
          .observe(this.account, SharedNotebookRecord.CONVERTER)
          .subscribeOn(DatabaseScheduler.forDatabase(db))
          .firstElement()
          .onErrorComplete(new io.reactivex.functions.Predicate<Throwable>() {
            @Override
            public boolean test(Throwable throwable) throws Exception {
              LOG.error("Exception while querying for notebook name", throwable);
              return true;
            }
          });
    }

    @Override
    public app.account.LinkedNotebook findNotebookByGuid(String notebookGuid) {
      // The guid is first passed through getUpdatedGuid, so a notebook that has been given a new
      // guid is found under it. Revoked rows are excluded, and null comes back when the resolved
      // guid is null or no row matches.
      final String lookupGuid = EvernoteService.getUpdatedGuid(account, notebookGuid, 0);

      Cursor cur = null;
      app.account.LinkedNotebook result = null;
      try {
        if (lookupGuid != null) {
          // The cursor is closed in finally. A query exception is not caught here and goes to the
          // caller.
          cur = this.account.getQueryHelper().query(LinkedNotebookUris.linkedNotebooksUri,
              SyncService.NOTEBOOK_PROJECTION,
              "guid=? AND sync_mode!=?",
              new String[]{lookupGuid, String.valueOf(SharePrivilege.REVOKED.getValue())},
              null);
          if (cur != null && cur.moveToFirst()) {
            result = SyncService.readLinkedNotebook(cur);
          }
        }
      } finally {
        if (cur != null) {
          cur.close();
        }
      }

      return result;
    }

    @Override
    public int countNotesInNotebook(@Nullable String nbGuidIn, boolean isLinked, boolean ownedOnly) {
      // A null guid counts as zero without a query.
      if (nbGuidIn == null) {
        return 0;
      }

      DataQueries.SqlQuery sq = new DataQueries.SqlQuery();
      // With the third flag set, only rows with is_active=1 are counted; without it, every row for
      // the notebook is counted, active or not. Linked notes are matched on linked_notebook_guid,
      // personal notes on notebook_guid.
      if (ownedOnly) {
        if (isLinked) {
          sq.from("linked_notes")
              .where("linked_notebook_guid=? AND is_active=?")
              .args(nbGuidIn, String.valueOf(1));
        } else {
          sq.from("notes")
              .where("notebook_guid=? AND is_active=?")
              .args(nbGuidIn, String.valueOf(1));
        }
      } else {
        if (isLinked) {
          sq.from("linked_notes")
              .whereEquals("linked_notebook_guid", nbGuidIn);
        } else {
          sq.from("notes")
              .whereEquals("notebook_guid", nbGuidIn);
        }
      }
      sq.columns("count(*)");

      return sq.query(account)
          .first(Converter.INTEGER)
          .orElse(0);
    }

    @Override
    public boolean setNotebookDirty(String shareKey, boolean isLinked) {
      // Marks the row dirty by guid, in the linked-notebooks URI or the notebooks URI. The result
      // is true only when at least one row was updated; any exception is logged and gives false.
      try {
        boolean success = false;
        final ContentValues values = new ContentValues();
        if (isLinked) {
          values.put("dirty", Boolean.TRUE);
          success = account.getContentWriter().update(LinkedNotebookUris.linkedNotebooksUri,
              values, "guid=?", new String[]{shareKey}) > 0;
        } else {
          values.put("dirty", Boolean.TRUE);
          success = account.getContentWriter().update(NotebookUris.notebooksUri,
              values, "guid=?", new String[]{shareKey}) > 0;
        }
        return success;
      } catch (Exception e) {
        LOG.error("Failed to mark notebook dirty guid: " + shareKey, e);
        return false;
      }
    }

    @Override
    public NotebookModel loadNotebookTuple(String nbGuid, final boolean isLinked) {
      // The lookup column depends on the flag: notebook_guid in remote_notebooks, guid in
      // notebooks. The row is mapped by notebookFromRow, and null comes back when nothing matches.
      return (NotebookModel) DataQueries.table(isLinked ? "remote_notebooks" : "notebooks")
          .whereEquals(isLinked ? "notebook_guid" : "guid", nbGuid)
          .query(this.account)
          .first(new Converter<NotebookModel>() {
            @NonNull
            @Override
            public NotebookModel convert(@NonNull Cursor cursor) {
              return notebookFromRow(cursor, isLinked);
            }
          })
          .orNull();
    }

    /** A notebooks row, or a remote_notebooks row (the notebook guid, the link's guid as remoteGuid). */
    private static NotebookModel notebookFromRow(Cursor c, boolean linked) {
      // Each column goes through text, number or flag, which give null for a column missing from
      // the cursor, so any projection can be mapped without throwing. nb_order is tested for
      // presence only, and a stored NULL there reads as 0 through getLong.
      return new NotebookModel(
          text(c, linked ? "notebook_guid" : "guid"), linked, linked ? text(c, "guid") : null,
          text(c, linked ? "share_name" : "name"), number(c, "usn"), flag(c, "dirty"), text(c, "stack"),
          flag(c, "offline"), flag(c, "published"), text(c, "published_uri"), text(c, "published_description"),
          number(c, "note_count"), c.getColumnIndex("nb_order") < 0 ? null : c.getLong(c.getColumnIndex("nb_order")),
          flag(c, "deleted"), number(c, "size"), flag(c, "downloaded"), number(c, "sync_mode"),
          number(c, "permissions"), text(c, "name_string_group"), number(c, "name_num_val"),
          text(c, "stack_string_group"), number(c, "stack_num_val"));
    }

    private static String text(Cursor c, String column) {
      int i = c.getColumnIndex(column);
      // A missing column (index below zero) and a SQL NULL both become null.
      return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static Integer number(Cursor c, String column) {
      int i = c.getColumnIndex(column);
      // Returns a boxed Integer so that absence stays distinguishable from 0.
      return i < 0 || c.isNull(i) ? null : c.getInt(i);
    }

    private static Boolean flag(Cursor c, String column) {
      Integer value = number(c, column);
      // Three states: null when absent, false for 0, and true for any other value, including
      // negative ones.
      return value == null ? null : value != 0;
    }

    @NonNull
    @Override
    public String ensureUniqueNotebookName(String proposedNotebookName, NameValidation.NameError opt_validateError, boolean isLinked) {
      final Context context = Evernote.getAppContext();

      // A null error means nothing to repair, and the name is returned unchanged. Otherwise the
      // name is repaired by error kind, cut to fit, and given a numeric suffix until no match is
      // found.
      if (opt_validateError != null) {
        switch (opt_validateError) {
          case NAME_EMPTY:
            proposedNotebookName = context.getString(
                com.obnevio.oldEverTask.R.string.untitled_notebook);
            break;
          case NAME_INVALID:
            // Trim whitespace and replace control characters.
            proposedNotebookName = CONTROL_CHARS.matcher(proposedNotebookName.trim()).replaceAll(" ");
            break;
          // A long or taken name keeps its text here; the length cut and the suffix loop below
          // handle it.
          case NAME_LONG:
          case NAME_EXISTS:
            break;
          default:
            LOG.error("invalid error or no new title created", null);
            return proposedNotebookName;
        }

        // The bracketed user id is used only to size the cut; it is never added to the name.
        // Example: user id 12345 gives "(12345)", 7 characters, so names are cut to 93.
        final String uniqueKey = "(" + account.getSettings().getUserId() + ")";
        final int maxNameLength = 100 - uniqueKey.length();

        // The cut runs for every error kind, so even the untitled default is kept within the
        // limit.
        if (proposedNotebookName.length() > maxNameLength) {
          proposedNotebookName = proposedNotebookName.substring(0, maxNameLength);
        }
        int suffix = 1;
        String suffixedName = proposedNotebookName;
        // Each check calls notebookNameExists with trimming on. Example: if "Work" and "Work(1)"
        // are taken, the loop tries "Work(1)" then "Work(2)" and returns "Work(2)". The counter is
        // appended to the cut name, not to the last candidate.
        while (notebookNameExists(suffixedName, true, isLinked)) {
          suffixedName = proposedNotebookName + "(" + suffix + ")";
          suffix++;
        }

        return suffixedName;
      }
      return proposedNotebookName;
    }

    @Override
    public NotebookRecord getNotebookDetail(String shareKey) {
      return getNotebookDetailOf(shareKey, false);
    }

    @Override
    public boolean hasLinkedNotebookRef(String notebookGuid, boolean needRemoteGuid) {
      DataQueries.SqlQuery query = new DataQueries.SqlQuery();
      if (needRemoteGuid) {
        query.from("remote_notebooks")
            .columns("guid")
            .whereEquals("notebook_guid", notebookGuid);
      } else {
        query.from("notebooks")
            .columns("guid")
            .whereEquals("guid", notebookGuid);
      }
      try {
        // Only a disk I/O failure is logged and turned into false; other exceptions go to the
        // caller.
        return query.query(this.account).count() > 0;
      } catch (SQLiteDiskIOException e) {
        LOG.error("Query failed", e);
      }
      return false;
    }

    @Override
    public NotebookRecord getNotebookDetailOf(String selSharekey, boolean forLinked) {
      Cursor cur = null;
      NotebookRecord result = null;

      try {
        // The column name is concatenated into the selection, while the value itself stays a bound
        // argument.
        String column = (forLinked ? "notebook_guid" : "guid");
        cur = account.getQueryHelper().query(LinkedNotebookUris.linkedNotebooksUri,
            NotebookRecord.COLUMNS, column + "=?", new String[]{selSharekey}, null);

        if (cur != null && cur.moveToFirst()) {
          // Unknown sync-mode and subscription values fall back to NONE, which keeps the record's
          // non-null fields valid.
          SharePrivilege syncMode = SharePrivilege.Companion.fromValue(cur.getInt(3));
          if (syncMode == null) {
            syncMode = SharePrivilege.NONE;
          }
          NotificationLevel subscriptionLevel = NotificationLevel.Companion.fromValue(cur.getInt(9));
          if (subscriptionLevel == null) {
            subscriptionLevel = NotificationLevel.NONE;
          }
          // The -1 and false passed here are accepted and dropped by the constructor. Index 11
          // (contact) takes precedence over index 2 (user_name) when it is non-empty.
          result = new NotebookRecord(cur.getString(0),
              cur.getString(1), -1, false, TextUtils.isEmpty(cur.getString(11)) ?
              cur.getString(2) : cur.getString(11),
              syncMode, com.evernote.client.PrivilegeConverter.fromFlags(cur.getInt(4)),
              cur.getInt(5),
              cur.getString(6),
              (cur.getInt(7) != 0), cur.getInt(8),
              subscriptionLevel,
              cur.getInt(10),
              cur.getString(12),
              cur.getString(13));
        }
      } catch (Exception e) {
        LOG.error("Exception while getting notebook dirty", e);
      } finally {
        if (cur != null) {
          cur.close();
        }
      }

      return result;
    }

    @Override
    public io.reactivex.Observable<Float> observeNotebookDownloadProgress(final String notebookGuid, final boolean isLinked) {
      // An empty guid emits 1 and completes at once, which subscribers read as finished.
      if (TextUtils.isEmpty(notebookGuid)) {
        LOG.error("notebookGuid is empty", null);
        return io.reactivex.Observable.just(1f);
      }

      Callable<Float> progressCallable = new Callable<Float>() {
        @Override
        public Float call() throws Exception {
          return loadProgress(notebookGuid, isLinked);
        }
      };
      // Computes the value that is emitted first; subscribeOn(io) keeps the database counts off
      // the subscriber's thread.
      io.reactivex.Observable<Float> initialProgress = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableFromCallable<>(progressCallable))
          .subscribeOn(io.reactivex.schedulers.Schedulers.io());
      // An event matches when either its notebook guid or its linked-notebook guid equals the
      // argument, so both personal and linked notebooks are covered. startWith concatenates, so
      // these event streams are subscribed only after the initial value has been emitted.
      io.reactivex.Observable<Float> progressUpdates = io.reactivex.Observable.merge(
          SyncService.eventsOf(SyncEvent.ContentDoneEvent.class)
              .filter(new io.reactivex.functions.Predicate<SyncEvent.ContentDoneEvent>() {
                @Override
                public boolean test(SyncEvent.ContentDoneEvent contentDoneEvent) throws Exception {
                  return notebookGuid.equals(contentDoneEvent.getNotebookGuid()) ||
                      notebookGuid.equals(contentDoneEvent.getLinkedNotebookGuid());
                }
              })
              .cast(SyncEvent.class),
          SyncService.eventsOf(SyncEvent.ResourceDoneEvent.class)
              .filter(new io.reactivex.functions.Predicate<SyncEvent.ResourceDoneEvent>() {
                @Override
                public boolean test(SyncEvent.ResourceDoneEvent resourceDoneEvent) throws Exception {
                  return notebookGuid.equals(resourceDoneEvent.getNotebookGuid()) ||
                      notebookGuid.equals(resourceDoneEvent.getLinkedNotebookGuid());
                }
              })
              .cast(SyncEvent.class))
          .map(new io.reactivex.functions.Function<SyncEvent, Float>() {
            @Override
            public Float apply(SyncEvent ignored) throws Exception {
              return loadProgress(notebookGuid, isLinked);
            }
          })
          .startWith(initialProgress);
      // takeUntil with a predicate also emits the value that satisfies it, so observers do receive
      // the final value of 1 before completion.
      io.reactivex.functions.Predicate<Float> isComplete = new io.reactivex.functions.Predicate<Float>() {
        @Override
        public boolean test(Float progress) throws Exception {
          return progress >= 1.0f;
        }
      };
      return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableTakeUntilPredicate<>(progressUpdates, isComplete))
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public NotebookRow getNotebookNameInfo(String guid) {
      if (guid == null) {
        return null;
      }
      NotebookRow result = null;
      Cursor cursor = null;
      try {
        cursor = this.account.getQueryHelper().query(NotebookUris.notebooksUri,
            new String[]{"rowid", "name", "dirty"}, "guid=?",
            new String[]{guid}, null);
        if (cursor != null && cursor.moveToFirst()) {
          result = new NotebookRow();
          result.rowId = cursor.getInt(0);
          result.name = cursor.getString(1);
          result.guid = guid;
          result.dirty = (cursor.getInt(2) != 0);
        }
      } catch (Exception ex) {
        LOG.error("Exception while getting notebook dirty", ex);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return result;
    }

    /**
     * Recounts active notes from scratch and stores the result in note_count. Any write failure is
     * rethrown as a RuntimeException after unlock has run.
     */
    @Override
    public void refreshNoteCount(final String nbGuid, boolean isBizLinked) {
      // The count is taken fresh from the note rows; stored counts are not trusted. In both cases
      // the notes are matched on notebook_guid and is_active=1.
      int noteCount;
      if (!isBizLinked) {
        noteCount = DataQueries.table("notes")
            .columns("count(*)")
            .where("notebook_guid=? AND is_active=?")
            .args(nbGuid, String.valueOf(1))
            .query(account)
            .first(Converter.INTEGER)
            .orElse(-1);
      } else {
        noteCount = DataQueries.table("linked_notes")
            .columns("count(*)")
            .where("notebook_guid=? AND is_active=?")
            .args(nbGuid, String.valueOf(1))
            .query(account)
            .first(Converter.INTEGER)
            .orElse(-1);
      }

      // -1 is only the orElse fallback when the query gives no value. A real count of 0 passes
      // this test and is written.
      if (noteCount < 0) {
        LOG.debug("refreshNoteCount() countNotesInNotebook() failed", null);
        return;
      }
      try {
        // lock and unlock bracket the write for this guid. unlock runs in finally, so
        // it happens even if the update throws.
        UpdateGuidManager.getInstance().lock(nbGuid);
        ContentValues values = new ContentValues();
        if (!isBizLinked) {
          values.put("note_count", noteCount);
          account.getContentWriter().update(
              NotebookUris.notebooksUri,
              values, "guid=?", new String[]{nbGuid});
        } else {
          values.put("note_count", noteCount);
          account.getContentWriter().update(
              LinkedNotebookUris.linkedNotebooksUri,
              values, "notebook_guid=?", new String[]{nbGuid});
        }
      } catch (final Throwable t) {
        throw new RuntimeException(t);
      } finally {
        try {
          UpdateGuidManager.getInstance().unlock(nbGuid);
        } catch (Exception e) {
          LOG.error(e, null);
        }
      }
    }

    @Override
    public @Nullable
    String getNotebookShareName(@Nullable String shareKey, boolean forLinked) {
      // A null key gives null. Linked reads share_name by link guid in remote_notebooks, and
      // personal reads name by guid in notebooks.
      if (shareKey == null) {
        return null;
      }

      DataQueries.SqlQuery query = new DataQueries.SqlQuery();
      if (forLinked) {
        query.from("remote_notebooks")
            .columns("share_name")
            .whereEquals("guid", shareKey);
      } else {
        query.from("notebooks")
            .columns("name")
            .whereEquals("guid", shareKey);
      }
      QueryResult result = query.query(this.account);
      return (String) result.first(Converter.STRING)
          .orNull();
    }

    /**
     * The first argument is matched against notebook_guid, and every matching association row is
     * moved to the second guid; replaceNotebookGuid relies on this when a notebook's guid changes.
     * ignoreElement drops the updated-row count.
     */
    @Override
    public io.reactivex.Completable replaceWorkspaceAssociation(final String oldWorkspaceGuid, final String workspaceGuid) {
      SqlWriteBuilder builder = SqlWriteBuilder.create(account);
      builder.table("workspaces_to_notebook");
      builder.where("notebook_guid=?", oldWorkspaceGuid);
      builder.putString("notebook_guid", workspaceGuid);
      return builder.updateAsync().ignoreElement();
    }

    /**
     * Joins shared_nb to user_info for the notebook and maps each row to a contact. It returns an
     * empty list when there are no rows or on error, so callers get a non-null list.
     */
    @Override
    @NonNull
    public List<app.account.Contact2> getSharedRecipients(String notebookGuid) {
      Cursor cursor = null;
      try {
        cursor = account.getDbHelper().getReadableDatabase().rawQuery(
            "SELECT user_info.user_id, user_info.name, user_info.email," +
                " shared_nb.user_row_id, shared_nb.notebook_guid" +
                " FROM user_info, shared_nb WHERE user_info.rowid = shared_nb.user_row_id AND shared_nb.notebook_guid=?",
            new String[]{notebookGuid});

        if (cursor != null && cursor.moveToFirst()) {
          // The list is sized to the row count, since every row becomes one contact.
          ArrayList<app.account.Contact2> shared = new ArrayList<app.account.Contact2>(cursor.getCount());

          do {
            app.account.Contact2 contact = new app.account.Contact2();
            int userId = cursor.getInt(0);
            String userName = cursor.getString(1);
            String email = cursor.getString(2);

            // A null user name falls back to the email for display.
            if (userName != null) {
              contact.setName(userName);
            } else {
              contact.setName(email);
            }

            // A user id of -1 marks an email-only recipient, whose id is the email and who gets no
            // photo. Any other id is a user account, whose id and photo URL come from the user id.
            if (userId == -1) {
              contact.setType(app.account.ContactType.EMAIL);
              contact.setId(email);
            } else {
              contact.setType(app.account.ContactType.EVERNOTE);
              contact.setId(String.valueOf(userId));
              contact.setPhotoUrl(UserProfileManager.getInstance()
                  .getPhotoUrl(account, userId));
            }
            shared.add(contact);
          } while (cursor.moveToNext());

          return shared;
        }
      } catch (Exception e) {
        LOG.error("Error retrieving shared notebook recipients", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      return Collections.emptyList();
    }

    /**
     * The guid is marked dirty in the account settings as soon as this method runs, before anyone
     * subscribes. The returned Single then performs the dirty=1 update, and only for personal
     * notebooks.
     */
    @Override
    public Single markNotebookDirtyAsync(final String notebookGuidIn) {
      account.getSettings().markGuidDirty(notebookGuidIn);
      SqlWriteBuilder builder = SqlWriteBuilder.create(account);
      builder.table("notebooks");
      builder.putInt("dirty", 1);
      builder.where("guid=?", notebookGuidIn);
      return builder.updateAsync();
    }

    /**
     * Codes by case: 1 for a null guid, no row or an error; 3 when published is positive; 2 when
     * it is not and shared_notebook_ids is empty; 4 otherwise. published is tested first, so a
     * published notebook with share ids gives 3.
     */
    @Override
    public int getNotebookSharedStatus(final String notebookGuid) {
      if (notebookGuid == null) {
        return 1;
      }
      Cursor cur = null;
      int result = 1;

      try {
        cur = account.getQueryHelper().query(NotebookUris.notebooksUri,
            new String[]{"published", "shared_notebook_ids"},
            "guid=?", new String[]{notebookGuid}, null);
        if (cur != null && cur.moveToFirst()) {
          if (cur.getInt(0) > 0) {
            result = 3;
          } else if (TextUtils.isEmpty(cur.getString(1))) {
            result = 2;
          } else {
            result = 4;
          }
        }
      } catch (Exception ex) {
        LOG.error("Exception while querying for notebook shared status", ex);
      } finally {
        if (cur != null) {
          cur.close();
        }
      }

      return result;
    }

    /**
     * A read-modify-write of note_count, bracketed by lock and unlock for the key.
     * Example: a stored 5 with increment false and count 2 gives 3. A null or empty key is
     * ignored.
     */
    @Override
    public void adjustNoteCount(String shareKey, boolean forLinked, boolean increment, int count) {
      // An empty key returns before the lock is taken, so no unlock is needed.
      if (TextUtils.isEmpty(shareKey)) {
        return;
      }
      try {
        UpdateGuidManager.getInstance().lock(shareKey);

        ContentValues values = new ContentValues();

        if (!forLinked) {
          // A missing row reads as 0 after a warning. Example: decrementing by 1 then writes -1,
          // but the update matches no row.
          int noteCount = 0;

          Cursor cursor = null;
          try {
            cursor = account.getQueryHelper().query(NotebookUris.notebooksUri, new String[]{"note_count"},
                "guid=?", new String[]{shareKey}, null);
            if (cursor != null && cursor.moveToFirst()) {
              noteCount = cursor.getInt(0);
            } else {
              LOG.warn("setNoteCount()::Unable to find note count for PERSONAL notebook:" + shareKey, null);
            }
          } finally {
            if (cursor != null) {
              cursor.close();
            }
          }
          // The signed step is applied in Java between the read and the write; the lock is what
          // keeps another adjustment from slipping in between.
          noteCount = increment ? noteCount + count : noteCount - count;
          values.put("note_count", noteCount);
          account.getContentWriter().update(
              NotebookUris.notebooksUri,
              values, "guid=?", new String[]{shareKey});
        } else {
          int noteCount = 0;

          Cursor cursor = null;
          try {
            cursor = account.getQueryHelper().query(LinkedNotebookUris.linkedNotebooksUri, new String[]{"note_count"},
                "notebook_guid=?", new String[]{shareKey}, null);
            if (cursor != null && cursor.moveToFirst()) {
              noteCount = cursor.getInt(0);
            } else {
              LOG.warn("setNoteCount()::Unable to find note count for LINKED notebook:" + shareKey, null);
            }
          } finally {
            if (cursor != null) {
              cursor.close();
            }
          }
          noteCount = increment ? noteCount + count : noteCount - count;
          values.put("note_count", noteCount);
          account.getContentWriter().update(LinkedNotebookUris.linkedNotebooksUri,
              values, "notebook_guid=?", new String[]{shareKey});
        }
      } catch (final Throwable t) {
        // Failures surface as an unchecked exception, but only after unlock has run.
        throw new RuntimeException(t);
      } finally {
        try {
          UpdateGuidManager.getInstance().unlock(shareKey);
        } catch (Exception e) {
          LOG.error(e, null);
        }
      }
    }

    /**
     * Returns the user ids of the people the notebook is shared with, ordered by name without case
     * under the LOCALIZED collation. A null guid or any failure gives an empty list.
     */
    @Override
    @NonNull
    public List<Integer> getOfflineNotebookGuids(String notebookGuid) {
      if (notebookGuid == null) {
        return Collections.emptyList();
      }

      try {
        String query = "SELECT user_id FROM shared_nb INNER JOIN user_info ON shared_nb.user_row_id=user_info.rowid"
            + " WHERE shared_nb.notebook_guid = ? " + " ORDER BY UPPER (name) COLLATE LOCALIZED ASC";

        QueryResult cursorResult = new QueryResult(getWritableDatabase().rawQuery(query, new String[]{notebookGuid}));
        return cursorResult.toList(Converter.INTEGER);
      } catch (Throwable e) {
        LOG.error("getNotebookSharedUsers()", e);
        return Collections.emptyList();
      }
    }

    /**
     * Business notebooks store offline as sync_mode ALL versus META on the link row; personal ones
     * use the offline column. Turning it off clears downloaded. Turning it on sets downloaded only
     * if every note and resource is already cached, and otherwise leaves the column alone.
     */
    @Override
    public void setNotebookOffline(String guid, boolean isBusinessNb, boolean setOffline) {
      ContentValues values = new ContentValues();
      if (isBusinessNb) {
        // ALL is the value isNotebookOffline and getOfflineNotebookGuidsObservable look for, so
        // this write is what they read back.
        SharePrivilege priv = setOffline ? SharePrivilege.ALL : SharePrivilege.META;
        values.put("sync_mode", priv.getValue());
        if (!setOffline) {
          values.put("downloaded", Boolean.FALSE);
        } else if (loadProgress(guid, isBusinessNb) >= 1.0f) {
          values.put("downloaded", Boolean.TRUE);
        }
        account.getContentWriter().update(LinkedNotebookUris.linkedNotebooksUri, values, "guid=?", new String[]{guid});
      } else {
        values.put("offline", setOffline);
        if (!setOffline) {
          values.put("downloaded", Boolean.FALSE);
        } else if (loadProgress(guid, isBusinessNb) >= 1.0f) {
          values.put("downloaded", Boolean.TRUE);
        }
        account.getContentWriter().update(NotebookUris.notebooksUri, values, "guid=?", new String[]{guid});
      }

      // Only turning offline on is tracked.
      if (setOffline) {
        Global.tracker().trackEvent("notebook-downloaded", "note-downloaded_type", "offline_notebook_set");
      }

      // The event is posted whether or not any row was updated.
      SyncService.notifySync(new SyncEvent.NotebookUpdatedEvent(account), true);
    }

    @Override
    public long getNotebookOrder(String notebookGuid, boolean isLinked) {
      return notebookLoader.getOrder(notebookGuid, isLinked);
    }

    /**
     * Writes nb_order directly in the database; errors are logged and dropped. The three intent
     * builders pass System.currentTimeMillis(), so nb_order holds the time the notebook was last
     * opened through them.
     */
    @Override
    public void setNotebookOrder(String notebookGuid, boolean isLinked, long notebookOrder) {
      try {
        SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        if (!isLinked) {
          values.put("nb_order", notebookOrder);
          db.update("notebooks", values, "guid=?", new String[]{notebookGuid});
        } else {
          values.put("nb_order", notebookOrder);
          db.update("remote_notebooks", values, "guid=?", new String[]{notebookGuid});
        }
      } catch (Throwable e) {
        LOG.error(e, null);
      }
    }

    /**
     * Counts distinct recipients: resolved user ids, unresolved identity ids and emails each go
     * into a set, and the sizes are added. Example: invitations to user 7, one email and identity
     * 99 resolving to 7, plus a membership for 7, give {7} and one email, so 2.
     */
    @Override
    public int countNotebookRecipients(String notebookGuid, boolean isLinked) {
      Set<Integer> sharedIds = new HashSet<Integer>();
      Set<Long> identityIds = new HashSet<Long>();
      Set<String> emails = new HashSet<String>();
      final String lockedGuid = notebookGuid;
      try {
        // The guid as passed in is locked (and unlocked below); it is then swapped for the current guid.
        UpdateGuidManager.getInstance().lock(lockedGuid);
        notebookGuid = UpdateGuidManager.getInstance().getUpdateGuid(account, notebookGuid);

        // A personal notebook whose row gives no shared_notebook_ids value skips the remote share
        // call and counts 0. A linked notebook always goes to the share session.
        boolean isNotShared = !isLinked && !DataQueries.table("notebooks")
            .columns("shared_notebook_ids")
            .whereEquals("guid", notebookGuid)
            .query(this.account)
            .first(Converter.STRING)
            .isPresent();
        if (isNotShared) {
          LOG.debug("Notebook is not shared to anyone. Not calling #getNotebookShares", null);
        } else {
          NotebookShareSession service = null;
          SharingStatus shares;
          try {
            service = new NotebookShareSession(Evernote.getAppContext(), account, notebookGuid, isLinked);

            LOG.debug("Notebook is shared. Calling #getNotebookShares to get recipients info", null);
            shares = service.getSharingStatus();
          } catch (Exception e) {
            LOG.error("Failed to get notebook shares", e);
            shares = null;
          } finally {
            if (service != null) {
              service.stopSync();
            }
          }

          if (shares != null) {
            List<app.search.InvitedMember> invitees = shares.getInvitations();
            if (invitees != null) {
              // An empty or failed share status (shares null) leaves all sets empty, so the result
              // is 0.
              for (app.search.InvitedMember invitee : invitees) {
                RecipientUserIdentity id = invitee.getRecipientUserIdentity();
                if (id.getType() == IdentityType.EVERNOTE_USERID) {
                  sharedIds.add((int) id.getLongIdentifier());
                } else if (id.getType() == IdentityType.EMAIL) {
                  emails.add(id.getStringIdentifier());
                } else if (id.getType() == IdentityType.IDENTITYID) {
                  // Identity ids that map to a user id are merged with the user-id set, so a
                  // person invited both ways counts once.
                  long identityId = invitee.getRecipientUserIdentity().getLongIdentifier();
                  int userid = account.identities().toUserId(identityId);
                  if (userid > 0) {
                    sharedIds.add(userid);
                  } else {
                    identityIds.add(identityId);
                  }
                }
              }
            }

            // Business memberships add user ids to the same set, so a member who is also invited
            // is counted once.
            List<app.search.BusinessMember> members = shares.getMemberships();
            if (members != null) {
              for (app.search.BusinessMember member : members) {
                sharedIds.add(member.getRecipientUserId());
              }
            }
          }
        }
      } finally {
        // unlock uses lockedGuid because notebookGuid was reassigned above; an IOException from
        // unlock is ignored.
        try {
          UpdateGuidManager.getInstance().unlock(lockedGuid);
        } catch (IOException e) {
        }
      }

      return sharedIds.size() + identityIds.size() + emails.size();
    }

    /**
     * Sets the flag on every remote_notebooks row whose notebook_guid matches;
     * observeWorkspaceAssociationDirty reads the same column the same way.
     */
    @Override
    public io.reactivex.Completable setWorkspaceAssociationDirty(String notebookGuid, boolean dirty) {
      SqlWriteBuilder builder = SqlWriteBuilder.create(account);
      builder.table("remote_notebooks");
      builder.putBoolean("workspace_association_dirty", dirty);
      builder.where("notebook_guid=?", notebookGuid);
      return builder.updateAsync().ignoreElement();
    }

    /**
     * Counts share rows for the notebook whose user id differs from the signed-in user's. A null
     * guid, an error or no rows gives 0.
     */
    @Override
    public int countSharedUsers(String notebookGuid) {
      if (notebookGuid == null) {
        return 0;
      }

      Cursor cursor = null;
      try {
        // The signed-in user id is passed as a bound argument in text form.
        String query = "SELECT  count(*) FROM user_info uit  INNER JOIN shared_nb snt "
            + " ON snt.user_row_id=uit.rowid WHERE snt.notebook_guid=? AND uit.user_id!=?";

        cursor = getWritableDatabase().rawQuery(query, new String[]{notebookGuid, Integer.toString(account.getSettings()
            .getUserId())});
        if (cursor != null && cursor.moveToFirst()) {
          return cursor.getInt(0);
        }
      } catch (Exception e) {
        LOG.debug("Failed to get notebook share count", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      return 0;
    }

    /**
     * With the flag set, only remote notebooks of the account's business count. Otherwise remote
     * notebooks outside that business count first, and then personal notebooks.
     */
    @Override
    public boolean hasNotebooksInStack(String stackName, boolean searchWorkspace) {
      if (searchWorkspace) {
        return DataQueries.table("remote_notebooks")
            .where("business_id=? AND stack=?")
            .args(String.valueOf(account.getSettings()
                .getBusinessId()), stackName)
            .query(account)
            .count() > 0;
      } else {
        // IS NOT, unlike !=, also matches rows whose business_id is NULL, so linked notebooks with
        // no business count here.
        if (DataQueries.table("remote_notebooks")
            .where("business_id IS NOT ? AND stack=?")
            .args(String.valueOf(account.getSettings().getBusinessId()), stackName)
            .query(account).count() > 0) {
          return true;
        }
        // Personal notebooks are matched on the stack name alone.
        return DataQueries.table("notebooks")
            .whereEquals("stack", stackName)
            .query(account).count() > 0;
      }
    }

    /**
     * The first flag chooses linked notebooks with sync_mode ALL or personal ones with offline=1.
     * For linked ones, the second flag chooses between the account's own business and everything
     * outside it.
     */
    @Override
    public io.reactivex.Observable<String> getOfflineNotebookGuidsObservable(final boolean business, final boolean forBusiness) {
      io.reactivex.Observable<String> getNotebookGuidsObservable;
      if (business) {
        final DataQueries.UriQuery q = DataQueries.uri(LinkedNotebookUris.linkedNotebooksUri).columns("guid");

        SqlClause criteria = SqlCriteria.eq("sync_mode",
            String.valueOf(SharePrivilege.ALL.getValue()));
        if (forBusiness) {
          // An account that is not a business user gets no business filter, so its result is every
          // offline linked notebook.
          q.whereClause(account.getSettings().isBusinessUser()
              ? SqlCriteria.and(criteria, SqlCriteria.eq("business_id",
                  String.valueOf(account.getSettings().getBusinessId())))
              : criteria);
        } else {
          // The criteria's own selection and argument are reused so that the sync_mode placeholder
          // still binds. The business id, an int from settings, is appended as text.
          final String strCriteria = criteria.getSelection() + " AND  (business_id IS NULL OR business_id != "
              + String.valueOf(account.getSettings().getBusinessId()) + ")";
          q.where(strCriteria).args(criteria.getArgs().toArray(new String[0]));
        }
        getNotebookGuidsObservable =
            q.observe(account, Converter.STRING);
      } else {
        getNotebookGuidsObservable =
            DataQueries.uri(NotebookUris.notebooksUri)
                .columns("guid")
                .whereEquals("offline", "1")
                .observe(account, Converter.STRING);
      }

      // Errors are logged and the stream ends empty rather than failing; the query runs on the io
      // scheduler.
      return getNotebookGuidsObservable
          .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable t1) throws Exception {
              LOG.error("Failed to get offline notebook guids", t1);
            }
          })
          .onErrorResumeNext(io.reactivex.Observable.empty())
          .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Moves every local reference from the old notebook guid to the new one: link rows, linked
     * notes, notebook shortcuts, shortcut link guids and workspace associations, then records the
     * pair in guid_updates. Each write commits on its own, and an exception stops the sequence and
     * goes to the caller.
     */
    @Override
    public boolean replaceNotebookGuid(String oldGuid, String newGuid) throws IOException {
      SQLiteDatabase db = account.getDbHelper().getWritableDatabase();
      ContentValues values = new ContentValues();

      // These first two updates are not counted in the return value.
      values.put("notebook_guid", newGuid);
      db.update("remote_notebooks", values, "notebook_guid=?", new String[]{oldGuid});

      values.clear();
      values.put("notebook_guid", newGuid);
      db.update("linked_notes", values, "notebook_guid=?", new String[]{oldGuid});

      // Shortcuts are matched by the NOTEBOOK item type, so note shortcuts whose identifier
      // happens to match are left alone.
      values.clear();
      values.put("identifier", newGuid);
      Uri shortcutsUri = ShortcutUris.shortcutsUri;
      int modified = account.getContentWriter().update(
          shortcutsUri,
          values,
          "shortcut_type=? AND identifier=?",
          new String[]{ItemType.NOTEBOOK.getValue(), oldGuid});

      values.clear();
      values.put("linked_notebook_guid", newGuid);
      modified += account.getContentWriter().update(
          shortcutsUri,
          values,
          "linked_notebook_guid=?",
          new String[]{oldGuid});

      // blockingAwait finishes the association move before the guid mapping is written.
      account.getNotebookUtil().replaceWorkspaceAssociation(oldGuid, newGuid)
          .blockingAwait();

      // Thumbnails are cleared only when a shortcut row changed.
      if (modified > 0) {
        LOG.debug("shortcuts modified due to business notebook...", null);
        account.getThumbnailHelper().clear();
      }

      // values is cleared before each write, so this insert carries only the three mapping
      // columns, with usn 0.
      values.clear();
      values.put("new_guid", newGuid);
      values.put("old_guid", oldGuid);
      values.put("usn", 0);
      db.insert("guid_updates", null, values);

      // True only when shortcut rows were changed.
      return modified > 0;
    }

    /**
     * Maps a link guid to its notebook guid; the reverse is getLinkedNotebookGuid. It returns null
     * when there is no row, and a query exception goes to the caller, since only close is guarded.
     */
    @Override
    public String getLinkedGuid(String guid) {
      Cursor cursor = null;
      try {
        cursor = account.getQueryHelper().query(LinkedNotebookUris.linkedNotebooksUri, new String[]{"notebook_guid"},
            "guid = ?", new String[]{guid}, null);
        if (cursor != null && cursor.moveToFirst()) {
          return cursor.getString(0);
        }
      } finally {
        try {
          if (cursor != null) {
            cursor.close();
          }
        } catch (Exception ex) {
        }
      }
      return null;
    }

    /**
     * Adjusts the count by one in the direction of the change: false to true adds 1, true to false
     * removes 1, and no change does nothing. A null key is ignored.
     */
    @Override
    public void adjustNoteCountOnChange(String shareKey, boolean forLinked, boolean wasInLinked, boolean isInLinked) {
      if (shareKey == null) {
        return;
      }

      if (wasInLinked == false && isInLinked == true) {
        adjustNoteCount(shareKey, forLinked, true, 1);
      } else if (wasInLinked && !isInLinked) {
        adjustNoteCount(shareKey, forLinked, false, 1);
      }
    }

    /**
     * Counts personal notebooks that are not deleted and have a non-null shared_notebook_ids. A
     * failure returns -1.
     */
    @Override
    public int countOwnedSharedNotebooks() {
      long count;
      try {
        count = DatabaseUtils.queryNumEntries(getWritableDatabase(),
            "notebooks",
            "deleted = ? AND shared_notebook_ids IS NOT NULL",
            new String[]{String.valueOf(0)});
      } catch (Exception ex) {
        LOG.error("Failed to get owned shared notebook count via sql call", null);
        return -1;
      }
      return (int) count;
    }

    /** Linked notebooks keep no size column, so only a personal notebook's stored size is known; 0 otherwise. */
    /** Stored under the same key as AccountInfo3.setDefaultBusinessNb; the original detail is lost. */
    @Override
    public android.content.SharedPreferences.Editor markDefaultBusinessNotebook(String guid) {
      return ((com.evernote.client.AccountInfo3) account.info()).getPrefs().edit()
          .putString("DEFAULT_BUSINESS_NB", guid);
    }

    @Override
    public long getNotebookSize(String nbGuid, boolean isLinked) {
      if (isLinked || TextUtils.isEmpty(nbGuid)) {
        return 0L;
      }
      return DataQueries.uri(NotebookUris.notebooksUri)
          .columns("size")
          .whereEquals("guid", nbGuid)
          .query(account)
          .first(Converter.LONG)
          .orElse(0L);
    }

    /**
     * Adds a signed byte change to the stored size under the guid lock and returns the number of
     * rows updated. Example: a stored 2048 with -512 writes 1536. An empty guid returns 0 without
     * locking.
     */
    @Override
    public int adjustNotebookSize(String nbGuid, long sizeAdjustment) {
      if (TextUtils.isEmpty(nbGuid)) {
        return 0;
      }
      try {
        UpdateGuidManager.getInstance().lock(nbGuid);
        Uri notebooksUri = NotebookUris.notebooksUri;
        long oldSize = DataQueries.uri(notebooksUri)
            .columns("size")
            .whereEquals("guid", nbGuid)
            .query(account)
            .first(Converter.LONG)
            .orElse(-1L);

        // -1 is the no-row fallback, so nothing is written and 0 is returned; the finally block
        // still unlocks.
        if (oldSize == -1L) {
          LOG.error("Failed to fetch notebook size", null);
          return 0;
        }

        ContentValues values = new ContentValues();
        // The adjustment is not clamped, so a large negative change can store a value below zero.
        values.put("size", oldSize + sizeAdjustment);
        return account.getContentWriter().update(
            notebooksUri,
            values, "guid=?", new String[]{nbGuid});
      } finally {
        try {
          UpdateGuidManager.getInstance().unlock(nbGuid);
        } catch (IOException e) {
          LOG.error(e, null);
        }
      }
    }

    /**
     * Counts notebooks that are not deleted and not cooperation spaces. -1 comes back when the
     * query fails or gives no value.
     */
    @Override
    public int countNotebooks() {
      int count = -1;
      try {
        count = DataQueries.table("notebooks")
            .columns("count(*)")
            .whereClause(SqlCriteria.and(
                SqlCriteria.eq("deleted", Integer.toString(0)),
                SqlCriteria.eq("is_cooperation_space", Integer.toString(0))))
            .query(account)
            .first(Converter.INTEGER)
            .orElse(-1);
      } catch (Exception ex) {
      }
      return count;
    }

    /**
     * Sets, replaces or removes the association row for the notebook inside one transaction, and
     * optionally marks the notebook and the association dirty. Nothing runs until the Completable
     * is subscribed, and it then runs on the scheduler bound to the database. If the database
     * fails to open, the Completable fails at once.
     */
    @Override
    public io.reactivex.Completable updateWorkspaceAssociation(final String notebookGuid,
        final String workspaceGuid,
        final boolean dirty) {
      final SQLiteDatabase database;

      try {
        database = account.getDbHelper().getWritableDatabase();
        final io.reactivex.functions.Action action = new io.reactivex.functions.Action() {
          @Override
          public void run() throws Exception {
            database.beginTransaction();
            try {
              // insert holds whether an association row already exists for this notebook.
              boolean insert = DataQueries.table("workspaces_to_notebook")
                  .where("notebook_guid=?")
                  .args(notebookGuid)
                  .query(account)
                  .count() > 0;

              final SqlWriteBuilder builder = SqlWriteBuilder.create(account);
              builder.table("workspaces_to_notebook");
              builder.where("notebook_guid=?", notebookGuid);
              builder.putString("notebook_guid", notebookGuid);
              builder.putString("workspace_guid", workspaceGuid);

              // An empty workspace guid removes an existing row and does nothing when there is
              // none. A non-empty guid updates an existing row or inserts a new one.
              if (TextUtils.isEmpty(workspaceGuid)) {
                if (insert) {
                  LOG.debug("workspaceGuid is empty for " + notebookGuid + ", deleting association", null);
                  builder.delete2();
                }
              } else if (insert) {
                LOG.debug("updating workspace association of " + notebookGuid + " to " + workspaceGuid, null);
                builder.updateQuietly();
              } else {
                LOG.debug("adding workspace association of " + notebookGuid + " to " + workspaceGuid, null);
                try {
                  builder.insert2();
                } catch (Exception e) {
                  // A failed insert is logged and rethrown, so the transaction is rolled back.
                  SqlWriteBuilder.LOG.error("Failed to insert", e);
                  throw e;
                }
              }

              // setNotebookDirty catches its own failures and returns false, so it cannot abort
              // the transaction; a failure in the awaited flag write can.
              if (dirty) {
                setNotebookDirty(getLinkedNotebookGuid(notebookGuid), true);
                setWorkspaceAssociationDirty(notebookGuid, true)
                    .blockingAwait();
              }
              // setTransactionSuccessful is reached only after every step above; any exception
              // skips it, so endTransaction rolls all of them back.
              database.setTransactionSuccessful();
            } finally {
              database.endTransaction();
            }
          }
        };

        // Wrapping the work in an Action defers it to subscription, so callers must subscribe for
        // anything to happen.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new CompletableFromAction(action))
            .subscribeOn(DatabaseScheduler.forDatabase(database));
      } catch (IOException e) {
        // Logged here, and then reported to the subscriber as an error.
        LOG.error("Failed to open database in updateWorkspaceAssociation", e);
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new CompletableError(e));
      }
    }

    /**
     * Copies one row of the notebook list cursor by fixed index: 1 name, 2 guid, 3 note count, 4
     * contact, 5 sync mode, 6 permissions, 8 linked guid, 10 stack, 11 offline, 12 and 13 share
     * flags, 16 subscription, 22 order, 23 last update, 24 workspace, 25 pinned. A non-null object
     * is filled in place and returned; null gets a new one.
     */
    @Override
    public NotebookQuery.NotebookInfo populateNotebookInfo(Cursor cur,
        NotebookQuery.NotebookInfo src, boolean isBizLinked) {
      if (src == null) {
        src = new NotebookQuery.NotebookInfo();
      }
      src.bizLinked = isBizLinked;
      src.name = cur.getString(1);
      src.guid = cur.getString(2);
      // Column 0 is the row's nb_type: 2 marks linked; any other value marks personal. Only one
      // of the two flags is set here.
      if (cur.getInt(0) == 2) {
        src.isLinked = true;
      } else {
        src.isPersonal = true;
      }
      // Unknown subscription and sync-mode values fall back to NONE.
      src.stack = cur.getString(10);
      NotificationLevel subscriptionLevel = NotificationLevel.Companion.fromValue(cur.getInt(16));
      src.subscriptionSettings = subscriptionLevel == null ? NotificationLevel.NONE : subscriptionLevel;
      src.isOffline = cur.getInt(11) > 0;
      SharePrivilege syncMode = SharePrivilege.Companion.fromValue(cur.getInt(5));
      src.syncMode = syncMode == null ? SharePrivilege.NONE : syncMode;
      src.isPinned = cur.getInt(25) > 0;
      src.lastUpdated = cur.getLong(23);
      // isShared is true when column 12 or column 13 is positive.
      src.isShared = cur.getInt(12) > 0;
      if (!src.isShared) {
        src.isShared = cur.getInt(13) > 0;
      }
      src.noteCount = cur.getInt(3);
      src.linkedGuid = cur.getString(8);
      // Column 12 also drives isPublished, so a positive value there sets both flags.
      src.isPublished = cur.getInt(12) > 0;
      src.permissions = cur.getInt(6);
      src.notebookOrder = cur.getLong(22);
      src.workspaceGuid = cur.getString(24);
      src.contactName = cur.getString(4);
      return src;
    }

    /**
     * synchronized on this instance, so concurrent loads through the same object run one at a
     * time.
     */
    @Override
    public synchronized NotebookQuery.NotebookCursorResult loadNotebookByType(int type, boolean includeEmptyStacks, boolean fetchForBusiness, boolean forceRefresh) throws Exception {
      return notebookLoader.loadByType(type, includeEmptyStacks, fetchForBusiness, forceRefresh);
    }

    /**
     * Returns false and deletes nothing unless the typed text, trimmed and lowercased, equals the
     * localized delete word in lowercase. On a match it returns true at once and does the deletion
     * on a new thread, so the caller's dialog closes before the work finishes, even when the
     * thread stops early.
     */
    protected boolean confirmDeleteNotebook(final EvernoteFragmentActivity activity, EvernoteEditText confirmEdit,
        final String notebookGuid, final EvernoteFragment fragment) {
      if (!confirmEdit.getText().toString().trim().toLowerCase()
          .equals(activity.getString(com.obnevio.oldEverTask.R.string.delete).toLowerCase())) {
        return false;
      }
      Tracker2.trackCategoryEvent("notebook", "delete_notebook", "confirmed_deleted_notebook", 0L);
      // The thread refuses to act when at most one non-deleted personal notebook exists or the
      // cursor is null.
      new Thread(new Runnable() {
        @Override
        public void run() {
          Cursor cursor = null;
          try {
            cursor = account.getQueryHelper().query(NotebookUris.notebooksUri, new String[]{"guid"}, "deleted=?",
                new String[]{String.valueOf(0)}, null);
            // the last remaining notebook is never deleted
            if (cursor == null || cursor.getCount() <= 1) {
              return;
            }
          } finally {
            if (cursor != null) {
              cursor.close();
            }
          }

          // The name is read before markNotebookDeleted runs, so it is still available for the
          // event.
          Tracker2.trackEvent("notebook", "notebook_deleted", "via overflow menu", getNotebookShareName(notebookGuid, false));
          Cursor noteCursor = null;
          try {
            // Deletes the shortcut of each note in the notebook, one synchronous task per note. An
            // exception ends the loop for the remaining notes, but the notebook is still marked
            // deleted.
            noteCursor = account.getQueryHelper().query(NoteUris.notesUri, new String[]{"guid"},
                "notebook_guid=?", new String[]{notebookGuid}, null);
            if (noteCursor != null && noteCursor.moveToFirst()) {
              do {
                String noteGuid = noteCursor.getString(noteCursor.getColumnIndex("guid"));
                new com.evernote.util.shortcuts.ShortcutDeletionTask(Evernote.getAppContext(), account, ItemType.NOTE, noteGuid,
                    null, false, null).doBackgroundWork(false);
              } while (noteCursor.moveToNext());
            }
          } catch (Throwable t) {
            LOG.error("Exception while deleting notebook's notes' shortcuts: " + t, null);
          } finally {
            if (noteCursor != null) {
              noteCursor.close();
            }
          }
          // A soft delete; the broadcasts below come after it so receivers see the deleted row.
          markNotebookDeleted(notebookGuid);
          account.getThumbnailHelper().clear();
          Intent shortcutsIntent = new Intent("com.obnevio.action.SHORTCUTS_UPDATED");
          ContextExtensionsKt.sendEvernoteBroadcast(activity, shortcutsIntent);
          Intent deletedIntent = new Intent("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
          deletedIntent.putExtra("notebook_guid", notebookGuid);
          ContextExtensionsKt.sendEvernoteBroadcast(activity, deletedIntent);
          // Checked here and again on the UI thread, because the fragment can detach between
          // posting the Runnable and running it.
          if (fragment.isAttachedToActivity()) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (fragment.isAttachedToActivity()) {
                  ToastUtils.showResourceAtGravity(com.obnevio.oldEverTask.R.string.delete_done, Toast.LENGTH_SHORT, 0);
                }
              }
            });
          }
        }
      }).start();
      return true;
    }

    /**
     * A business id of 0 gives an empty stream without a query; otherwise it emits the remote
     * notebooks of the account's business.
     */
    @Override
    public io.reactivex.Observable<RemoteNotebook> getBusinessNotebooks() {
      if (account.getSettings().getBusinessId() == 0) {
        return io.reactivex.Observable.empty();
      }
      return DataQueries.table("remote_notebooks")
          .where("business_id=?")
          .args(String.valueOf(account.getSettings().getBusinessId()))
          .observe(account, RemoteNotebook.CREATOR);
    }

    @Override
    public int countNotebooksByFlag(boolean isBizLinked) throws Exception {
      return notebookLoader.countByFlag(isBizLinked);
    }

    /**
     * Fraction of a notebook available offline: (active notes cached or dirty + cached resources)
     * / (active notes + their resources). Example: 4 notes and 6 resources, with 3 notes and 2
     * resources done, give 5/10 = 0.5. Linked notebooks are matched on linked_notebook_guid.
     */
    public float loadProgress(final String notebookGuid, final boolean isBusinessNotebook) {
      float completedCount = 1.0f;
      float totalCount = 1.0f;
      try {
        if (!isBusinessNotebook) {
          totalCount = DataQueries.table("notes")
              .columns("count(*)")
              .where("notebook_guid=? AND is_active=?")
              .args(notebookGuid, String.valueOf(1))
              .query(account)
              .first(Converter.INTEGER)
              .orElse(1);
          totalCount += DataQueries.table("resources JOIN notes ON resources.note_guid=notes.guid")
              .columns("count(*)")
              .where("notes.notebook_guid=? AND notes.is_active=?")
              .args(notebookGuid, String.valueOf(1))
              .query(account)
              .first(Converter.INTEGER)
              .orElse(0);

          // A notebook with no active notes and no resources counts as fully downloaded, which
          // also avoids dividing by zero.
          if (totalCount == 0.0f) {
            return 1.0f;
          }

          // Dirty notes count as done because they exist locally even when not cached.
          completedCount = DataQueries.table("notes")
              .columns("count(*)")
              .where("notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
              .args(notebookGuid, String.valueOf(1), String.valueOf(1), String.valueOf(1))
              .query(account)
              .first(Converter.INTEGER)
              .orElse(1);
          completedCount += DataQueries.table("resources JOIN notes ON resources.note_guid=notes.guid")
              .columns("count(*)")
              .where("notes.notebook_guid=? AND notes.is_active=? AND resources.cached=?")
              .args(notebookGuid, String.valueOf(1), String.valueOf(1))
              .query(account)
              .first(Converter.INTEGER)
              .orElse(0);
        } else {
          totalCount = DataQueries.table("linked_notes")
              .columns("count(*)")
              .where("linked_notebook_guid=? AND is_active=?")
              .args(notebookGuid, String.valueOf(1))
              .query(account)
              .first(Converter.INTEGER)
              .orElse(1);
          totalCount += DataQueries.table("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
              .columns("count(*)")
              .where("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=?")
              .args(notebookGuid, String.valueOf(1))
              .query(account)
              .first(Converter.INTEGER)
              .orElse(0);

          if (totalCount == 0.0f) {
            return 1.0f;
          }

          completedCount = DataQueries.table("linked_notes")
              .columns("count(*)")
              .where("linked_notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
              .args(notebookGuid, String.valueOf(1), String.valueOf(1), String.valueOf(1))
              .query(account)
              .first(Converter.INTEGER)
              .orElse(1);
          completedCount += DataQueries.table("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
              .columns("count(*)")
              .where("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=? AND linked_resources.cached=?")
              .args(notebookGuid, String.valueOf(1), String.valueOf(1))
              .query(account)
              .first(Converter.INTEGER)
              .orElse(0);
        }
      } catch (Exception e) {
        LOG.error(e, null);
      }
      // If an exception happens before the counts are assigned, both stay 1 and the result is 1.0,
      // which ends the progress stream.
      return completedCount / totalCount;
    }

    /**
     * For each remote row of the notebook, emits that row first and then the rows of
     * duplicate_remote_notebooks with the same notebook guid and a different guid. flatMap with
     * unbounded concurrency can interleave the groups when several remote rows match.
     */
    @Override
    public io.reactivex.Observable<RemoteNotebook> getDuplicateRemoteNotebooks(final String notebookGuid) {
      return DataQueries.table("remote_notebooks")
          .whereEquals("notebook_guid", notebookGuid)
          .observe(account, RemoteNotebook.CREATOR)
          .flatMap(new io.reactivex.functions.Function<RemoteNotebook, io.reactivex.Observable<RemoteNotebook>>() {
            @Override
            public io.reactivex.Observable<RemoteNotebook> apply(final RemoteNotebook remoteNotebook) throws Exception {
              return DataQueries.table("duplicate_remote_notebooks")
                  .where("notebook_guid=? AND guid!=?")
                  .args(notebookGuid, remoteNotebook.getGuid())
                  .observe(account, new SharedNotebookConverter())
                  .cast(RemoteNotebook.class).startWith(remoteNotebook);
            }
          }, false, Integer.MAX_VALUE);
    }

    /**
     * Same loader call as getRecentNoteEditors: the guid and the flag go to getAvatars, and the
     * context is not passed on.
     */
    @Override
    public Map<Integer, com.evernote.ui.avatar.RecipientEntry> getNotebookAvatars(Context context, final String linked_notebook_guid,
        final boolean inBusiness) {
      return notebookLoader.getAvatars(linked_notebook_guid, inBusiness);
    }

    /**
     * Sync mode of the linked row with this link guid, empty when there is no row.
     * isAccessRevoked, isSyncDisabled and isNotebookOffline each choose their own answer for the
     * empty case.
     */
    public OptionalValue<Integer> syncModeOf(String notebookGuid) {
      return DataQueries.uri(LinkedNotebookUris.linkedNotebooksUri)
          .columns("sync_mode")
          .whereEquals("guid", notebookGuid)
          .query(account)
          .first(Converter.INTEGER);
    }

    /**
     * Builds the offline-notebook upsell card dialog. If notifications are enabled, its actions
     * are "got it" and "remind me", where the reminder turns on the upsell notification. Otherwise
     * they are "not now" and an upgrade or free-trial button that opens a purchase screen. The
     * headline experiment picks the title.
     */
    @Override
    public Dialog createOfflineUpsellDialog(final Activity activity,
        final String source,
        final OfflineNbIncentiveExperiment offlineNbIncentiveExperiment,
        final OfflineNbHeadlineExperiment offlineNbHeadlineExperiment) {
      // Read once at creation; a change to the notification setting afterwards does not switch the
      // card's variant.
      final boolean showNotificationContent = androidx.core.app.NotificationManagerCompat.from(activity).areNotificationsEnabled();

      final String trackingName = source + "_premium";

      // Group B gets the offline title; any other group gets the emotional title.
      final boolean isNewHeadline = offlineNbHeadlineExperiment.getGroup() == OfflineNbHeadlineGroup.B_HEADLINE_COPY;
      final String title = activity.getString(isNewHeadline ? R.string.card_work_from_anywhere_title_offline :
          R.string.card_work_from_anywhere_title_emotional);

      final int bodyResId;
      // The body picked here is shown only in the variant without notifications.
      if (TiersNoPlusTest.disablePlusTier()) {
        bodyResId = R.string.card_work_from_anywhere_body_emotional;
      } else {
        bodyResId = R.string.card_work_from_anywhere_body_emotional_premium;
      }

      final MessageCard4 message = new MessageCard4(
          activity,
          account,
          R.layout.large_message_card_centered_custom_dialog,
          title,
          showNotificationContent ? R.string.card_work_from_anywhere_offline_body : bodyResId,
          R.drawable.vd_offline_notebook_dialog
      );

      message.useIconResource();
      message.setIconSize(330, 147);

      final MessageCardDialog2 dialog = new MessageCardDialog2(activity, account.getSettings(), message);
      message.setDismissible(true);

      // Action 0 dismisses. Action 1 dismisses, tracks the acceptance, turns on the reminder
      // notification and shows a toast.
      if (showNotificationContent) {
        message.setCardActions(new CustomCard.CardActions() {
          @Override
          public String getLabel(int which) {
            switch (which) {
              case 0:
                return activity.getString(R.string.got_it);
              case 1:
                return activity.getString(R.string.remind_me);
              default:
                return activity.getString(R.string.remind_me);
            }
          }

          @Override
          public boolean onAction(int which) {
            switch (which) {
              case 0:
                dialog.dismiss();
                break;
              case 1:
                dialog.dismiss();
                if (trackingName != null) {
                  Tracker2.trackEvent(Tracker2.createContext(), "accepted_reminder", trackingName);
                }
                // Turns on the later upsell notification that the reminder button promises.
                OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true);
                ToastUtils.showResourceAtGravity(
                    R.string.toast_we_will_remind_you_later,
                    Toast.LENGTH_LONG,
                    Toast.LENGTH_SHORT);
                break;
              default:
                break;
            }
            return true;
          }

          @Override
          public int size() {
            return 2;
          }
        });
      } else {
        message.setCardActions(new CustomCard.CardActions() {

          @Override
          public boolean onAction(int which) {
            switch (which) {
              case 0:
                dialog.dismiss();
                break;
              case 1:
                // If a discount promotion code exists, it replaces trackingName as the source
                // passed to the tier screen.
                final String wua = PayWallDiscountHelper.INSTANCE.getDiscountPromotionCode("paywall_discount_offline_notebook");

                Tracker2.trackEvent(Tracker2.createContext(), "accepted_upsell", trackingName);
                dialog.dismiss();
                final Intent serviceLevelIntent;
                // The free-trial group goes to the trial interstitial; every other group goes to
                // the tier carousel for PREMIUM with the offline feature highlighted.
                if (offlineNbIncentiveExperiment.getGroup() == OfflineNbIncentiveGroup.B_FREE_TRIAL) {
                  serviceLevelIntent = InterstitialActivity.Companion.createIntent(activity,
                      FreeTrialInterstitialActivity.class,
                      "ctxt_offline_overlay_modal",
                      null,
                      null);
                } else {
                  serviceLevelIntent = TierCarouselActivity.createTaskIntent(NotebookUtilImpl.this.account,
                      activity,
                      true,
                      ServiceLevel.PREMIUM,
                      TextUtils.isEmpty(wua) ? trackingName : wua);

                  TierCarouselActivity.addHighlightedFeatureToIntent(serviceLevelIntent, "OFFLINE");
                }
                activity.startActivity(serviceLevelIntent);
                break;
              default:
                break;
            }
            return false;
          }

          @Override
          public int size() {
            return 2;
          }

          @Override
          public String getLabel(int which) {
            switch (which) {
              case 0:
                return activity.getString(com.obnevio.oldEverTask.R.string.card_not_now);
              case 1:
                // The button text follows the same group test as onAction, so the label matches
                // the screen the button opens; the discount text, when present, replaces the plain
                // upgrade label.
                final boolean isFreeTrial =
                    offlineNbIncentiveExperiment.getGroup() == OfflineNbIncentiveGroup.B_FREE_TRIAL;
                if (isFreeTrial) {
                  return activity.getString(com.obnevio.oldEverTask.R.string.start_free_trial);
                } else {
                  final String upgradeTxt = activity.getString(com.obnevio.oldEverTask.R.string.upgrade);
                  // The same discount key as in onAction, so the label and the code come from one
                  // promotion.
                  final String paywallDisc = PayWallDiscountHelper.INSTANCE.getDiscountText("paywall_discount_offline_notebook");
                  return TextUtils.isEmpty(paywallDisc) ? upgradeTxt : paywallDisc;
                }
              default:
                return null;
            }
          }

        });
      }

      dialog.setOnCancelListener(
          new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
          });
      // Tracked when the dialog is created, not when it is shown.
      Tracker2.trackEvent(Tracker2.createContext(), "saw_upsell", source);

      return dialog;
    }

    /**
     * fromCallable runs the query on the subscriber's thread at subscription; a null result
     * completes the Maybe empty.
     */
    @Override
    public io.reactivex.Maybe<RemoteNotebook> getRemoteNotebookMaybe(final String notebookGuid) {
      final Callable<RemoteNotebook> toBeCalled = new Callable<RemoteNotebook>() {
        @Override
        public RemoteNotebook call() throws Exception {
          return (RemoteNotebook) DataQueries.table("remote_notebooks")
              .where("guid=?")
              .args(notebookGuid)
              .query(account)
              .first(RemoteNotebook.CREATOR)
              .orNull();
        }
      };

      return io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeFromCallable<RemoteNotebook>(toBeCalled));
    }

    /**
     * A personal notebook is shareable without further checks. For any other guid it blocks on the
     * restriction lookup and refuses when either sharing notes or creating shared notebooks is
     * restricted.
     */
    @Override
    public boolean canShareNotebook(String ssSelectedNotebook) {
      if (getNotebookNameInfo(ssSelectedNotebook) != null) {
        return true;
      } else {
        final NotebookRestrictions restrictions = com.evernote.ui.helper.NotePermissionHelper.getNotebookRestrictions(account, ssSelectedNotebook).blockingGet();
        final boolean allowed;
        if (restrictions.isNoShareNotes() || restrictions.isNoCreateSharedNotebooks()) {
          allowed = false;
        } else {
          allowed = true;
        }
        return allowed;
      }
    }

    /**
     * Maps a notebook guid to its link guid in remote_notebooks; null when there is no row or on
     * error.
     */
    @Override
    public String getLinkedNotebookGuid(String nbGuid) {
      try {
        return (String) DataQueries.table("remote_notebooks")
            .columns("guid")
            .whereEquals("notebook_guid", nbGuid)
            .query(this.account)
            .first(Converter.STRING)
            .orNull();
      } catch (Exception e) {
        LOG.error("Failed to get getLinkedNotebookGuid", e);
        return null;
      }
    }

    /**
     * Turns each CR and LF into a space, then trims. Example: "  Work\r\nPlans " becomes "Work
     * Plans", with two spaces. Other control characters are kept, unlike the CONTROL_CHARS
     * replacement.
     */
    @Override
    @NonNull
    public String trimNotebookName(String nbName) {
      if (TextUtils.isEmpty(nbName)) {
        return nbName;
      }
      String sanitizedShareName = (TextUtils.isEmpty(nbName) ? nbName : nbName.replace("\n", " ")
          .replace("\r", " "));

      sanitizedShareName = sanitizedShareName.trim();
      return sanitizedShareName;
    }

    /**
     * The first remote row whose notebook_guid matches; empty when none does.
     */
    @Override
    public io.reactivex.Maybe<RemoteNotebook> getRemoteNotebooksByLinked(final String linkedNotebookGuid) {
      return DataQueries.table("remote_notebooks")
          .where("notebook_guid=?")
          .args(linkedNotebookGuid)
          .observe(account, RemoteNotebook.CREATOR)
          .firstElement();
    }

    /**
     * Soft delete of a personal notebook: sets deleted and dirty and clears its stack. If it was
     * the default notebook, another non-deleted, non-cooperation-space notebook becomes the
     * default; if none exists, the default is left as it is. Errors are logged and dropped.
     */
    public void markNotebookDeleted(String selGuid) {
      Cursor cursor = null;
      try {
        final ContentValues values = new ContentValues();
        values.put("deleted", Boolean.TRUE);
        values.put("dirty", Boolean.TRUE);
        // The cast to String chooses the String overload of put, so the stack is stored as NULL.
        values.put("stack", (String) null);

        int updated = getWritableDatabase()
            .update(
                "notebooks",
                values,
                "guid=?",
                new String[]{selGuid});

        String newDef = account.getSettings().getDefaultNotebookGuid();

        if (selGuid.equals(newDef)) {
          // Sorting by usn ascending makes the row with the lowest usn the new default.
          cursor = getWritableDatabase().query("notebooks",
              new String[]{"guid"},
              "deleted= 0 AND guid != ? AND is_cooperation_space=?",
              new String[]{selGuid, "0"}, null, null, "usn ASC");
          if (cursor != null && cursor.moveToFirst()) {
            newDef = cursor.getString(cursor.getColumnIndex("guid"));
            account.getSettings().setDefaultNotebookGuid(newDef);
          }
        }

        // A missing row is only logged; the default-notebook step above has already run.
        if (updated <= 0) {
          LOG.error("Notebook selected to be deleted could not be found", null);
        }
      } catch (Throwable ex) {
        LOG.error("Exception while setting notebook as deleted: " + ex, null);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    /**
     * Closes the result's cursor if there is one; the status text appears only in the log, and
     * close errors are dropped.
     */
    @Override
    public void closeNotebookCursor(NotebookQuery.NotebookCursorResult notebookCursorResult, String status) {
      Cursor cursor = notebookCursorResult.cursor;
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Throwable ex) {
          LOG.error("Closing cursor. Exception thrown from caller = " + status, ex);
        }
      }
    }

    /**
     * Null when there is no remote row or on any error, including the blocking restriction lookup.
     */
    @Override
    public NotebookBusinessInfo getNotebookBusinessInfo(String nbGuid) {
      NotebookBusinessInfo info = null;
      Cursor cursor = null;
      try {
        cursor = getWritableDatabase().query("remote_notebooks",
            new String[]{"business_id"},
            "guid=?", new String[]{nbGuid}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          info = new NotebookBusinessInfo();
          int businessId = cursor.getInt(0);
          // A business id of 0 on the row is never the current business, even for an account whose
          // own id is 0.
          if (businessId != 0 && businessId == account.getSettings().getBusinessId()) {
            info.isCurrentBusiness = true;
          }
          info.restrictions = com.evernote.ui.helper.NotePermissionHelper.getNotebookRestrictions(account, nbGuid).blockingGet();
        }
      } catch (Throwable t) {
        LOG.error(t, null);
        info = null;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return info;
    }

    /**
     * Linked notebooks are matched by link guid in remote_notebooks, personal ones by guid in
     * notebooks; the stack value is emitted.
     */
    @Override
    public io.reactivex.Observable<String> getNotebookStack(String linkedNotebookGuid, boolean isLinked) {
      DataQueries.SqlQuery query = new DataQueries.SqlQuery();
      if (isLinked) {
        query.from("remote_notebooks")
            .columns("stack")
            .where("guid=?");
      } else {
        query.from("notebooks")
            .columns("stack")
            .where("guid=?");
      }
      query.args(linkedNotebookGuid);
      return query.observe(account, Converter.STRING);
    }

    /**
     * Builds the delete confirmation dialog: the message shows the localized delete word in the
     * highlight colour, and the user must type that word. The OK button and the keyboard's Done or
     * Enter both run confirmDeleteNotebook, and a mismatch marks the field and shows the error
     * text.
     */
    @Override
    public Dialog createDeleteNotebookDialog(final String shareKey, final String dialogTitle, final EvernoteFragment fragment, final EvernoteFragmentActivity activity) {
      int highlightColor = activity.getResources().getColor(com.obnevio.oldEverTask.R.color.v6_green);
      final View dialogView = activity.getLayoutInflater().inflate(com.obnevio.oldEverTask.R.layout.delete_notebook_dialog_message, null);
      final TextView messageView = (TextView) dialogView.findViewById(com.obnevio.oldEverTask.R.id.dialog_msg_delete_confirm);
      final EvernoteEditText confirmEdit = (EvernoteEditText) dialogView.findViewById(com.obnevio.oldEverTask.R.id.delete_confirm_edit_text);
      final RelativeLayout errorMessage = (RelativeLayout) dialogView.findViewById(com.obnevio.oldEverTask.R.id.confirm_error_message);
      // The colour is appended to the font tag as a decimal int, and Html.fromHtml turns the
      // markup into styled text.
      String message = String.format(activity.getString(com.obnevio.oldEverTask.R.string.delete_notebook_dialog_msg_confirm),
          new StringBuilder().append("<font color=\"").append(highlightColor).append("\">")
              .append(activity.getString(com.obnevio.oldEverTask.R.string.delete)).append("</font>")
              .toString());
      SpannableString spannable = new SpannableString(Html.fromHtml(message));
      messageView.setText(spannable);
      // The leading space in the hint is part of the string shown.
      confirmEdit.setHint(" " + activity.getString(com.obnevio.oldEverTask.R.string.delete));
      try {
        KeyboardUtils.showKeyboardDelayed(confirmEdit, 200);
      } catch (Exception e) {
        LOG.debug("Couldn't set keyboard focus on delete notebook dialog", null);
      }
      final AlertDialog.Builder builder = DialogHelper.createPaddedENAlertDialogBuilder(activity)
          .setTitle(String.format(activity.getString(com.obnevio.oldEverTask.R.string.delete_notebook_dialog_title), dialogTitle));
      builder.setView(dialogView);
      // Dismissing removes the activity's managed dialog with id 99, so the next request builds a
      // fresh one.
      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
          activity.removeDialog(99);
        }
      });
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
          dialog.dismiss();
        }
      });
      builder.setNegativeButton(com.obnevio.oldEverTask.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      builder.setPositiveButton(com.obnevio.oldEverTask.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Deletion starts only through confirmDeleteNotebook; on a mismatch the field gets the
          // error background and the error layout is shown.
          if (confirmDeleteNotebook(activity, confirmEdit, shareKey, fragment)) {
            dialog.dismiss();
          } else {
            ViewUtils.setBackgroundDrawable(confirmEdit, activity.getResources().getDrawable(com.obnevio.oldEverTask.R.drawable.textfield_error_holo_light));
            errorMessage.setVisibility(View.VISIBLE);
            confirmEdit.setTextColor(activity.getResources().getColor(com.obnevio.oldEverTask.R.color.list_text_color));
          }
        }
      });
      final Dialog dialog = builder.create();

      // Repeats the OK button's logic so the keyboard action works the same way.
      confirmEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // && binds tighter than ||: a non-null key event must be Enter, and an IME Done action
          // is accepted even when the event is null.
          if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            if (confirmDeleteNotebook(activity, confirmEdit, shareKey, fragment)) {
              dialog.dismiss();
            } else {
              ViewUtils.setBackgroundDrawable(confirmEdit, activity.getResources().getDrawable(com.obnevio.oldEverTask.R.drawable.textfield_error_holo_light));
              errorMessage.setVisibility(View.VISIBLE);
              confirmEdit.setTextColor(activity.getResources().getColor(com.obnevio.oldEverTask.R.color.list_text_color));
            }
          }
          // Returning false leaves the editor's default handling of the action in place.
          return false;
        }
      });

      return dialog;
    }

    @NonNull
    @Override
    public NotebookQuery.NotebookCursorResult createNotebookEntry(int type, String where, String args)
        throws Exception {
      return notebookLoader.createEntry(type, where, args);
    }

    /**
     * Validation also creates the notebook. If the name passes every check, a new row is inserted
     * with a fresh guid and counts are refreshed in the background. The result carries that guid
     * and a rename intent.
     */
    @NonNull
    @Override
    public NameValidation validateNotebookName(String name, boolean isBizLinked) {
      NameValidation result = new NameValidation();

      if (TextUtils.isEmpty(name)) {
        result.error = NameValidation.NameError.NAME_EMPTY;
        return result;
      }
      // Checked before the pattern, so a name the pattern would reject for length is reported as
      // NAME_LONG.
      if (name.length() > 100) {
        result.error = NameValidation.NameError.NAME_LONG;
        return result;
      }

      // Accepts 1 to 100 characters. The first and last must not be a control character or any Z
      // separator (a space included), and the middle may not hold control characters or line or
      // paragraph separators. Examples: "A" matches with the group absent, " A" fails, and "A\nB"
      // fails.
      Pattern pattern = Pattern.compile("^" +
          "[^\\p{Cc}\\p{Z}]" + // 1st char not control or whitespace
          "([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}" + // next 0-98 chars not control or newline
          "[^\\p{Cc}\\p{Z}])?$"); // last char not control or whitespace
      Matcher m = pattern.matcher(name);
      if (!m.matches()) {
        result.error = NameValidation.NameError.NAME_INVALID;
        return result;
      }

      // The lookup runs for both kinds, but only a personal notebook is rejected for a taken name,
      // so a linked notebook with a taken name is still created.
      if (notebookNameExists(name, true, isBizLinked) && !isBizLinked) {
        result.error = NameValidation.NameError.NAME_EXISTS;
        return result;
      }

      final ContentValues values;
      final Uri uri;
      // The row values, including the generated guid, come from the helper for the notebook kind,
      // and the insert goes to that kind's URI.
      if (isBizLinked) {
        values = EvernoteService.newLinkedNotebookValues(name, null, account, false);
        result.guid = values.getAsString("guid");
        uri = LinkedNotebookUris.linkedNotebooksUri;
      } else {
        values = EvernoteService.newNotebookValues(name, null, false);
        result.guid = values.getAsString("guid");
        uri = NotebookUris.notebooksUri;
      }

      // The insert result is not checked, so a failed insert still returns the guid and intent.
      account.getContentWriter().insert(uri, values);
      Evernote.updateCountsInBackground(account, true, false, false, false, false, false);
      // Built here and handed to the caller; this method does not send the intent.
      result.intent = new Intent("com.obnevio.action.NOTEBOOK_RENAMED")
          .putExtra("notebook_guid", result.guid)
          .putExtra("notebook_new_name", name);
      Global.accountManager().putAccountInIntent(result.intent, account);
      return result;
    }

    /**
     * Counts every linked-notebook row with no association row for its notebook guid, whatever its
     * sync mode. -1 is the fallback when the query gives no value.
     */
    @Override
    public int countSyncedNotebooksWithoutWorkspace() {
      return DataQueries.uri(LinkedNotebookUris.linkedNotebooksUri)
          .columns("count(*)")
          .where("NOT EXISTS (SELECT 1 FROM workspaces_to_notebook WHERE notebook_guid = remote_notebooks.notebook_guid ) ")
          .query(account)
          .first(Converter.INTEGER)
          .orElse(-1);
    }

    /**
     * Validates the name; on an error it repairs the name with ensureUniqueNotebookName and
     * validates once more, returning that second result even if it still has an error. Example: a
     * taken "Work" becomes "Work(1)", and the second pass inserts it. At most one notebook is
     * created per call.
     */
    @Override
    @NonNull
    public NameValidation resolveNotebookName(String name, boolean isBizLinked) {
      NameValidation result = validateNotebookName(name, isBizLinked);
      if (result.error != null) {
        // The repair is chosen by the first error found.
        name = ensureUniqueNotebookName(name, result.error, isBizLinked);
        result = validateNotebookName(name, isBizLinked);
      }
      return result;
    }

    /**
     * Default restrictions come back for an empty key, no row or an error, so the result is not
     * null; otherwise the stored flags are converted.
     */
    @NonNull
    @Override
    public NotebookRestrictions getNotebookPermissions(String shareKey) {
      NotebookRestrictions permissions = new NotebookRestrictions();

      if (TextUtils.isEmpty(shareKey)) {
        return permissions;
      }

      Cursor cursor = null;
      try {
        cursor = account.getDbHelper().getWritableDatabase().query("remote_notebooks", new String[]{"permissions"},
            "guid=?", new String[]{shareKey}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          permissions = com.evernote.client.PrivilegeConverter.fromFlags(cursor.getInt(0));
        }
      } catch (Exception e) {
        LOG.error("Exception while getting notebook permissions", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return permissions;
    }

    /**
     * The first argument is matched against the note's guid and the second against notebook_guid,
     * for active notes. It returns true when such a row exists.
     */
    @Override
    public boolean hasNoteUpdated(final String noteUpdate, final String notebook, boolean forLinked) {
      Cursor cursor = null;
      boolean hasNote = false;
      try {
        if (!forLinked) {
          cursor = getWritableDatabase().query(
              "notes",
              new String[]{"updated"},
              "guid =? AND notebook_guid =? AND is_active=?",
              new String[]{noteUpdate, notebook, String.valueOf(1)},
              null,
              null,
              null);
        } else {
          cursor = getWritableDatabase().query(
              "linked_notes",
              new String[]{"updated"},
              "guid=? AND notebook_guid=? AND is_active=?",
              new String[]{noteUpdate, notebook, String.valueOf(1)},
              null,
              null,
              null);
        }
        if (cursor != null && cursor.moveToFirst()) {
          hasNote = true;
        }
      } catch (Throwable ex) {
        LOG.error(ex, null);
        // Unlike most lookups here, failures are rethrown as a RuntimeException instead of a
        // default value.
        throw new RuntimeException(ex);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return hasNote;
    }

    /**
     * Matched on notebook_guid; -1 when there is no row.
     */
    @Override
    public int getLinkedUpdateCount(@NonNull String shareKey) {
      return DataQueries.table("remote_notebooks")
          .columns("linked_update_count")
          .where("notebook_guid=?")
          .args(shareKey)
          .query(this.account)
          .first(Converter.INTEGER)
          .orElse(-1);
    }

    /**
     * Forwards with the business flag false, so the shared-name check filters on business_id IS
     * NULL whenever it runs.
     */
    @Override
    public boolean notebookNameExists(String shareName, boolean trim, boolean checkSharedOnly) {
      return notebookExists(shareName, trim, checkSharedOnly, false);
    }

    @Override
    public String prepareNotebookAttachment(String notebookGuid) {
      // Any usn other than 0 returns the guid unchanged, including the -1 given for a missing row.
      if (getNotebookUsn(notebookGuid, false) != 0) {
        return notebookGuid;
      }
      try {
        EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo());
        com.evernote.client.SyncConnection connection = session.getSyncConnection();
        try {
          SyncService.uploadNotebookChanges(account, true, session, connection);
        } finally {
          connection.close();
        }
      } catch (Exception e) {
        LOG.error("prepareNotebookAttachment - upload of " + notebookGuid + " failed", e);
        return notebookGuid;
      }
      // After the upload, UpdateGuidManager may hold a new guid for the notebook; without one, the
      // original guid is returned.
      String uploadedGuid = UpdateGuidManager.getInstance().getUpdateGuid(account, notebookGuid);
      return uploadedGuid != null ? uploadedGuid : notebookGuid;
    }

    /**
     * The usn from remote_notebooks by link guid or from notebooks by guid; -1 when there is no
     * row.
     */
    public int getNotebookUsn(final String shareKey, boolean isBizLinked) {
      DataQueries.SqlQuery query = new DataQueries.SqlQuery();
      if (isBizLinked) {
        query.from("remote_notebooks")
            .columns("usn")
            .whereEquals("guid", shareKey);
      } else {
        query.from("notebooks")
            .columns("usn")
            .whereEquals("guid", shareKey);
      }

      return query.query(this.account)
          .first(Converter.INTEGER)
          .orElse(-1);
    }

    /**
     * Name lookup built on hasNotebookMatch: the shared-only flag searches remote share names
     * alone, with no business filter. Otherwise personal names are searched first and, if none
     * match and trimming is on, then share names of linked notebooks without a business. The
     * business flag sets how many matches are needed.
     */
    @Override
    public boolean notebookExists(String shareName, boolean trim, boolean checkSharedOnly, boolean isBusinessNb) {
      if (checkSharedOnly == true) {
        // Example: notebookNameExists("Work", true, true) lands here and is true when any remote
        // share name equals "work" without case.
        return hasNotebookMatch(shareName, isBusinessNb, true, checkSharedOnly);
      } else {
        // Example: notebookNameExists("Work", true, false) checks notebooks first and then
        // non-business share names, and one match in either is enough.
        boolean exists = hasNotebookMatch(shareName, isBusinessNb, false, false);
        if (!exists && (trim == true)) {
          exists = hasNotebookMatch(shareName, isBusinessNb, true, checkSharedOnly);
        }
        return exists;
      }
    }

    /**
     * Opens the note list for a business notebook, keyed by its link guid. It carries the name,
     * restrictions, published flag and account, and records the open time as the notebook's order.
     */
    @Override
    public Intent createBusinessNotebookIntent(String shareKey, String nbName, int restrictions, boolean ispublished) {
      final Intent intent = new Intent();
      intent.putExtra("NAME", nbName);
      intent.putExtra("KEY", shareKey);
      intent.putExtra("FILTER_BY", 2);
      intent.putExtra("LINKED_NB", shareKey);
      intent.putExtra("LINKED_NB_RESTRICTIONS", restrictions);
      intent.putExtra("IS_BUSINESS_NB", true);
      intent.putExtra("IS_BUSINESS_NB_PUBLISHED", ispublished);
      Global.accountManager().putAccountInIntent(intent, account);
      intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
      // A database side effect on every call: it stores the current time as nb_order on the remote
      // row.
      setNotebookOrder(shareKey, true, System.currentTimeMillis());
      return intent;
    }

    /**
     * Hands out one cached Single per guid. cache() runs countNotebookRecipients at the first
     * subscription and replays the result, or the error, to later subscribers. Example: two
     * callers asking for the same guid cause one remote share lookup.
     */
    @Override
    public Single<Integer> observeShareCount(final String notebookGuid, final boolean isLinked) {
      final String key = "notebook_shares_" + notebookGuid;
      synchronized (sharesCache) {
        Single<Integer> sc = sharesCache.get(key);
        if (sc == null) {
          final Callable<Integer> toBeCalled = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
              return countNotebookRecipients(notebookGuid, isLinked);
            }
          };
          // Holding the lock across get and put keeps two threads from creating two Singles for
          // the same key.
          sc = io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFromCallable<Integer>(toBeCalled))
              .cache();
          sharesCache.put(key, sc);
        }

        return sc;
      }
    }

    /**
     * Same filter numbers as getTrashIntent; built with IntentBuilder, with no account extra.
     */
    @Override
    public Intent createNotebookListIntent(boolean isBizLinked) {
      int filter = isBizLinked ? 15 : 14;

      IntentBuilder builder = new IntentBuilder(DrawerNoteListActivity.class);
      builder.putExtra("FILTER_BY", filter);
      return builder.build();
    }

    /**
     * Emits the accounts that can hold the notebook, best rank first: 2 for the account with a
     * personal row for the guid, 1 for an account that has it as a linked or business notebook.
     * Accounts that rank -1 are left out. sorted waits for every account to be ranked before
     * emitting.
     */
    @Override
    public io.reactivex.Observable<Account> getNotebookAccount(final String notebookGuid) {
      final io.reactivex.functions.Function<Account, Integer> rank = new io.reactivex.functions.Function<Account, Integer>() {
            @Override
            public Integer apply(Account candidate) throws Exception {
              boolean isBusiness = candidate.getSettings().isBusinessUser();
              int ret = -1;
              // A business account of a business user keeps rank 1 only when the guid has a
              // positive business id in its remote rows.
              if (isBusiness && candidate.isBusinessAccount()) {
                if (candidate.getNotebookUtil().getBusinessId(notebookGuid) <= 0) {
                  return ret;
                }
              } else {
                // A personal notebooks row for the guid outranks every other match.
                if (candidate.getNotebookUtil().hasLinkedNotebookRef(notebookGuid, false)) {
                  return 2;
                }
                // Otherwise the account is left out unless it has a remote row for the notebook
                // guid, or it is a business account not marked as a business user and the guid has
                // a positive business id.
                if ((!candidate.isBusinessAccount() || candidate.getSettings().isBusinessUser()
                    || candidate.getNotebookUtil().getBusinessId(notebookGuid) <= 0)
                    && !candidate.getNotebookUtil().hasLinkedNotebookRef(notebookGuid, true)) {
                  return ret;
                }
              }
              return 1;
            }
          };
      // The accounts that can hold the notebook, best rank first.
      return io.reactivex.Observable.fromIterable(Global.accountManager().getAccounts())
          .observeOn(io.reactivex.schedulers.Schedulers.io())
          .map(candidate -> new java.util.AbstractMap.SimpleEntry<Account, Integer>(candidate, rank.apply(candidate)))
          .filter(entry -> entry.getValue() >= 0)
          .sorted((a, b) -> b.getValue() - a.getValue())
          .map(entry -> entry.getKey());
    }

    /**
     * Same extras as the business intent, minus the business flags; it also records the open time
     * as nb_order on the remote row.
     */
    @Override
    public Intent createLinkedNotebookIntent(String shareKey, String nbName, int restrictions) {
      final Intent intent = new Intent();
      intent.putExtra("NAME", nbName);
      intent.putExtra("KEY", shareKey);
      intent.putExtra("FILTER_BY", 2);
      intent.putExtra("LINKED_NB", shareKey);
      intent.putExtra("LINKED_NB_RESTRICTIONS", restrictions);
      Global.accountManager().putAccountInIntent(intent, account);
      intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
      setNotebookOrder(shareKey, true, System.currentTimeMillis());
      return intent;
    }

    /**
     * One grouped query: each notebook guid maps to its number of share rows for users other than
     * the signed-in user. A notebook with no such rows is absent from the map rather than mapped
     * to 0.
     */
    @Override
    public Map<String, Integer> getAllNotebookShareCounts() {
      Cursor cursor = null;

      final Map<String, Integer> result = new HashMap<String, Integer>();

      try {
        String query = "SELECT  count(*),notebook_guid FROM user_info uit  INNER JOIN shared_nb snt "
            + " ON snt.user_row_id=uit.rowid WHERE uit.user_id!=? GROUP BY snt.notebook_guid";

        cursor = getWritableDatabase().rawQuery(query, new String[]{Integer.toString(account.getSettings()
            .getUserId())});
        if (cursor != null && cursor.moveToFirst()) {
          do {
            // Column 1 is the notebook guid and column 0 the count, the reverse of the SELECT
            // list's reading order.
            result.put(cursor.getString(1), cursor.getInt(0));
          } while (cursor.moveToNext());
        }
      } catch (Exception e) {
        LOG.debug("Failed to get all notebook share count", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      return result;
    }

    /**
     * Same loader call as getNotebookAvatars, with the flag as the second argument.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<Integer, com.evernote.ui.avatar.RecipientEntry> getRecentNoteEditors(Context context, String notebookGuid, boolean excludeSelf) {
      return notebookLoader.getAvatars(notebookGuid, excludeSelf);
    }

    /**
     * Tries the personal notebooks table first, then linked rows matched by either notebook guid
     * or link guid. The main-looper check is outside the try, so that RuntimeException reaches the
     * caller; every later failure is logged and gives null.
     */
    @Override
    @WorkerThread
    public Intent createNotebookIntent(String shareKey, boolean isBizLinked) throws Exception {
      // DataQueries the database, so calling from the main looper fails fast.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        throw new RuntimeException("Cannot call from UI Thread");
      }
      // Database work starts only after the thread check.
      try {
        SQLiteDatabase db = getWritableDatabase();

        Cursor query = db.query("notebooks",
            new String[]{"name"},
            "guid=?", new String[]{shareKey},
            null, null, null);
        if (query != null) {
          try {
            if (query.moveToFirst()) {
              LOG.debug("found personal notebook matching: " + shareKey, null);
              return createPersonalNotebookIntent(shareKey, query.getString(0));
            }
            LOG.debug("looks like note isn't personal", null);
          } finally {
            query.close();
          }
        }
        // Matching on either column lets the caller pass a notebook guid or a link guid.
        query = account.getQueryHelper().query(LinkedNotebookUris.linkedNotebooksUri,
            new String[]{"share_name",
                "permissions",
                "business_id",
                "published_to_business",
                "sync_mode",
                "guid",
                "notebook_guid"},
            "notebook_guid=? OR guid=?",
            new String[]{shareKey, shareKey}, null);

        if (query != null) {
          try {
            if (query.moveToFirst()) {
              // Thrown inside the try, so the catch below logs it and the caller gets null, not
              // the exception.
              if (query.getInt(4) == SharePrivilege.REVOKED.getValue()) {
                throw new SecurityException("Access Revoked");
              }
              // For a business-linked call, a sync mode of NONE is raised to META on the rows
              // whose notebook_guid equals the key, before the intent is built.
              if (isBizLinked && query.getInt(4) == SharePrivilege.NONE.getValue()) {
                ContentValues values = new ContentValues();
                values.put("sync_mode", SharePrivilege.META.getValue());
                account.getContentWriter().update(LinkedNotebookUris.linkedNotebooksUri, values,
                    "notebook_guid=?", new String[]{shareKey});
              }

              final int businessId = query.getInt(2);
              final int privilege = query.getInt(1);

              // A row in one of the user's businesses opens as a business notebook and also
              // carries the original notebook guid; any other row opens as a plain linked
              // notebook.
              if (account.getSettings().isUserBusinessId(businessId)) {
                LOG.debug("found business notebook matching: " + shareKey, null);
                Intent intent = createBusinessNotebookIntent(query.getString(5), query.getString(0), privilege,
                    query.getInt(3) == 1);
                intent.putExtra("ORIGINAL_NOTEBOOK_GUID", query.getString(6));
                return intent;
              }
              LOG.debug("found linked notebook matching: " + shareKey, null);
              return createLinkedNotebookIntent(query.getString(5), query.getString(0), privilege);
            }
          } finally {
            query.close();
          }
        }
        // Reached when neither table has a match.
        return null;
      } catch (Exception exception) {
        LOG.error("Error getting shard for note", exception);
        return null;
      }
    }

    /**
     * Workspace guid of the first association row for the notebook guid; empty when there is none.
     * isInWorkspace is built on this.
     */
    @Override
    public io.reactivex.Maybe<String> getWorkspaceGuids(String linkedGuid) {
      return DataQueries.table("workspaces_to_notebook")
          .columns("workspace_guid")
          .where("notebook_guid=?")
          .args(linkedGuid)
          .observe(account, Converter.STRING)
          .firstElement();
    }

    /**
     * Personal notebook list intent; it stores the open time as nb_order in the notebooks table.
     */
    @Override
    public Intent createPersonalNotebookIntent(String shareKey, String nbName) {
      final Intent intent = new Intent();
      intent.putExtra("NAME", nbName);
      intent.putExtra("KEY", shareKey);
      intent.putExtra("FILTER_BY", 2);
      Global.accountManager().putAccountInIntent(intent, account);
      intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
      setNotebookOrder(shareKey, false, System.currentTimeMillis());
      return intent;
    }

    /**
     * Business id from the first remote row whose notebook_guid matches; -1 when there is no row
     * or on error. hasBusinessId treats only positive values as business.
     */
    @Override
    public int getBusinessId(String nbGuid) {
      try {
        final int businessId = DataQueries.table("remote_notebooks")
            .columns("business_id")
            .whereEquals("notebook_guid", nbGuid)
            .query(this.account)
            .first(Converter.INTEGER)
            .orElse(-1);
        LOG.debug("getBusinessId for nbGuid " + nbGuid + " = " + businessId, null);
        return businessId;
      } catch (Exception e) {
        LOG.error("Failed to fetch business id for " + nbGuid, e);
        return -1;
      }
    }

    /**
     * The stack name fills both NAME and KEY; no account is put in the intent and no order is
     * recorded.
     */
    @Override
    public Intent createBusinessStackIntent(String stackName, boolean isBizLinked) {
      final Intent intent = new Intent();
      intent.putExtra("NAME", stackName);
      intent.putExtra("KEY", stackName);
      intent.putExtra("FILTER_BY", 5);
      intent.putExtra("IS_BUSINESS_STACK", isBizLinked);
      intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
      return intent;
    }

    /**
     * Uses the same column indices as populateNotebookInfo but sets isBusiness, takes isShared
     * only from column 12 being exactly 1, and leaves the note count and the linked and personal
     * flags as they were on a reused object.
     */
    @Override
    public NotebookQuery.NotebookInfo populateNotebookInfoSimple(Cursor src, NotebookQuery.NotebookInfo tmp, boolean isBizLinked) {
      if (tmp == null) {
        tmp = new NotebookQuery.NotebookInfo();
      }
      // Set for every row this method fills, whatever the row holds.
      tmp.isBusiness = true;
      // Only exactly 1 counts here, while isPublished below accepts any positive value from the
      // same column.
      tmp.isShared = src.getInt(12) == 1;
      tmp.stack = src.getString(10);
      tmp.isOffline = src.getInt(11) > 0;
      SharePrivilege syncMode = SharePrivilege.Companion.fromValue(src.getInt(5));
      tmp.syncMode = syncMode == null ? SharePrivilege.NONE : syncMode;
      tmp.isPinned = src.getInt(25) > 0;
      tmp.lastUpdated = src.getLong(23);
      tmp.linkedGuid = src.getString(8);
      tmp.name = src.getString(1);
      tmp.guid = src.getString(2);
      tmp.permissions = src.getInt(6);
      NotificationLevel subscriptionLevel = NotificationLevel.Companion.fromValue(src.getInt(16));
      tmp.subscriptionSettings = subscriptionLevel == null ? NotificationLevel.NONE : subscriptionLevel;
      tmp.notebookOrder = src.getLong(22);
      tmp.isPublished = src.getInt(12) > 0;
      tmp.workspaceGuid = src.getString(24);
      tmp.contactName = src.getString(4);
      tmp.bizLinked = isBizLinked;
      return tmp;
    }

    /**
     * Records the upgrade action and the accepted-upsell event first. It then shows the dialog
     * with the given id only for accounts below Premium; a Premium account gets an error in the
     * caller's log and no dialog. Tracking happens in both cases.
     */
    @Override
    public void showOfflineUpsell(final Activity activity, final EvernoteFragment fragment, final int dialogId,
        final Logger2 log, @Nullable String source) {
      // The preference is written before the service-level check, so it is stored even when no
      // dialog is shown.
      PreferenceStore.putString(activity, "notebookViewOfflineNotebook", "action.tracker.upgrade_to_premium");
      Tracker2.trackPaywallEvent(Tracker2.createContextFor(account.getSettings()),
          "accepted_upsell",
          "perm_offline_button_notebooks",
          null);

      // The upsell is for accounts below Premium (the stored service level).
      if (!account.getSettings().isPremiumOrHigher()) {
        fragment.betterShowDialog(dialogId);
        Global.tracker().trackEvent("paywall-enforced", "paywall_type", "offline_notebooks");
      } else {
        log.error("Offline notebooks upsell should not show for Premium users (ServiceLevel: " +
            account.getSettings().getServiceLevel() + ")", null);
      }
    }

    /**
     * Delegates with both trailing flags false.
     */
    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookByPosition(int scrollTo, boolean forceRefresh) throws Exception {
      return notebookLoader.loadNotebooks(scrollTo, forceRefresh, false, false);
    }

    /**
     * Share counts may be cached under the link guid or the notebook guid, so both keys are
     * dropped when a link exists; the given guid is dropped in any case.
     */
    @Override
    public void removeNotebookFromCache(String notebookGuid) {
      String linkedGuid = getLinkedNotebookGuid(notebookGuid);
      if (!TextUtils.isEmpty(linkedGuid)) {
        removeFromCache(linkedGuid);
      }

      removeFromCache(notebookGuid);
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookByTypeFiltered(int where, boolean includeEmptyStacks, boolean onlyBiz, boolean forceRefresh) throws Exception {
      return notebookLoader.loadNotebooks(where, includeEmptyStacks, onlyBiz, forceRefresh);
    }

    /**
     * Both -1 (no row) and 0 count as not business.
     */
    @Override
    public boolean hasBusinessId(String nbGuid) {
      return getBusinessId(nbGuid) > 0;
    }

    @Override
    public int getNotebookTotal() throws Exception {
      return notebookLoader.getNotebookCount();
    }

    /**
     * True when a linked row with this link guid belongs to the account's business. An empty guid
     * or a query error gives false.
     */
    @Override
    public boolean isBusinessNotebook(String nbGuid) {
      if (TextUtils.isEmpty(nbGuid)) {
        return false;
      }

      Cursor cursor = null;
      try {
        cursor = account.getQueryHelper().query(LinkedNotebookUris.linkedNotebooksUri, null,
            "guid=? AND business_id=?",
            new String[]{nbGuid, String.valueOf(account.getSettings().getBusinessId())},
            null);
        if (cursor.getCount() > 0) {
          return true;
        }
      } catch (Exception e) {
        LOG.error("Exception while querying for isBusinessNotebook", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      return false;
    }

    /**
     * Only accounts that support workspaces get rows: remote notebooks of the account's business
     * that need catch-up and are not revoked.
     */
    @Override
    public List<RemoteNotebook> getBusinessNotebookRemotes() {
      if (account.supportsWorkspaces()) {
        return DataQueries.table("remote_notebooks")
            .where("business_id=? AND needs_catch_up=? AND sync_mode!=?")
            .args(String.valueOf(account.getSettings()
                .getBusinessId()), String.valueOf(1), String.valueOf(SharePrivilege.REVOKED.getValue()))
            .query(account)
            .toList(new Converter() {
              @Nullable
              @Override
              public Object convert(@NonNull Cursor cursor) {
                return new RemoteNotebook(cursor);
              }
            });
      } else {
        return Collections.emptyList();
      }
    }

    /**
     * True only for a present sync mode of NONE or NEVER. A missing row gives false, while
     * isAccessRevoked treats the same case as revoked.
     */
    @Override
    public boolean isSyncDisabled(String notebookGuid) {
      final OptionalValue<Integer> syncMode = syncModeOf(notebookGuid);
      return syncMode.isPresent() &&
          (syncMode.get().intValue() == SharePrivilege.NONE.getValue() || syncMode.get().intValue() == SharePrivilege.NEVER.getValue());
    }

    /**
     * Distinct stack values among the account's business notebooks, with nulls removed before
     * conversion.
     */
    @Override
    public List<String> getStackNames() throws Exception {
      DataQueries.SqlQuery sq = DataQueries.table("remote_notebooks")
          .columns("stack")
          .whereEquals("business_id", String.valueOf(this.account.getSettings().getBusinessId()));
      sq.distinct();
      QueryResult cursorResult = sq.query(account);
      // Drops null stacks, so notebooks outside any stack add no entry.
      cursorResult.nonNull();
      return cursorResult.toList(Converter.STRING);
    }

    /**
     * True when the remote row for this link guid gives a notebook_guid value.
     */
    @Override
    public boolean hasNotebookNoteRef(String guid) {
      return DataQueries.table("remote_notebooks")
          .columns("notebook_guid")
          .whereEquals("guid", guid)
          .query(account)
          .first(Converter.STRING)
          .isPresent();
    }

    @Override
    public boolean isOwnedNotebook(String linkedNotebookGuid) {
      return DataQueries.table("remote_notebooks")
          .columns("guid")
          .where("guid=? AND user_id=?")
          .args(linkedNotebookGuid, String.valueOf(account.getSettings().getUserId()))
          .query(account)
          .count() > 0;
    }

    /**
     * Both lookups must succeed: a link guid with no row gives false without the association
     * query.
     */
    @Override
    public boolean hasLocalRestrictions(String linkedNotebookGuid) {
      String notebookGuid = getLinkedGuid(linkedNotebookGuid);
      return notebookGuid != null && DataQueries.table("workspaces_to_notebook")
          .columns("notebook_guid")
          .whereEquals("notebook_guid", notebookGuid)
          .query(account)
          .count() > 0;
    }

    @Override
    public io.reactivex.Observable<String> getNotebookGuids() {
      if (notebookLoader != null) {
        return notebookLoader.observeColumn("guid");
      } else {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(""));
      }
    }

    /**
     * Reads back what setNotebookOffline writes: sync mode ALL for linked, a non-zero offline
     * column for personal. No row or an error gives false.
     */
    @Override
    public boolean isNotebookOffline(String nbGuid, boolean forLinked) {
      boolean isOffline = false;
      if (forLinked) {
        final OptionalValue<Integer> syncMode = syncModeOf(nbGuid);
        isOffline = syncMode.isPresent()
            && syncMode.get().intValue() == SharePrivilege.ALL.getValue();
      } else {
        Cursor cur = null;
        try {
          cur = account.getQueryHelper().query(NotebookUris.notebooksUri, new String[]{"offline"},
              "guid=?", new String[]{nbGuid}, null);
          if (cur != null && cur.moveToFirst()) {
            isOffline = cur.getInt(0) != 0;
          }
        } catch (Exception e) {
          LOG.error("isNotebookOffline(): Exception while querying for notebook name", e);
        } finally {
          if (cur != null) {
            cur.close();
          }
        }
      }
      return isOffline;
    }
  }

  /**
   * Serves inactive accounts without touching any database. Several methods return null (intents,
   * cursor results, dialogs, getStackNames), so callers must handle null when the account may be
   * inactive.
   */
  private static class NoOpNotebookUtil extends NotebookUtil {

    /**
     * The warning is the only trace left by a call on an inactive account.
     */
    private void logNoOp() {
      LOG.warn("Called on no-op notebook util", null);
    }

    @Override
    public io.reactivex.Observable<String> getNotebookNames() {
      logNoOp();
      return io.reactivex.Observable.empty();
    }

    @Override
    public boolean isPublishedToBusiness(String notebookGuid) {
      logNoOp();
      return false;
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookPage(String linkedNotebookGuid, int startAt) throws Exception {
      logNoOp();
      return null;
    }

    @Override
    public boolean isWritableNotebook(String ssSelectedNotebook) throws NotebookNotFoundException {
      logNoOp();
      return false;
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookPageWithFlag(String linkedNotebookGuid, int startAt, boolean isLinked) throws Exception {
      logNoOp();
      return null;
    }

    @Override
    public boolean isAccessRevoked(String notebookGuid) {
      logNoOp();
      return false;
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookPageSorted(String linkedNotebookGuid, int startAt, boolean isLinked) throws Exception {
      logNoOp();
      return null;
    }

    @Override
    public boolean isShareNameDirty(String linkedNotebookGuid) {
      logNoOp();
      return false;
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookPageFull(String linkedNotebookGuid, int startAt, boolean isLinked, boolean completeSync) throws Exception {
      logNoOp();
      return null;
    }

    @Override
    public boolean isStackDirty(String linkedNotebookGuid) {
      logNoOp();
      return false;
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookPageSimple(String linkedNotebookGuid, int startAt) throws Exception {
      logNoOp();
      return null;
    }

    @Override
    public Single<Boolean> observeWorkspaceAssociationDirty(String notebookGuid) {
      logNoOp();
      return Single.just(Boolean.FALSE);
    }

    @Override
    public String findNotebookGuid(String name, boolean isLinkedNotebook) {
      logNoOp();
      return null;
    }

    @Override
    public boolean syncShareName(String sharekey, boolean isBizLinked) {
      logNoOp();
      return false;
    }

    @Nullable
    @Override
    public SharedNotebookRecord getLinkedNotebookInfo(String nbGuid) {
      logNoOp();
      return null;
    }

    @Override
    public boolean hasRemoteNotebook(String nbGuid) {
      logNoOp();
      return false;
    }

    @Override
    public io.reactivex.Maybe<SharedNotebookRecord> queryLinkedNotebookInfo(SQLiteDatabase db, String notebookGuid) {
      logNoOp();
      return io.reactivex.Maybe.empty();
    }

    @Override
    public app.account.LinkedNotebook findNotebookByGuid(String notebookGuid) {
      logNoOp();
      return null;
    }

    @Override
    public int countNotesInNotebook(String nbGuidIn, boolean linkedGuid, boolean isActive) {
      logNoOp();
      return 0;
    }

    @Override
    public boolean setNotebookDirty(String nbGuid, boolean forLinkedNb) {
      logNoOp();
      return false;
    }

    @Override
    public NotebookModel loadNotebookTuple(String nbGuid, boolean forLinkedNb) {
      logNoOp();
      return null;
    }

    @Override
    public String ensureUniqueNotebookName(String nbName, NameValidation.NameError err, boolean forLinkedNotebook) {
      logNoOp();
      return null;
    }

    @Override
    public NotebookRecord getNotebookDetail(String notebookGuid) {
      logNoOp();
      return null;
    }

    @Override
    public boolean hasLinkedNotebookRef(String notebookGuid, boolean forLinkedNb) {
      logNoOp();
      return false;
    }

    @Override
    public NotebookRecord getNotebookDetailOf(String selSharekey, boolean forLinked) {
      logNoOp();
      return null;
    }

    @Override
    public io.reactivex.Observable<Float> observeNotebookDownloadProgress(String notebookGuid, boolean isBusinessNotebook) {
      logNoOp();
      return io.reactivex.Observable.empty();
    }

    @Override
    public NotebookRow getNotebookNameInfo(String guid) {
      logNoOp();
      return null;
    }

    @Override
    public void refreshNoteCount(String nbGuid, boolean ofLinkedNb) {
      logNoOp();
    }

    @Override
    public String getNotebookShareName(@NonNull String notebookGuid, boolean forLinkedNb) {
      logNoOp();
      return null;
    }

    @Override
    public io.reactivex.Completable replaceWorkspaceAssociation(String oldNotebookGuid, String notebookGuid) {
      logNoOp();
      return io.reactivex.Completable.complete();
    }

    @NonNull
    @Override
    public List<app.account.Contact2> getSharedRecipients(String guid) {
      logNoOp();
      return Collections.emptyList();
    }

    @Override
    public Single markNotebookDirtyAsync(String notebookGuid) {
      logNoOp();
      return Single.just(0);
    }

    @Override
    public int getNotebookSharedStatus(String guid) {
      logNoOp();
      return 0;
    }

    @Override
    public void adjustNoteCount(String nbGuid, boolean forLinkedNb, boolean isPersonal, int versionCount) {
      logNoOp();
    }

    @NonNull
    @Override
    public List<Integer> getOfflineNotebookGuids(String guid) {
      logNoOp();
      return Collections.emptyList();
    }

    @Override
    public void setNotebookOffline(String guid, boolean isSharedNotebook, boolean offline) {
      logNoOp();
    }

    @Override
    public long getNotebookOrder(String notebookGuid, boolean forLinkedNb) {
      logNoOp();
      return 0L;
    }

    @Override
    public void setNotebookOrder(String notebookGuid, boolean forLinkedNb, long accountId) {
      logNoOp();
    }

    @Override
    public int countNotebookRecipients(String notebookGuid, boolean isLinked) {
      logNoOp();
      return 0;
    }

    @Override
    public io.reactivex.Completable setWorkspaceAssociationDirty(String workspaceGuid, boolean dirty) {
      logNoOp();
      return io.reactivex.Completable.complete();
    }

    @Override
    public int countSharedUsers(String notebookGuid) {
      logNoOp();
      return 0;
    }

    @Override
    public boolean hasNotebooksInStack(String stackName, boolean searchWorkspace) {
      logNoOp();
      return false;
    }

    @Override
    public io.reactivex.Observable<String> getOfflineNotebookGuidsObservable(boolean onlyOfflineNbs, boolean businessId) {
      logNoOp();
      return io.reactivex.Observable.empty();
    }

    @Override
    public boolean replaceNotebookGuid(String currentGuid, String newGuid) throws IOException {
      logNoOp();
      return false;
    }

    @Override
    public String getLinkedGuid(String nbGuid) {
      logNoOp();
      return null;
    }

    @Override
    public void adjustNoteCountOnChange(String nbGuid, boolean isBusinessNotebook, boolean inPersonalNotebook, boolean inLinkedNotebook) {
      logNoOp();
    }

    @Override
    public int countOwnedSharedNotebooks() {
      logNoOp();
      return 0;
    }

    /** No account to mark: an empty editor, so commit() writes nothing. */
    @Override
    public android.content.SharedPreferences.Editor markDefaultBusinessNotebook(String guid) {
      logNoOp();
      return Evernote.getAppContext().getSharedPreferences("inactive_account", Context.MODE_PRIVATE).edit();
    }

    @Override
    public long getNotebookSize(String nbGuid, boolean isLinked) {
      logNoOp();
      return 0L;
    }

    @Override
    public int adjustNotebookSize(String nbGuid, long bytes) {
      logNoOp();
      return 0;
    }

    @Override
    public int countNotebooks() {
      logNoOp();
      return 0;
    }

    @Override
    public io.reactivex.Completable updateWorkspaceAssociation(String workspaceGuid,
        String oldBusinessGuid,
        boolean dirty) {
      logNoOp();
      return io.reactivex.Completable.complete();
    }

    @Override
    public NotebookQuery.NotebookInfo populateNotebookInfo(Cursor cur, NotebookQuery.NotebookInfo src, boolean isBizLinked) {
      logNoOp();
      return null;
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookByType(int which, boolean includeInWorkspace, boolean includeEmptyStacks, boolean includeProtected) throws Exception {
      logNoOp();
      return null;
    }

    @Override
    public io.reactivex.Observable<RemoteNotebook> getBusinessNotebooks() {
      logNoOp();
      return io.reactivex.Observable.empty();
    }

    @Override
    public int countNotebooksByFlag(boolean isBizLinked) throws Exception {
      logNoOp();
      return 0;
    }

    @Override
    public io.reactivex.Observable<RemoteNotebook> getDuplicateRemoteNotebooks(String notebookGuid) {
      return io.reactivex.Observable.empty();
    }

    @Override
    public Map<Integer, com.evernote.ui.avatar.RecipientEntry> getNotebookAvatars(Context context, String linked_notebook_guid, boolean inBusiness) {
      logNoOp();
      return Collections.emptyMap();
    }

    @Override
    public Dialog createOfflineUpsellDialog(Activity activity,
        String source,
        OfflineNbIncentiveExperiment incentiveExperiment,
        OfflineNbHeadlineExperiment headlineExperiment) {
      logNoOp();
      return null;
    }

    @Override
    public io.reactivex.Maybe<RemoteNotebook> getRemoteNotebookMaybe(String guid) {
      logNoOp();
      return io.reactivex.Maybe.empty();
    }

    @Override
    public boolean canShareNotebook(String ssSelectedNotebook) {
      logNoOp();
      return false;
    }

    @Override
    public String getLinkedNotebookGuid(String nbGuid) {
      logNoOp();
      return null;
    }

    @Override
    public String trimNotebookName(String currentName) {
      logNoOp();
      return null;
    }

    @Override
    public io.reactivex.Maybe<RemoteNotebook> getRemoteNotebooksByLinked(String linkedNotebookGuid) {
      logNoOp();
      return io.reactivex.Maybe.empty();
    }

    @Override
    public void closeNotebookCursor(NotebookQuery.NotebookCursorResult notebookCursorResult, String source) {
      logNoOp();
    }

    @Override
    public NotebookBusinessInfo getNotebookBusinessInfo(String guid) {
      logNoOp();
      return null;
    }

    @Override
    public io.reactivex.Observable<String> getNotebookStack(String linkedNotebookGuid, boolean isLinked) {
      logNoOp();
      return io.reactivex.Observable.empty();
    }

    @Override
    public Dialog createDeleteNotebookDialog(String shareKey, String dialogTitle, EvernoteFragment fragment, EvernoteFragmentActivity activity) {
      logNoOp();
      return null;
    }

    @NonNull
    @Override
    public NotebookQuery.NotebookCursorResult createNotebookEntry(int notebookType, String title, String status) throws Exception {
      // Returns an empty result rather than null to keep the @NonNull promise.
      logNoOp();
      return new NotebookQuery.NotebookCursorResult();
    }

    @NonNull
    @Override
    public NameValidation validateNotebookName(String name, boolean isBizLinked) {
      // The result has no error, guid or intent, so a caller that checks only the error field
      // reads it as valid.
      logNoOp();
      return new NameValidation();
    }

    @Override
    public int countSyncedNotebooksWithoutWorkspace() {
      logNoOp();
      return 0;
    }

    @NonNull
    @Override
    public NameValidation resolveNotebookName(String name, boolean isBizLinked) {
      logNoOp();
      logNoOp();
      return new NameValidation();
    }

    @Override
    public NotebookRestrictions getNotebookPermissions(String shareKey) {
      logNoOp();
      return new NotebookRestrictions();
    }

    @Override
    public boolean hasNoteUpdated(String noteUpdate, String notebook, boolean forLinked) {
      logNoOp();
      return false;
    }

    @Override
    public int getLinkedUpdateCount(@NonNull String shareKey) {
      // -1 matches what the database-backed implementation returns when no row exists.
      logNoOp();
      return -1;
    }

    @Override
    public boolean notebookNameExists(String shareName, boolean trim, boolean checkSharedOnly) {
      logNoOp();
      return false;
    }

    @Override
    public int getNotebookUsn(String shareKey, boolean isBizLinked) {
      logNoOp();
      return 0;
    }

    @Override
    public boolean notebookExists(String shareName, boolean trim, boolean checkSharedOnly, boolean isBusinessNb) {
      logNoOp();
      return false;
    }

    @Override
    public Intent createBusinessNotebookIntent(String shareKey, String nbName, int restrictions, boolean isPublishedToBusiness) {
      logNoOp();
      return null;
    }

    @Override
    public Single<Integer> observeShareCount(String nbGuid, boolean isLinkedNote) {
      logNoOp();
      return Single.just(0);
    }

    @Override
    public Intent createNotebookListIntent(boolean isBizLinked) {
      logNoOp();
      return null;
    }

    @Override
    public io.reactivex.Observable<Account> getNotebookAccount(String notebookGuid) {
      logNoOp();
      return io.reactivex.Observable.empty();
    }

    @Override
    public Intent createLinkedNotebookIntent(String shareKey, String nbName, int restrictions) {
      logNoOp();
      return null;
    }

    @Override
    public Map<String, Integer> getAllNotebookShareCounts() {
      logNoOp();
      return Collections.emptyMap();
    }

    @Override
    public Map<Integer, com.evernote.ui.avatar.RecipientEntry> getRecentNoteEditors(Context context, String notebookGuid, boolean excludeSelf) {
      logNoOp();
      return Collections.emptyMap();
    }

    @Override
    public Intent createNotebookIntent(String shareKey, boolean isBizLinked) throws Exception {
      logNoOp();
      return null;
    }

    @Override
    public io.reactivex.Maybe<String> getWorkspaceGuids(String notebookGuid) {
      logNoOp();
      return io.reactivex.Maybe.empty();
    }

    @Override
    public Intent createPersonalNotebookIntent(String shareKey, String nbName) {
      logNoOp();
      return null;
    }

    @Override
    public int getBusinessId(String nbGuid) {
      logNoOp();
      return 0;
    }

    @Override
    public Intent createBusinessStackIntent(String stackName, boolean isBizLinked) {
      logNoOp();
      return null;
    }

    @Override
    public NotebookQuery.NotebookInfo populateNotebookInfoSimple(Cursor src, NotebookQuery.NotebookInfo tmp, boolean isBizLinked) {
      logNoOp();
      return null;
    }

    @Override
    public void showOfflineUpsell(Activity activity,
        EvernoteFragment fragment,
        int dialogId,
        Logger2 log,
        @Nullable String sourceHeadlineGroup) {
      // Warns through the caller's logger instead of LOG; no preference, tracking or dialog
      // happens.
      log.warn("Called on no-op notebook util", null);
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookByPosition(int scrollTo, boolean forceRefresh) throws Exception {
      logNoOp();
      return null;
    }

    @Override
    public void removeNotebookFromCache(String notebookGuid) {
      logNoOp();
    }

    @Override
    public NotebookQuery.NotebookCursorResult loadNotebookByTypeFiltered(int where, boolean includeEmptyStacks, boolean fetchForBusiness, boolean forceRefresh) throws Exception {
      logNoOp();
      return null;
    }

    @Override
    public boolean hasBusinessId(String guid) {
      logNoOp();
      return false;
    }

    @Override
    public int getNotebookTotal() throws Exception {
      logNoOp();
      return 0;
    }

    @Override
    public boolean isBusinessNotebook(String nbGuid) {
      logNoOp();
      return false;
    }

    @Override
    public boolean isOwnedNotebook(String linkedNotebookGuid) {
      logNoOp();
      return false;
    }

    @Override
    public boolean hasLocalRestrictions(String linkedNotebookGuid) {
      logNoOp();
      return false;
    }

    @Override
    public String prepareNotebookAttachment(String notebookGuid) {
      logNoOp();
      // The guid comes back unchanged, as the database-backed version does when the upload fails.
      return notebookGuid;
    }

    @Override
    public List<RemoteNotebook> getBusinessNotebookRemotes() {
      logNoOp();
      return Collections.emptyList();
    }

    @Override
    public boolean isSyncDisabled(String notebookGuid) {
      logNoOp();
      return false;
    }

    @Override
    public List<String> getStackNames() throws Exception {
      logNoOp();
      return null;
    }

    @Override
    public boolean hasNotebookNoteRef(String guid) {
      logNoOp();
      return false;
    }

    @Override
    public io.reactivex.Observable<String> getNotebookGuids() {
      logNoOp();
      return io.reactivex.Observable.empty();
    }

    @Override
    public boolean isNotebookOffline(String nbGuid, boolean forLinked) {
      logNoOp();
      return false;
    }
  }
}
