/*
 * A blocking client for a message-store service. Each remote call is a public method that runs
 * send_X and then recv_X on the calling thread. send_X fills an X_args struct and passes it with
 * the method name to the inherited send. recv_X fills an X_result through the inherited receive,
 * then returns its success value or has the result raise the error the reply carried. The nested
 * args and result classes serialise themselves: optional fields are written only when present, and
 * unexpected or unknown fields are skipped on read.
 */
package app.message;

import com.evernote.android.edam.EdamServiceClient;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import message.ThreadCreateResult;

/**
 * Client of the message store: threads, messages, participants and message sync.
 */
public class MessageStoreClient extends EdamServiceClient {

    /**
     * Uses one protocol for both requests and replies.
     */
    public MessageStoreClient(TProtocol protocol) {
        super(protocol, protocol);
    }

    /**
     * The first protocol goes to the base class as the input side and the second as the output
     * side.
     */
    public MessageStoreClient(TProtocol inputProtocol, TProtocol outputProtocol) {
        super(inputProtocol, outputProtocol);
    }

    /**
     * Blocks for one round trip. send_getSyncChunk writes the request, then recv_getSyncChunk
     * waits for the reply and decodes it. Exceptions from either step reach the caller unchanged.
     */
    public SyncChunk getSyncChunk(String authenticationToken, SyncChunkFilter filter) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getSyncChunk(authenticationToken, filter);
        return recv_getSyncChunk();
    }

    public void send_getSyncChunk(String authenticationToken, SyncChunkFilter filter) throws TException {
        getSyncChunk_args args = new getSyncChunk_args();
        // A null token or filter is not rejected here. The args struct simply leaves that field
        // out of the request.
        args.authenticationToken = authenticationToken;
        args.filter = filter;
        // The method name given here is the one the service dispatches on, and recv_getSyncChunk
        // passes the same name to receive for the reply.
        send("getSyncChunk", args);
    }

    public SyncChunk recv_getSyncChunk() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getSyncChunk_result result = new getSyncChunk_result();
        // receive, inherited from EdamServiceClient, reads the reply into result.
        // getSyncChunk_result.read below is what decodes its fields.
        receive("getSyncChunk", result);
        // A non-null SyncChunk means the call succeeded, and it is returned exactly as decoded.
        if (result.isSetSuccess()) {
            return result.success;
        }
        // throwException lets the result raise whatever declared error the reply held. If it
        // returns normally, the reply carried neither a value nor an error, so MISSING_RESULT is
        // thrown instead.
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSyncChunk failed: unknown result");
    }

    /** The arguments of getSyncChunk. */
    public static class getSyncChunk_args implements TBase<getSyncChunk_args> {
        /**
         * Field ids 1 and 2 and their types form the wire contract with the service and must match
         * the ids handled in read.
         */
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 2);
        /**
         * Public fields that send_getSyncChunk sets directly. Null means the field is left out of
         * the request.
         */
        public String authenticationToken;
        public SyncChunkFilter filter;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetFilter() {
            return this.filter != null;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            // Reads until the STOP marker. A field with a known id but an unexpected type is
            // skipped rather than read, as is any unknown id.
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRUCT) {
                            // The filter is stored only after its read returns, so if reading it
                            // throws, the field keeps its earlier value.
                            SyncChunkFilter filter = new SyncChunkFilter();
                            filter.read(iprot);
                            this.filter = filter;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            // Only present fields are written, in id order, and the stop marker closes the struct.
            if (isSetAuthenticationToken()) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            if (isSetFilter()) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getSyncChunk. */
    public static class getSyncChunk_result extends Result implements TBase<getSyncChunk_result> {
        /**
         * Id 0 is the success slot of a reply. Error fields use other ids, which the inherited
         * Result handles.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SyncChunk success;

        public boolean isSetSuccess() {
            return this.success != null;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == TType.STRUCT) {
                            SyncChunk success = new SyncChunk();
                            success.read(iprot);
                            this.success = success;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        // Any id other than 0 is offered to readException from Result. When it
                        // does not take the field, the field is skipped so the fields after it
                        // still line up.
                        if (!readException(field, iprot)) {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
            }
            // Error fields follow the success value and come before the stop marker.
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    /**
     * Sends a Message2 and returns the Message2 the service sends back. The returned object is
     * built fresh from the reply and is not the one passed in.
     */
    public Message2 sendMessage(String authenticationToken, Message2 message) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_sendMessage(authenticationToken, message);
        return recv_sendMessage();
    }

    public void send_sendMessage(String authenticationToken, Message2 message) throws TException {
        sendMessage_args args = new sendMessage_args();
        args.authenticationToken = authenticationToken;
        // The caller's Message2 is stored as given and serialised through its own write when the
        // args are written.
        args.message = message;
        send("sendMessage", args);
    }

    public Message2 recv_sendMessage() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        sendMessage_result result = new sendMessage_result();
        receive("sendMessage", result);
        // A decoded Message2 is returned. Otherwise the reply's error is raised, or MISSING_RESULT
        // if there was none.
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "sendMessage failed: unknown result");
    }

    /** The arguments of sendMessage. */
    public static class sendMessage_args implements TBase<sendMessage_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public Message2 message;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetMessage() {
            return this.message != null;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            // Reads until STOP. The token is accepted only as a STRING and the message only as a
            // STRUCT, and anything else is skipped.
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRUCT) {
                            // A nested Message2 reads itself from the same protocol up to its own
                            // STOP marker before this loop continues, and it is stored only once
                            // that read returns.
                            Message2 message = new Message2();
                            message.read(iprot);
                            this.message = message;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetAuthenticationToken()) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            // When message is null, the request carries only the token, or nothing at all if the
            // token is null too.
            if (isSetMessage()) {
                oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
                this.message.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of sendMessage. */
    public static class sendMessage_result extends Result implements TBase<sendMessage_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Message2 success;

        public boolean isSetSuccess() {
            return this.success != null;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == TType.STRUCT) {
                            // Each time read runs, the reply's Message2 is decoded into a new
                            // object.
                            Message2 success = new Message2();
                            success.read(iprot);
                            this.success = success;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        if (!readException(field, iprot)) {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
            }
            // Any error the result holds is written between the success field and the stop marker.
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    /**
     * Creates a thread from the given ThreadDetails and returns the ThreadCreateResult the service
     * replies with.
     */
    public ThreadCreateResult createMessageThread(String authenticationToken, ThreadDetails threadDetails) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_createMessageThread(authenticationToken, threadDetails);
        return recv_createMessageThread();
    }

    public void send_createMessageThread(String authenticationToken, ThreadDetails threadDetails) throws TException {
        createMessageThread_args args = new createMessageThread_args();
        args.authenticationToken = authenticationToken;
        args.threadDetails = threadDetails;
        // The name sent here must match the one recv_createMessageThread passes to receive.
        send("createMessageThread", args);
    }

    public ThreadCreateResult recv_createMessageThread() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        createMessageThread_result result = new createMessageThread_result();
        receive("createMessageThread", result);
        // Success is a non-null ThreadCreateResult. An empty reply falls through to throwException
        // and then to MISSING_RESULT.
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        // The message names the call, so a failure shows which call got an empty reply.
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "createMessageThread failed: unknown result");
    }

    /** The arguments of createMessageThread. */
    public static class createMessageThread_args implements TBase<createMessageThread_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField THREAD_DETAILS_FIELD_DESC = new TField("threadDetails", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public ThreadDetails threadDetails;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetThreadDetails() {
            return this.threadDetails != null;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRUCT) {
                            // ThreadDetails decodes its own struct. A field 2 of another type is
                            // skipped, and threadDetails keeps whatever it held before.
                            ThreadDetails threadDetails = new ThreadDetails();
                            threadDetails.read(iprot);
                            this.threadDetails = threadDetails;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetAuthenticationToken()) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            if (isSetThreadDetails()) {
                oprot.writeFieldBegin(THREAD_DETAILS_FIELD_DESC);
                this.threadDetails.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of createMessageThread. */
    public static class createMessageThread_result extends Result implements TBase<createMessageThread_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ThreadCreateResult success;

        public boolean isSetSuccess() {
            return this.success != null;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == TType.STRUCT) {
                            // The decoded ThreadCreateResult is assigned only after its read
                            // completes.
                            ThreadCreateResult success = new ThreadCreateResult();
                            success.read(iprot);
                            this.success = success;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        if (!readException(field, iprot)) {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
            }
            // Errors are written after success, in the same place as in the other results.
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    /**
     * Both ids are primitives and are always sent. The token is left out of the request when it is
     * null.
     */
    public long updateReadStatus(String authenticationToken, long threadId, long messageId) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_updateReadStatus(authenticationToken, threadId, messageId);
        return recv_updateReadStatus();
    }

    public void send_updateReadStatus(String authenticationToken, long threadId, long messageId) throws TException {
        updateReadStatus_args args = new updateReadStatus_args();
        args.authenticationToken = authenticationToken;
        args.threadId = threadId;
        // Raising the flag is required. write sends a primitive only when its flag is set, so
        // without this call threadId would be missing from the request even though it holds a
        // value.
        args.setThreadIdIsSet(true);
        args.messageId = messageId;
        // The same applies to messageId. A messageId of 0 is still sent, because the flag, not the
        // value, decides.
        args.setMessageIdIsSet(true);
        send("updateReadStatus", args);
    }

    public long recv_updateReadStatus() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        updateReadStatus_result result = new updateReadStatus_result();
        receive("updateReadStatus", result);
        // Presence comes from the isset flag rather than the value, so a reply of 0 is returned as
        // 0 and is not treated as missing.
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateReadStatus failed: unknown result");
    }

    /** The arguments of updateReadStatus. */
    public static class updateReadStatus_args implements TBase<updateReadStatus_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField THREAD_ID_FIELD_DESC = new TField("threadId", TType.I64, (short) 2);
        private static final TField MESSAGE_ID_FIELD_DESC = new TField("messageId", TType.I64, (short) 3);
        public String authenticationToken;
        public long threadId;
        public long messageId;
        /**
         * Slot 0 flags threadId and slot 1 flags messageId. The token needs no slot, because null
         * already marks it absent.
         */
        private boolean[] __isset_vector = new boolean[2];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetThreadId() {
            return this.__isset_vector[0];
        }

        public void setThreadIdIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetMessageId() {
            return this.__isset_vector[1];
        }

        public void setMessageIdIsSet(boolean value) {
            this.__isset_vector[1] = value;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.I64) {
                            this.threadId = iprot.readI64();
                            // The flag is raised only after a matching I64 is read, so a request
                            // without field 2 leaves threadId absent.
                            setThreadIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.I64) {
                            this.messageId = iprot.readI64();
                            setMessageIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetAuthenticationToken()) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            // threadId and messageId are written as I64 fields 2 and 3, and only when their flags
            // are set.
            if (isSetThreadId()) {
                oprot.writeFieldBegin(THREAD_ID_FIELD_DESC);
                oprot.writeI64(this.threadId);
            }
            if (isSetMessageId()) {
                oprot.writeFieldBegin(MESSAGE_ID_FIELD_DESC);
                oprot.writeI64(this.messageId);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of updateReadStatus. */
    public static class updateReadStatus_result extends Result implements TBase<updateReadStatus_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I64, (short) 0);
        public long success;
        /**
         * One slot for the long success value, which has no null to mark it absent.
         */
        private boolean[] __isset_vector = new boolean[1];

        public boolean isSetSuccess() {
            return this.__isset_vector[0];
        }

        public void setSuccessIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == TType.I64) {
                            this.success = iprot.readI64();
                            // Only this line can make isSetSuccess true. A reply that holds only
                            // an error leaves it false, so recv_updateReadStatus goes on to
                            // throwException.
                            setSuccessIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        if (!readException(field, iprot)) {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI64(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    /**
     * Takes the same arguments and returns the same type as updateReadStatus. Only the method name
     * and the struct classes differ.
     */
    public long updateDeleteStatus(String authenticationToken, long threadId, long messageId) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_updateDeleteStatus(authenticationToken, threadId, messageId);
        return recv_updateDeleteStatus();
    }

    public void send_updateDeleteStatus(String authenticationToken, long threadId, long messageId) throws TException {
        updateDeleteStatus_args args = new updateDeleteStatus_args();
        args.authenticationToken = authenticationToken;
        args.threadId = threadId;
        // Both flag calls here matter for the same reason as in send_updateReadStatus.
        args.setThreadIdIsSet(true);
        args.messageId = messageId;
        args.setMessageIdIsSet(true);
        send("updateDeleteStatus", args);
    }

    public long recv_updateDeleteStatus() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        updateDeleteStatus_result result = new updateDeleteStatus_result();
        receive("updateDeleteStatus", result);
        // Once its flag is set, a success value of any size or sign is returned as it is.
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateDeleteStatus failed: unknown result");
    }

    /** The arguments of updateDeleteStatus. */
    public static class updateDeleteStatus_args implements TBase<updateDeleteStatus_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField THREAD_ID_FIELD_DESC = new TField("threadId", TType.I64, (short) 2);
        private static final TField MESSAGE_ID_FIELD_DESC = new TField("messageId", TType.I64, (short) 3);
        public String authenticationToken;
        public long threadId;
        public long messageId;
        /**
         * Two slots: 0 for threadId and 1 for messageId.
         */
        private boolean[] __isset_vector = new boolean[2];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetThreadId() {
            return this.__isset_vector[0];
        }

        public void setThreadIdIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetMessageId() {
            return this.__isset_vector[1];
        }

        public void setMessageIdIsSet(boolean value) {
            this.__isset_vector[1] = value;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.I64) {
                            // threadId is read only when field 2 arrives as I64, and its flag is
                            // then raised alongside it.
                            this.threadId = iprot.readI64();
                            setThreadIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.I64) {
                            this.messageId = iprot.readI64();
                            setMessageIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetAuthenticationToken()) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            // Flagged ids are written as I64 fields 2 and 3, after the token and before the stop
            // marker.
            if (isSetThreadId()) {
                oprot.writeFieldBegin(THREAD_ID_FIELD_DESC);
                oprot.writeI64(this.threadId);
            }
            if (isSetMessageId()) {
                oprot.writeFieldBegin(MESSAGE_ID_FIELD_DESC);
                oprot.writeI64(this.messageId);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of updateDeleteStatus. */
    public static class updateDeleteStatus_result extends Result implements TBase<updateDeleteStatus_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I64, (short) 0);
        public long success;
        /**
         * A single slot for the long success value.
         */
        private boolean[] __isset_vector = new boolean[1];

        public boolean isSetSuccess() {
            return this.__isset_vector[0];
        }

        public void setSuccessIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == TType.I64) {
                            this.success = iprot.readI64();
                            // Raising the flag here is what lets recv_updateDeleteStatus return
                            // the value rather than fall through to the error path.
                            setSuccessIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        if (!readException(field, iprot)) {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI64(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    /**
     * Sends a ThreadParticipantsUpdate and returns the AddParticipantsResult decoded from the
     * reply.
     */
    public AddParticipantsResult updateParticipants(String authenticationToken, ThreadParticipantsUpdate update) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_updateParticipants(authenticationToken, update);
        return recv_updateParticipants();
    }

    public void send_updateParticipants(String authenticationToken, ThreadParticipantsUpdate update) throws TException {
        updateParticipants_args args = new updateParticipants_args();
        args.authenticationToken = authenticationToken;
        // A null update is left out of the request rather than rejected.
        args.update = update;
        send("updateParticipants", args);
    }

    public AddParticipantsResult recv_updateParticipants() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        updateParticipants_result result = new updateParticipants_result();
        receive("updateParticipants", result);
        // A non-null AddParticipantsResult is returned. Otherwise the reply's error, or
        // MISSING_RESULT, is thrown.
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateParticipants failed: unknown result");
    }

    /** The arguments of updateParticipants. */
    public static class updateParticipants_args implements TBase<updateParticipants_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField UPDATE_FIELD_DESC = new TField("update", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public ThreadParticipantsUpdate update;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetUpdate() {
            return this.update != null;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRUCT) {
                            // The update decodes its own nested struct, and it is stored only
                            // after that read completes.
                            ThreadParticipantsUpdate update = new ThreadParticipantsUpdate();
                            update.read(iprot);
                            this.update = update;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetAuthenticationToken()) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            // update goes out as struct field 2 through its own write.
            if (isSetUpdate()) {
                oprot.writeFieldBegin(UPDATE_FIELD_DESC);
                this.update.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of updateParticipants. */
    public static class updateParticipants_result extends Result implements TBase<updateParticipants_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public AddParticipantsResult success;

        public boolean isSetSuccess() {
            return this.success != null;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == TType.STRUCT) {
                            // The result object is rebuilt from the reply each time read runs.
                            AddParticipantsResult success = new AddParticipantsResult();
                            success.read(iprot);
                            this.success = success;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        if (!readException(field, iprot)) {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
            }
            // Errors are written between success and the stop marker.
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    /**
     * Returns nothing. The call succeeds when the reply carries no error.
     */
    public void setUserBlocked(String authenticationToken, int userId, boolean blocked) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_setUserBlocked(authenticationToken, userId, blocked);
        recv_setUserBlocked();
    }

    public void send_setUserBlocked(String authenticationToken, int userId, boolean blocked) throws TException {
        setUserBlocked_args args = new setUserBlocked_args();
        args.authenticationToken = authenticationToken;
        args.userId = userId;
        // userId and blocked are primitives, so their flags are raised here. Without them write
        // would drop both fields, and a request with blocked false would look the same as one that
        // never sent blocked.
        args.setUserIdIsSet(true);
        args.blocked = blocked;
        args.setBlockedIsSet(true);
        send("setUserBlocked", args);
    }

    public void recv_setUserBlocked() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        setUserBlocked_result result = new setUserBlocked_result();
        receive("setUserBlocked", result);
        // With no success field to check, a normal return from throwException means the call
        // succeeded.
        result.throwException();
    }

    /** The arguments of setUserBlocked. */
    public static class setUserBlocked_args implements TBase<setUserBlocked_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 2);
        private static final TField BLOCKED_FIELD_DESC = new TField("blocked", TType.BOOL, (short) 3);
        public String authenticationToken;
        public int userId;
        public boolean blocked;
        /**
         * Slot 0 flags userId and slot 1 flags blocked.
         */
        private boolean[] __isset_vector = new boolean[2];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetUserId() {
            return this.__isset_vector[0];
        }

        public void setUserIdIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetBlocked() {
            return this.__isset_vector[1];
        }

        public void setBlockedIsSet(boolean value) {
            this.__isset_vector[1] = value;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.I32) {
                            this.userId = iprot.readI32();
                            setUserIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.BOOL) {
                            // blocked is read only as BOOL. A field 3 of another type is skipped,
                            // and the flag stays false.
                            this.blocked = iprot.readBool();
                            setBlockedIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetAuthenticationToken()) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            if (isSetUserId()) {
                oprot.writeFieldBegin(USER_ID_FIELD_DESC);
                oprot.writeI32(this.userId);
            }
            // blocked is written as field 3 whenever its flag is set, whether it is true or false.
            if (isSetBlocked()) {
                oprot.writeFieldBegin(BLOCKED_FIELD_DESC);
                oprot.writeBool(this.blocked);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of setUserBlocked. */
    public static class setUserBlocked_result extends Result implements TBase<setUserBlocked_result> {

        @Override
        public void read(TProtocol iprot) throws TException {
            // The reply has no success field, so every id goes to readException, and anything it
            // does not take is skipped.
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    default:
                        if (!readException(field, iprot)) {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            // Only error fields, if there are any, come before the stop marker.
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    /**
     * Returns nothing. A normal return means the reply carried no error.
     */
    public void renameThread(String authenticationToken, long threadId, String name) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_renameThread(authenticationToken, threadId, name);
        recv_renameThread();
    }

    public void send_renameThread(String authenticationToken, long threadId, String name) throws TException {
        renameThread_args args = new renameThread_args();
        args.authenticationToken = authenticationToken;
        args.threadId = threadId;
        // Only threadId needs a flag. name is a String, so null already marks it absent and a null
        // name is left out of the request.
        args.setThreadIdIsSet(true);
        args.name = name;
        send("renameThread", args);
    }

    public void recv_renameThread() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        renameThread_result result = new renameThread_result();
        receive("renameThread", result);
        // A normal return from throwException here means the rename call succeeded.
        result.throwException();
    }

    /** The arguments of renameThread. */
    public static class renameThread_args implements TBase<renameThread_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField THREAD_ID_FIELD_DESC = new TField("threadId", TType.I64, (short) 2);
        private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 3);
        public String authenticationToken;
        public long threadId;
        public String name;
        /**
         * A single slot, for threadId. The other two fields are Strings, which use null to mark
         * absence.
         */
        private boolean[] __isset_vector = new boolean[1];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetThreadId() {
            return this.__isset_vector[0];
        }

        public void setThreadIdIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetName() {
            return this.name != null;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.I64) {
                            this.threadId = iprot.readI64();
                            setThreadIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRING) {
                            // name is taken only from a STRING field 3. Any other type is skipped,
                            // and name stays as it was.
                            this.name = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetAuthenticationToken()) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            if (isSetThreadId()) {
                oprot.writeFieldBegin(THREAD_ID_FIELD_DESC);
                oprot.writeI64(this.threadId);
            }
            // A null name is not sent at all, unlike an empty string, which is written as field 3.
            if (isSetName()) {
                oprot.writeFieldBegin(NAME_FIELD_DESC);
                oprot.writeString(this.name);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of renameThread. */
    public static class renameThread_result extends Result implements TBase<renameThread_result> {

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    default:
                        // As in setUserBlocked_result, every id is offered to readException and
                        // skipped if it is not taken.
                        if (!readException(field, iprot)) {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            // The reply struct holds only error fields, followed by the stop marker.
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }
}
