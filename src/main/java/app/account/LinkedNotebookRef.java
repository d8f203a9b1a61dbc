/*
 * Thrift struct that carries no fields: read consumes and drops every incoming field until the
 * stop marker, write emits the stop marker alone, and all instances compare equal with one shared
 * hash.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Names a linked notebook.
 */
public class LinkedNotebookRef implements TBase<LinkedNotebookRef> {

    public LinkedNotebookRef() {
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // With no known ids, every field falls to the default branch and its payload is
            // skipped by its declared type, keeping the stream aligned for whatever follows this
            // struct.
            switch (field.id) {
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LinkedNotebookRef)) {
            return false;
        }
        LinkedNotebookRef that = (LinkedNotebookRef) other;
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
