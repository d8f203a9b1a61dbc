/*
 * Hands out increasing long ids, seeded from the highest id in the outbound-message and
 * outbound-thread-change tables. The first nextId after start-up or resetCache queries both
 * tables. Later calls just increment the cached value under a shared lock, so concurrent callers
 * get distinct ids.
 */
package com.evernote.util;

import android.database.Cursor;
import android.net.Uri;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;

public class IdGenerator {
    /**
     * -1 means not seeded yet. Once seeded, later nextId calls no longer consult the account
     * passed in.
     */
    private static long lastId = -1;
    private static final Object lock = new Object();
    private static long queryMaxId(Account acct, Uri uri, String idField) {
        Cursor cursor = null;
        try {
            cursor = acct.getProvider().query(uri,
                    new String[]{"MAX(" + idField + ")"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // -1 when the query returns no cursor or no row.
        return -1;
    }
    /**
     * Makes the next nextId query the tables again.
     */
    public static void resetCache() {
        lastId = -1;
    }
    public static long nextId(Account acct) {
        synchronized (lock) {
            // if lastId is not initialized, then it should be the largest id in outbound message 
            // and outbound thread change table
            if (lastId == -1) {
                // Example: table maxima 7 and 12 give lastId 13, and the following call returns
                // 14. If both queries return -1, Math.max with 0 makes the first id 1.
                long maxId = Math.max(0, Math.max(
                        queryMaxId(acct, ProviderUris.OutboundMessageUris.outboundMessagesUri, "id"),
                        queryMaxId(acct, ProviderUris.OutboundThreadChangeUris.outboundThreadChangesUri, "id")));
                lastId = maxId + 1;
            } else {
                ++lastId;
            }
            return lastId;
        }
    }
}
