/*
 * Supplies the column list and the content URI for querying email entries of the platform contacts
 * provider.
 */
package app.support;

import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

public class ContactsHelper {
    /**
     * Columns we are interested in from the database
     */
    public static String[] getProjection() {
        // The column order fixes the cursor indices noted beside each entry.
        return new String[]{
                ContactsContract.CommonDataKinds.Email._ID, // 0
                "display_name", // 1
                ContactsContract.CommonDataKinds.Email.DATA1, // 2
        };
    }

    /**
     * Get Uri to the Contact
     */
    public static Uri getEmailUri(final String startWith) {
        Uri uri;
        // A null or empty prefix selects every email row. Otherwise the prefix is URI-encoded and
        // appended to the filter URI, so "jo smith" becomes the path segment "jo%20smith".
        if (TextUtils.isEmpty(startWith)) {
            uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        } else {
            final Uri baseUri = ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI;
            uri = Uri.withAppendedPath(baseUri, android.net.Uri.encode(startWith));
        }
        Log.i("ContactsHelper", "getUri=" + uri);
        return uri;
    }

    public static class ContactEntry {
        public int id;
        public String displayName;
        public String email;
    }
}
