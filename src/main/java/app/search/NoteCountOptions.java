/*
 * Holds the settings of a note query and moves them to and from a Thrift protocol as fields 1 to
 * 10. The settings are an int order, four boolean flags, search words, a notebook guid, a time
 * zone, emphasized text and context bytes. The five primitive fields record whether they were set
 * in a five-slot flag array, while the strings and the byte array count as set when non-null. read
 * fills fields by id, and write sends only the set ones in id order, followed by the stop marker.
 * equals compares exactly the state that write would send.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Arrays;

/**
 * Selects notes: words to search, notebook, trash, order and time zone.
 */
public class NoteCountOptions implements TBase<NoteCountOptions> {
    /**
     * Header descriptors for write; each id and wire type must match a case and type check in
     * read. The byte array goes out under STRING, the Thrift wire type for binary data, and read
     * accepts it under that type.
     */
    private static final TField ORDER_FIELD_DESC = new TField("order", TType.I32, (short) 1);
    private static final TField ASCENDING_FIELD_DESC = new TField("ascending", TType.BOOL, (short) 2);
    private static final TField WORDS_FIELD_DESC = new TField("words", TType.STRING, (short) 3);
    private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 4);
    private static final TField TIME_ZONE_FIELD_DESC = new TField("timeZone", TType.STRING, (short) 5);
    private static final TField INACTIVE_FIELD_DESC = new TField("inactive", TType.BOOL, (short) 6);
    private static final TField EMPHASIZED_FIELD_DESC = new TField("emphasized", TType.STRING, (short) 7);
    private static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", TType.STRING, (short) 8);
    private static final TField INCLUDE_ALL_READABLE_WORKSPACES_FIELD_DESC = new TField("includeAllReadableWorkspaces", TType.BOOL, (short) 9);
    private static final TField SHOW_NOTES_IN_CO_SPACE_FIELD_DESC = new TField("showNotesInCoSpace", TType.BOOL, (short) 10);

    private int order;
    private boolean ascending;
    private String words;
    private String notebookGuid;
    private String timeZone;
    private boolean inactive;
    private String emphasized;
    private byte[] searchContextBytes;
    private boolean includeAllReadableWorkspaces;
    private boolean showNotesInCoSpace;
    /**
     * The slots are 0 order, 1 ascending, 2 inactive, 3 includeAllReadableWorkspaces and 4
     * showNotesInCoSpace. Each records whether its primitive field was set, since a stored false
     * or 0 alone cannot show that.
     */
    private boolean[] __isset_vector = new boolean[5];

    public NoteCountOptions() {
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * setOrder(0) sets slot 0, so write emits field 1 with the value 0 rather than leaving it out.
     */
    public void setOrder(int order) {
        this.order = order;
        setOrderIsSet(true);
    }

    public boolean isSetOrder() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing a flag keeps the stored value but hides it from write and equals.
     */
    public void setOrderIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isAscending() {
        return this.ascending;
    }

    /**
     * Marks slot 1, so setAscending(false) is still sent, unlike a field that was never set.
     */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
        setAscendingIsSet(true);
    }

    public boolean isSetAscending() {
        return this.__isset_vector[1];
    }

    public void setAscendingIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public String getWords() {
        return this.words;
    }

    /**
     * Passing null unsets the words; string fields have no separate flag.
     */
    public void setWords(String words) {
        this.words = words;
    }

    public boolean isSetWords() {
        return this.words != null;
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

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isSetTimeZone() {
        return this.timeZone != null;
    }

    public boolean isInactive() {
        return this.inactive;
    }

    /**
     * Slot 2 becomes set even when the value is false.
     */
    public void setInactive(boolean inactive) {
        this.inactive = inactive;
        setInactiveIsSet(true);
    }

    public boolean isSetInactive() {
        return this.__isset_vector[2];
    }

    public void setInactiveIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public String getEmphasized() {
        return this.emphasized;
    }

    public void setEmphasized(String emphasized) {
        this.emphasized = emphasized;
    }

    public boolean isSetEmphasized() {
        return this.emphasized != null;
    }

    /**
     * Returns the stored array itself, so changes made through it show up in later writes and
     * comparisons.
     */
    public byte[] getSearchContextBytes() {
        return this.searchContextBytes;
    }

    /**
     * Keeps the caller's array reference without copying; null unsets the field.
     */
    public void setSearchContextBytes(byte[] searchContextBytes) {
        this.searchContextBytes = searchContextBytes;
    }

    public boolean isSetSearchContextBytes() {
        return this.searchContextBytes != null;
    }

    public boolean isIncludeAllReadableWorkspaces() {
        return this.includeAllReadableWorkspaces;
    }

    /**
     * Sets slot 3 whatever the value.
     */
    public void setIncludeAllReadableWorkspaces(boolean includeAllReadableWorkspaces) {
        this.includeAllReadableWorkspaces = includeAllReadableWorkspaces;
        setIncludeAllReadableWorkspacesIsSet(true);
    }

    public boolean isSetIncludeAllReadableWorkspaces() {
        return this.__isset_vector[3];
    }

    public void setIncludeAllReadableWorkspacesIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public boolean isShowNotesInCoSpace() {
        return this.showNotesInCoSpace;
    }

    /**
     * Sets slot 4 whatever the value.
     */
    public void setShowNotesInCoSpace(boolean showNotesInCoSpace) {
        this.showNotesInCoSpace = showNotesInCoSpace;
        setShowNotesInCoSpaceIsSet(true);
    }

    public boolean isSetShowNotesInCoSpace() {
        return this.__isset_vector[4];
    }

    public void setShowNotesInCoSpaceIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads headers until the stop marker. For each known id the wire type must match, or the
        // value is skipped. Unknown ids, such as 11, are skipped too, so the reader stays aligned
        // on streams with extra fields. Primitive cases also set their flag, so a received false
        // or 0 is kept as set.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.order = iprot.readI32();
                        setOrderIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.ascending = iprot.readBool();
                        setAscendingIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.words = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.timeZone = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.BOOL) {
                        this.inactive = iprot.readBool();
                        setInactiveIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.emphasized = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRING) {
                        // Field 8 arrives under STRING but is read as raw bytes with readBinary,
                        // not as text.
                        this.searchContextBytes = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.BOOL) {
                        this.includeAllReadableWorkspaces = iprot.readBool();
                        setIncludeAllReadableWorkspacesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.BOOL) {
                        this.showNotesInCoSpace = iprot.readBool();
                        setShowNotesInCoSpaceIsSet(true);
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
        // Fields go out in id order 1 to 10, each guarded by its flag or a null check. An instance
        // where only setWords was called with a non-null value therefore produces field 3 and then
        // the stop marker.
        if (isSetOrder()) {
            oprot.writeFieldBegin(ORDER_FIELD_DESC);
            oprot.writeI32(this.order);
        }
        if (isSetAscending()) {
            oprot.writeFieldBegin(ASCENDING_FIELD_DESC);
            oprot.writeBool(this.ascending);
        }
        if (isSetWords()) {
            oprot.writeFieldBegin(WORDS_FIELD_DESC);
            oprot.writeString(this.words);
        }
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
        }
        if (isSetTimeZone()) {
            oprot.writeFieldBegin(TIME_ZONE_FIELD_DESC);
            oprot.writeString(this.timeZone);
        }
        if (isSetInactive()) {
            oprot.writeFieldBegin(INACTIVE_FIELD_DESC);
            oprot.writeBool(this.inactive);
        }
        if (isSetEmphasized()) {
            oprot.writeFieldBegin(EMPHASIZED_FIELD_DESC);
            oprot.writeString(this.emphasized);
        }
        if (isSetSearchContextBytes()) {
            oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
            // writeBinary sends the raw bytes under the STRING header declared for field 8.
            oprot.writeBinary(this.searchContextBytes);
        }
        if (isSetIncludeAllReadableWorkspaces()) {
            oprot.writeFieldBegin(INCLUDE_ALL_READABLE_WORKSPACES_FIELD_DESC);
            oprot.writeBool(this.includeAllReadableWorkspaces);
        }
        if (isSetShowNotesInCoSpace()) {
            oprot.writeFieldBegin(SHOW_NOTES_IN_CO_SPACE_FIELD_DESC);
            oprot.writeBool(this.showNotesInCoSpace);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NoteCountOptions)) {
            return false;
        }
        NoteCountOptions that = (NoteCountOptions) other;
        // Each field makes the objects unequal when one side has it set and the other does not, or
        // when both set it to different values. For example, setOrder(3) followed by
        // setOrderIsSet(false) equals a fresh instance, because the 3 is ignored.
        if (isSetOrder() != that.isSetOrder() || isSetOrder() && this.order != that.order) {
            return false;
        }
        if (isSetAscending() != that.isSetAscending() || isSetAscending() && this.ascending != that.ascending) {
            return false;
        }
        // String values are compared only after both are known non-null, so an unset field on both
        // sides never reaches String.equals.
        if (isSetWords() != that.isSetWords() || isSetWords() && !this.words.equals(that.words)) {
            return false;
        }
        if (isSetNotebookGuid() != that.isSetNotebookGuid() || isSetNotebookGuid() && !this.notebookGuid.equals(that.notebookGuid)) {
            return false;
        }
        if (isSetTimeZone() != that.isSetTimeZone() || isSetTimeZone() && !this.timeZone.equals(that.timeZone)) {
            return false;
        }
        if (isSetInactive() != that.isSetInactive() || isSetInactive() && this.inactive != that.inactive) {
            return false;
        }
        if (isSetEmphasized() != that.isSetEmphasized() || isSetEmphasized() && !this.emphasized.equals(that.emphasized)) {
            return false;
        }
        // Arrays.equals compares contents, so two distinct arrays holding the same bytes match.
        if (isSetSearchContextBytes() != that.isSetSearchContextBytes() || isSetSearchContextBytes() && !Arrays.equals(this.searchContextBytes, that.searchContextBytes)) {
            return false;
        }
        // Boolean fields compare their values only when both flags are set; two unset flags match
        // whatever the stored booleans.
        if (isSetIncludeAllReadableWorkspaces() != that.isSetIncludeAllReadableWorkspaces() || isSetIncludeAllReadableWorkspaces() && this.includeAllReadableWorkspaces != that.includeAllReadableWorkspaces) {
            return false;
        }
        if (isSetShowNotesInCoSpace() != that.isSetShowNotesInCoSpace() || isSetShowNotesInCoSpace() && this.showNotesInCoSpace != that.showNotesInCoSpace) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Constant for every instance, consistent with equals.
        return 0;
    }
}
