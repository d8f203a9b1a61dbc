/*
 * Wraps an AuthRequest as struct field 1 of a call's arguments and writes it, followed by a zero
 * stop byte; a null request produces only the stop byte. The final cast requires oprot to be a
 * TBinaryProtocol.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class AuthRequestArgs {

    private static final TField REQUEST_FIELD_DESC =
            new TField("request", TType.STRUCT, (short) 1);

    private AuthRequest request;

    public AuthRequestArgs(AuthRequest request) {
        this.request = request;
    }

    public void write(TProtocol oprot) throws TException {
        if (request != null) {
            oprot.writeFieldBegin(REQUEST_FIELD_DESC);
            this.request.write(oprot);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

}
