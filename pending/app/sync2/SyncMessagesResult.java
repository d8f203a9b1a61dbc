package app.sync2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

import api.types.MessageResponse;

import errors.EdamSystemException;
import errors.EdamUserException;

/**
 * Result struct: field 0 is success, field 1 the system exception, field 2 the user exception;
 * each must have type 12 (struct).
 */
class SyncMessagesResult {
    MessageResponse success;
    EdamSystemException systemException;
    EdamUserException userException;

    /**
     * Reads fields until a stop field (type 0). Unknown ids, or known ids with a wrong type, are
     * skipped so that the next field stays aligned.
     */
    public void read22(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == 0) {
                return;
            }
            short s = field.id;
            if (s != 0) {
                if (s != 1) {
                    if (s != 2) {
                        // Skipping consumes the whole value of the field, however deeply it nests,
                        // so the loop resumes at the next field header.
                        TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    } else if (b == 12) {
                        EdamUserException edamUserException = new EdamUserException();
                        this.userException = edamUserException;
                        edamUserException.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    }
                } else if (b == 12) {
                    EdamSystemException edamSystemException = new EdamSystemException();
                    this.systemException = edamSystemException;
                    edamSystemException.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (b == 12) {
                MessageResponse messageResponse = new MessageResponse();
                this.success = messageResponse;
                messageResponse.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            }
        }
    }
}
