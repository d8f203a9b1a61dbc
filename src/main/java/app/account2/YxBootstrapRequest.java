/*
 * Encodes getYXBootstrapInfo's locale argument as string field 1, followed by the stop marker.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/**
 * The arguments of getYXBootstrapInfo.
 */
class YxBootstrapRequest {
    private static final TField LOCALE_FIELD_DESC = new TField("locale", TType.STRING, (short) 1);
    private final String locale;

    YxBootstrapRequest(String locale) {
        this.locale = locale;
    }

    public void write(TProtocol oprot) throws TException {
        // With a null locale only the stop marker goes out, and the field is absent from the
        // message.
        if (this.locale != null) {
            oprot.writeFieldBegin(LOCALE_FIELD_DESC);
            oprot.writeString(this.locale);
        }
        // Written on both paths, so the struct is always terminated.
        oprot.writeFieldStop();
    }
}
