/*
 * Carries a list of TypeAheadSuggestion structs as Thrift field 1 and moves it to and from a
 * TProtocol. read rebuilds the list element by element, and write emits it only when it is
 * non-null. equals compares the lists element-wise through TypeAheadSuggestion.equals.
 */
package edam;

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
 * Search suggestions for typed text.
 */
public class TypeAheadResponse implements TBase<TypeAheadResponse> {
    private static final TField TYPE_AHEAD_SUGGESTIONS_FIELD_DESC = new TField("typeAheadSuggestions", TType.LIST, (short) 1);

    private List<TypeAheadSuggestion> typeAheadSuggestions;

    public TypeAheadResponse() {
    }

    public List<TypeAheadSuggestion> getTypeAheadSuggestions() {
        return this.typeAheadSuggestions;
    }

    public void setTypeAheadSuggestions(List<TypeAheadSuggestion> typeAheadSuggestions) {
        this.typeAheadSuggestions = typeAheadSuggestions;
    }

    public boolean isSetTypeAheadSuggestions() {
        return this.typeAheadSuggestions != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads field headers until STOP. A field with an unknown id, or id 1 with a type other
        // than LIST, is skipped whole so the rest of the stream stays aligned.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.LIST) {
                        TList header1 = iprot.readListBegin();
                        // Sized from the list header. Each element is a new TypeAheadSuggestion
                        // that reads its own fields up to its own STOP, and the finished list
                        // replaces any earlier value.
                        List<TypeAheadSuggestion> items2 = new ArrayList<>(header1.size);
                        for (int i4 = 0; i4 < header1.size; i4++) {
                            TypeAheadSuggestion struct5 = new TypeAheadSuggestion();
                            struct5.read(iprot);
                            TypeAheadSuggestion elem3 = struct5;
                            items2.add(elem3);
                        }
                        this.typeAheadSuggestions = items2;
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
        if (isSetTypeAheadSuggestions()) {
            oprot.writeFieldBegin(TYPE_AHEAD_SUGGESTIONS_FIELD_DESC);
            // The list header declares STRUCT elements and the count, and each suggestion then
            // writes its fields and its own stop marker.
            oprot.writeListBegin(new TList(TType.STRUCT, this.typeAheadSuggestions.size()));
            for (TypeAheadSuggestion elem6 : this.typeAheadSuggestions) {
                elem6.write(oprot);
            }
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TypeAheadResponse)) {
            return false;
        }
        TypeAheadResponse that = (TypeAheadResponse) other;
        // Two unset lists are equal, but an unset list never equals a set one, even an empty one.
        if (isSetTypeAheadSuggestions() != that.isSetTypeAheadSuggestions() || isSetTypeAheadSuggestions() && !this.typeAheadSuggestions.equals(that.typeAheadSuggestions)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The same value for every instance, so equal responses always share a hash code.
        return 0;
    }
}
