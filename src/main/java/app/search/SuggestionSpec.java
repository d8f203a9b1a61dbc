/*
 * Holds a Thrift struct with one optional i32 field, maxTypeAheadSuggestions at id 1, and
 * serializes it over a TProtocol. Because an int cannot be null, a separate flag records whether
 * the value was set. The setter raises the flag, read raises it through the setter, and write
 * emits the field only when the flag is raised, followed by the stop marker.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Which search suggestions a request returns: at most maxTypeAheadSuggestions of them, when set.
 */
public class SuggestionSpec implements TBase<SuggestionSpec> {
    private static final TField MAX_TYPE_AHEAD_SUGGESTIONS_FIELD_DESC = new TField("maxTypeAheadSuggestions", TType.I32, (short) 1);

    private int maxTypeAheadSuggestions;
    /**
     * Stays false until setMaxTypeAheadSuggestions runs, so an explicitly set 0 is told apart from
     * the default 0.
     */
    private boolean maxTypeAheadSuggestionsIsSet;

    public SuggestionSpec() {
    }

    public int getMaxTypeAheadSuggestions() {
        return this.maxTypeAheadSuggestions;
    }

    public void setMaxTypeAheadSuggestions(int maxTypeAheadSuggestions) {
        this.maxTypeAheadSuggestions = maxTypeAheadSuggestions;
        this.maxTypeAheadSuggestionsIsSet = true;
    }

    public boolean isSetMaxTypeAheadSuggestions() {
        return this.maxTypeAheadSuggestionsIsSet;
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
                    if (field.type == TType.I32) {
                        // Going through the setter rather than the field also marks the value as
                        // set.
                        setMaxTypeAheadSuggestions(iprot.readI32());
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
        if (isSetMaxTypeAheadSuggestions()) {
            oprot.writeFieldBegin(MAX_TYPE_AHEAD_SUGGESTIONS_FIELD_DESC);
            oprot.writeI32(this.maxTypeAheadSuggestions);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SuggestionSpec)) {
            return false;
        }
        SuggestionSpec that = (SuggestionSpec) other;
        // Both the flag and the value must match, so an unset instance and one set to 0 are not
        // equal.
        return this.maxTypeAheadSuggestionsIsSet == that.maxTypeAheadSuggestionsIsSet
                && this.maxTypeAheadSuggestions == that.maxTypeAheadSuggestions;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
