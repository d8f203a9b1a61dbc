/*
 * Writes the three createNote arguments as Thrift fields 1 to 3, in id order, then STOP. Each
 * argument is written only when it is non-null.
 */
package app.promo;

import app.account.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/**
 * The arguments of createNote.
 */
class CreateNoteArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTE_FIELD_DESC = new TField("note", TType.STRUCT, (short) 2);
    /**
     * Field 3 carries the activateResourcesRequest struct; these ids are what the reading side
     * keys on.
     */
    private static final TField ACTIVATE_RESOURCES_REQUEST_FIELD_DESC = new TField("activateResourcesRequest", TType.STRUCT, (short) 3);
    private final String authenticationToken;
    private final Note note;
    private final ActivateResourcesRequest activateResourcesRequest;

    CreateNoteArgs(String authenticationToken, Note note, ActivateResourcesRequest activateResourcesRequest) {
        this.authenticationToken = authenticationToken;
        this.note = note;
        this.activateResourcesRequest = activateResourcesRequest;
    }

    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
        }
        // The note writes its own fields through the same protocol, so its encoding is whatever
        // Note.write produces.
        if (this.note != null) {
            oprot.writeFieldBegin(NOTE_FIELD_DESC);
            this.note.write(oprot);
        }
        // A null activateResourcesRequest drops field 3; for example, a call with only token and
        // note writes fields 1, 2 and STOP.
        if (this.activateResourcesRequest != null) {
            oprot.writeFieldBegin(ACTIVATE_RESOURCES_REQUEST_FIELD_DESC);
            this.activateResourcesRequest.write(oprot);
        }
        oprot.writeFieldStop();
    }
}
