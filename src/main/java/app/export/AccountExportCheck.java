/*
 * Allows any export format exactly when the account's info reports premium; the format itself is
 * ignored.
 */
package app.export;

import com.evernote.client.Account;

public class AccountExportCheck implements ExportCheck {

    private final Account account;

    public AccountExportCheck(Account account) {
        this.account = account;
    }

    @Override
    public boolean isAllowed(ExportFormat format) {
        return account.getInfo().isPremium();
    }
}
