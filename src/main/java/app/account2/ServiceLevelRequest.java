/*
 * Serializes one enum value as a single-field Thrift binary struct: field 1 as an I32 taken from
 * getValue, left out when null, followed by a stop byte.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;

import java.util.Objects;

class ServiceLevelRequest {
    private app.account.ServiceLevel serviceLevel;
    private static final com.evernote.thrift.protocol.TField SERVICE_LEVEL_FIELD_DESC = new com.evernote.thrift.protocol.TField("serviceLevel", (byte) 8, (short) 1);

    public ServiceLevelRequest(app.account.ServiceLevel serviceLevel2) {
        this.serviceLevel = serviceLevel2;
    }

    /**
     * A null serviceLevel produces only the stop byte, that is, an empty struct.
     */
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (this.serviceLevel != null) {
            oprot.writeFieldBegin(SERVICE_LEVEL_FIELD_DESC);
            oprot.writeI32(this.serviceLevel.getValue());
        }
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
