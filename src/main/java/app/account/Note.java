/*
 * Holds one note's data as a Thrift struct and moves it to and from a protocol stream. read walks
 * field headers until the stop marker, fills fields whose id and wire type match and skips the
 * rest, and write emits each present field in id order followed by the stop marker. Presence is
 * shared state: reference fields count as present when non-null, while the six primitive fields
 * track presence in a flag array that their setters and read raise. equals and write both consult
 * that presence, so an unset primitive is neither compared nor serialized.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A note: its text content, metadata, tags and resources.
 */
public class Note implements TBase<Note> {
    /**
     * Descriptors pair each field name with its wire type and id; write sends these headers, and
     * the ids must match the case labels in read or a round trip would drop the field.
     */
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short) 2);
    private static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRING, (short) 3);
    private static final TField CONTENT_HASH_FIELD_DESC = new TField("contentHash", TType.STRING, (short) 4);
    private static final TField CONTENT_LENGTH_FIELD_DESC = new TField("contentLength", TType.I32, (short) 5);
    private static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short) 6);
    private static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short) 7);
    private static final TField DELETED_FIELD_DESC = new TField("deleted", TType.I64, (short) 8);
    private static final TField ACTIVE_FIELD_DESC = new TField("active", TType.BOOL, (short) 9);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 10);
    private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 11);
    private static final TField TAG_GUIDS_FIELD_DESC = new TField("tagGuids", TType.LIST, (short) 12);
    private static final TField RESOURCES_FIELD_DESC = new TField("resources", TType.LIST, (short) 13);
    private static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", TType.STRUCT, (short) 14);
    private static final TField TAG_NAMES_FIELD_DESC = new TField("tagNames", TType.LIST, (short) 15);
    private static final TField RESTRICTIONS_FIELD_DESC = new TField("restrictions", TType.STRUCT, (short) 16);
    private static final TField SHARED_NOTES_FIELD_DESC = new TField("sharedNotes", TType.LIST, (short) 17);

    /**
     * Reference fields use null as not set; there is no separate flag for them.
     */
    private String guid;
    private String title;
    private String content;
    private byte[] contentHash;
    private int contentLength;
    private long created;
    private long updated;
    private long deleted;
    private boolean active;
    private int updateSequenceNum;
    private String notebookGuid;
    private List<String> tagGuids;
    private List<Resource2> resources;
    private NoteAttributes attributes;
    private List<String> tagNames;
    private NoteRestrictions restrictions;
    private List<SharedNote> sharedNotes;
    /**
     * Presence flags for the primitives, which have no null: index 0 contentLength, 1 created, 2
     * updated, 3 deleted, 4 active, 5 updateSequenceNum.
     */
    private boolean[] __isset_vector = new boolean[6];

    public Note() {
    }

    public String getGuid() {
        return this.guid;
    }

    /**
     * Passing null clears the field, so isSetGuid turns false and write omits it; the same holds
     * for every reference-typed setter here.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSetTitle() {
        return this.title != null;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    /**
     * Returns the stored array itself, so changes through the result change this note's hash
     * bytes.
     */
    public byte[] getContentHash() {
        return this.contentHash;
    }

    public void setContentHash(byte[] contentHash) {
        this.contentHash = contentHash;
    }

    public boolean isSetContentHash() {
        return this.contentHash != null;
    }

    /**
     * Returns 0 when never set; isSetContentLength tells that apart from a stored 0.
     */
    public int getContentLength() {
        return this.contentLength;
    }

    /**
     * Raising the flag is what makes write and equals see the value; storing 0 still counts as
     * set.
     */
    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
        setContentLengthIsSet(true);
    }

    public boolean isSetContentLength() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag hides the stored number from write and equals without resetting it; a
     * later setContentLengthIsSet(true) brings the old value back.
     */
    public void setContentLengthIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
        setCreatedIsSet(true);
    }

    /**
     * Reads index 1 of the flag array; each primitive pair of isSet and IsSet methods uses its own
     * fixed index, which must not be shared.
     */
    public boolean isSetCreated() {
        return this.__isset_vector[1];
    }

    public void setCreatedIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public long getUpdated() {
        return this.updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
        setUpdatedIsSet(true);
    }

    public boolean isSetUpdated() {
        return this.__isset_vector[2];
    }

    public void setUpdatedIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public long getDeleted() {
        return this.deleted;
    }

    public void setDeleted(long deleted) {
        this.deleted = deleted;
        setDeletedIsSet(true);
    }

    public boolean isSetDeleted() {
        return this.__isset_vector[3];
    }

    public void setDeletedIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    /**
     * With no value ever set this returns false, indistinguishable from an explicit false; check
     * isSetActive to tell them apart.
     */
    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
        setActiveIsSet(true);
    }

    public boolean isSetActive() {
        return this.__isset_vector[4];
    }

    public void setActiveIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        setUpdateSequenceNumIsSet(true);
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[5];
    }

    public void setUpdateSequenceNumIsSet(boolean value) {
        this.__isset_vector[5] = value;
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

    public List<String> getTagGuids() {
        return this.tagGuids;
    }

    public void setTagGuids(List<String> tagGuids) {
        this.tagGuids = tagGuids;
    }

    public boolean isSetTagGuids() {
        return this.tagGuids != null;
    }

    public List<Resource2> getResources() {
        return this.resources;
    }

    public void setResources(List<Resource2> resources) {
        this.resources = resources;
    }

    /**
     * Creates the list on first use, so adding to a note with no resources yields a one-element
     * list and makes isSetResources true.
     */
    public void addToResources(Resource2 elem) {
        if (this.resources == null) {
            this.resources = new ArrayList<>();
        }
        this.resources.add(elem);
    }

    public boolean isSetResources() {
        return this.resources != null;
    }

    public NoteAttributes getAttributes() {
        return this.attributes;
    }

    public void setAttributes(NoteAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean isSetAttributes() {
        return this.attributes != null;
    }

    public List<String> getTagNames() {
        return this.tagNames;
    }

    public void setTagNames(List<String> tagNames) {
        this.tagNames = tagNames;
    }

    /**
     * Same lazy creation as addToResources, applied to tag names.
     */
    public void addToTagNames(String elem) {
        if (this.tagNames == null) {
            this.tagNames = new ArrayList<>();
        }
        this.tagNames.add(elem);
    }

    public boolean isSetTagNames() {
        return this.tagNames != null;
    }

    public NoteRestrictions getRestrictions() {
        return this.restrictions;
    }

    public void setRestrictions(NoteRestrictions restrictions) {
        this.restrictions = restrictions;
    }

    public boolean isSetRestrictions() {
        return this.restrictions != null;
    }

    public List<SharedNote> getSharedNotes() {
        return this.sharedNotes;
    }

    /**
     * The list is stored as given, so later changes by the caller show up in this note and in what
     * write emits.
     */
    public void setSharedNotes(List<SharedNote> sharedNotes) {
        this.sharedNotes = sharedNotes;
    }

    public boolean isSetSharedNotes() {
        return this.sharedNotes != null;
    }

    /**
     * Fills this instance in place without clearing it first, so fields absent from the input keep
     * whatever they held before, and a field id seen twice ends with its last value.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            // The stop header is the loop's only exit other than an exception thrown by a protocol
            // call.
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Dispatch is by id alone; the type check inside each case decides whether the payload
            // is consumed as a value or skipped.
            switch (field.id) {
                case 1:
                    // A matching id with an unexpected wire type is skipped rather than misread,
                    // leaving guid unchanged; every case below follows this pattern.
                    if (field.type == TType.STRING) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.title = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.content = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        // Field 4 is declared STRING on the wire but read as raw bytes, matching
                        // writeBinary in write.
                        this.contentHash = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        this.contentLength = iprot.readI32();
                        // read must raise the flag itself because it assigns the field directly
                        // instead of calling setContentLength.
                        setContentLengthIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I64) {
                        this.created = iprot.readI64();
                        setCreatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.I64) {
                        this.updated = iprot.readI64();
                        setUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.I64) {
                        this.deleted = iprot.readI64();
                        setDeletedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.BOOL) {
                        this.active = iprot.readBool();
                        setActiveIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.I32) {
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == TType.STRING) {
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == TType.LIST) {
                        // The list header gives the element count up front; the loop reads exactly
                        // that many strings, so a count of 3 consumes three strings and leaves the
                        // stream at the next field header.
                        TList listHeader = iprot.readListBegin();
                        // Sized from the header; a negative count would make the ArrayList
                        // constructor throw IllegalArgumentException.
                        List<String> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            String element = iprot.readString();
                            items.add(element);
                        }
                        // The decoded list replaces any previous one rather than appending to it.
                        this.tagGuids = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == TType.LIST) {
                        TList listHeader = iprot.readListBegin();
                        List<Resource2> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            // Each element is a fresh Resource2 whose read continues on the same
                            // stream, so the next element starts where it left off.
                            Resource2 element = new Resource2();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.resources = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 14:
                    if (field.type == TType.STRUCT) {
                        // Decoded into a new object before assignment, so an earlier attributes
                        // instance is replaced, not merged.
                        NoteAttributes attributes = new NoteAttributes();
                        attributes.read(iprot);
                        this.attributes = attributes;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 15:
                    if (field.type == TType.LIST) {
                        TList listHeader = iprot.readListBegin();
                        List<String> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            String element = iprot.readString();
                            items.add(element);
                        }
                        this.tagNames = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 16:
                    if (field.type == TType.STRUCT) {
                        NoteRestrictions restrictions = new NoteRestrictions();
                        restrictions.read(iprot);
                        this.restrictions = restrictions;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 17:
                    if (field.type == TType.LIST) {
                        TList listHeader = iprot.readListBegin();
                        // Shared notes decode like resources: one nested struct per counted
                        // element.
                        List<SharedNote> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            SharedNote element = new SharedNote();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.sharedNotes = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids with no case are skipped by wire type, so unrecognized fields do not stop
                // the read.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    /**
     * Emits present fields in ascending id order, 1 through 17, then the stop marker; absent
     * fields produce no bytes at all, so a new Note with nothing set writes only the stop marker.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetGuid()) {
            // Header first, then the payload encoded for the descriptor's type; the pairing must
            // match read's type check or the reader skips the field.
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
        }
        if (isSetTitle()) {
            oprot.writeFieldBegin(TITLE_FIELD_DESC);
            oprot.writeString(this.title);
        }
        if (isSetContent()) {
            oprot.writeFieldBegin(CONTENT_FIELD_DESC);
            oprot.writeString(this.content);
        }
        // Null is the absence marker for the hash bytes; an empty array is non-null and is still
        // written.
        if (isSetContentHash()) {
            oprot.writeFieldBegin(CONTENT_HASH_FIELD_DESC);
            oprot.writeBinary(this.contentHash);
        }
        // Primitive fields are gated on their flag, not their value, so contentLength 0 is written
        // once set and skipped while its flag is off.
        if (isSetContentLength()) {
            oprot.writeFieldBegin(CONTENT_LENGTH_FIELD_DESC);
            oprot.writeI32(this.contentLength);
        }
        if (isSetCreated()) {
            oprot.writeFieldBegin(CREATED_FIELD_DESC);
            oprot.writeI64(this.created);
        }
        if (isSetUpdated()) {
            oprot.writeFieldBegin(UPDATED_FIELD_DESC);
            oprot.writeI64(this.updated);
        }
        if (isSetDeleted()) {
            oprot.writeFieldBegin(DELETED_FIELD_DESC);
            oprot.writeI64(this.deleted);
        }
        // active is written whenever flagged, false included.
        if (isSetActive()) {
            oprot.writeFieldBegin(ACTIVE_FIELD_DESC);
            oprot.writeBool(this.active);
        }
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
        }
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
        }
        // isSetTagGuids only checks for null, so an empty list is written as a header with count
        // 0, which read turns back into an empty list rather than null.
        if (isSetTagGuids()) {
            oprot.writeFieldBegin(TAG_GUIDS_FIELD_DESC);
            // The header records the current size before iterating, so the list must not change
            // during write or the count and the elements would disagree.
            oprot.writeListBegin(new TList(TType.STRING, this.tagGuids.size()));
            for (String element : this.tagGuids) {
                oprot.writeString(element);
            }
        }
        if (isSetResources()) {
            oprot.writeFieldBegin(RESOURCES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.resources.size()));
            for (Resource2 element : this.resources) {
                // Nested structs write themselves inline right after the list header.
                element.write(oprot);
            }
        }
        if (isSetAttributes()) {
            oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
            this.attributes.write(oprot);
        }
        if (isSetTagNames()) {
            oprot.writeFieldBegin(TAG_NAMES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.tagNames.size()));
            for (String element : this.tagNames) {
                oprot.writeString(element);
            }
        }
        if (isSetRestrictions()) {
            oprot.writeFieldBegin(RESTRICTIONS_FIELD_DESC);
            this.restrictions.write(oprot);
        }
        if (isSetSharedNotes()) {
            oprot.writeFieldBegin(SHARED_NOTES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.sharedNotes.size()));
            for (SharedNote element : this.sharedNotes) {
                element.write(oprot);
            }
        }
        // The stop marker ends the struct; read relies on it as its loop exit.
        oprot.writeFieldStop();
    }

    /**
     * Two notes are equal when each field is either unset in both or set in both with equal
     * values; unset primitives are ignored, so contentLength 5 with its flag off equals
     * contentLength 0 with its flag off.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Note)) {
            return false;
        }
        Note that = (Note) other;
        // Unequal when presence differs, or when both are set and values differ; && binds tighter
        // than ||, and the isSet guard keeps equals from being called on null.
        if (isSetGuid() != that.isSetGuid() || isSetGuid() && !this.guid.equals(that.guid)) {
            return false;
        }
        if (isSetTitle() != that.isSetTitle() || isSetTitle() && !this.title.equals(that.title)) {
            return false;
        }
        if (isSetContent() != that.isSetContent() || isSetContent() && !this.content.equals(that.content)) {
            return false;
        }
        // Arrays.equals compares hash bytes by content, so two distinct arrays holding the same
        // bytes are equal.
        if (isSetContentHash() != that.isSetContentHash() || isSetContentHash() && !Arrays.equals(this.contentHash, that.contentHash)) {
            return false;
        }
        if (isSetContentLength() != that.isSetContentLength() || isSetContentLength() && this.contentLength != that.contentLength) {
            return false;
        }
        if (isSetCreated() != that.isSetCreated() || isSetCreated() && this.created != that.created) {
            return false;
        }
        if (isSetUpdated() != that.isSetUpdated() || isSetUpdated() && this.updated != that.updated) {
            return false;
        }
        if (isSetDeleted() != that.isSetDeleted() || isSetDeleted() && this.deleted != that.deleted) {
            return false;
        }
        if (isSetActive() != that.isSetActive() || isSetActive() && this.active != that.active) {
            return false;
        }
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || isSetUpdateSequenceNum() && this.updateSequenceNum != that.updateSequenceNum) {
            return false;
        }
        if (isSetNotebookGuid() != that.isSetNotebookGuid() || isSetNotebookGuid() && !this.notebookGuid.equals(that.notebookGuid)) {
            return false;
        }
        // Lists of strings compare element by element in order, so the same tags in a different
        // order make notes unequal.
        if (isSetTagGuids() != that.isSetTagGuids() || isSetTagGuids() && !this.tagGuids.equals(that.tagGuids)) {
            return false;
        }
        // List equality is element by element in order, delegating to Resource2.equals for each
        // pair.
        if (isSetResources() != that.isSetResources() || isSetResources() && !this.resources.equals(that.resources)) {
            return false;
        }
        if (isSetAttributes() != that.isSetAttributes() || isSetAttributes() && !this.attributes.equals(that.attributes)) {
            return false;
        }
        if (isSetTagNames() != that.isSetTagNames() || isSetTagNames() && !this.tagNames.equals(that.tagNames)) {
            return false;
        }
        if (isSetRestrictions() != that.isSetRestrictions() || isSetRestrictions() && !this.restrictions.equals(that.restrictions)) {
            return false;
        }
        if (isSetSharedNotes() != that.isSetSharedNotes() || isSetSharedNotes() && !this.sharedNotes.equals(that.sharedNotes)) {
            return false;
        }
        return true;
    }

    /**
     * A constant hash agrees with equals for any pair of equal notes, since equal objects must
     * share a hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
