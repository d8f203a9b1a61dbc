/*
 * Carries two optional lists of nested structs through a Thrift protocol: RecipientSettings items
 * as field 1 and SharedNotebookRecipient items as field 2. read dispatches on the field id, builds
 * a fresh list for each recognised list field and hands each element to that element's own read.
 * write mirrors this: it writes each non-null list, delegates to each element's write, then writes
 * the stop marker. A null list means absent. equals and hashCode use the Objects helpers, so a
 * null list and an empty list differ.
 */
package app.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The members of a shared note: pending invitations and the people it is shared with.
 */
public class NoteMembershipList implements TBase<NoteMembershipList> {
    /**
     * Both descriptors have type LIST; their ids 1 and 2 must match the cases in read.
     */
    private static final TField INVITATIONS_FIELD_DESC = new TField("invitations", TType.LIST, (short) 1);
    private static final TField MEMBERSHIPS_FIELD_DESC = new TField("memberships", TType.LIST, (short) 2);

    /**
     * Null until set or read; while null, write omits the field and isSetInvitations reports
     * false.
     */
    private List<RecipientSettings> invitations;
    private List<SharedNotebookRecipient> memberships;

    public NoteMembershipList() {
    }

    public List<RecipientSettings> getInvitations() {
        return invitations;
    }

    public void setInvitations(List<RecipientSettings> invitations) {
        this.invitations = invitations;
    }

    public boolean isSetInvitations() {
        return invitations != null;
    }

    public List<SharedNotebookRecipient> getMemberships() {
        return memberships;
    }

    public void setMemberships(List<SharedNotebookRecipient> memberships) {
        this.memberships = memberships;
    }

    public boolean isSetMemberships() {
        return memberships != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // The new list is stored before it is filled, so if an element read throws
                        // midway, the field keeps the partial list. Each element reads its own
                        // content from the same protocol in sequence, which keeps the stream
                        // aligned for the next element.
                        invitations = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            RecipientSettings elem = new RecipientSettings();
                            elem.read(iprot);
                            invitations.add(elem);
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // Same pattern as field 1: the list is stored first, and a failing element
                        // read leaves a partial memberships list.
                        memberships = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            SharedNotebookRecipient elem = new SharedNotebookRecipient();
                            elem.read(iprot);
                            memberships.add(elem);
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
        if (invitations != null) {
            oprot.writeFieldBegin(INVITATIONS_FIELD_DESC);
            // Element type STRUCT tells the reader that each entry is a nested struct; the count
            // is the list's size at the moment of writing.
            oprot.writeListBegin(new TList(TType.STRUCT, invitations.size()));
            for (RecipientSettings elem : invitations) {
                elem.write(oprot);
            }
        }
        if (memberships != null) {
            oprot.writeFieldBegin(MEMBERSHIPS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, memberships.size()));
            for (SharedNotebookRecipient elem : memberships) {
                elem.write(oprot);
            }
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NoteMembershipList)) {
            return false;
        }
        NoteMembershipList that = (NoteMembershipList) other;
        // Lists compare element by element in order via List.equals; a null list never equals an
        // empty one.
        return Objects.equals(invitations, that.invitations) && Objects.equals(memberships, that.memberships);
    }

    @Override
    public int hashCode() {
        // Objects.hash over the same two lists that equals compares keeps the hash consistent with
        // equality.
        return Objects.hash(invitations, memberships);
    }
}
