/*
 * One page of search results as a Thrift struct: a list of Note structs, a total count, the list
 * of searched words and an opaque byte array. read builds the lists element by element from the
 * wire, write sends only the set fields in id order and closes with the stop marker, and equals
 * checks presence before values. Lists and bytes count as set when non-null; totalNotes uses a
 * flag.
 */
package app.search;

import app.account.Note;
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
 * One page of search results.
 */
public class SearchResultPage implements TBase<SearchResultPage> {
    /**
     * Field names, wire types and ids used by write; searchContextBytes is sent with the STRING
     * wire type, as Thrift does for binary.
     */
    private static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short) 1);
    private static final TField TOTAL_NOTES_FIELD_DESC = new TField("totalNotes", TType.I32, (short) 2);
    private static final TField SEARCHED_WORDS_FIELD_DESC = new TField("searchedWords", TType.LIST, (short) 3);
    private static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", TType.STRING, (short) 4);

    private List<Note> notes;
    private int totalNotes;
    private List<String> searchedWords;
    private byte[] searchContextBytes;
    /**
     * Single flag for totalNotes, whose int value cannot be null; it starts false.
     */
    private boolean[] __isset_vector = new boolean[1];

    public SearchResultPage() {
    }

    public List<Note> getNotes() {
        return this.notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public boolean isSetNotes() {
        return this.notes != null;
    }

    public int getTotalNotes() {
        return this.totalNotes;
    }

    /**
     * Setting the total raises its flag, so even a total of 0 is written.
     */
    public void setTotalNotes(int totalNotes) {
        this.totalNotes = totalNotes;
        setTotalNotesIsSet(true);
    }

    public boolean isSetTotalNotes() {
        return this.__isset_vector[0];
    }

    public void setTotalNotesIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public List<String> getSearchedWords() {
        return this.searchedWords;
    }

    public void setSearchedWords(List<String> searchedWords) {
        this.searchedWords = searchedWords;
    }

    public boolean isSetSearchedWords() {
        return this.searchedWords != null;
    }

    public byte[] getSearchContextBytes() {
        return this.searchContextBytes;
    }

    public void setSearchContextBytes(byte[] searchContextBytes) {
        this.searchContextBytes = searchContextBytes;
    }

    public boolean isSetSearchContextBytes() {
        return this.searchContextBytes != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields keep their prior values when absent from the input, and may arrive in any order.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.LIST) {
                        // The header's size decides how many Note structs are decoded, each
                        // reading itself from the same protocol.
                        TList listHeader = iprot.readListBegin();
                        List<Note> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            Note element = new Note();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.notes = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        this.totalNotes = iprot.readI32();
                        setTotalNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        // Here the elements are plain strings, read directly rather than as
                        // structs.
                        TList listHeader = iprot.readListBegin();
                        List<String> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            String element = iprot.readString();
                            items.add(element);
                        }
                        this.searchedWords = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        // Read as raw bytes through readBinary, matching writeBinary in write.
                        this.searchContextBytes = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped by wire type so extra fields do not break decoding.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // A null list is omitted; an empty list is still written with size 0.
        if (isSetNotes()) {
            oprot.writeFieldBegin(NOTES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.notes.size()));
            for (Note element : this.notes) {
                element.write(oprot);
            }
        }
        if (isSetTotalNotes()) {
            oprot.writeFieldBegin(TOTAL_NOTES_FIELD_DESC);
            oprot.writeI32(this.totalNotes);
        }
        if (isSetSearchedWords()) {
            oprot.writeFieldBegin(SEARCHED_WORDS_FIELD_DESC);
            // Element type STRING matches read, which calls readString for each element.
            oprot.writeListBegin(new TList(TType.STRING, this.searchedWords.size()));
            for (String element : this.searchedWords) {
                oprot.writeString(element);
            }
        }
        if (isSetSearchContextBytes()) {
            oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
            // The array is written as given, without copying.
            oprot.writeBinary(this.searchContextBytes);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SearchResultPage)) {
            return false;
        }
        SearchResultPage that = (SearchResultPage) other;
        if (isSetNotes() != that.isSetNotes() || isSetNotes() && !this.notes.equals(that.notes)) {
            return false;
        }
        if (isSetTotalNotes() != that.isSetTotalNotes() || isSetTotalNotes() && this.totalNotes != that.totalNotes) {
            return false;
        }
        if (isSetSearchedWords() != that.isSetSearchedWords() || isSetSearchedWords() && !this.searchedWords.equals(that.searchedWords)) {
            return false;
        }
        // Arrays.equals compares contents, since array equals checks only identity; for example,
        // two distinct arrays holding the same three bytes count as equal.
        if (isSetSearchContextBytes() != that.isSetSearchContextBytes() || isSetSearchContextBytes() && !Arrays.equals(this.searchContextBytes, that.searchContextBytes)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The same constant for every page, so equal pages always share a hash.
        return 0;
    }
}
