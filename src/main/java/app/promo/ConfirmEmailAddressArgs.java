/*
 * Writes the confirmEmailAddress argument, the authentication token, as Thrift field 1 and then
 * STOP.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/**
 * The arguments of confirmEmailAddress.
 */
class ConfirmEmailAddressArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private final String authenticationToken;

    ConfirmEmailAddressArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void write(TProtocol oprot) throws TException {
        // Without a token only STOP is written, an empty argument struct that the reader sees as
        // having no token.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
        }
        oprot.writeFieldStop();
    }
}
