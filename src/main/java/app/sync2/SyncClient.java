/*
 * Client stub for one Thrift call, syncMessages. It writes the call with SyncMessagesArgs on a
 * single shared protocol and flushes the transport. It then reads the reply into
 * SyncMessagesResult and returns the value or throws the exception found there. Each call writes
 * and then reads synchronously, and an incrementing sequence id ties each reply to its request.
 */
package app.sync2;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;

import errors.EdamUserException;
import errors.EvernoteApiException;

import api.types.MessageRequest;
import api.types.MessageResponse;

public class SyncClient implements TServiceClient {
    protected TProtocol inputProtocol;

    protected TProtocol outputProtocol;

    protected int sequenceId;

    public SyncClient(TProtocol prot) {
        this.inputProtocol = prot;
        this.outputProtocol = prot;
    }

    public MessageResponse syncMessages(String authenticationToken, MessageRequest request) throws EdamUserException, EvernoteApiException, TException {
        // Message type 1 is a Thrift call, and the reply must echo this sequence id.
        this.sequenceId++;
        TMessage msg = new TMessage("syncMessages", (byte) 1, this.sequenceId);
        this.outputProtocol.writeMessageBegin(msg);
        new SyncMessagesArgs(authenticationToken, request).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage inMsg = this.inputProtocol.readMessageBegin();
        // Type 3 is a Thrift exception reply; the message end is consumed before the exception is
        // rethrown.
        if (inMsg.type == 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        }
        if (inMsg.seqid != this.sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "syncMessages failed: out of sequence response");
        }
        SyncMessagesResult result = new SyncMessagesResult();
        result.read22(this.inputProtocol);
        this.inputProtocol.readMessageEnd();
        // A successful result wins. Otherwise the stored exceptions are thrown in field order, and
        // a reply with none of them becomes a missing-result error.
        if (result.success != null) {
            return result.success;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "syncMessages failed: unknown result");
    }

    @Override // com.evernote.thrift.TServiceClient
    public TProtocol getOutputProtocol() {
        return this.outputProtocol;
    }
}
