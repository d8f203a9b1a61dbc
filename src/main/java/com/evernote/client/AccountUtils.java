/*
 * Static helpers for accounts: ordering and naming them, pairing an account with its active or
 * business counterpart for the same user id, closing each account database, checking sync recency
 * and turning a password into localized error text. The synchronized methods all share the class
 * monitor, so none of them runs while another one does.
 */
package com.evernote.client;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;
import component.ComponentLocator;
import io.reactivex.functions.Function;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class AccountUtils {

    protected static final Logger2 LOG = new Logger2(AccountUtils.class.getSimpleName(), null);
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})");
    /**
     * Orders by user id ascending; for equal ids Boolean.compare puts an inactive account before
     * an active one, so ids 5 and 9 give -1, as do two id-5 accounts where only the right one is
     * active.
     */
    public static final Comparator<Account> ACCOUNT_COMPARATOR = new Comparator<Account>() {
        @Override
        public int compare(Account lhs, Account rhs) {
            final int compare;
            if (lhs.equals(rhs)) {
                compare = 0;
            } else {
                final int leftId = lhs.getUserId();
                final int rightId = rhs.getUserId();
                // Distinct accounts with the same id and active state compare as 0.
                compare = (leftId == rightId) ? Boolean.compare(lhs.isActive(), rhs.isActive()) : ((leftId < rightId) ? -1 : 1);
            }
            return compare;
        }
    };

    /**
     * Active accounts show the info's display name, inactive ones its alternate name.
     */
    public static final Function<Account, String> DISPLAY_NAME_FUNCTION = (account) -> {
        final boolean activeAccount = account.isActive();
        final AccountInfo2 info = account.getInfo();
        return activeAccount ? info.getDisplayName() : info.getAlternateName();
    };

    private AccountUtils() {
        throw new UnsupportedOperationException();
    }



    public static synchronized void closeAllDatabases() {
        for (Account account : Global2.accountManager().getAccounts()) {
            // Each close is caught separately so one failing database does not stop the rest from
            // being closed.
            try {
                account.getDatabase().close();
            } catch (Exception e) {
                LOG.error("Error while closing all DBs", e);
            }
        }
    }

    @Nullable
    public static synchronized Account findVisibleAccount() {
        for (Account account : Global2.accountManager().getAccounts(false)) {
            if (account.isActive()) {
                return account;
            }
        }

        return null;
    }

    @Nullable
    public static synchronized Account findActiveCounterpart(@Nullable Account inputAccount) {
        if (inputAccount == null || inputAccount.isActive()) {
            return inputAccount;
        }
        // Inactive input without business info has no counterpart, so null is returned; with
        // business info but no active account of the same user id, the inactive input itself comes
        // back.
        if (!inputAccount.getInfo().hasBusiness()) {
            return null;
        }

        for (Account account : Global2.accountManager().getAccounts(false)) {
            if (account.getUserId() == inputAccount.getUserId() && account.isActive()) {
                return account;
            }
        }
        return inputAccount;
    }

    @Nullable
    public static synchronized Account findBusinessCounterpart(@Nullable Account inputAccount) {
        if (inputAccount == null || inputAccount.isBusinessAccount()) {
            return inputAccount;
        }
        // Same shape as findActiveCounterpart but keyed on isBusinessAccount rather than isActive.
        if (!inputAccount.getInfo().hasBusiness()) {
            return null;
        }

        for (Account account : Global2.accountManager().getAccounts(false)) {
            if (account.getUserId() == inputAccount.getUserId() && account.isBusinessAccount()) {
                return account;
            }
        }
        return inputAccount;
    }

    public static int getAccountSortKey(@Nullable Account account) {
        if (account == null) {
            return 0;
        }
        // Business accounts that have business info get the negated id, so user 42 sorts as -42
        // there and 42 otherwise; a null account sorts at 0.
        if (account.isBusinessAccount() && account.getInfo().hasBusiness()) {
            return -account.getUserId();
        }
        return account.getUserId();
    }

    public static boolean isRecentlySynced(Account account) {
        long lastSyncTime = account.getInfo().getLastSyncTime();
        // Seven days is 604,800,000 ms; a last sync time of 0 yields false, and a time in the
        // future gives a negative difference and yields true.
        return System.currentTimeMillis() - lastSyncTime < TimeUnit.DAYS.toMillis(7);
    }

    @NonNull
    public static List<AccountInfo2> getNotebooksOf(@Nullable Iterable<? extends Account> accounts) {
        final List<AccountInfo2> list = new ArrayList<>();

        if (accounts != null) {
            for (Account account : accounts) {
                list.add(account.getInfo());
            }
        }

        return list;
    }

    /**
     * Validate password, return error message if validate fails
     *
     * @param context         Context
     * @param newPassword     Password to be validated
     * @param acceptEmptyPass when true, an empty or too short password is reported as too short
     * @return Error message
     */
    public static String getPasswordError(Activity context, @Nullable String newPassword, boolean acceptEmptyPass) {

        String message = context.getString(R.string.invalid_password) + ' ' + context.getString(R.string.please_try_again);

        if (newPassword == null) {
            return message;
        }

        // Check simple length limits
        final String pass = newPassword.trim();

        //check that password doesn't contain disallowed characters
        final Pattern matchPattern = Pattern.compile("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$");
        final PluralFormatter formatter = ComponentLocator.INSTANCE.find(context, PluralFormatterProvider.class).getFormatter();
        // After trimming: with acceptEmptyPass set, anything under 6 characters gets the too-short
        // text; over 64 gets the too-long text; a pattern mismatch keeps the generic message,
        // except that without acceptEmptyPass an empty or short value returns null; a match
        // returns null. So "abc" with acceptEmptyPass false returns null, and "abc defg" returns
        // the generic message since space is not in the allowed set.
        if (acceptEmptyPass && (TextUtils.isEmpty(pass) || pass.length() < 6)) {
            message = formatter.format(R.string.plural_password_too_short, "N", Integer.toString(6));
        } else if (pass.length() > 64) {
            message = formatter.format(R.string.plural_password_too_long, "N", Integer.toString(64));
        } else if (!matchPattern.matcher(pass).matches()) {
            if (!acceptEmptyPass && (TextUtils.isEmpty(pass) || pass.length() < 6)) {
                message = null;
            }
        } else {
            message = null;
        }
        return message;
    }
}
