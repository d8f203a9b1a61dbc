/*
 * Serializes the four string arguments of completeTwoFactorAuthentication (token, one-time code,
 * device identifier and device description) as fields 1 to 4 of a Thrift struct. Each field is
 * written only when non-null, in ascending id order, and a STOP marker always closes the struct.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/**
 * The arguments of completeTwoFactorAuthentication.
 */
class CompleteTwoFactorRequest {
    /**
     * These ids fix the wire layout; readers in this package match fields by id, not by name.
     */
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField ONE_TIME_CODE_FIELD_DESC = new TField("oneTimeCode", TType.STRING, (short) 2);
    private static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", TType.STRING, (short) 3);
    private static final TField DEVICE_DESCRIPTION_FIELD_DESC = new TField("deviceDescription", TType.STRING, (short) 4);
    private final String authenticationToken;
    private final String oneTimeCode;
    private final String deviceIdentifier;
    private final String deviceDescription;

    CompleteTwoFactorRequest(String authenticationToken, String oneTimeCode, String deviceIdentifier, String deviceDescription) {
        this.authenticationToken = authenticationToken;
        this.oneTimeCode = oneTimeCode;
        this.deviceIdentifier = deviceIdentifier;
        this.deviceDescription = deviceDescription;
    }

    /**
     * A null argument is left out rather than sent empty. For example, with only the code set the
     * body holds field 2 and then STOP, and with all four null it holds STOP alone.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
        }
        if (this.oneTimeCode != null) {
            oprot.writeFieldBegin(ONE_TIME_CODE_FIELD_DESC);
            oprot.writeString(this.oneTimeCode);
        }
        if (this.deviceIdentifier != null) {
            oprot.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
            oprot.writeString(this.deviceIdentifier);
        }
        if (this.deviceDescription != null) {
            oprot.writeFieldBegin(DEVICE_DESCRIPTION_FIELD_DESC);
            oprot.writeString(this.deviceDescription);
        }
        oprot.writeFieldStop();
    }
}
