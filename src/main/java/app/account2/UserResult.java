package app.account2;

import app.account.User;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.EdamUserException;
import errors.EvernoteApiException;

/**
 * The result of getUser: the value in field 0, the declared exceptions in the fields after it.
 */
class UserResult {
    User value;
    EvernoteApiException firstError;
    EdamUserException secondError;

    UserResult(Object marker) {
    }

    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 0 && field.type == TType.STRUCT) {
                User struct1 = new User();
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
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }
}
