package database;

import android.database.DatabaseUtils;

import com.evernote.client.AccountInfo2;

/**
 * Builds the WHERE parts of the provider's reads and writes: a URI's own condition joined with the
 * caller's selection, and the path's item id bound ahead of the caller's arguments.
 */
public class DisplayUtils {

    /** Both conditions joined with AND; either may be empty. */
    public String combineSelection(String first, String second) {
        return DatabaseUtils.concatenateWhere(first, second);
    }

    /** The id, when there is one, followed by the caller's arguments. */
    public static String[] combineArgs(String id, String[] args) {
        if (id == null) {
            return args;
        }
        if (args == null) {
            return new String[]{id};
        }
        return DatabaseUtils.appendSelectionArgs(new String[]{id}, args);
    }

    /**
     * Linked notebooks of the account's business (business set) or shared from personal accounts
     * (business clear). An account in no business has no business notebooks.
     */
    public String buildSelection(AccountInfo2 info, Boolean business) {
        int businessId = info != null ? info.getBusinessId() : 0;
        if (Boolean.TRUE.equals(business)) {
            return businessId > 0 ? "remote_notebooks.business_id=" + businessId : "0";
        }
        return businessId > 0
                ? "(remote_notebooks.business_id IS NULL OR remote_notebooks.business_id!=" + businessId + ")"
                : "1";
    }
}
