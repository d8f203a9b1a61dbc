package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import app.syvotro.SyvoTroManager;
import app.provider.uri.DatabaseWriter;
import app.provider.uri.UriResolver;

import com.evernote.billing.BillingUtil;
import com.evernote.database.dao.UsnStateStore;
import com.evernote.database.dao.WorkspaceRepository;
import com.evernote.messaging.IdentityUtil;
import com.evernote.provider.ContentWriter;
import com.evernote.provider.FileHelper;
import com.evernote.provider.ProviderQueryHelper;
import com.evernote.provider.SearchHelper;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.util.SessionTracker;
import com.evernote.util.SyncCounters;

import download.DownloadStats;
import recipient.RecipientCacheDatabase;

import java.io.IOException;

/**
 * Wraps an existing account and returns that account's components for every factory hook. Both
 * objects therefore share one database, one set of preferences and one set of stores, rather than
 * each building its own.
 */
final class DelegatingAccount extends LocalAccount {

    private final Account account;

    /**
     * Only the authenticated flag can differ from the wrapped account. The info passed to super is
     * the delegate's info at construction time, while getInfo always reads it live.
     */
    DelegatingAccount(@NonNull Account delegate, boolean authenticated) {
        super(delegate.getAccountInfo(), authenticated);
        account = delegate;
    }

    @NonNull
    @Override
    protected AccountInfo2 getInfo() {
        return account.getAccountInfo();
    }

    /**
     * Returns the wrapped account's scope object, so sync state is shared between the two.
     */
    @Override
    protected AccountScope getSyncState() {
        return account.getScope();
    }

    @Override
    protected AvatarImageFetcher createAvatarFetcher() {
        return account.getAvatarFetcher();
    }

    @Override
    protected BillingUtil createBillingUtil() {
        return account.getBillingUtil();
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createDatabase() throws IOException {
        return account.getDatabase();
    }

    @NonNull
    @Override
    protected DatabaseWriter createAnalytics() {
        return account.getAnalytics();
    }

    @Override
    protected DownloadStats createStorage() {
        return account.getStorage();
    }

    @NonNull
    @Override
    protected FileHelper createNoteProvider() {
        return account.getNoteProvider();
    }

    @Override
    protected IdentityUtil createMessageStore() {
        return account.getMessageStore();
    }

    @NonNull
    @Override
    protected SyvoTroManager createReminders() {
        return account.getReminders();
    }

    @NonNull
    @Override
    protected NotesHelper createHelper() {
        return account.getHelper();
    }

    @NonNull
    @Override
    protected ProviderQueryHelper createSyncProvider() {
        return account.getSyncProvider();
    }

    @NonNull
    @Override
    protected RecipientCacheDatabase createLinkedCache() { return account.getLinkedCache(); }

    @NonNull
    @Override
    protected SearchHelper createSearchProvider() {
        return account.getSearchProvider();
    }

    @Override
    protected SessionTracker createSyncStatus() {
        return account.getSyncStatus();
    }

    @NonNull
    @Override
    protected UriResolver createUriResolver() {
        return account.getUriResolver();
    }

    @Override
    protected SyncCounters createSyncCounters() {
        return account.getSyncCounters();
    }

    @Override
    protected SingleNoteShareClient createSyncQueue() {
        return account.getSyncQueue();
    }

    @Override
    protected UsnStateStore createNoteDao() {
        return account.getNoteDao();
    }

    @Override
    protected WorkspaceRepository createResourceDao() {
        return account.getResourceDao();
    }

    @NonNull
    @Override
    protected ContentWriter createUserProvider() {
        return account.getUserProvider();
    }

    @NonNull
    @Override
    protected SharedPreferences getPreferences() {
        return account.getPreferences();
    }

    /**
     * Releasing this wrapper releases the wrapped account too. Any other holder of that account
     * loses its resources.
     */
    @Override
    void release() {
        account.release();
    }
}
