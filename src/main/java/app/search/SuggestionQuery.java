/*
 * Holds a Thrift struct with two optional fields, a nested NoteCountOptions at id 1 and a string
 * prefix at id 2, and moves it to and from a TProtocol. read loops over incoming fields until the
 * stop marker. It stores each known id whose wire type matches and skips anything else, so unknown
 * or mistyped fields are dropped without failing. write emits only the non-null fields, in id
 * order, then the stop marker, so a null field round-trips as absent.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

/**
 * The text search suggestions are made for: the typed prefix, and the filter of the notes it is looked up in.
 */
public class SuggestionQuery implements TBase<SuggestionQuery> {
    /**
     * Each descriptor gives the name, wire type and id that write emits, and the ids must match
     * the case labels in read.
     */
    private static final TField CONTEXT_FILTER_FIELD_DESC = new TField("contextFilter", TType.STRUCT, (short) 1);
    private static final TField PREFIX_FIELD_DESC = new TField("prefix", TType.STRING, (short) 2);

    private NoteCountOptions contextFilter;
    private String prefix;

    public SuggestionQuery() {
    }

    public NoteCountOptions getContextFilter() {
        return this.contextFilter;
    }

    public void setContextFilter(NoteCountOptions contextFilter) {
        this.contextFilter = contextFilter;
    }

    public boolean isSetContextFilter() {
        return this.contextFilter != null;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean isSetPrefix() {
        return this.prefix != null;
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
                    // A field with id 1 but another wire type is skipped, which leaves
                    // contextFilter unchanged.
                    if (field.type == TType.STRUCT) {
                        // The nested struct is read into a fresh instance before it is assigned,
                        // so a read that throws partway leaves the earlier value in place.
                        NoteCountOptions contextFilter = new NoteCountOptions();
                        contextFilter.read(iprot);
                        this.contextFilter = contextFilter;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.prefix = iprot.readString();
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
        if (isSetContextFilter()) {
            oprot.writeFieldBegin(CONTEXT_FILTER_FIELD_DESC);
            this.contextFilter.write(oprot);
        }
        if (isSetPrefix()) {
            oprot.writeFieldBegin(PREFIX_FIELD_DESC);
            oprot.writeString(this.prefix);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SuggestionQuery)) {
            return false;
        }
        SuggestionQuery that = (SuggestionQuery) other;
        return Objects.equals(this.contextFilter, that.contextFilter) && Objects.equals(this.prefix, that.prefix);
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which agrees with equals for any pair.
        return 0;
    }
}
