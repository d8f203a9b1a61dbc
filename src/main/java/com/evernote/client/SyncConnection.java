/*
 * Note store client wrapped as a ClientHolder, constructible only from this package.
 */
package com.evernote.client;

import app.search.NoteStoreClient;

public class SyncConnection extends ClientHolder<NoteStoreClient> {
    SyncConnection(NoteStoreClient client) {
        super(client);
    }
}
