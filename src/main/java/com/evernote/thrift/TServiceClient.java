package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

/**
 * A generated service client.
 */
public interface TServiceClient {

    TProtocol getOutputProtocol();
}
