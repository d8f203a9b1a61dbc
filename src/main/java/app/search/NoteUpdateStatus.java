/*
 * Thrift struct pairing an optional Note (id 1) with an optional updated flag (id 2). Note
 * presence is its non-null reference, while updated keeps a separate presence bit; read, write and
 * equals all consult these presence checks rather than raw values.
 */
package app.search;

import app.account.Note;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class NoteUpdateStatus implements TBase<NoteUpdateStatus> {
    private Note note;
    private boolean updated;
    /**
     * One presence bit, for updated only; the note needs none because null already means absent.
     */
    private boolean[] __isset_vector = new boolean[1];

    public NoteUpdateStatus() {
    }

    /**
     * Notes are compared with Note.equals only when both sides hold one; a note on one side alone
     * makes them unequal, as does updated being set on one side only.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof NoteUpdateStatus)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        NoteUpdateStatus otherstatus = (NoteUpdateStatus) that;
        boolean this_present_note = isSetNote();
        boolean other_present_note = otherstatus.isSetNote();
        if (this_present_note || other_present_note) {
            if (!this_present_note || !other_present_note) {
                return false;
            }
            if (!this.note.equals(otherstatus.note)) {
                return false;
            }
        }
        boolean this_present_updated = isSetUpdated();
        boolean other_present_updated = otherstatus.isSetUpdated();
        if (this_present_updated || other_present_updated) {
            if (!this_present_updated || !other_present_updated) {
                return false;
            }
            if (this.updated != otherstatus.updated) {
                return false;
            }
        }
        return true;
    }

    public Note getNote() {
        return this.note;
    }

    public boolean isSetNote() {
        return this.note != null;
    }

    public boolean isSetUpdated() {
        return this.__isset_vector[0];
    }

    public boolean isUpdated() {
        return this.updated;
    }

    /**
     * Loops over field headers until STOP; unexpected types and unknown ids are skipped.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        // A fresh Note is attached before its body is read, so if reading throws,
                        // this status keeps the partly filled Note.
                        this.note = new Note();
                        this.note.read(iprot);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 2:
                    if (field.type == TType.BOOL) {
                        this.updated = iprot.readBool();
                        setUpdatedIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setNote(Note note2) {
        this.note = note2;
    }

    /**
     * Passing true does nothing, since presence comes from the note reference; only false clears
     * it by nulling the note.
     */
    public void setNoteIsSet(boolean value) {
        if (!value) {
            this.note = null;
        }
    }

    /**
     * Also raises the presence bit, so even updated=false will be written.
     */
    public void setUpdated(boolean updated2) {
        this.updated = updated2;
        setUpdatedIsSet(true);
    }

    public void setUpdatedIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Emits note then updated, in id order, the flag as byte 1 or 0, and a trailing zero byte to
     * end the struct.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetNote()) {
            oprot.writeFieldBegin(noteField);
            this.note.write(oprot);
        }
        if (isSetUpdated()) {
            oprot.writeFieldBegin(updatedField);
            boolean bool = this.updated;
            oprot.writeByte((byte) (bool ? 1 : 0));
        }
        oprot.writeByte((byte) 0);
    }

    /**
     * Constant hash, consistent with equals whatever the fields hold.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    private static final TField updatedField = new TField("updated", TType.BOOL, (short) 2);
    private static final TField noteField = new TField("note", TType.STRUCT, (short) 1);
}
