/*
 * Holds one Thrift struct of eleven fields, an int chunkHighUSN plus six lists of nested structs
 * and four lists of strings, and moves it to and from a TProtocol. A caller either fills an empty
 * instance through the set and addTo methods before calling write, or calls read on a new instance
 * to fill it from the stream. Presence ties the two sides together: chunkHighUSN is present only
 * through its flag in __isset_vector, each list is present when non-null, and write emits just the
 * present fields. Both directions key fields by the same numeric ids, 1 to 11.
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
import java.util.List;

/**
 * The changes of an account (or of a linked notebook) after a USN, as the service hands them out
 * in chunks: what was made or changed, and the guids of what was expunged. chunkHighUSN is the
 * highest USN in the chunk; a sync goes on from there.
 */
public class SyncChunk implements TBase<SyncChunk> {
    /**
     * Each descriptor pairs a field name with its wire type and numeric id. write sends these ids,
     * and read matches the same numbers as literal switch cases, so an id changed here but not in
     * read makes read skip that field.
     */
    private static final TField CHUNK_HIGH_U_S_N_FIELD_DESC = new TField("chunkHighUSN", TType.I32, (short) 1);
    /**
     * List descriptors carry only TType.LIST. The element type, STRUCT or STRING, travels in the
     * TList header that write builds for each list.
     */
    private static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short) 2);
    private static final TField NOTEBOOKS_FIELD_DESC = new TField("notebooks", TType.LIST, (short) 3);
    private static final TField TAGS_FIELD_DESC = new TField("tags", TType.LIST, (short) 4);
    private static final TField RESOURCES_FIELD_DESC = new TField("resources", TType.LIST, (short) 5);
    private static final TField LINKED_NOTEBOOKS_FIELD_DESC = new TField("linkedNotebooks", TType.LIST, (short) 6);
    private static final TField EXPUNGED_NOTES_FIELD_DESC = new TField("expungedNotes", TType.LIST, (short) 7);
    private static final TField EXPUNGED_NOTEBOOKS_FIELD_DESC = new TField("expungedNotebooks", TType.LIST, (short) 8);
    private static final TField EXPUNGED_TAGS_FIELD_DESC = new TField("expungedTags", TType.LIST, (short) 9);
    private static final TField EXPUNGED_LINKED_NOTEBOOKS_FIELD_DESC = new TField("expungedLinkedNotebooks", TType.LIST, (short) 10);
    private static final TField SEARCHES_FIELD_DESC = new TField("searches", TType.LIST, (short) 11);

    /**
     * A primitive int starts at 0, so the value alone cannot tell an unsent chunkHighUSN from a
     * sent zero; __isset_vector[0] records which it is.
     */
    private int chunkHighUSN;
    /**
     * Each list field is present exactly when it is non-null; no flag backs it.
     */
    private List<Note> notes;
    private List<SyncedNotebook> notebooks;
    private List<Tag> tags;
    private List<Resource2> resources;
    private List<LinkedNotebook> linkedNotebooks;
    private List<String> expungedNotes;
    private List<String> expungedNotebooks;
    private List<String> expungedTags;
    private List<String> expungedLinkedNotebooks;
    private List<SavedSearch> searches;
    /**
     * One slot, used only at index 0 for chunkHighUSN.
     */
    private boolean[] __isset_vector = new boolean[1];

    /**
     * A new instance has every list null and chunkHighUSN unset, so write on it emits only the
     * STOP marker.
     */
    public SyncChunk() {
    }

    public int getChunkHighUSN() {
        return this.chunkHighUSN;
    }

    /**
     * Raises the presence flag along with the value, so even setChunkHighUSN(0) makes write emit
     * field 1 holding 0.
     */
    public void setChunkHighUSN(int chunkHighUSN) {
        this.chunkHighUSN = chunkHighUSN;
        this.__isset_vector[0] = true;
    }

    /**
     * Once raised, this flag stays true for the life of the instance, since nothing in the class
     * sets index 0 back to false.
     */
    public boolean isSetChunkHighUSN() {
        return this.__isset_vector[0];
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes what write will send.
     */
    public List<Note> getNotes() {
        return this.notes;
    }

    /**
     * Stores the given reference as is. Passing null marks notes absent, and later addToNotes
     * calls append to the caller's own list.
     */
    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    /**
     * Creates an ArrayList on the first add, so no setNotes call is needed first. Every later add,
     * from here or after setNotes, goes to whatever list notes holds.
     */
    public void addToNotes(Note elem) {
        if (this.notes == null) {
            this.notes = new ArrayList<>();
        }
        this.notes.add(elem);
    }

    /**
     * Non-null, not non-empty: an empty list counts as set, and write sends it as a zero-length
     * list.
     */
    public boolean isSetNotes() {
        return this.notes != null;
    }

    public List<SyncedNotebook> getNotebooks() {
        return this.notebooks;
    }

    /**
     * Same reference rule as setNotes: null clears the field, and any other list is kept and
     * written as is.
     */
    public void setNotebooks(List<SyncedNotebook> notebooks) {
        this.notebooks = notebooks;
    }

    public void addToNotebooks(SyncedNotebook elem) {
        if (this.notebooks == null) {
            this.notebooks = new ArrayList<>();
        }
        this.notebooks.add(elem);
    }

    public boolean isSetNotebooks() {
        return this.notebooks != null;
    }

    public List<Tag> getTags() {
        return this.tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * Every addTo method follows the same pattern of a lazy ArrayList and then an append.
     * Duplicates are kept and written in insertion order.
     */
    public void addToTags(Tag elem) {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        this.tags.add(elem);
    }

    public boolean isSetTags() {
        return this.tags != null;
    }

    public List<SavedSearch> getSearches() {
        return this.searches;
    }

    /**
     * searches becomes non-null only here or in read. write tests it against null directly instead
     * of through an isSet method.
     */
    public void addToSearches(SavedSearch elem) {
        if (this.searches == null) {
            this.searches = new ArrayList<>();
        }
        this.searches.add(elem);
    }

    public List<Resource2> getResources() {
        return this.resources;
    }

    public void setResources(List<Resource2> resources) {
        this.resources = resources;
    }

    public void addToResources(Resource2 elem) {
        if (this.resources == null) {
            this.resources = new ArrayList<>();
        }
        this.resources.add(elem);
    }

    public boolean isSetResources() {
        return this.resources != null;
    }

    public List<LinkedNotebook> getLinkedNotebooks() {
        return this.linkedNotebooks;
    }

    public void setLinkedNotebooks(List<LinkedNotebook> linkedNotebooks) {
        this.linkedNotebooks = linkedNotebooks;
    }

    public void addToLinkedNotebooks(LinkedNotebook elem) {
        if (this.linkedNotebooks == null) {
            this.linkedNotebooks = new ArrayList<>();
        }
        this.linkedNotebooks.add(elem);
    }

    public boolean isSetLinkedNotebooks() {
        return this.linkedNotebooks != null;
    }

    /**
     * Each expunged list carries bare strings rather than nested structs. read takes them with
     * readString and write sends them with writeString.
     */
    public List<String> getExpungedNotes() {
        return this.expungedNotes;
    }

    public void setExpungedNotes(List<String> expungedNotes) {
        this.expungedNotes = expungedNotes;
    }

    public void addToExpungedNotes(String elem) {
        if (this.expungedNotes == null) {
            this.expungedNotes = new ArrayList<>();
        }
        this.expungedNotes.add(elem);
    }

    public boolean isSetExpungedNotes() {
        return this.expungedNotes != null;
    }

    public List<String> getExpungedNotebooks() {
        return this.expungedNotebooks;
    }

    public void setExpungedNotebooks(List<String> expungedNotebooks) {
        this.expungedNotebooks = expungedNotebooks;
    }

    public void addToExpungedNotebooks(String elem) {
        if (this.expungedNotebooks == null) {
            this.expungedNotebooks = new ArrayList<>();
        }
        this.expungedNotebooks.add(elem);
    }

    public boolean isSetExpungedNotebooks() {
        return this.expungedNotebooks != null;
    }

    public List<String> getExpungedTags() {
        return this.expungedTags;
    }

    public void setExpungedTags(List<String> expungedTags) {
        this.expungedTags = expungedTags;
    }

    public void addToExpungedTags(String elem) {
        if (this.expungedTags == null) {
            this.expungedTags = new ArrayList<>();
        }
        this.expungedTags.add(elem);
    }

    public boolean isSetExpungedTags() {
        return this.expungedTags != null;
    }

    public List<String> getExpungedLinkedNotebooks() {
        return this.expungedLinkedNotebooks;
    }

    public void setExpungedLinkedNotebooks(List<String> expungedLinkedNotebooks) {
        this.expungedLinkedNotebooks = expungedLinkedNotebooks;
    }

    public void addToExpungedLinkedNotebooks(String elem) {
        if (this.expungedLinkedNotebooks == null) {
            this.expungedLinkedNotebooks = new ArrayList<>();
        }
        this.expungedLinkedNotebooks.add(elem);
    }

    public boolean isSetExpungedLinkedNotebooks() {
        return this.expungedLinkedNotebooks != null;
    }

    /**
     * Loops over field headers until STOP, so fields may arrive in any order and any may be
     * missing. A missing field keeps whatever value the instance already had.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            // STOP is the only way out of the loop.
            if (field.type == TType.STOP) {
                break;
            }
            // Ids are matched as literal numbers, and an id outside 1 to 11 falls to default.
            switch (field.id) {
                case 1:
                    // A known id sent with the wrong wire type is skipped rather than misread,
                    // leaving chunkHighUSN and its flag as they were.
                    if (field.type == TType.I32) {
                        // Reading through the setter raises the flag, so a value read here is sent
                        // again by write.
                        setChunkHighUSN(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        // The header gives the element count. The loop reads exactly that many
                        // Note structs, each filled by its own read call on the same protocol.
                        TList header = iprot.readListBegin();
                        // Presized to the header's count: a header of size 3 gives capacity 3, and
                        // the loop runs for i = 0, 1 and 2.
                        List<Note> items = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            Note item = new Note();
                            item.read(iprot);
                            items.add(item);
                        }
                        // The list is built in full before it is assigned, so a throw partway
                        // leaves the previous notes untouched. A second field 2 replaces the first
                        // list rather than adding to it.
                        this.notes = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        TList header = iprot.readListBegin();
                        List<SyncedNotebook> items = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            SyncedNotebook item = new SyncedNotebook();
                            item.read(iprot);
                            items.add(item);
                        }
                        this.notebooks = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.LIST) {
                        TList header = iprot.readListBegin();
                        List<Tag> items = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            Tag item = new Tag();
                            item.read(iprot);
                            items.add(item);
                        }
                        this.tags = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.LIST) {
                        TList header = iprot.readListBegin();
                        List<Resource2> items = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            Resource2 item = new Resource2();
                            item.read(iprot);
                            items.add(item);
                        }
                        this.resources = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.LIST) {
                        TList header = iprot.readListBegin();
                        List<LinkedNotebook> items = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            LinkedNotebook item = new LinkedNotebook();
                            item.read(iprot);
                            items.add(item);
                        }
                        this.linkedNotebooks = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.LIST) {
                        TList header = iprot.readListBegin();
                        List<String> items = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            // Strings are added in stream order, duplicates included.
                            items.add(iprot.readString());
                        }
                        this.expungedNotes = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.LIST) {
                        TList header = iprot.readListBegin();
                        List<String> items = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            items.add(iprot.readString());
                        }
                        this.expungedNotebooks = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.LIST) {
                        TList header = iprot.readListBegin();
                        List<String> items = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            items.add(iprot.readString());
                        }
                        this.expungedTags = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.LIST) {
                        TList header = iprot.readListBegin();
                        List<String> items = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            items.add(iprot.readString());
                        }
                        this.expungedLinkedNotebooks = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == TType.LIST) {
                        TList header = iprot.readListBegin();
                        List<SavedSearch> items = new ArrayList<>(header.size);
                        for (int i = 0; i < header.size; i++) {
                            SavedSearch item = new SavedSearch();
                            item.read(iprot);
                            items.add(item);
                        }
                        // Read assigns a whole list here, while addToSearches builds one up
                        // element by element; both leave searches non-null.
                        this.searches = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are consumed by TProtocolUtil.skip according to their wire type, so
                // the stream stays aligned on the next field header.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    /**
     * Emits each present field in ascending id order, 1 to 11, and then the STOP marker that read
     * waits for. Absent fields are left out entirely rather than written as defaults.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        // Tests the flag, not the value, so an unset chunkHighUSN is omitted even though the field
        // holds 0.
        if (isSetChunkHighUSN()) {
            oprot.writeFieldBegin(CHUNK_HIGH_U_S_N_FIELD_DESC);
            oprot.writeI32(this.chunkHighUSN);
        }
        if (isSetNotes()) {
            oprot.writeFieldBegin(NOTES_FIELD_DESC);
            // The TList header declares STRUCT elements and the current size, so three notes give
            // size 3 followed by three nested writes. The list must not change while write runs.
            oprot.writeListBegin(new TList(TType.STRUCT, this.notes.size()));
            for (Note elem : this.notes) {
                elem.write(oprot);
            }
        }
        if (isSetNotebooks()) {
            oprot.writeFieldBegin(NOTEBOOKS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.notebooks.size()));
            for (SyncedNotebook elem : this.notebooks) {
                elem.write(oprot);
            }
        }
        if (isSetTags()) {
            oprot.writeFieldBegin(TAGS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.tags.size()));
            for (Tag elem : this.tags) {
                elem.write(oprot);
            }
        }
        if (isSetResources()) {
            oprot.writeFieldBegin(RESOURCES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.resources.size()));
            for (Resource2 elem : this.resources) {
                elem.write(oprot);
            }
        }
        if (isSetLinkedNotebooks()) {
            oprot.writeFieldBegin(LINKED_NOTEBOOKS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.linkedNotebooks.size()));
            for (LinkedNotebook elem : this.linkedNotebooks) {
                elem.write(oprot);
            }
        }
        if (isSetExpungedNotes()) {
            oprot.writeFieldBegin(EXPUNGED_NOTES_FIELD_DESC);
            // Declaring STRING elements lets the reader take each entry with readString.
            oprot.writeListBegin(new TList(TType.STRING, this.expungedNotes.size()));
            for (String elem : this.expungedNotes) {
                oprot.writeString(elem);
            }
        }
        if (isSetExpungedNotebooks()) {
            oprot.writeFieldBegin(EXPUNGED_NOTEBOOKS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.expungedNotebooks.size()));
            for (String elem : this.expungedNotebooks) {
                oprot.writeString(elem);
            }
        }
        if (isSetExpungedTags()) {
            oprot.writeFieldBegin(EXPUNGED_TAGS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.expungedTags.size()));
            for (String elem : this.expungedTags) {
                oprot.writeString(elem);
            }
        }
        if (isSetExpungedLinkedNotebooks()) {
            oprot.writeFieldBegin(EXPUNGED_LINKED_NOTEBOOKS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.expungedLinkedNotebooks.size()));
            for (String elem : this.expungedLinkedNotebooks) {
                oprot.writeString(elem);
            }
        }
        // Applies inline the same null rule that the isSet methods use for the other lists.
        if (this.searches != null) {
            oprot.writeFieldBegin(SEARCHES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.searches.size()));
            for (SavedSearch elem : this.searches) {
                elem.write(oprot);
            }
        }
        // Ends the struct; read's loop in this class stops only on this marker.
        oprot.writeFieldStop();
    }
}
