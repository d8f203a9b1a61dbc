/*
 * Carries one optional string, the prefix, and moves it to and from a Thrift protocol as field 1.
 * The field counts as set when non-null, so write sends it only then. equals treats two null
 * prefixes as equal.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Finds contacts by a name prefix.
 */
public class ContactQuery implements TBase<ContactQuery> {
    private static final TField PREFIX_FIELD_DESC = new TField("prefix", TType.STRING, (short) 1);

    private String prefix;

    public ContactQuery() {
    }

    public String getPrefix() {
        return this.prefix;
    }

    /**
     * Passing null clears the field, and write will then omit it.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean isSetPrefix() {
        return this.prefix != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads headers until the stop marker. Field 1 is taken only when its type is STRING;
        // every other field, and field 1 under another type, is skipped.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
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
        if (isSetPrefix()) {
            oprot.writeFieldBegin(PREFIX_FIELD_DESC);
            oprot.writeString(this.prefix);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ContactQuery)) {
            return false;
        }
        ContactQuery that = (ContactQuery) other;
        // The strings are compared with String.equals only when both are non-null, so a null
        // prefix differs from any non-null one.
        if (isSetPrefix() != that.isSetPrefix() || isSetPrefix() && !this.prefix.equals(that.prefix)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Constant for every instance, which matches equals.
        return 0;
    }
}
