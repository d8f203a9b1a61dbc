/*
 * Decodes the Thrift reply of a workspace update. Field 0 carries the updated WorkspaceRecord and
 * fields 1 to 3 carry one of three exception structs. read loops over field headers until STOP,
 * matches each by id and struct type, and skips the rest. No kind check applies, so a field-0
 * struct is always kept.
 */
package app.promo;

import app.model.WorkspaceRecord;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

/**
 * The result of updateWorkspace: the value in field 0, the declared exceptions in the fields after it.
 */
class WorkspaceUpdateResult {
    /**
     * Null after read unless field 0 arrived as a struct; if it and every exception field are
     * null, the reply held none of the four.
     */
    WorkspaceRecord success;
    EvernoteApiException apiException;
    EdamUserException userException;
    ClaimAlreadyLinkedException claimException;

    WorkspaceUpdateResult(Object marker) {
    }

    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Each branch builds a fresh struct that reads its own fields from the same stream,
            // then assigns it, so a repeated id keeps the last value.
            if (field.id == 0 && field.type == TType.STRUCT) {
                WorkspaceRecord success = new WorkspaceRecord();
                success.read(iprot);
                this.success = success;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                EvernoteApiException apiException = new EvernoteApiException();
                apiException.read(iprot);
                this.apiException = apiException;
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                EdamUserException userException = new EdamUserException();
                userException.read(iprot);
                this.userException = userException;
            } else if (field.id == 3 && field.type == TType.STRUCT) {
                ClaimAlreadyLinkedException claimException = new ClaimAlreadyLinkedException();
                claimException.read(iprot);
                this.claimException = claimException;
            } else {
                // Skipping keeps fields with unknown ids or unexpected types, such as id 0 sent as
                // a list, from breaking the reads of later fields.
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }
}
