/*
 * Decodes getUser's Thrift reply. read walks the fields until the stop marker, building a User
 * from struct field 0 and one of two error types from fields 1 and 2. Other fields are skipped by
 * wire type.
 */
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
    /**
     * Null when the reply carried only an error or nothing; if field 0 repeats, the last one wins.
     */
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
            // Each struct is built fresh and assigned only after its own read returns, so a
            // TException partway through leaves the earlier value in place.
            if (field.id == 0 && field.type == TType.STRUCT) {
                User value = new User();
                value.read(iprot);
                this.value = value;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                EvernoteApiException firstError = new EvernoteApiException();
                firstError.read(iprot);
                this.firstError = firstError;
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                EdamUserException secondError = new EdamUserException();
                secondError.read(iprot);
                this.secondError = secondError;
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }
}
