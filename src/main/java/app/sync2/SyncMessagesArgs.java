/*
 * Serializes the syncMessages arguments as Thrift fields: field 1 is the token string and field 2
 * the request struct, followed by a stop byte.
 */
package app.sync2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import api.types.MessageRequest;

class SyncMessagesArgs {
    private static final TField authTokenFieldDesc = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField requestFieldDesc = new TField("request", TType.STRUCT, (short) 2);
    private String authenticationToken;
    private MessageRequest request;

    public SyncMessagesArgs(String authenticationToken, MessageRequest request) {
        this.authenticationToken = authenticationToken;
        this.request = request;
    }

    /**
     * Writes the fields in id order and ends with a zero stop byte written through a
     * TBinaryProtocol cast, so any other protocol type throws ClassCastException.
     */
    public void write(TProtocol oprot) throws TException {
        // Null arguments are left out entirely rather than written as empty fields.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(authTokenFieldDesc);
            oprot.writeString(this.authenticationToken);
        }
        if (this.request != null) {
            oprot.writeFieldBegin(requestFieldDesc);
            this.request.write(oprot);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
