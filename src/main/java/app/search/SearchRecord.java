/*
 * Records one search as a Thrift struct with seven optional fields: query text, a NoteCountOptions
 * filter, counts, a time, a SearchScope, a rank and a selected note GUID. Object and string fields
 * count as set when non-null, while the three primitive fields use flags in __isset_vector that
 * their setters raise. read sets fields from the wire, write emits only the set fields in id order
 * followed by the stop marker, and equals compares presence first, then values.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import search.SearchScope;

/**
 * A search the user ran, for the search log.
 */
public class SearchRecord implements TBase<SearchRecord> {
    /**
     * Each descriptor pairs a field name, its wire type and its id; write uses them, and read
     * matches incoming fields on id and type.
     */
    private static final TField USER_QUERY_FIELD_DESC = new TField("userQuery", TType.STRING, (short) 1);
    private static final TField NOTE_FILTER_FIELD_DESC = new TField("noteFilter", TType.STRUCT, (short) 2);
    private static final TField NOTE_COUNT_FIELD_DESC = new TField("noteCount", TType.I32, (short) 3);
    private static final TField SEARCH_TIME_FIELD_DESC = new TField("searchTime", TType.I64, (short) 4);
    /**
     * searchScope goes over the wire as an I32 holding the enum's value, not as a struct.
     */
    private static final TField SEARCH_SCOPE_FIELD_DESC = new TField("searchScope", TType.I32, (short) 5);
    private static final TField NOTE_RANK_FIELD_DESC = new TField("noteRank", TType.I32, (short) 6);
    private static final TField SELECTED_NOTE_GUID_FIELD_DESC = new TField("selectedNoteGUID", TType.STRING, (short) 7);

    private String userQuery;
    private NoteCountOptions noteFilter;
    private int noteCount;
    private long searchTime;
    private SearchScope searchScope;
    private int noteRank;
    private String selectedNoteGUID;
    /**
     * One flag each for noteCount (index 0), searchTime (index 1) and noteRank (index 2), since
     * primitives cannot be null; all start false.
     */
    private boolean[] __isset_vector = new boolean[3];

    public SearchRecord() {
    }

    public String getUserQuery() {
        return this.userQuery;
    }

    public void setUserQuery(String userQuery) {
        this.userQuery = userQuery;
    }

    public boolean isSetUserQuery() {
        return this.userQuery != null;
    }

    public NoteCountOptions getNoteFilter() {
        return this.noteFilter;
    }

    public void setNoteFilter(NoteCountOptions noteFilter) {
        this.noteFilter = noteFilter;
    }

    public boolean isSetNoteFilter() {
        return this.noteFilter != null;
    }

    public int getNoteCount() {
        return this.noteCount;
    }

