/*
 * Keeps the current account's email saved under "LAST_USER_EMAIL" in the private
 * "androidAutoBackup" preferences file. One instance is built on the first getInstance call. Its
 * AccountListener follows account changes and registers on the active account's info for
 * preference changes. When a watched key changes, it writes the value through an EmailStoreEditor,
 * which applies the write only when the stored value actually differs. syncEmailKeys runs the same
 * write on demand.
 */
package app.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountChangeEvent;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;

import java.util.Collections;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import logging.Logger2;

public class AutoBackupManager {

    private final Context context;
    private final EmailStore emailStore;

    private final AccountListener accountListener;

    /**
     * The watched keys are fixed to the single entry "email" and wrapped as unmodifiable, so no
     * caller can extend them.
     */
    protected final static List<String> keys;

    static {
        Logger2.forClass(AutoBackupManager.class);
        keys = Collections.unmodifiableList(Collections.singletonList("email"));
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first touched, which happens only
     * inside getInstance, and class initialization runs at most once.
     */
    private static final class InstanceHolder {

        @SuppressLint("StaticFieldLeak")
        protected static final AutoBackupManager INSTANCE = new AutoBackupManager();

        private InstanceHolder() {

        }

    }

    /**
     * Fields are assigned in this order because the AccountListener constructor may already reach
     * applyKeys. That path needs the email store and, through getPreferences, the context.
     */
    protected AutoBackupManager() {
        this.context = Evernote.getContext();
        this.emailStore = new EmailStore();
        this.accountListener = new AccountListener();
    }

    public static synchronized AutoBackupManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public EmailStore getEmailStore() {
        return emailStore;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("androidAutoBackup", Context.MODE_PRIVATE);
    }

    public void syncEmailKeys() {
        accountListener.applyKeys(keys);
    }

    public final class EmailStore {

        EmailStore() {
        }

        public String getSavedEmail() {
            return getPreferences().getString("LAST_USER_EMAIL", null);
        }

        public class EmailStoreEditor {

            private final SharedPreferences.Editor editor;
            private boolean changed;

            /**
             * The editor is opened once per EmailStoreEditor and is written out only by commit, so
             * several putEmail calls end in a single apply.
             */
            @SuppressLint("CommitPrefEdits")
            protected EmailStoreEditor() {
                editor = getPreferences().edit();
            }

            public void commit() {
                if (changed) {
                    editor.apply();
                }
            }

            /**
             * Compares null-safely with the stored value. For example, with "a@x" stored,
             * putEmail("a@x") leaves changed false and commit then writes nothing.
             */
            @NonNull
            public EmailStoreEditor putEmail(final String email) {
                if (!TextUtils.equals(email, getPreferences().getString("LAST_USER_EMAIL", null))) {
                    changed = true;
                    editor.putString("LAST_USER_EMAIL", email);
                }
                return this;
            }

        }

    }

    private final class AccountListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Readers copy this field into a local once, so each pass works on a single account even
         * if an account change replaces it meanwhile.
         */
        private volatile Account account;

        public AccountListener() {
            updateAccount(Global2.accountManager().getAccount());
            Global2.accountManager().observeAccountChanges().subscribe(new Consumer<Account>() {

                @Override
                public void accept(Account changed) throws Exception {
                    // Unregisters from the previous account's info before switching, so that
                    // account's preference changes no longer trigger writes.
                    final Account account = AccountListener.this.account;
                    if (account != null) {
                        account.getInfo().removeListener(AccountListener.this);
                    }
                    updateAccount(changed);
                    applyKeys(keys);
                }

            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }

        /**
         * An invalid account is stored as null and not registered, which makes applyKeys a no-op
         * until a valid account arrives.
         */
        private synchronized void updateAccount(@NonNull final Account account) {
            // Ignore a response where it says the current account is not there
            this.account = (!account.isValid()) ? null : account;
            if (this.account != null) {
                this.account.getInfo().registerListener(this);
            }
        }

        protected void applyKeys(final List<String> keys) {
            if (keys == null || keys.isEmpty()) {
                return;
            }
            final Account account = this.account;
            if (account == null) {
                return;
            }

            final EmailStore emailStore = AutoBackupManager.this.getEmailStore();
            final EmailStore.EmailStoreEditor editor = emailStore.new EmailStoreEditor();
            for (String key : keys) {
                switch (key) {
                    case "email":
                        final String email = account.getInfo().getEmail();
                        // Empty emails are skipped, so a missing value never overwrites the saved
                        // one.
                        if (!TextUtils.isEmpty(email)) {
                            editor.putEmail(email);
                        }
                        break;
                }
            }
            editor.commit();
        }

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
            // Re-applies only the key that changed, and only when it is one of the watched keys.
            for (int i = 0; i < keys.size(); i++) {
                if (keys.get(i).equals(key)) {
                    applyKeys(Collections.singletonList(key));
                }
            }
        }

    }

}
