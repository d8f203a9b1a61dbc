/*
 * Serializes the checkVersion arguments, a client name and two 16-bit version numbers, as fields 1
 * to 3 of a Thrift struct.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/**
 * The arguments of checkVersion.
 */
class CheckVersionRequest {
    private static final TField CLIENT_NAME_FIELD_DESC = new TField("clientName", TType.STRING, (short) 1);
    private static final TField EDAM_VERSION_MAJOR_FIELD_DESC = new TField("edamVersionMajor", TType.I16, (short) 2);
    private static final TField EDAM_VERSION_MINOR_FIELD_DESC = new TField("edamVersionMinor", TType.I16, (short) 3);
    private final String clientName;
    private final short edamVersionMajor;
    private final short edamVersionMinor;

    CheckVersionRequest(String clientName, short edamVersionMajor, short edamVersionMinor) {
        this.clientName = clientName;
        this.edamVersionMajor = edamVersionMajor;
        this.edamVersionMinor = edamVersionMinor;
    }

    /**
     * Only the name is optional: a null name drops field 1. Both shorts are always written, zero
     * included, because a primitive has no absent state.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.clientName != null) {
            oprot.writeFieldBegin(CLIENT_NAME_FIELD_DESC);
            oprot.writeString(this.clientName);
        }
        oprot.writeFieldBegin(EDAM_VERSION_MAJOR_FIELD_DESC);
        oprot.writeI16(this.edamVersionMajor);
        oprot.writeFieldBegin(EDAM_VERSION_MINOR_FIELD_DESC);
        oprot.writeI16(this.edamVersionMinor);
        // The STOP marker closes the field list; read loops like the ones in this package end only
        // when they reach it.
        oprot.writeFieldStop();
    }
}
