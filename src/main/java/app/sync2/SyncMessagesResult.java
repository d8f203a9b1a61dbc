/*
 * Holds the decoded reply to syncMessages. Field 0 carries the MessageResponse, field 1 the
 * exception stored as systemException and field 2 the one stored as userException. SyncClient
 * reads it after the message header and checks the three fields in that order.
 */
package app.sync2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import api.types.MessageResponse;

import errors.EdamUserException;
import errors.EvernoteApiException;

class SyncMessagesResult {
    MessageResponse success;
    EdamUserException systemException;
    EvernoteApiException userException;

    /**
     * Reads fields until the stop marker. A field with an unknown id or an unexpected type is
     * passed over with TProtocolUtil.skip so reading stays aligned with the stream. A repeated id
     * replaces the earlier value.
     */
    public void read22(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == TType.STOP) {
                return;
            }
            short s = field.id;
            if (s != 0) {
                if (s != 1) {
                    if (s != 2) {
                        TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    } else if (b == TType.STRUCT) {
                        EvernoteApiException edamUserException = new EvernoteApiException();
                        this.userException = edamUserException;
                        edamUserException.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    }
                } else if (b == TType.STRUCT) {
                    EdamUserException edamSystemException = new EdamUserException();
                    this.systemException = edamSystemException;
                    edamSystemException.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (b == TType.STRUCT) {
                // Each known field is stored before it is read, so if reading fails the partly
                // filled object stays attached.
                MessageResponse messageResponse = new MessageResponse();
                this.success = messageResponse;
                messageResponse.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            }
        }
    }
}
