/*
 * Holds a note GUID, a list of Contact2 recipients, a SharePrivilege, a recipient thread id and a
 * needSupportDownPrivilege flag, and moves them to and from a Thrift binary stream. The reference
 * fields count as present when they are non-null. The long and boolean fields keep a separate
 * presence flag in __isset_vector, which their setters and read raise. read fills fields from
 * whatever ids arrive. write emits only present fields, in ascending id order, and closes with a
 * stop byte. equals compares only fields that are present.
 */
package app.search;

import app.account.Contact2;
import app.account.SharePrivilege;
import com.evernote.thrift.TBase;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NoteRecipients implements TBase<NoteRecipients> {

    /**
     * Each descriptor pairs a field name with its Thrift type and id. The ids 1 to 5 are what read
     * switches on and what write emits, even though they are declared here out of id order.
     */
    private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short)1);
    private static final TField RECIPIENT_THREAD_ID_FIELD_DESC = new TField("recipientThreadId", TType.I64, (short)4);
    private static final TField RECIPIENT_CONTACTS_FIELD_DESC = new TField("recipientContacts", TType.LIST, (short)2);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short)3);
    private static final TField NEED_SUPPORT_DOWN_PRIVILEGE_FIELD_DESC = new TField("needSupportDownPrivilege", TType.BOOL, (short)5);

    private String noteGuid;

    /**
     * This is a primitive, so zero cannot mean absent; presence is tracked in __isset_vector slot
     * 0 instead.
     */
    private long recipientThreadId;

    private List<Contact2> recipientContacts;

    private SharePrivilege privilege;

    /**
     * Presence of this field is tracked in __isset_vector slot 1, so a false value is still
     * written once it has been set.
     */
    private boolean needSupportDownPrivilege;
    // isset id assignments
    private static final int RECIPIENTTHREADID_ISSET_ID = 0;
    private static final int NEEDSUPPORTDOWNPRIVILEGE_ISSET_ID = 1;
    /**
     * Holds one flag per primitive field, indexed by the two constants above. Each flag is false
     * until a setter or read marks its field.
     */
    private boolean[] __isset_vector = new boolean[2];

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    // Returns true if field noteGuid is set (has been assigned a value) and false otherwise
    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    /**
     * Passing true has no effect, because presence here is the non-null GUID itself; passing false
     * clears the GUID.
     */
    public void setNoteGuidIsSet(boolean value) {
        if (!value) {
            this.noteGuid = null;
        }
    }

    public long getRecipientThreadId() {
        return this.recipientThreadId;
    }

    /**
     * Raising the flag makes even a thread id of 0 count as present for write and equals.
     */
    public void setRecipientThreadId(long recipientThreadId) {
        this.recipientThreadId = recipientThreadId;
        setRecipientThreadIdIsSet(true);
    }

    // Returns true if field recipientThreadId is set (has been assigned a value) and false otherwise
    public boolean isSetRecipientThreadId() {
        return __isset_vector[RECIPIENTTHREADID_ISSET_ID];
    }

    /**
     * Clearing the flag keeps the stored number, but write then omits it and equals ignores it.
     */
    public void setRecipientThreadIdIsSet(boolean value) {
        __isset_vector[RECIPIENTTHREADID_ISSET_ID] = value;
    }

    public List<Contact2> getRecipientContacts() {
        return this.recipientContacts;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up in write
     * and equals. Passing null makes the field absent.
     */
    public void setRecipientContacts(List<Contact2> recipientContacts) {
        this.recipientContacts = recipientContacts;
    }

    // Returns true if field recipientContacts is set (has been assigned a value) and false otherwise
    public boolean isSetRecipientContacts() {
        return this.recipientContacts != null;
    }

    public void setRecipientContactsIsSet(boolean value) {
        if (!value) {
            this.recipientContacts = null;
        }
    }

    /**
     * Creates an ArrayList on first use, so adding to an absent field leaves it present with one
     * element.
     */
    public void addToRecipientContacts(Contact2 elem) {
        if (this.recipientContacts == null) {
            this.recipientContacts = new ArrayList<Contact2>();
        }
        this.recipientContacts.add(elem);
    }

    public SharePrivilege getPrivilege() {
        return this.privilege;
    }

    /**
     * Passing null makes the privilege absent, and write then skips field 3.
     */
    public void setPrivilege(SharePrivilege privilege) {
        this.privilege = privilege;
    }

    // Returns true if field privilege is set (has been assigned a value) and false otherwise
    public boolean isSetPrivilege() {
        return this.privilege != null;
    }

    public void setPrivilegeIsSet(boolean value) {
        if (!value) {
            this.privilege = null;
        }
    }

    public boolean isNeedSupportDownPrivilege() {
        return this.needSupportDownPrivilege;
    }

    /**
     * The flag is raised even for false, so an explicit false is still sent as field 5.
     */
    public void setNeedSupportDownPrivilege(boolean needSupportDownPrivilege) {
        this.needSupportDownPrivilege = needSupportDownPrivilege;
        setNeedSupportDownPrivilegeIsSet(true);
    }

    // Returns true if field needSupportDownPrivilege is set (has been assigned a value) and false otherwise
    public boolean isSetNeedSupportDownPrivilege() {
        return __isset_vector[NEEDSUPPORTDOWNPRIVILEGE_ISSET_ID];
    }

    public void setNeedSupportDownPrivilegeIsSet(boolean value) {
        __isset_vector[NEEDSUPPORTDOWNPRIVILEGE_ISSET_ID] = value;
    }

    /**
     * Two objects are equal when each field is either absent in both or present in both with equal
     * values. For example, one with thread id 7 set and one with no thread id differ. Two objects
     * with the thread-id flag cleared match whatever numbers they store.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NoteRecipients)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        NoteRecipients that = (NoteRecipients)object;

        boolean thisPresentNoteGuid = true && this.isSetNoteGuid();
        boolean thatPresentNoteGuid = true && that.isSetNoteGuid();
        if (thisPresentNoteGuid || thatPresentNoteGuid) {
            if (!(thisPresentNoteGuid && thatPresentNoteGuid)) {
                return false;
            }
            if (!this.noteGuid.equals(that.noteGuid)) {
                return false;
            }
        }

        boolean thisPresentRecipientThreadId = true && this.isSetRecipientThreadId();
        boolean thatPresentRecipientThreadId = true && that.isSetRecipientThreadId();
        if (thisPresentRecipientThreadId || thatPresentRecipientThreadId) {
            if (!(thisPresentRecipientThreadId && thatPresentRecipientThreadId)) {
                return false;
            }
            if (this.recipientThreadId != that.recipientThreadId) {
                return false;
            }
        }

        boolean thisPresentRecipientContacts = true && this.isSetRecipientContacts();
        boolean thatPresentRecipientContacts = true && that.isSetRecipientContacts();
        if (thisPresentRecipientContacts || thatPresentRecipientContacts) {
            if (!(thisPresentRecipientContacts && thatPresentRecipientContacts)) {
                return false;
            }
            // List equality compares elements pairwise in order through Contact2.equals, so the
            // same contacts in a different order are unequal.
            if (!this.recipientContacts.equals(that.recipientContacts)) {
                return false;
            }
        }

        boolean thisPresentPrivilege = true && this.isSetPrivilege();
        boolean thatPresentPrivilege = true && that.isSetPrivilege();
        if (thisPresentPrivilege || thatPresentPrivilege) {
            if (!(thisPresentPrivilege && thatPresentPrivilege)) {
                return false;
            }
            if (!this.privilege.equals(that.privilege)) {
                return false;
            }
        }

        boolean thisPresentNeedSupportDownPrivilege = true && this.isSetNeedSupportDownPrivilege();
        boolean thatPresentNeedSupportDownPrivilege = true && that.isSetNeedSupportDownPrivilege();
        if (thisPresentNeedSupportDownPrivilege || thatPresentNeedSupportDownPrivilege) {
            if (!(thisPresentNeedSupportDownPrivilege && thatPresentNeedSupportDownPrivilege)) {
                return false;
            }
            if (this.needSupportDownPrivilege != that.needSupportDownPrivilege) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returning the constant 0 keeps equal objects hashing alike, and every instance gets this
     * same value.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Reads fields in any order until the stop marker. A known id with an unexpected type, or any
     * unknown id, is skipped. A repeated id overwrites the earlier value. Fields missing from the
     * stream keep whatever values they already had.
     */
    @Override
    public void read(TProtocol iprot) throws com.evernote.thrift.TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.noteGuid = iprot.readString();
                    } else {
                        // The Integer.MAX_VALUE depth limit lets nested containers of any depth be
                        // skipped whole.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.I64) {
                        this.recipientThreadId = iprot.readI64();
                        setRecipientThreadIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        {
                            TList listHeader = iprot.readListBegin();
                            // The list is presized from the header count and replaces any list
                            // held before. A count of 0 yields an empty but present list.
                            this.recipientContacts = new ArrayList<Contact2>(listHeader.size);
                            for (int i = 0; i < listHeader.size; ++i) {
                                Contact2 contact;
                                contact = new Contact2();
                                // Each Contact2 reads exactly its own bytes, up to its stop
                                // marker, so the next element starts where this one ended.
                                contact.read(iprot);
                                this.recipientContacts.add(contact);
                            }
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        // The wire integer is mapped to a SharePrivilege through findByValue, and
                        // write sends it back with getValue.
                        this.privilege = SharePrivilege.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.BOOL) {
                        this.needSupportDownPrivilege = iprot.readBool();
                        // Marks the field present, so a false read from the stream is kept when
                        // the object is later written or compared.
                        setNeedSupportDownPrivilegeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Writes present fields in id order: 1, 2, 3, 4, 5. It ends with the stop byte that read's
     * loop waits for. Absent fields produce no bytes.
     */
    @Override
    public void write(TProtocol oprot) throws com.evernote.thrift.TException {
        Objects.requireNonNull(oprot);
        if (this.noteGuid != null) {
            if (this.isSetNoteGuid()) {
                oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
                oprot.writeString(this.noteGuid);
            }
        }
        if (this.recipientContacts != null) {
            if (this.isSetRecipientContacts()) {
                oprot.writeFieldBegin(RECIPIENT_CONTACTS_FIELD_DESC);
                {
                    // list header: element type, then element count
                    TBinaryProtocol binaryProtocol = (TBinaryProtocol)oprot;
                    // 12 is Thrift's struct type code, which matches the Contact2 elements. The
                    // i32 count that follows tells readListBegin how many elements to decode.
                    binaryProtocol.writeByte((byte)12);
                    binaryProtocol.writeI32(this.recipientContacts.size());
                    for (Contact2 contact : this.recipientContacts) {
                        // Each contact writes its own fields and its own stop byte, which keeps
                        // the element boundaries readable.
                        contact.write(oprot);
                    }
                }
            }
        }
        if (this.privilege != null) {
            if (this.isSetPrivilege()) {
                oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
                // Sends the enum's integer value, which read maps back with findByValue.
                oprot.writeI32(this.privilege.getValue());
            }
        }
        // Thread id (id 4) is written after privilege (id 3), so the output stays in ascending id
        // order.
        if (__isset_vector[RECIPIENTTHREADID_ISSET_ID]) {
            if (this.isSetRecipientThreadId()) {
                oprot.writeFieldBegin(RECIPIENT_THREAD_ID_FIELD_DESC);
                oprot.writeI64(this.recipientThreadId);
            }
        }
        if (__isset_vector[NEEDSUPPORTDOWNPRIVILEGE_ISSET_ID]) {
            if (this.isSetNeedSupportDownPrivilege()) {
                // The boolean goes out as one byte, 1 for true and 0 for false, which readBool on
                // the binary protocol reads back.
                oprot.writeFieldBegin(NEED_SUPPORT_DOWN_PRIVILEGE_FIELD_DESC);
                ((TBinaryProtocol)oprot).writeByte((this.needSupportDownPrivilege) ? (byte)1 : (byte)0);
            }
        }
        ((TBinaryProtocol)oprot).writeByte(TType.STOP);
    }
}
