/*
 * Serializes a request carrying an authentication token and a NoteContentSpec struct to a Thrift
 * protocol; each field is written only when non-null, the token first as id 1, the spec second as
 * id 2.
 */
package app.search;

import app.account.NoteContentSpec;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class EnhancedNoteContentRequest {
    private String authenticationToken;
    private NoteContentSpec enhancedNoteContentSpec;

    public EnhancedNoteContentRequest(String authenticationToken, NoteContentSpec enhancedNoteContentSpec) {
        this.authenticationToken = authenticationToken;
        this.enhancedNoteContentSpec = enhancedNoteContentSpec;
    }

    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(authenticationTokenField);
            oprot.writeString(this.authenticationToken);
        }
        if (this.enhancedNoteContentSpec != null) {
            oprot.writeFieldBegin(enhancedNoteContentSpecField);
            // The spec serializes itself into the same protocol, so its bytes follow this field
            // header directly.
            this.enhancedNoteContentSpec.write(oprot);
        }
        // A closing zero byte, equal to TType.STOP, ends this struct's field list.
        oprot.writeByte((byte) 0);
    }

    private static final TField authenticationTokenField = new TField(
            "authenticationToken", TType.STRING, (short) 1);
    private static final TField enhancedNoteContentSpecField = new TField("enhancedNoteContentSpec",
            TType.STRUCT, (short) 2);
}
