/*
 * Holds one optional string, suggestionText, and serialises it as Thrift field 1 of type STRING. A
 * null text means the field is unset, and only a set text is written.
 */
package edam;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * One search suggestion.
 */
public class TypeAheadSuggestion implements TBase<TypeAheadSuggestion> {
    private static final TField SUGGESTION_TEXT_FIELD_DESC = new TField("suggestionText", TType.STRING, (short) 1);

    private String suggestionText;

    public TypeAheadSuggestion() {
    }

    public String getSuggestionText() {
        return this.suggestionText;
    }

    public void setSuggestionText(String suggestionText) {
        this.suggestionText = suggestionText;
    }

    public boolean isSetSuggestionText() {
        return this.suggestionText != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads field headers until STOP. Other ids, or id 1 with a non-STRING type, are skipped
        // so unknown or mistyped fields do not end the read early.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.suggestionText = iprot.readString();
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
        if (isSetSuggestionText()) {
            oprot.writeFieldBegin(SUGGESTION_TEXT_FIELD_DESC);
            oprot.writeString(this.suggestionText);
        }
        // The stop marker ends the struct even when no field was written, so an unset suggestion
        // writes only that marker.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TypeAheadSuggestion)) {
            return false;
        }
        TypeAheadSuggestion that = (TypeAheadSuggestion) other;
        // Unset texts on both sides count as equal. Otherwise both must be set and String.equals
        // must agree, so "cat" and "Cat" differ.
        if (isSetSuggestionText() != that.isSetSuggestionText() || isSetSuggestionText() && !this.suggestionText.equals(that.suggestionText)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Constant for every instance, which keeps equal suggestions on equal hash codes.
        return 0;
    }
}
