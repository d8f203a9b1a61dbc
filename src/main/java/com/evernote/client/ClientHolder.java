/*
 * Holds a Thrift service client for callers and shuts down the HTTP transport behind its output
 * protocol on close; close does nothing when the held client is null.
 */
package com.evernote.client;

import com.evernote.android.edam.ThriftHttpTransport;
import com.evernote.thrift.TServiceClient;

public class ClientHolder<T extends TServiceClient> {

    private final T client;

    ClientHolder(T client) {
        this.client = client;
    }

    public void close() {
        if (client == null) {
            return;
        }

        Object transport = client.getOutputProtocol().getTransport();
        ((ThriftHttpTransport) transport).close();
    }

    public T getClient() {
        return client;
    }
}
