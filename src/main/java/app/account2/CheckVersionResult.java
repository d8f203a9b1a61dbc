/*
 * Decodes the checkVersion reply, a single boolean at field 0, and records whether it actually
 * arrived.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The result of checkVersion: the value in field 0, the declared exceptions in the fields after it.
 */
class CheckVersionResult {
    boolean valid;
    /**
     * Tells an absent answer from a false one, since valid stays false by default when field 0
     * never comes.
     */
    private boolean isSetValid;

    CheckVersionResult(Object marker) {
    }

    boolean isSetValid() {
        return this.isSetValid;
    }

    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 0 && field.type == TType.BOOL) {
                this.valid = iprot.readBool();
                this.isSetValid = true;
            } else {
                // Every other id, and a field 0 whose type is not BOOL, is skipped whole, which
                // leaves valid and its flag untouched.
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }
}