    /**
     * Storing a value also marks it present, so a count of 0 set here is still written, unlike the
     * default 0 in a fresh record.
     */
    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
        setNoteCountIsSet(true);
    }

    public boolean isSetNoteCount() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored value but hides it from write and equals.
     */
    public void setNoteCountIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public long getSearchTime() {
        return this.searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
        setSearchTimeIsSet(true);
    }

    public boolean isSetSearchTime() {
        return this.__isset_vector[1];
    }

    public void setSearchTimeIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public SearchScope getSearchScope() {
        return this.searchScope;
    }

    public void setSearchScope(SearchScope searchScope) {
        this.searchScope = searchScope;
    }

    public boolean isSetSearchScope() {
        return this.searchScope != null;
    }

    public int getNoteRank() {
        return this.noteRank;
    }

    public void setNoteRank(int noteRank) {
        this.noteRank = noteRank;
        setNoteRankIsSet(true);
    }

    public boolean isSetNoteRank() {
        return this.__isset_vector[2];
    }

    public void setNoteRankIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public String getSelectedNoteGUID() {
        return this.selectedNoteGUID;
    }

    public void setSelectedNoteGUID(String selectedNoteGUID) {
        this.selectedNoteGUID = selectedNoteGUID;
    }

    public boolean isSetSelectedNoteGUID() {
        return this.selectedNoteGUID != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields absent from the input keep their current values, since nothing is reset before
        // the loop; fields may arrive in any order.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A known id with an unexpected wire type is skipped, so the field stays as it
                    // was instead of failing the read.
                    if (field.type == TType.STRING) {
                        this.userQuery = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        NoteCountOptions noteFilter = new NoteCountOptions();
                        noteFilter.read(iprot);
                        this.noteFilter = noteFilter;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.noteCount = iprot.readI32();
                        setNoteCountIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I64) {
                        this.searchTime = iprot.readI64();
                        setSearchTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        // The integer is mapped through SearchScope.findByValue; if that yields
                        // null, isSetSearchScope reports the field as unset and write omits it.
                        this.searchScope = SearchScope.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I32) {
                        this.noteRank = iprot.readI32();
                        setNoteRankIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.selectedNoteGUID = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped by type, so structs carrying extra fields still decode.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Each field is written only when its null check or flag says it is set, keeping output in
        // id order 1 to 7.
        if (isSetUserQuery()) {
            oprot.writeFieldBegin(USER_QUERY_FIELD_DESC);
            oprot.writeString(this.userQuery);
        }
        if (isSetNoteFilter()) {
            oprot.writeFieldBegin(NOTE_FILTER_FIELD_DESC);
            this.noteFilter.write(oprot);
        }
        if (isSetNoteCount()) {
            oprot.writeFieldBegin(NOTE_COUNT_FIELD_DESC);
            oprot.writeI32(this.noteCount);
        }
        if (isSetSearchTime()) {
            oprot.writeFieldBegin(SEARCH_TIME_FIELD_DESC);
            oprot.writeI64(this.searchTime);
        }
        if (isSetSearchScope()) {
            oprot.writeFieldBegin(SEARCH_SCOPE_FIELD_DESC);
            // The enum goes out as its integer value, the same form read passes to findByValue.
            oprot.writeI32(this.searchScope.getValue());
        }
        if (isSetNoteRank()) {
            oprot.writeFieldBegin(NOTE_RANK_FIELD_DESC);
            oprot.writeI32(this.noteRank);
        }
        if (isSetSelectedNoteGUID()) {
            oprot.writeFieldBegin(SELECTED_NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.selectedNoteGUID);
        }
        // The stop marker ends the struct; read's loop exits on it.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SearchRecord)) {
            return false;
        }
        SearchRecord that = (SearchRecord) other;
        // Each check fails when only one side has the field; values are compared only when both
        // have it.
        if (isSetUserQuery() != that.isSetUserQuery() || isSetUserQuery() && !this.userQuery.equals(that.userQuery)) {
            return false;
        }
        if (isSetNoteFilter() != that.isSetNoteFilter() || isSetNoteFilter() && !this.noteFilter.equals(that.noteFilter)) {
            return false;
        }
        // For example, two records whose counts are 5 and 7 are equal if both have had the flag
        // cleared, while one with count 0 set and a fresh one are unequal.
        if (isSetNoteCount() != that.isSetNoteCount() || isSetNoteCount() && this.noteCount != that.noteCount) {
            return false;
        }
        if (isSetSearchTime() != that.isSetSearchTime() || isSetSearchTime() && this.searchTime != that.searchTime) {
            return false;
        }
        if (isSetSearchScope() != that.isSetSearchScope() || isSetSearchScope() && !this.searchScope.equals(that.searchScope)) {
            return false;
        }
        if (isSetNoteRank() != that.isSetNoteRank() || isSetNoteRank() && this.noteRank != that.noteRank) {
            return false;
        }
        if (isSetSelectedNoteGUID() != that.isSetSelectedNoteGUID() || isSetSelectedNoteGUID() && !this.selectedNoteGUID.equals(that.selectedNoteGUID)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // One constant for every instance, so equal records always share a hash.
        return 0;
    }
}
