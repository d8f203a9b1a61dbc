/*
 * Describes a notebook share as a Thrift struct with four optional fields: the notebook guid (id
 * 1), a privilege level stored on the wire as its i32 value (id 2), a recipient thread id (id 3)
 * and a list of Contact2 recipients (id 4). The object fields count as present when non-null,
 * while the primitive thread id needs its own mark in __isset_vector. read decodes fields in any
 * order, skipping unknown ids or mismatched types; write emits present fields in id order; and
 * equals compares presence first and values only when both sides hold them.
 */
package app.search;

import app.account.Contact2;
import app.account.NotebookPrivilegeLevel;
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
 * A template for sharing a notebook.
 */
public class ShareTemplate implements TBase<ShareTemplate> {
    private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 1);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 2);
    private static final TField RECIPIENT_THREAD_ID_FIELD_DESC = new TField("recipientThreadId", TType.I64, (short) 3);
    private static final TField RECIPIENT_CONTACTS_FIELD_DESC = new TField("recipientContacts", TType.LIST, (short) 4);

    private String notebookGuid;
    private NotebookPrivilegeLevel privilege;
    private long recipientThreadId;
    private List<Contact2> recipientContacts;
    /**
     * Only recipientThreadId needs a mark, as a long has no null; slot 0 is set by its setter and
     * by read.
     */
    private boolean[] __isset_vector = new boolean[1];

    public ShareTemplate() {
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public NotebookPrivilegeLevel getPrivilege() {
        return this.privilege;
    }

    public void setPrivilege(NotebookPrivilegeLevel privilege) {
        this.privilege = privilege;
    }

    public boolean isSetPrivilege() {
        return this.privilege != null;
    }

    public long getRecipientThreadId() {
        return this.recipientThreadId;
    }

    /**
     * Setting 0 still marks the field, so write emits id 3 with 0; an unmarked id also reads as 0
     * but is left out.
     */
    public void setRecipientThreadId(long recipientThreadId) {
        this.recipientThreadId = recipientThreadId;
        setRecipientThreadIdIsSet(true);
    }

    public boolean isSetRecipientThreadId() {
        return this.__isset_vector[0];
    }

    public void setRecipientThreadIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Returns the held list itself, so adding to it changes what write sends and what equals sees.
     */
    public List<Contact2> getRecipientContacts() {
        return this.recipientContacts;
    }

    public void setRecipientContacts(List<Contact2> recipientContacts) {
        this.recipientContacts = recipientContacts;
    }

    public boolean isSetRecipientContacts() {
        return this.recipientContacts != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            // The loop ends only at a stop marker; the instance is not cleared first, so fields
            // absent from the stream keep their earlier values.
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        // The i32 is mapped back to a NotebookPrivilegeLevel with findByValue, the
                        // inverse of the getValue call that write uses.
                        this.privilege = NotebookPrivilegeLevel.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I64) {
                        this.recipientThreadId = iprot.readI64();
                        setRecipientThreadIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.LIST) {
                        // The list header gives the element count; exactly that many Contact2
                        // structs are read in sequence, each consuming its own bytes, and the new
                        // list replaces any earlier one wholesale.
                        TList header = iprot.readListBegin();
                        List<Contact2> items = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            Contact2 item = new Contact2();
                            item.read(iprot);
                            items.add(item);
                        }
                        this.recipientContacts = items;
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
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
        }
        if (isSetPrivilege()) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            // Only the enum's integer value goes on the wire, so the mapping between constants and
            // values must stay fixed for stored data to decode.
            oprot.writeI32(this.privilege.getValue());
        }
        if (isSetRecipientThreadId()) {
            oprot.writeFieldBegin(RECIPIENT_THREAD_ID_FIELD_DESC);
            oprot.writeI64(this.recipientThreadId);
        }
        if (isSetRecipientContacts()) {
            oprot.writeFieldBegin(RECIPIENT_CONTACTS_FIELD_DESC);
            // An empty list is still written, as a zero-length list, because presence depends on
            // non-null, not on size.
            oprot.writeListBegin(new TList(TType.STRUCT, this.recipientContacts.size()));
            for (Contact2 elem : this.recipientContacts) {
                elem.write(oprot);
            }
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ShareTemplate)) {
            return false;
        }
        ShareTemplate that = (ShareTemplate) other;
        if (isSetNotebookGuid() != that.isSetNotebookGuid() || isSetNotebookGuid() && !this.notebookGuid.equals(that.notebookGuid)) {
            return false;
        }
        // Enum constants are singletons, so comparing with != is enough here.
        if (isSetPrivilege() != that.isSetPrivilege() || isSetPrivilege() && this.privilege != that.privilege) {
            return false;
        }
        if (isSetRecipientThreadId() != that.isSetRecipientThreadId() || isSetRecipientThreadId() && this.recipientThreadId != that.recipientThreadId) {
            return false;
        }
        // List.equals compares element by element in order; the same contacts in a different order
        // make the templates unequal.
        if (isSetRecipientContacts() != that.isSetRecipientContacts() || isSetRecipientContacts() && !this.recipientContacts.equals(that.recipientContacts)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
