/*
 * Holds a Thrift struct with two optional lists, Note values at id 1 and RelatedContent values at
 * id 2, and serializes it over a TProtocol. read walks fields until the stop marker and builds
 * each list from its header's element count, reading every element as a nested struct. Mismatched
 * types and unknown ids are skipped. write emits each non-null list with a struct-typed header and
 * its elements, then the stop marker. A null list means unset, while an empty list counts as set
 * and is written with a count of zero.
 */
package app.search;

import account.RelatedContent;
import app.account.Note;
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
 * Notes and other content related to a note.
 */
public class summaryMenuItem implements TBase<summaryMenuItem> {
    private static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short) 1);
    private static final TField RELATED_CONTENT_FIELD_DESC = new TField("relatedContent", TType.LIST, (short) 2);

    /**
     * The setters store and the getters return the list objects as given, so callers share them
     * with this instance.
     */
    private List<Note> notes;
    private List<RelatedContent> relatedContent;

    public summaryMenuItem() {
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

    public List<RelatedContent> getRelatedContent() {
        return this.relatedContent;
    }

    public void setRelatedContent(List<RelatedContent> relatedContent) {
        this.relatedContent = relatedContent;
    }

    public boolean isSetRelatedContent() {
        return this.relatedContent != null;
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
                        TList listHeader = iprot.readListBegin();
                        // The header size both presizes the list and bounds the loop, so a header
                        // of size 0 yields an empty list that counts as set.
                        List<Note> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            Note element = new Note();
                            element.read(iprot);
                            items.add(element);
                        }
                        // The new list replaces any earlier one only after all of its elements
                        // have been read.
                        this.notes = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList listHeader = iprot.readListBegin();
                        List<RelatedContent> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            RelatedContent element = new RelatedContent();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.relatedContent = items;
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
        if (isSetNotes()) {
            oprot.writeFieldBegin(NOTES_FIELD_DESC);
            // The count in the header is taken before the loop, so it must equal the number of
            // elements the loop writes for read to parse them back.
            oprot.writeListBegin(new TList(TType.STRUCT, this.notes.size()));
            for (Note element : this.notes) {
                element.write(oprot);
            }
        }
        if (isSetRelatedContent()) {
            oprot.writeFieldBegin(RELATED_CONTENT_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.relatedContent.size()));
            for (RelatedContent element : this.relatedContent) {
                element.write(oprot);
            }
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof summaryMenuItem)) {
            return false;
        }
        summaryMenuItem that = (summaryMenuItem) other;
        // An instance that is unset on one side and set on the other is unequal; when both are
        // set, the lists are compared with List.equals, element by element.
        if (isSetNotes() != that.isSetNotes() || isSetNotes() && !this.notes.equals(that.notes)) {
            return false;
        }
        if (isSetRelatedContent() != that.isSetRelatedContent() || isSetRelatedContent() && !this.relatedContent.equals(that.relatedContent)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
