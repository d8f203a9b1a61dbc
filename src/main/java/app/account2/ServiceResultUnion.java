/*
 * Decodes a Thrift reply struct shared by two calls. read loops over fields until the stop marker.
 * It keeps field 0 as account limits only when kind is 0, and keeps fields 1 and 2 as the two
 * error types. Anything else, including field 0 under another kind, is skipped so the stream stays
 * aligned.
 */
package app.account2;

import app.account.AccountLimits;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.EdamUserException;
import errors.EvernoteApiException;

/**
 * The result of getAccountLimits and revokeLongSession: the value in field 0, the declared exceptions in the fields after it.
 * kind selects what field 0 holds.
 */
class ServiceResultUnion {
    /**
     * Fixed at construction; any value other than 0 leaves value null and skips field 0.
     */
    final int kind;
    AccountLimits value;
    EvernoteApiException firstError;
    EdamUserException secondError;

    ServiceResultUnion(Object marker, int kind) {
        this.kind = kind;
    }

    /**
     * A field the reply did not carry stays null, and a repeated id replaces the earlier object.
     */
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Id, wire type and kind must all match; a struct under an unexpected id or type falls
            // through to skip.
            if (field.id == 0 && field.type == TType.STRUCT && this.kind == 0) {
                AccountLimits value = new AccountLimits();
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
                // skip consumes the whole value by its wire type, so the next readFieldBegin
                // starts at a field header.
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }
}
