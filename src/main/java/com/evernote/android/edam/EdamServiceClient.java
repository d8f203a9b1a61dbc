package com.evernote.android.edam;

import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

/**
 * What the service's clients share: one call at a time goes out as a message with its arguments,
 * and its reply comes back as a result whose field 0 is the value and fields 1 to 3 the
 * exceptions the call declares.
 */
public abstract class EdamServiceClient implements TServiceClient {
    protected TProtocol inputProtocol;
    protected TProtocol outputProtocol;
    /** The id of the latest call; the reply must carry the same. */
    protected int seqId;

    protected EdamServiceClient(TProtocol inputProtocol, TProtocol outputProtocol) {
        this.inputProtocol = inputProtocol;
        this.outputProtocol = outputProtocol;
    }

    @Override
    public TProtocol getOutputProtocol() {
        return this.outputProtocol;
    }

    /** Writes one call (message type 1) with its arguments and sends it. */
    protected void send(String methodName, TBase<?> args) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage(methodName, (byte) 1, ++this.seqId));
        args.write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
    }

    /**
     * Reads the reply to the latest call into result. An exception reply (type 3) is thrown as it
     * came; a reply to another call fails as out of sequence.
     */
    protected void receive(String methodName, TBase<?> result) throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, methodName + " failed: out of sequence response");
        }
        result.read(this.inputProtocol);
        this.inputProtocol.readMessageEnd();
    }

    /** The exceptions a call declares, in fields 1 to 3 of its result. */
    public abstract static class Result {
        private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", TType.STRUCT, (short) 1);
        private static final TField SYSTEM_EXCEPTION_FIELD_DESC = new TField("systemException", TType.STRUCT, (short) 2);
        private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", TType.STRUCT, (short) 3);
        public EvernoteApiException userException;
        public EdamUserException systemException;
        public ClaimAlreadyLinkedException notFoundException;

        /** Reads fields 1 to 3 into their exception; false for any other field. */
        protected boolean readException(TField field, TProtocol iprot) throws TException {
            if (field.type != TType.STRUCT) {
                return false;
            }
            switch (field.id) {
                case 1:
                    this.userException = new EvernoteApiException();
                    this.userException.read(iprot);
                    return true;
                case 2:
                    this.systemException = new EdamUserException();
                    this.systemException.read(iprot);
                    return true;
                case 3:
                    this.notFoundException = new ClaimAlreadyLinkedException();
                    this.notFoundException.read(iprot);
                    return true;
                default:
                    return false;
            }
        }

        protected void writeExceptions(TProtocol oprot) throws TException {
            if (this.userException != null) {
                oprot.writeFieldBegin(USER_EXCEPTION_FIELD_DESC);
                this.userException.write(oprot);
            }
            if (this.systemException != null) {
                oprot.writeFieldBegin(SYSTEM_EXCEPTION_FIELD_DESC);
                this.systemException.write(oprot);
            }
            if (this.notFoundException != null) {
                oprot.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD_DESC);
                this.notFoundException.write(oprot);
            }
        }

        /** Throws the first exception the reply set, if any. */
        public void throwException() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
            if (this.userException != null) {
                throw this.userException;
            }
            if (this.systemException != null) {
                throw this.systemException;
            }
            if (this.notFoundException != null) {
                throw this.notFoundException;
            }
        }
    }
}
