package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

import java.io.Serializable;

/**
 * A generated struct: reads and writes its fields through a protocol.
 */
public interface TBase<T> extends Serializable {

    void read(TProtocol iprot) throws TException;

    void write(TProtocol oprot) throws TException;
}
