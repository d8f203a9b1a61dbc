/*
 * Reads and writes a Thrift struct that has no fields. read discards every incoming field until
 * the stop marker, and write emits only the stop marker. All instances compare equal and share one
 * hash code.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Which content of a note a request returns.
 */
public class NoteContentSpec implements TBase<NoteContentSpec> {

    public NoteContentSpec() {
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Each field is skipped by its wire type, so the reader lands on the next field header
        // whatever the field contains.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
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
        // With no state to compare, any instance of this class or a subclass counts as equal.
        if (!(other instanceof NoteContentSpec)) {
            return false;
        }
        NoteContentSpec that = (NoteContentSpec) other;
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
