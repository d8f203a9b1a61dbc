/*
 * Bundles the sharing changes for one notebook into a Thrift struct: three optional lists
 * (InvitedMember invitations, BusinessMember membership updates and RecipientUserIdentity
 * unshares, ids 1 to 3) followed by the notebook guid and an invite message (ids 4 and 5). The
 * lists have getters, setters, lazy add methods and null-based isSet checks; the two strings have
 * only getters and setters, so write and equals test them for null directly. read accepts fields
 * in any order and skips unknown ids or mismatched types, while write emits present fields in id
 * order and ends with the stop marker.
 */
package app.search;

import types.RecipientUserIdentity;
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
 * Changes to a notebook's sharing: invitations, membership updates and unshares.
 */
public class SharingChanges implements TBase<SharingChanges> {
    private static final TField INVITATIONS_TO_CREATE_OR_UPDATE_FIELD_DESC = new TField("invitationsToCreateOrUpdate", TType.LIST, (short) 1);
    private static final TField MEMBERSHIPS_TO_UPDATE_FIELD_DESC = new TField("membershipsToUpdate", TType.LIST, (short) 2);
    private static final TField UNSHARES_FIELD_DESC = new TField("unshares", TType.LIST, (short) 3);
    private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 4);
    private static final TField INVITE_MESSAGE_FIELD_DESC = new TField("inviteMessage", TType.STRING, (short) 5);

    /**
     * Null means absent for every field here; an empty list is present and is written as a
     * zero-length list.
     */
    private List<InvitedMember> invitationsToCreateOrUpdate;
    private List<BusinessMember> membershipsToUpdate;
    private List<RecipientUserIdentity> unshares;
    private String notebookGuid;
    private String inviteMessage;

    public SharingChanges() {
    }

    /**
     * Returns null when the guid was never set or read.
     */
    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    /**
     * No isSet method exists for this field; passing null removes it from the output and makes
     * equals take its null branch.
     */
    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public String getInviteMessage() {
        return this.inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    /**
     * Returns the held list itself, so callers adding to it change what is written.
     */
    public List<InvitedMember> getInvitationsToCreateOrUpdate() {
        return this.invitationsToCreateOrUpdate;
    }

    public void setInvitationsToCreateOrUpdate(List<InvitedMember> invitationsToCreateOrUpdate) {
        this.invitationsToCreateOrUpdate = invitationsToCreateOrUpdate;
    }

    /**
     * Creates the list on first use; after that, elements are appended to whatever list is held,
     * including one given to the setter.
     */
    public void addToInvitationsToCreateOrUpdate(InvitedMember elem) {
        if (this.invitationsToCreateOrUpdate == null) {
            this.invitationsToCreateOrUpdate = new ArrayList<>();
        }
        this.invitationsToCreateOrUpdate.add(elem);
    }

    public boolean isSetInvitationsToCreateOrUpdate() {
        return this.invitationsToCreateOrUpdate != null;
    }

    public List<BusinessMember> getMembershipsToUpdate() {
        return this.membershipsToUpdate;
    }

    public void setMembershipsToUpdate(List<BusinessMember> membershipsToUpdate) {
        this.membershipsToUpdate = membershipsToUpdate;
    }

    public void addToMembershipsToUpdate(BusinessMember elem) {
        if (this.membershipsToUpdate == null) {
            this.membershipsToUpdate = new ArrayList<>();
        }
        this.membershipsToUpdate.add(elem);
    }

    public boolean isSetMembershipsToUpdate() {
        return this.membershipsToUpdate != null;
    }

    public List<RecipientUserIdentity> getUnshares() {
        return this.unshares;
    }

    /**
     * Passing null marks the unshares field absent; passing an empty list keeps it present with no
     * elements.
     */
    public void setUnshares(List<RecipientUserIdentity> unshares) {
        this.unshares = unshares;
    }

    public void addToUnshares(RecipientUserIdentity elem) {
        if (this.unshares == null) {
            this.unshares = new ArrayList<>();
        }
        this.unshares.add(elem);
    }

    /**
     * True for an empty list too; only null counts as unset.
     */
    public boolean isSetUnshares() {
        return this.unshares != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // The switch cases follow field ids, not member order: ids 1 to 3 are the lists and 4
            // and 5 the strings, matching the descriptors above.
            switch (field.id) {
                case 1:
                    if (field.type == TType.LIST) {
                        // The header's size sets both the initial capacity and the number of
                        // InvitedMember structs read, each of which consumes its own encoded
                        // bytes.
                        TList listHeader = iprot.readListBegin();
                        List<InvitedMember> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            InvitedMember element = new InvitedMember();
                            element.read(iprot);
                            items.add(element);
                        }
                        // The list is assigned only after every element reads successfully, so a
                        // failure mid-list leaves the previous value in place.
                        this.invitationsToCreateOrUpdate = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList listHeader = iprot.readListBegin();
                        List<BusinessMember> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            BusinessMember element = new BusinessMember();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.membershipsToUpdate = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        TList listHeader = iprot.readListBegin();
                        List<RecipientUserIdentity> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            RecipientUserIdentity element = new RecipientUserIdentity();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.unshares = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    // A field 4 with the wrong type is skipped, leaving notebookGuid unchanged;
                    // read never clears fields, so reusing an instance keeps values the stream
                    // omits.
                    if (field.type == TType.STRING) {
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.inviteMessage = iprot.readString();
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
        // Example: with two invitations, no membership updates, no unshares and a guid set, the
        // output is field 1 as a STRUCT list of size 2, then field 4, then the stop marker.
        if (isSetInvitationsToCreateOrUpdate()) {
            oprot.writeFieldBegin(INVITATIONS_TO_CREATE_OR_UPDATE_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.invitationsToCreateOrUpdate.size()));
            for (InvitedMember element : this.invitationsToCreateOrUpdate) {
                element.write(oprot);
            }
        }
        if (isSetMembershipsToUpdate()) {
            oprot.writeFieldBegin(MEMBERSHIPS_TO_UPDATE_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.membershipsToUpdate.size()));
            for (BusinessMember element : this.membershipsToUpdate) {
                element.write(oprot);
            }
        }
        if (isSetUnshares()) {
            oprot.writeFieldBegin(UNSHARES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.unshares.size()));
            for (RecipientUserIdentity element : this.unshares) {
                element.write(oprot);
            }
        }
        // Null checks stand in for isSet here; the order of these blocks fixes the id order on the
        // wire.
        if (this.notebookGuid != null) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
        }
        if (this.inviteMessage != null) {
            oprot.writeFieldBegin(INVITE_MESSAGE_FIELD_DESC);
            oprot.writeString(this.inviteMessage);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SharingChanges)) {
            return false;
        }
        SharingChanges that = (SharingChanges) other;
        // Presence must match on both sides; only when both hold a list does List.equals compare
        // the elements in order.
        if (isSetInvitationsToCreateOrUpdate() != that.isSetInvitationsToCreateOrUpdate() || isSetInvitationsToCreateOrUpdate() && !this.invitationsToCreateOrUpdate.equals(that.invitationsToCreateOrUpdate)) {
            return false;
        }
        if (isSetMembershipsToUpdate() != that.isSetMembershipsToUpdate() || isSetMembershipsToUpdate() && !this.membershipsToUpdate.equals(that.membershipsToUpdate)) {
            return false;
        }
        if (isSetUnshares() != that.isSetUnshares() || isSetUnshares() && !this.unshares.equals(that.unshares)) {
            return false;
        }
        // Example: both guids null counts as equal, null versus "a" as unequal, and "a" versus "a"
        // as equal via String.equals.
        if (this.notebookGuid == null ? that.notebookGuid != null : !this.notebookGuid.equals(that.notebookGuid)) {
            return false;
        }
        if (this.inviteMessage == null ? that.inviteMessage != null : !this.inviteMessage.equals(that.inviteMessage)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Constant hash, consistent with equals however many fields differ.
        return 0;
    }
}
