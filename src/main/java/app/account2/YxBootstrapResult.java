/*
 * Decodes getYXBootstrapInfo's reply. read walks the fields until the stop marker and keeps struct
 * field 0 as a BootstrapInfo. No error fields are read here, so every other field is skipped.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The result of getYXBootstrapInfo: the value in field 0, the declared exceptions in the fields after it.
 */
class YxBootstrapResult {
    /**
     * Null when field 0 did not arrive as a struct.
     */
    BootstrapInfo value;

    YxBootstrapResult(Object marker) {
    }

    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 0 && field.type == TType.STRUCT) {
                BootstrapInfo value = new BootstrapInfo();
                value.read(iprot);
                this.value = value;
            } else {
                // Skipping by wire type leaves the stream at the next field header, even for ids
                // this class does not know.
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }
}
