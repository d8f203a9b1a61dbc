package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

/**
 * The result of buildAuthenticationResultByAuthToken: the value in field 0, the declared exceptions in the fields after it.
 */
class BuildAuthResult {
    ItemPayload value;
    EvernoteApiException firstError;
    EdamUserException secondError;
    ClaimAlreadyLinkedException thirdError;

    BuildAuthResult(Object marker) {
    }

    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 0 && field.type == TType.STRUCT) {
                ItemPayload struct1 = new ItemPayload();
                struct1.read(iprot);
                this.value = struct1;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                EvernoteApiException struct2 = new EvernoteApiException();
                struct2.read(iprot);
                this.firstError = struct2;
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                EdamUserException struct3 = new EdamUserException();
                struct3.read(iprot);
                this.secondError = struct3;
            } else if (field.id == 3 && field.type == TType.STRUCT) {
                ClaimAlreadyLinkedException struct4 = new ClaimAlreadyLinkedException();
                struct4.read(iprot);
                this.thirdError = struct4;
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }
}
