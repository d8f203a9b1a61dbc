package app.export;

import android.content.Context;

import com.evernote.client.Account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.trial.TrialPolicy;

/**
 * Allows an export if any account check or the trial policy allows it.
 */
public class CompositeExportCheck implements ExportCheck {

    private List<ExportCheck> checks = new ArrayList<>();

    public CompositeExportCheck(Context context, TrialPolicy policy) {
        // One check is added per logged-in account.
        Iterator iterator = com.evernote.util.Global2.accountManager().getAccounts().iterator();
        while (iterator.hasNext()) {
            Account account = (Account) iterator.next();
            checks.add(new AccountExportCheck(account));
        }
        // The policy check is added last, so with no accounts only the trial policy decides.
        checks.add(new PolicyExportCheck(context, policy));
    }

    @Override
    public boolean isAllowed(ExportFormat format) {
        // Checks run in insertion order and stop at the first that allows.
        for (ExportCheck check : checks) {
            if (check.isAllowed(format)) {
                return true;
            }
        }
        return false;
    }
}
