/*
 * Holds a note's view and lock status as a Thrift struct with seven numbered fields, and converts
 * it to and from a binary Thrift stream. Five primitive fields record in a boolean array whether
 * they were assigned; the setters, the id-based read loop and the int constructor keep that array
 * up to date, while the list and map fields count as present whenever they are non-null. read()
 * fills fields by their wire id and then calls validate(), and write() calls validate() before
 * anything else, so field 1 must be marked set in both directions. write() emits only the fields
 * that are present and always ends with a single zero byte, the stop marker that read() loops
 * until.
 */
package app.search;

import app.account.Contact2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NoteViewState implements TBase<NoteViewState> {

    /**
     * Each descriptor pairs a field name with a wire type byte and the field id. The type byte
     * must agree with the type read() checks for the same id, because a reader that sees a
     * different type skips the field instead of storing it.
     */
    private static final TField noteUpdateSequenceNumberDesc = new TField(
            "noteUpdateSequenceNumber", (byte) 8, (short) 1);
    private static final TField lockHolderUserIdDesc = new TField(
            "lockHolderUserId", (byte) 8, (short) 2);
    private static final TField lockRenewByDesc = new TField("lockRenewBy",
            (byte) 10, (short) 3);
    private static final TField viewingUserIdsDesc = new TField(
            "viewingUserIds", (byte) 15, (short) 4);
    private static final TField viewIdleExpirationDesc = new TField(
            "viewIdleExpiration", (byte) 8, (short) 5);
    private static final TField unknownUsersDesc = new TField("unknownUsers",
            (byte) 13, (short) 6);
    private static final TField currentTimeDesc = new TField("currentTime",
            (byte) 10, (short) 7);
    /**
     * One flag per primitive field: index 0 is noteUpdateSequenceNumber, 1 lockHolderUserId, 2
     * lockRenewBy, 3 viewIdleExpiration and 4 currentTime. Primitives cannot be null, so this
     * array is the only record of whether a value was assigned.
     */
    private boolean[] issetVector;
    private int noteUpdateSequenceNumber;
    private int lockHolderUserId;
    private long lockRenewBy;
    /**
     * Null is the unset state here and for unknownUsers; neither collection has a flag in
     * issetVector.
     */
    private List<Integer> viewingUserIds;
    private int viewIdleExpiration;
    private Map<Integer, Contact2> unknownUsers;
    private long currentTime;

    /**
     * Creates the list on first use, so adding one id to an unset field makes
     * isSetViewingUserIds() true with a one-element list. Ids are appended in call order and
     * duplicates are kept.
     */
    public void addToViewingUserIds(int userId) {
        if (viewingUserIds == null) {
            viewingUserIds = new ArrayList<Integer>();
        }
        viewingUserIds.add(userId);
    }

    /**
     * Creates the map on first use. A key that is already present has its contact replaced, so two
     * calls with key 7 leave one entry holding the second value.
     */
    public void putToUnknownUsers(int key,
                                  Contact2 value) {
        if (unknownUsers == null) {
            unknownUsers = new HashMap<Integer,Contact2>();
        }
        unknownUsers.put(key, value);
    }

    /**
     * Every flag starts false and both collections start null, so a new instance has no field set
     * and validate() rejects it until noteUpdateSequenceNumber is assigned.
     */
    public NoteViewState() {
        issetVector = new boolean[5];
    }

    /**
     * noteUpdateSequenceNumber is compared by value even when its flag is clear. Every other field
     * matches only when both sides have it unset, or both have it set to equal values. Values held
     * in an unset primitive are ignored: two objects whose lockHolderUserId flags are both false
     * are equal even if one holds 5 and the other 9.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before the cast is reached.
        if (!(obj instanceof NoteViewState))
            return false;
        if (this == obj)
            return true;
        NoteViewState that = (NoteViewState) obj;

        if (this.noteUpdateSequenceNumber != that.noteUpdateSequenceNumber)
            return false;

        boolean this_present_lockHolderUserId = isSetLockHolderUserId();
        boolean that_present_lockHolderUserId = that.isSetLockHolderUserId();
        // A field present on only one side makes the objects unequal; a field present on neither
        // side is not compared.
        if (this_present_lockHolderUserId || that_present_lockHolderUserId) {
            if (!(this_present_lockHolderUserId && that_present_lockHolderUserId))
                return false;
            if (this.lockHolderUserId != that.lockHolderUserId)
                return false;
        }

        boolean this_present_lockRenewBy = isSetLockRenewBy();
        boolean that_present_lockRenewBy = that.isSetLockRenewBy();
        if (this_present_lockRenewBy || that_present_lockRenewBy) {
            if (!(this_present_lockRenewBy && that_present_lockRenewBy))
                return false;
            if (this.lockRenewBy != that.lockRenewBy)
                return false;
        }

        boolean this_present_viewingUserIds = isSetViewingUserIds();
        boolean that_present_viewingUserIds = that.isSetViewingUserIds();
        if (this_present_viewingUserIds || that_present_viewingUserIds) {
            if (!(this_present_viewingUserIds && that_present_viewingUserIds))
                return false;
            // List equality is element by element in order, so [1, 2] and [2, 1] differ.
            if (!this.viewingUserIds.equals(that.viewingUserIds))
                return false;
        }

        boolean this_present_viewIdleExpiration = isSetViewIdleExpiration();
        boolean that_present_viewIdleExpiration = that.isSetViewIdleExpiration();
        if (this_present_viewIdleExpiration || that_present_viewIdleExpiration) {
            if (!(this_present_viewIdleExpiration && that_present_viewIdleExpiration))
                return false;
            if (this.viewIdleExpiration != that.viewIdleExpiration)
                return false;
        }

        boolean this_present_unknownUsers = isSetUnknownUsers();
        boolean that_present_unknownUsers = that.isSetUnknownUsers();
        if (this_present_unknownUsers || that_present_unknownUsers) {
            if (!(this_present_unknownUsers && that_present_unknownUsers))
                return false;
            // Map equality ignores entry order and compares the values through Contact2's equals.
            if (!this.unknownUsers.equals(that.unknownUsers))
                return false;
        }

        boolean this_present_currentTime = isSetCurrentTime();
        boolean that_present_currentTime = that.isSetCurrentTime();
        if (this_present_currentTime || that_present_currentTime) {
            if (!(this_present_currentTime && that_present_currentTime))
                return false;
            if (this.currentTime != that.currentTime)
                return false;
        }

        return true;
    }

    /**
     * The same value for every instance keeps hashCode consistent with equals, whatever fields are
     * set.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Marks the required field set, so an object built this way passes validate() without further
     * calls.
     */
    public NoteViewState(int noteUpdateSequenceNumber) {
        this();
        this.noteUpdateSequenceNumber = noteUpdateSequenceNumber;
        setNoteUpdateSequenceNumberIsSet(true);
    }

    public int getNoteUpdateSequenceNumber() {
        return this.noteUpdateSequenceNumber;
    }

    public void setNoteUpdateSequenceNumber(int noteUpdateSequenceNumber) {
        this.noteUpdateSequenceNumber = noteUpdateSequenceNumber;
        setNoteUpdateSequenceNumberIsSet(true);
    }

    public boolean isSetNoteUpdateSequenceNumber() {
        return this.issetVector[0];
    }

    /**
     * Clearing flag 0 keeps the stored number but makes validate() throw, so both write() and the
     * end of read() fail until the field is set again.
     */
    public void setNoteUpdateSequenceNumberIsSet(boolean value) {
        this.issetVector[0] = value;
    }

    public int getLockHolderUserId() {
        return this.lockHolderUserId;
    }

    public void setLockHolderUserId(int lockHolderUserId) {
        this.lockHolderUserId = lockHolderUserId;
        setLockHolderUserIdIsSet(true);
    }

    public boolean isSetLockHolderUserId() {
        return this.issetVector[1];
    }

    /**
     * Clearing the flag leaves the old value in the field, but equals() and write() then ignore
     * it.
     */
    public void setLockHolderUserIdIsSet(boolean value) {
        this.issetVector[1] = value;
    }

    public long getLockRenewBy() {
        return this.lockRenewBy;
    }

    public void setLockRenewBy(long lockRenewBy) {
        this.lockRenewBy = lockRenewBy;
        setLockRenewByIsSet(true);
    }

    public boolean isSetLockRenewBy() {
        return this.issetVector[2];
    }

    public void setLockRenewByIsSet(boolean value) {
        this.issetVector[2] = value;
    }

    public List<Integer> getViewingUserIds() {
        return this.viewingUserIds;
    }

    /**
     * Passing null clears the field. The list is stored as given, so later changes made through
     * the caller's reference also show up in this object.
     */
    public void setViewingUserIds(List<Integer> viewingUserIds) {
        this.viewingUserIds = viewingUserIds;
    }

    public boolean isSetViewingUserIds() {
        return this.viewingUserIds != null;
    }

    /**
     * Only false has an effect, setting the list to null. Passing true cannot mark a null list as
     * present; setViewingUserIds or addToViewingUserIds does that.
     */
    public void setViewingUserIdsIsSet(boolean value) {
        if (!value) {
            this.viewingUserIds = null;
        }
    }

    public int getViewIdleExpiration() {
        return this.viewIdleExpiration;
    }

    public void setViewIdleExpiration(int viewIdleExpiration) {
        this.viewIdleExpiration = viewIdleExpiration;
        setViewIdleExpirationIsSet(true);
    }

    public boolean isSetViewIdleExpiration() {
        return this.issetVector[3];
    }

    public void setViewIdleExpirationIsSet(boolean value) {
        this.issetVector[3] = value;
    }

    public Map<Integer,Contact2> getUnknownUsers() {
        return this.unknownUsers;
    }

    public void setUnknownUsers(Map<Integer,Contact2> unknownUsers) {
        this.unknownUsers = unknownUsers;
    }

    public boolean isSetUnknownUsers() {
        return this.unknownUsers != null;
    }

    /**
     * As with viewingUserIds, true is a no-op and false drops the whole map.
     */
    public void setUnknownUsersIsSet(boolean value) {
        if (!value) {
            this.unknownUsers = null;
        }
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
    }

    public boolean isSetCurrentTime() {
        return this.issetVector[4];
    }

    public void setCurrentTimeIsSet(boolean value) {
        this.issetVector[4] = value;
    }

    /**
     * Fields missing from the stream keep whatever value and flag they already had. Reading into a
     * reused instance can therefore mix old and new data, and a stream without field 1 passes
     * validate() if field 1 was set earlier.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        // The loop has no field count; it ends only on a stop-type field header or on an exception
        // from the protocol.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.noteUpdateSequenceNumber = iprot.readI32();
                        setNoteUpdateSequenceNumberIsSet(true);
                    } else {
                        // A known id with a different wire type is skipped rather than treated as
                        // an error, so its previous value and flag stay unchanged.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        this.lockHolderUserId = iprot.readI32();
                        setLockHolderUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I64) {
                        this.lockRenewBy = iprot.readI64();
                        setLockRenewByIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // The whole list is replaced, not appended to. Exactly list.size i32
                        // values are read, so a header of 3 consumes the next three ints, and a
                        // header of 0 gives a present, empty list.
                        this.viewingUserIds = new ArrayList<Integer>(list.size);
                        for (int i = 0; i < list.size; ++i) {
                            int elem;
                            elem = iprot.readI32();
                            this.viewingUserIds.add(elem);
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        this.viewIdleExpiration = iprot.readI32();
                        setViewIdleExpirationIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.MAP) {
                        TMap map = iprot.readMapBegin();
                        // With capacity twice the declared size, all entries fit below HashMap's
                        // default load factor, so the map need not grow while filling. A key
                        // repeated in the stream overwrites its earlier entry, so the map can end
                        // up smaller than map.size.
                        this.unknownUsers = new HashMap<Integer,Contact2>(2*map.size);
                        for (int i = 0; i < map.size; ++i) {
                            int key;
                            Contact2 value;
                            // Keys and values alternate on the wire: an i32 key, then a Contact2
                            // read in place from the same protocol.
                            key = iprot.readI32();
                            value = new Contact2();
                            value.read(iprot);
                            this.unknownUsers.put(key, value);
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.I64) {
                        this.currentTime = iprot.readI64();
                        setCurrentTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Unknown ids are skipped, so a stream that carries extra fields still parses.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
        }
        // Runs only after the stop marker, so a missing required field is reported once the whole
        // struct has been consumed.
        validate();
    }

    /**
     * Only noteUpdateSequenceNumber is checked; every other field may be unset.
     */
    public void validate() throws TException {
        if (!isSetNoteUpdateSequenceNumber()) {
            throw new TProtocolException("Required field 'noteUpdateSequenceNumber' is unset! Struct:" + this.toString());
        }
    }

    /**
     * Writes field 1 unconditionally, then each optional field in id order, only when present. The
     * closing stop byte always goes through a cast, so oprot must be a TBinaryProtocol; any other
     * protocol fails there with ClassCastException after the fields have already been written.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        // Runs before the null check on oprot, so an instance without field 1 throws
        // TProtocolException even when oprot is null, and nothing is written.
        validate();
        Objects.requireNonNull(oprot);
        (oprot).writeFieldBegin(noteUpdateSequenceNumberDesc);
        (oprot).writeI32(this.noteUpdateSequenceNumber);
        if (isSetLockHolderUserId()) {
            (oprot).writeFieldBegin(lockHolderUserIdDesc);
            (oprot).writeI32(this.lockHolderUserId);
        }
        if (isSetLockRenewBy()) {
            (oprot).writeFieldBegin(lockRenewByDesc);
            (oprot).writeI64(this.lockRenewBy);
        }
        // An empty list still writes the field header with count 0, so it reads back as an empty
        // list rather than as unset.
        if (isSetViewingUserIds()) {
            (oprot).writeFieldBegin(viewingUserIdsDesc);
            // List header: element type, then size.
            ((TBinaryProtocol) oprot).writeByte((byte) 8);
            ((TBinaryProtocol) oprot).writeI32(this.viewingUserIds.size());
            // Each Integer is unboxed here, so a null element throws NullPointerException partway
            // through the list.
            for (int id : this.viewingUserIds) {
                (oprot).writeI32(id);
            }
        }
        if (isSetViewIdleExpiration()) {
            (oprot).writeFieldBegin(viewIdleExpirationDesc);
            (oprot).writeI32(this.viewIdleExpiration);
        }
        // An empty map is written with count 0 and reads back as a present, empty map. Entries go
        // out in the map's iteration order, which read() does not depend on.
        if (isSetUnknownUsers()) {
            (oprot).writeFieldBegin(unknownUsersDesc);
            // Map header: key type, value type, then size.
            ((TBinaryProtocol) oprot).writeByte((byte) 8);
            ((TBinaryProtocol) oprot).writeByte((byte) 12);
            ((TBinaryProtocol) oprot).writeI32(this.unknownUsers.size());
            for (Map.Entry<Integer, Contact2> entry : this.unknownUsers.entrySet()) {
                (oprot).writeI32(entry.getKey());
                // The value writes its own nested struct right after its key; a null value throws
                // NullPointerException here.
                entry.getValue().write(oprot);
            }
        }
        if (isSetCurrentTime()) {
            (oprot).writeFieldBegin(currentTimeDesc);
            (oprot).writeI64(this.currentTime);
        }
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
