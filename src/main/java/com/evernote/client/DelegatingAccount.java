/*
 * Wraps an existing Account as a LocalAccount and forwards every factory hook, info, preferences
 * and release call shown here to that account, so the wrapper reuses what the delegate hands out
 * instead of building its own database, helpers or preference file. The constructor seeds
 * LocalAccount with the delegate's info and the caller's authenticated flag, passed to Account
 * where the single-argument LocalAccount constructor passes a fixed true.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import app.syvotro.SyvoTroManager;
import app.provider.uri.DatabaseWriter;
import app.provider.uri.ShareUtil;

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
import com.evernote.util.ShortcutUtil;

import download.DownloadStats;
import recipient.RecipientCacheDatabase;

import java.io.IOException;

final class DelegatingAccount extends LocalAccount {

    private final Account account;

    DelegatingAccount(@NonNull Account delegate, boolean authenticated) {
        // LocalAccount needs an AccountInfo2 at construction, so the delegate's current info is
        // passed up; getInfo below does not read that stored value.
        super(delegate.getInfo(), authenticated);
        account = delegate;
    }

    @NonNull
    @Override
    public AccountInfo2 getInfo() {
        // Read from the delegate on every call, so it tracks whatever the delegate reports rather
        // than the info captured in the constructor.
        return account.getInfo();
    }

    @Override
    protected AccountScope createClientHelper() {
        // Each create hook returns what the matching getter on the delegate returns, so no second
        // instance of that helper is built for the wrapper.
        return account.getClientHelper();
    }

    @Override
    protected AvatarImageFetcher createAvatarImageFetcher() {
        return account.getAvatarImageFetcher();
    }

    @Override
    protected BillingUtil createBillingUtil() {
        return account.getBillingUtil();
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createDatabase() throws IOException {
        // Overrides LocalAccount's AccountDatabaseHelper lookup, so the wrapper uses the
        // delegate's database helper instead of one keyed to this wrapper.
        return account.getDatabaseHelperInstance();
    }

    @NonNull
    @Override
    protected DatabaseWriter createSyncHelper() {
        return account.getSyncHelper();
    }

    @Override
    protected DownloadStats createStorage() {
        return account.getStorage();
    }

    @NonNull
    @Override
    protected FileHelper createLocalStore() {
        return account.getLocalStore();
    }

    @Override
    protected IdentityUtil createMessagingHelper() {
        return account.getMessagingHelper();
    }

    @NonNull
    @Override
    protected SyvoTroManager createCacheManager() {
        return account.getCacheManager();
    }

    @NonNull
    @Override
    protected NotesHelper createUiHelper() {
        return account.getUiHelper();
    }

    @NonNull
    @Override
    protected ProviderQueryHelper createDataProvider() {
        return account.getDataProvider();
    }

    @NonNull
    @Override
    protected RecipientCacheDatabase createOfflineStore() { return account.getOfflineStore(); }

    @NonNull
    @Override
    protected SearchHelper createSearchProvider() {
        return account.getSearchProvider();
    }

    @Override
    protected SessionTracker createRateLimiter() {
        return account.getRateLimiter();
    }

    @NonNull
    @Override
    protected ShareUtil createSyncState() {
        return account.getSyncState();
    }

    @Override
    protected ShortcutUtil createThumbnailHelper() {
        return account.getThumbnailHelper();
    }

    @Override
    protected SingleNoteShareClient createTaskHelper() {
        return account.getTaskHelper();
    }

    @Override
    protected UsnStateStore createNoteDao() {
        return account.getNoteDao();
    }

    @Override
    protected WorkspaceRepository createNotebookDao() {
        return account.getNotebookDao();
    }

    @NonNull
    @Override
    protected ContentWriter createClockedProvider() {
        return account.getClockedProvider();
    }

    @NonNull
    @Override
    public SharedPreferences getPreferences() {
        // Replaces LocalAccount's private preference file named after getId() with the delegate's
        // preferences.
        return account.getPreferences();
    }

    @Override
    public void release() {
        // Releasing the wrapper releases the delegate; the base class's own release is not called.
        account.release();
    }
}
