/*
 * Wraps an OpenIdLoginParam as struct field 1 of the call arguments. write emits that field only
 * when the request is non-null and then writes the zero stop byte, which requires oprot to be a
 * TBinaryProtocol.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class GetLoginInfoArgs {
    private static final TField getLoginInfoRequestField = new TField("getLoginInfoRequest", TType.STRUCT, (short) 1);
    private OpenIdLoginParam request;

    public GetLoginInfoArgs(OpenIdLoginParam request) {
        this.request = request;
    }

    public void write (TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (this.request != null) {
            oprot.writeFieldBegin(getLoginInfoRequestField);
            this.request.write(oprot);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
