package app.promo;

import app.account.Note;
import app.search.NoteUpdateStatus;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

/**
 * The result of createNote and updateNoteIfUsnMatches: the value in field 0, the declared exceptions in the fields after it.
 * kind selects what field 0 holds.
 */
class NoteResultReader {
    final int kind;
    Note note;
    NoteUpdateStatus updateStatus;
    EvernoteApiException apiException;
    EdamUserException userException;
    ClaimAlreadyLinkedException claimException;

    NoteResultReader(Object marker, int kind) {
        this.kind = kind;
    }

    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 0 && field.type == TType.STRUCT && this.kind == 0) {
                Note struct1 = new Note();
                struct1.read(iprot);
                this.note = struct1;
            } else if (field.id == 0 && field.type == TType.STRUCT && this.kind == 1) {
                NoteUpdateStatus struct2 = new NoteUpdateStatus();
                struct2.read(iprot);
                this.updateStatus = struct2;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                EvernoteApiException struct3 = new EvernoteApiException();
                struct3.read(iprot);
                this.apiException = struct3;
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                EdamUserException struct4 = new EdamUserException();
                struct4.read(iprot);
                this.userException = struct4;
            } else if (field.id == 3 && field.type == TType.STRUCT) {
                ClaimAlreadyLinkedException struct5 = new ClaimAlreadyLinkedException();
                struct5.read(iprot);
                this.claimException = struct5;
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }
}
