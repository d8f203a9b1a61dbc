/*
 * Parses a Thrift binary result struct whose fields 1, 2 and 3 each carry one of three error
 * structs, stored in firstPart, secondPart and thirdPart. It is read-only and has no value field,
 * so a caller learns which, if any, of the three were present by checking them for null after read
 * returns.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class ResponseBody {
    errors.EvernoteApiException firstPart;
    errors.EdamUserException secondPart;
    errors.ClaimAlreadyLinkedException thirdPart;

    ResponseBody() {
    }

    /**
     * Loops until the stop marker. An unknown id, or a known id with a non-struct type, is
     * skipped, and a repeated id replaces the earlier object. Each error object is stored before
     * its own read runs, so a failure inside that read leaves a partly filled object in place.
     */
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == TType.STOP) {
                return;
            }
            switch (field.id) {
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
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
