/*
 * Reads and writes the response as a Thrift struct with one optional field, id 1, which holds a
 * nested AuthenticationResult. Presence is the field being non-null rather than a separate flag.
 * Setting it to null therefore marks it absent, and write then sends only the stop marker.
 */
package realtime;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * What the real-time channel answers a request with: the result of its authentication.
 */
public class RealTimeResponse implements TBase<RealTimeResponse> {
    private static final TField AUTHENTICATIONRESULT_FIELD_DESC = new TField("authenticationResult", TType.STRUCT, (short) 1);

    private AuthenticationResult authenticationResult;

    public RealTimeResponse() {
    }

    public AuthenticationResult getAuthenticationResult() {
        return this.authenticationResult;
    }

    public void setAuthenticationResult(AuthenticationResult authenticationResult) {
        this.authenticationResult = authenticationResult;
    }

    public boolean isSetAuthenticationResult() {
        return this.authenticationResult != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A matching struct field gets a fresh result, which reads its own fields up to its
            // own stop marker before this loop goes on. A repeated field 1 replaces the earlier
            // one.
            if (field.id == 1 && field.type == TType.STRUCT) {
                this.authenticationResult = new AuthenticationResult();
                this.authenticationResult.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetAuthenticationResult()) {
            oprot.writeFieldBegin(AUTHENTICATIONRESULT_FIELD_DESC);
            this.authenticationResult.write(oprot);
        }
        oprot.writeFieldStop();
    }
}
