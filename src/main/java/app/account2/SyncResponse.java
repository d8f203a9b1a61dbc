/*
 * Parses a Thrift binary result struct carrying a boolean in field 0 and up to three error structs
 * in fields 1 to 3. Because a boolean defaults to false, a one-slot isset array records whether
 * field 0 actually arrived, and isSetEnabled exposes that flag. Fields not on the wire keep their
 * defaults: enabled stays false and the errors stay null.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class SyncResponse {
    boolean enabled;
    errors.EvernoteApiException firstPart;
    errors.EdamUserException secondPart;
    errors.ClaimAlreadyLinkedException thirdPart;
    /**
     * Slot 0 belongs to enabled. The array is allocated in the constructor, so isSetEnabled needs
     * no null check.
     */
    private boolean[] __isset_vector;

    SyncResponse() {
        this.__isset_vector = new boolean[1];
    }

    public boolean isSetEnabled() {
        return this.__isset_vector[0];
    }

    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == TType.STOP) {
                return;
            }
            switch (field.id) {
                // The flag is raised only when the value is actually read as BOOL; a field 0 of
                // another type is skipped and leaves isSetEnabled false.
                case 0:
                    if (b != TType.BOOL) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.enabled = iprot.readBool();
                        this.__isset_vector[0] = true;
                        break;
                    }
                // The error fields follow the same rules as in ResponseBody: each is stored before
                // it is read, skipped on a wrong type and replaced if repeated.
                case 1:
                    if (b != TType.STRUCT) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        break;
                    } else {
                        errors.EvernoteApiException evernoteApiException = new errors.EvernoteApiException();
                        this.firstPart = evernoteApiException;
                        evernoteApiException.read(iprot);
                        break;
                    }
                case 2:
                    if (b != TType.STRUCT) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        break;
                    } else {
                        errors.EdamUserException edamUserException = new errors.EdamUserException();
                        this.secondPart = edamUserException;
                        edamUserException.read(iprot);
                        break;
                    }
                case 3:
                    if (b != TType.STRUCT) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        break;
                    } else {
                        errors.ClaimAlreadyLinkedException claimAlreadyLinkedException = new errors.ClaimAlreadyLinkedException();
                        this.thirdPart = claimAlreadyLinkedException;
                        claimAlreadyLinkedException.read(iprot);
                        break;
                    }
                // Unknown ids are skipped, so a peer that sends extra fields does not break
                // parsing.
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
