package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.EdamUserException;
import errors.EvernoteApiException;

/**
 * The result of sendAppFeedback: the value in field 0, the declared exceptions in the fields after it.
 */
class FeedbackResult {
    EvernoteApiException apiException;
    EdamUserException userException;

    FeedbackResult(Object marker) {
    }

    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRUCT) {
                EvernoteApiException struct1 = new EvernoteApiException();
                struct1.read(iprot);
                this.apiException = struct1;
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                EdamUserException struct2 = new EdamUserException();
                struct2.read(iprot);
                this.userException = struct2;
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }
}
