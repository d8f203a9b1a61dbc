/*
 * Carries up to three optional parts of a query through a Thrift protocol: an identifier string
 * (field 1), a plain text string (field 2) and a nested NoteCountOptions struct (field 3). Each
 * part is absent while null. write emits only the non-null parts, in id order, followed by the
 * stop marker. read sets a part only when its id arrives with the expected wire type. The nested
 * struct encodes and decodes itself through its own read and write, and equals compares it with
 * its own equals.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Asks for content related to a note, a text or a filter.
 */
public class NoteQuery implements TBase<NoteQuery> {
    /**
     * The ids 1 to 3 and the types here must stay in step with the cases in read; the id, not the
     * name, identifies a field on the wire.
     */
    private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 1);
    private static final TField PLAIN_TEXT_FIELD_DESC = new TField("plainText", TType.STRING, (short) 2);
    private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 3);

    private String noteGuid;
    private String plainText;
    private NoteCountOptions filter;

    public NoteQuery() {
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    public String getPlainText() {
        return this.plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public boolean isSetPlainText() {
        return this.plainText != null;
    }

    public NoteCountOptions getFilter() {
        return this.filter;
    }

    public void setFilter(NoteCountOptions filter) {
        this.filter = filter;
    }

    public boolean isSetFilter() {
        return this.filter != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A field whose id matches but whose type differs is skipped and leaves the member
            // unchanged; for example, id 2 arriving as I32 leaves plainText as it was.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.noteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.plainText = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRUCT) {
                        // A fresh NoteCountOptions is filled before it is stored, so if its read
                        // throws, the previous filter stays in place.
                        NoteCountOptions filter = new NoteCountOptions();
                        filter.read(iprot);
                        this.filter = filter;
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
        // Each part is written only when non-null, so a query with nothing set encodes as the stop
        // marker alone.
        if (isSetNoteGuid()) {
            oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.noteGuid);
        }
        if (isSetPlainText()) {
            oprot.writeFieldBegin(PLAIN_TEXT_FIELD_DESC);
            oprot.writeString(this.plainText);
        }
        if (isSetFilter()) {
            oprot.writeFieldBegin(FILTER_FIELD_DESC);
            // The nested struct writes its own content inside this field.
            this.filter.write(oprot);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NoteQuery)) {
            return false;
        }
        NoteQuery that = (NoteQuery) other;
        // The same check repeats for each part: set-state must match, then the values compare; two
        // unset parts count as equal, while a null part against any non-null value is unequal.
        if (isSetNoteGuid() != that.isSetNoteGuid() || isSetNoteGuid() && !this.noteGuid.equals(that.noteGuid)) {
            return false;
        }
        if (isSetPlainText() != that.isSetPlainText() || isSetPlainText() && !this.plainText.equals(that.plainText)) {
            return false;
        }
        // The filter is compared through NoteCountOptions.equals.
        if (isSetFilter() != that.isSetFilter() || isSetFilter() && !this.filter.equals(that.filter)) {
            return false;
        }
        return true;
    }

    /**
     * The same constant for every instance, so it never contradicts equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
