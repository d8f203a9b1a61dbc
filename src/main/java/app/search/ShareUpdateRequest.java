/*
 * Carries a batch of sharing changes for one note as a Thrift struct with five optional fields:
 * the note guid, lists of recipient settings and shared-notebook recipients to update, and lists
 * of integer user ids and long identity ids to unshare. The first three have the usual getter,
 * setter and null-based isSet, while the two id lists are reachable only through their add methods
 * and read, so write and equals test them for null directly. Each add method creates its list on
 * first use, so an untouched list stays null and is left out of the output.
 */
package app.search;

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
 * Updates a note's sharing.
 */
public class ShareUpdateRequest implements TBase<ShareUpdateRequest> {
    private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 1);
    private static final TField INVITATIONS_TO_UPDATE_FIELD_DESC = new TField("invitationsToUpdate", TType.LIST, (short) 2);
    private static final TField MEMBERSHIPS_TO_UPDATE_FIELD_DESC = new TField("membershipsToUpdate", TType.LIST, (short) 3);
    private static final TField MEMBERSHIPS_TO_UNSHARE_FIELD_DESC = new TField("membershipsToUnshare", TType.LIST, (short) 4);
    private static final TField INVITATIONS_TO_UNSHARE_FIELD_DESC = new TField("invitationsToUnshare", TType.LIST, (short) 5);

    private String noteGuid;
    /**
     * Null means the field is absent; an empty list is present and is written as a zero-length
     * list.
     */
    private List<RecipientSettings> invitationsToUpdate;
    private List<SharedNotebookRecipient> membershipsToUpdate;
    /** User ids of the members whose share is removed. */
    private List<Integer> membershipsToUnshare;
    /** Identity ids of the pending invitations that are withdrawn. */
    private List<Long> invitationsToUnshare;

    public ShareUpdateRequest() {
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    /**
     * Returns the held list, not a copy, so changes made through it show up in write and equals.
     */
    public List<RecipientSettings> getInvitationsToUpdate() {
        return this.invitationsToUpdate;
    }

    public void setInvitationsToUpdate(List<RecipientSettings> invitationsToUpdate) {
        this.invitationsToUpdate = invitationsToUpdate;
    }

    /**
     * Creates the list lazily, so the first add switches isSetInvitationsToUpdate from false to
     * true; a list passed earlier to the setter is appended to in place.
     */
    public void addToInvitationsToUpdate(RecipientSettings elem) {
        if (this.invitationsToUpdate == null) {
            this.invitationsToUpdate = new ArrayList<>();
        }
        this.invitationsToUpdate.add(elem);
    }

    public boolean isSetInvitationsToUpdate() {
        return this.invitationsToUpdate != null;
    }

    public List<SharedNotebookRecipient> getMembershipsToUpdate() {
        return this.membershipsToUpdate;
    }

    public void setMembershipsToUpdate(List<SharedNotebookRecipient> membershipsToUpdate) {
        this.membershipsToUpdate = membershipsToUpdate;
    }

    public void addToMembershipsToUpdate(SharedNotebookRecipient elem) {
        if (this.membershipsToUpdate == null) {
            this.membershipsToUpdate = new ArrayList<>();
        }
        this.membershipsToUpdate.add(elem);
    }

    public boolean isSetMembershipsToUpdate() {
        return this.membershipsToUpdate != null;
    }

    /**
     * The int is boxed into the Integer list; as only this method and read fill the list, it never
     * holds null, which the unboxing loop in write depends on.
     */
    public void addToMembershipsToUnshare(int userId) {
        if (this.membershipsToUnshare == null) {
            this.membershipsToUnshare = new ArrayList<>();
        }
        this.membershipsToUnshare.add(userId);
    }

    /**
     * Example: two calls with 7 and 9 give the list [7, 9], which write sends as an I64 list of
     * size 2 under field id 5.
     */
    public void addToInvitationsToUnshare(long identityId) {
        if (this.invitationsToUnshare == null) {
            this.invitationsToUnshare = new ArrayList<>();
        }
        this.invitationsToUnshare.add(identityId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Ids 1 to 5 map to the fields in declaration order; each case checks the wire type
            // first and skips the value on mismatch, leaving that field as it was.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.noteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        // Each struct element is built fresh and reads itself from the stream, so
                        // the loop must run exactly the header's size times to leave the protocol
                        // at the next field.
                        TList listHeader = iprot.readListBegin();
                        List<RecipientSettings> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            RecipientSettings element = new RecipientSettings();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.invitationsToUpdate = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        TList listHeader = iprot.readListBegin();
                        List<SharedNotebookRecipient> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            SharedNotebookRecipient element = new SharedNotebookRecipient();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.membershipsToUpdate = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.LIST) {
                        TList header = iprot.readListBegin();
                        // The list is assigned before its elements are read, replacing any list
                        // earlier adds built; unlike fields 2 and 3, which assign only after their
                        // loop finishes, a read that throws midway leaves this field holding the
                        // partial list.
                        this.membershipsToUnshare = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            this.membershipsToUnshare.add(iprot.readI32());
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.LIST) {
                        TList header = iprot.readListBegin();
                        this.invitationsToUnshare = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            this.invitationsToUnshare.add(iprot.readI64());
                        }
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
        // Fields are written in id order, each preceded by its descriptor, and the stop marker
        // closes the struct for read's loop.
        if (isSetNoteGuid()) {
            oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.noteGuid);
        }
        if (isSetInvitationsToUpdate()) {
            oprot.writeFieldBegin(INVITATIONS_TO_UPDATE_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.invitationsToUpdate.size()));
            for (RecipientSettings element : this.invitationsToUpdate) {
                element.write(oprot);
            }
        }
        if (isSetMembershipsToUpdate()) {
            oprot.writeFieldBegin(MEMBERSHIPS_TO_UPDATE_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.membershipsToUpdate.size()));
            for (SharedNotebookRecipient element : this.membershipsToUpdate) {
                element.write(oprot);
            }
        }
        // There is no isSet method for the id lists, so presence is the null test; a list read
        // from the stream with no elements still goes out as an empty list.
        if (this.membershipsToUnshare != null) {
            oprot.writeFieldBegin(MEMBERSHIPS_TO_UNSHARE_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.I32, this.membershipsToUnshare.size()));
            // Unboxes each Integer back to int for writeI32, matching the I32 element type
            // declared in the list header above.
            for (int userId : this.membershipsToUnshare) {
                oprot.writeI32(userId);
            }
        }
        if (this.invitationsToUnshare != null) {
            oprot.writeFieldBegin(INVITATIONS_TO_UNSHARE_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.I64, this.invitationsToUnshare.size()));
            for (long identityId : this.invitationsToUnshare) {
                oprot.writeI64(identityId);
            }
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ShareUpdateRequest)) {
            return false;
        }
        ShareUpdateRequest that = (ShareUpdateRequest) other;
        // For each field, presence must match and, when present, values must be equal; lists
        // compare element by element in order.
        if (isSetNoteGuid() != that.isSetNoteGuid() || isSetNoteGuid() && !this.noteGuid.equals(that.noteGuid)) {
            return false;
        }
        if (isSetInvitationsToUpdate() != that.isSetInvitationsToUpdate() || isSetInvitationsToUpdate() && !this.invitationsToUpdate.equals(that.invitationsToUpdate)) {
            return false;
        }
        if (isSetMembershipsToUpdate() != that.isSetMembershipsToUpdate() || isSetMembershipsToUpdate() && !this.membershipsToUpdate.equals(that.membershipsToUpdate)) {
            return false;
        }
        // The null-aware ternary does the same job as the isSet pattern above: both null is equal,
        // one null is unequal, otherwise List.equals decides.
        if (this.membershipsToUnshare == null ? that.membershipsToUnshare != null : !this.membershipsToUnshare.equals(that.membershipsToUnshare)) {
            return false;
        }
        if (this.invitationsToUnshare == null ? that.invitationsToUnshare != null : !this.invitationsToUnshare.equals(that.invitationsToUnshare)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equal requests hashing alike whatever their contents.
        return 0;
    }
}
