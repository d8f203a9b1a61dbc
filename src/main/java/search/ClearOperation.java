/*
 * Carries a note's lock holder, its viewing users and the details of users not otherwise known, as
 * a Thrift struct with field ids 1, 2 and 3. read fills these fields from a protocol stream, and
 * write emits only the fields that are set. The int lock holder counts as set through a one-slot
 * flag array, while the list and the map count as set when they are non-null. Equality compares
 * whether each field is set before it compares values, so an unset field never equals a set one.
 */
package search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.Contact2;

/**
 * Who holds a note's edit lock and who is viewing it.
 */
public class ClearOperation implements TBase<ClearOperation> {
    /**
     * These descriptors go before each value on write; each id and type must match the case that
     * read checks, or a reader skips the value.
     */
    private static final TField LOCK_HOLDER_USER_ID_FIELD_DESC = new TField("lockHolderUserId", TType.I32, (short) 1);
    private static final TField VIEWING_USER_IDS_FIELD_DESC = new TField("viewingUserIds", TType.LIST, (short) 2);
    private static final TField UNKNOWN_USERS_FIELD_DESC = new TField("unknownUsers", TType.MAP, (short) 3);

    /**
     * A primitive cannot be null, so whether it was given lives in __isset_vector[0] and not in
     * its value, since 0 may be a real id.
     */
    private int lockHolderUserId;
    private List<Integer> viewingUserIds;
    private Map<Integer, Contact2> unknownUsers;
    /**
     * Slot 0 is the only slot, and it belongs to lockHolderUserId.
     */
    private boolean[] __isset_vector = new boolean[1];

    public ClearOperation() {
    }

    public int getLockHolderUserId() {
        return this.lockHolderUserId;
    }

    public void setLockHolderUserId(int lockHolderUserId) {
        this.lockHolderUserId = lockHolderUserId;
        // Marking the field set makes write emit it even when the id is 0.
        setLockHolderUserIdIsSet(true);
    }

    public boolean isSetLockHolderUserId() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored int, but write, equals and isSetLockHolderUserId then
     * treat the field as absent.
     */
    public void setLockHolderUserIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public List<Integer> getViewingUserIds() {
        return this.viewingUserIds;
    }

    public void setViewingUserIds(List<Integer> viewingUserIds) {
        this.viewingUserIds = viewingUserIds;
    }

    public boolean isSetViewingUserIds() {
        return this.viewingUserIds != null;
    }

    public Map<Integer, Contact2> getUnknownUsers() {
        return this.unknownUsers;
    }

    public void setUnknownUsers(Map<Integer, Contact2> unknownUsers) {
        this.unknownUsers = unknownUsers;
    }

    public boolean isSetUnknownUsers() {
        return this.unknownUsers != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads fields until the STOP marker; ids may arrive in any order, and a repeated id
        // overwrites the earlier value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A known id with an unexpected type is skipped rather than misread, and the
                    // field keeps its earlier value.
                    if (field.type == TType.I32) {
                        this.lockHolderUserId = iprot.readI32();
                        setLockHolderUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList header1 = iprot.readListBegin();
                        // The list is sized from the header, so a list of 3 ids reserves 3 slots;
                        // each id is boxed as it is added.
                        List<Integer> items2 = new ArrayList<>(header1.size);
                        for (int i4 = 0; i4 < header1.size; i4++) {
                            Integer elem3 = iprot.readI32();
                            items2.add(elem3);
                        }
                        this.viewingUserIds = items2;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.MAP) {
                        TMap header5 = iprot.readMapBegin();
                        // A capacity of 2 * size keeps the map under the default 0.75 load factor:
                        // 4 entries reserve 8 buckets, which hold 6 entries before a resize.
                        Map<Integer, Contact2> items6 = new HashMap<>(2 * header5.size);
                        for (int i8 = 0; i8 < header5.size; i8++) {
                            int key7 = iprot.readI32();
                            // Each value is a fresh Contact2 that reads its own fields from the
                            // same stream, up to its own STOP.
                            Contact2 elem7 = new Contact2();
                            elem7.read(iprot);
                            items6.put(key7, elem7);
                        }
                        this.unknownUsers = items6;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped, so a stream with extra fields still parses.
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Only set fields are written, so an unset lock holder is left out rather than written as
        // 0.
        if (isSetLockHolderUserId()) {
            oprot.writeFieldBegin(LOCK_HOLDER_USER_ID_FIELD_DESC);
            oprot.writeI32(this.lockHolderUserId);
        }
        if (isSetViewingUserIds()) {
            oprot.writeFieldBegin(VIEWING_USER_IDS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.I32, this.viewingUserIds.size()));
            for (Integer elem9 : this.viewingUserIds) {
                oprot.writeI32(elem9);
            }
        }
        if (isSetUnknownUsers()) {
            oprot.writeFieldBegin(UNKNOWN_USERS_FIELD_DESC);
            oprot.writeMapBegin(new TMap(TType.I32, TType.STRUCT, this.unknownUsers.size()));
            for (Map.Entry<Integer, Contact2> elem10 : this.unknownUsers.entrySet()) {
                oprot.writeI32(elem10.getKey());
                elem10.getValue().write(oprot);
            }
        }
        // The STOP marker ends the struct, and read needs it to leave its loop.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ClearOperation)) {
            return false;
        }
        ClearOperation that = (ClearOperation) other;
        // Both sides must agree on whether the field is set; the values are compared only when
        // both are set.
        if (isSetLockHolderUserId() != that.isSetLockHolderUserId() || isSetLockHolderUserId() && this.lockHolderUserId != that.lockHolderUserId) {
            return false;
        }
        if (isSetViewingUserIds() != that.isSetViewingUserIds() || isSetViewingUserIds() && !this.viewingUserIds.equals(that.viewingUserIds)) {
            return false;
        }
        if (isSetUnknownUsers() != that.isSetUnknownUsers() || isSetUnknownUsers() && !this.unknownUsers.equals(that.unknownUsers)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
