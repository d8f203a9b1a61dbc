/*
 * Decodes the Thrift reply of a call that returns no value. read loops over fields until the stop
 * marker and fills one of three error slots for struct fields 1, 2 and 3. No branch reads field 0,
 * so a field 0 on the wire is skipped like any unknown field.
 */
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
 * The result of unregisterForSyncPushNotifications: the value in field 0, the declared exceptions in the fields after it.
 */
class UnregisterSyncPushResult {
    /**
     * Each stays null unless its field arrives; more than one can be set if the reply carries
     * several.
     */
    EvernoteApiException firstError;
    EdamUserException secondError;
    ClaimAlreadyLinkedException thirdError;

    UnregisterSyncPushResult(Object marker) {
    }

    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // An id with the wrong wire type, such as field 1 sent as a string, is not decoded and
            // falls to skip.
            if (field.id == 1 && field.type == TType.STRUCT) {
                EvernoteApiException firstError = new EvernoteApiException();
                firstError.read(iprot);
                this.firstError = firstError;
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                EdamUserException secondError = new EdamUserException();
                secondError.read(iprot);
                this.secondError = secondError;
            } else if (field.id == 3 && field.type == TType.STRUCT) {
                ClaimAlreadyLinkedException thirdError = new ClaimAlreadyLinkedException();
                thirdError.read(iprot);
                this.thirdError = thirdError;
            } else {
                // Skipping by wire type keeps the reader at the next field header.
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }
}
