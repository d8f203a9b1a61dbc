/*
 * Encodes a single optional locale string as Thrift field id 1, followed by the stop byte that
 * ends a struct.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class LocaleArgs {
    private static final TField LOCALE_FIELD_DESC;
    private String locale;

    static {
        LOCALE_FIELD_DESC = new TField("locale", TType.STRING, (short) 1);
    }

    public LocaleArgs(String locale) {
        super();
        this.locale = locale;
    }

    /**
     * A null locale yields an empty struct of just the stop byte. The cast means outputProtocol
     * must be a TBinaryProtocol, and any other protocol ends in a ClassCastException.
     */
    public void write(TProtocol outputProtocol) throws TException {
        Objects.requireNonNull(outputProtocol);
        if(locale != null) {
            outputProtocol.writeFieldBegin(LocaleArgs.LOCALE_FIELD_DESC);
            outputProtocol.writeString(this.locale);
        }

        // stop marker ending the struct
        ((TBinaryProtocol)outputProtocol).writeByte(((byte)0));
    }
}
