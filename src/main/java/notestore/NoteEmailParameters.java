/*
 * Holds the parameters for emailing a note and moves them through a Thrift protocol. Write emits
 * each non-null field in id order, then a stop marker, and read takes fields until it meets that
 * marker. Every field is a reference, so null is the one unset state, and the isSet methods, write
 * and equals all test for it. The two address lists are read element by element into new
 * ArrayLists and written back under a STRING-typed list header. Nothing here requires either a
 * guid or a note to be present.
 */
package notestore;

import app.account.Note;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * Emails a note, by guid or as given, to the listed addresses.
 */
public class NoteEmailParameters implements TBase<NoteEmailParameters> {
    /**
     * Ids 1 to 6 must match the case labels in read; a field written under any other id is skipped
     * when read back.
     */
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField NOTE_FIELD_DESC = new TField("note", TType.STRUCT, (short) 2);
    private static final TField TO_ADDRESSES_FIELD_DESC = new TField("toAddresses", TType.LIST, (short) 3);
    private static final TField CC_ADDRESSES_FIELD_DESC = new TField("ccAddresses", TType.LIST, (short) 4);
    private static final TField SUBJECT_FIELD_DESC = new TField("subject", TType.STRING, (short) 5);
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 6);

    private String guid;
    /**
     * Nested struct; write hands its fields to Note.write on the same protocol.
     */
    private Note note;
    private List<String> toAddresses;
    private List<String> ccAddresses;
    private String subject;
    private String message;

    public NoteEmailParameters() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public Note getNote() {
        return this.note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public boolean isSetNote() {
        return this.note != null;
    }

    public List<String> getToAddresses() {
        return this.toAddresses;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in what write sends
     * and in equals.
     */
    public void setToAddresses(List<String> toAddresses) {
        this.toAddresses = toAddresses;
    }

    public boolean isSetToAddresses() {
        return this.toAddresses != null;
    }

    public List<String> getCcAddresses() {
        return this.ccAddresses;
    }

    public void setCcAddresses(List<String> ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    public boolean isSetCcAddresses() {
        return this.ccAddresses != null;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isSetSubject() {
        return this.subject != null;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Read clears nothing, so fields the input lacks keep their earlier values. Mistyped or
        // unknown fields are skipped, and a repeated id replaces the earlier value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        // A new Note reads the nested struct from the same protocol and then
                        // replaces any earlier note.
                        Note struct1 = new Note();
                        struct1.read(iprot);
                        this.note = struct1;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        // The list header gives the element count, and that many strings are read.
                        // A header of size 0 yields an empty list, which counts as set and is
                        // written back as an empty list rather than left out.
                        TList header2 = iprot.readListBegin();
                        // Presized to the declared count; elements are added in wire order.
                        List<String> items3 = new ArrayList<>(header2.size);
                        for (int i5 = 0; i5 < header2.size; i5++) {
                            String elem4 = iprot.readString();
                            items3.add(elem4);
                        }
                        this.toAddresses = items3;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.LIST) {
                        // The cc addresses follow the same steps as the to addresses above.
                        TList header6 = iprot.readListBegin();
                        List<String> items7 = new ArrayList<>(header6.size);
                        for (int i9 = 0; i9 < header6.size; i9++) {
                            String elem8 = iprot.readString();
                            items7.add(elem8);
                        }
                        this.ccAddresses = items7;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.subject = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.message = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
        }
        if (isSetNote()) {
            oprot.writeFieldBegin(NOTE_FIELD_DESC);
            this.note.write(oprot);
        }
        // A null list is left out entirely, while an empty list is written with size 0.
        if (isSetToAddresses()) {
            oprot.writeFieldBegin(TO_ADDRESSES_FIELD_DESC);
            // The header carries the element type and the current size, so the size must match the
            // number of strings the loop writes.
            oprot.writeListBegin(new TList(TType.STRING, this.toAddresses.size()));
            for (String elem10 : this.toAddresses) {
                oprot.writeString(elem10);
            }
        }
        if (isSetCcAddresses()) {
            oprot.writeFieldBegin(CC_ADDRESSES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.ccAddresses.size()));
            for (String elem11 : this.ccAddresses) {
                oprot.writeString(elem11);
            }
        }
        if (isSetSubject()) {
            oprot.writeFieldBegin(SUBJECT_FIELD_DESC);
            oprot.writeString(this.subject);
        }
        if (isSetMessage()) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
        }
        // Ends the struct; read stops on this STOP field.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NoteEmailParameters)) {
            return false;
        }
        NoteEmailParameters that = (NoteEmailParameters) other;
        // For each field, one side set and the other unset means unequal, while two unset fields
        // match.
        if (isSetGuid() != that.isSetGuid() || isSetGuid() && !this.guid.equals(that.guid)) {
            return false;
        }
        if (isSetNote() != that.isSetNote() || isSetNote() && !this.note.equals(that.note)) {
            return false;
        }
        // List.equals is order-sensitive, so the same addresses in another order make the objects
        // unequal.
        if (isSetToAddresses() != that.isSetToAddresses() || isSetToAddresses() && !this.toAddresses.equals(that.toAddresses)) {
            return false;
        }
        if (isSetCcAddresses() != that.isSetCcAddresses() || isSetCcAddresses() && !this.ccAddresses.equals(that.ccAddresses)) {
            return false;
        }
        if (isSetSubject() != that.isSetSubject() || isSetSubject() && !this.subject.equals(that.subject)) {
            return false;
        }
        if (isSetMessage() != that.isSetMessage() || isSetMessage() && !this.message.equals(that.message)) {
            return false;
        }
        // Reached only when all six fields agree in set state and, where set, in value.
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
