package app.search;

import account.SharedNotebook;
import app.account.Contact2;
import app.account.LinkedNotebook;
import app.account.Note;
import app.account.SharedNote;
import app.account.Resource2;
import app.account.RteContentRequest;
import app.account.RteContentResponse;
import app.account.SyncChunk;
import app.account.SyncState;
import app.account.SyncedNotebook;
import app.account.Tag;
import app.account2.ItemPayload;
import com.evernote.android.edam.EdamServiceClient;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import edam.TypeAheadResponse;
import store.UserSetting;
import errors.EdamUserException;
import errors.EvernoteApiException;
import model.NotebookRecipientSettings;
import notestore.NoteEmailParameters;
import search.ClearOperation;
import sharing.SharingStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the note store: notes, notebooks, tags, search, sharing and sync state.
 */
public class NoteStoreClient extends EdamServiceClient {

    public NoteStoreClient(TProtocol protocol) {
        super(protocol, protocol);
    }

    public NoteStoreClient(TProtocol inputProtocol, TProtocol outputProtocol) {
        super(inputProtocol, outputProtocol);
    }

    public ClearOperation acquireSyvoTro(String authenticationToken, String noteGuid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_acquireSyvoTro(authenticationToken, noteGuid);
        return recv_acquireSyvoTro();
    }

    public void send_acquireSyvoTro(String authenticationToken, String noteGuid) throws TException {
        acquireSyvoTro_args args = new acquireSyvoTro_args();
        args.authenticationToken = authenticationToken;
        args.noteGuid = noteGuid;
        send("acquireSyvoTro", args);
    }

    public ClearOperation recv_acquireSyvoTro() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        acquireSyvoTro_result result = new acquireSyvoTro_result();
        receive("acquireSyvoTro", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "acquireSyvoTro failed: unknown result");
    }

    /** The arguments of acquireSyvoTro. */
    public static class acquireSyvoTro_args implements TBase<acquireSyvoTro_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String noteGuid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNoteGuid() {
            return this.noteGuid != null;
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
                        if (field.type == TType.STRING) {
                            this.noteGuid = iprot.readString();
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
            if (isSetNoteGuid()) {
                oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
                oprot.writeString(this.noteGuid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of acquireSyvoTro. */
    public static class acquireSyvoTro_result extends Result implements TBase<acquireSyvoTro_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ClearOperation success;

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
                            ClearOperation success = new ClearOperation();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public ClearOperation releaseSyvoTro(String authenticationToken, String noteGuid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_releaseSyvoTro(authenticationToken, noteGuid);
        return recv_releaseSyvoTro();
    }

    public void send_releaseSyvoTro(String authenticationToken, String noteGuid) throws TException {
        releaseSyvoTro_args args = new releaseSyvoTro_args();
        args.authenticationToken = authenticationToken;
        args.noteGuid = noteGuid;
        send("releaseSyvoTro", args);
    }

    public ClearOperation recv_releaseSyvoTro() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        releaseSyvoTro_result result = new releaseSyvoTro_result();
        receive("releaseSyvoTro", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "releaseSyvoTro failed: unknown result");
    }

    /** The arguments of releaseSyvoTro. */
    public static class releaseSyvoTro_args implements TBase<releaseSyvoTro_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String noteGuid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNoteGuid() {
            return this.noteGuid != null;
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
                        if (field.type == TType.STRING) {
                            this.noteGuid = iprot.readString();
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
            if (isSetNoteGuid()) {
                oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
                oprot.writeString(this.noteGuid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of releaseSyvoTro. */
    public static class releaseSyvoTro_result extends Result implements TBase<releaseSyvoTro_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ClearOperation success;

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
                            ClearOperation success = new ClearOperation();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public ClearOperation getSyvoTroStatus(String authenticationToken, String noteGuid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getSyvoTroStatus(authenticationToken, noteGuid);
        return recv_getSyvoTroStatus();
    }

    public void send_getSyvoTroStatus(String authenticationToken, String noteGuid) throws TException {
        getSyvoTroStatus_args args = new getSyvoTroStatus_args();
        args.authenticationToken = authenticationToken;
        args.noteGuid = noteGuid;
        send("getSyvoTroStatus", args);
    }

    public ClearOperation recv_getSyvoTroStatus() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getSyvoTroStatus_result result = new getSyvoTroStatus_result();
        receive("getSyvoTroStatus", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSyvoTroStatus failed: unknown result");
    }

    /** The arguments of getSyvoTroStatus. */
    public static class getSyvoTroStatus_args implements TBase<getSyvoTroStatus_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String noteGuid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNoteGuid() {
            return this.noteGuid != null;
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
                        if (field.type == TType.STRING) {
                            this.noteGuid = iprot.readString();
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
            if (isSetNoteGuid()) {
                oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
                oprot.writeString(this.noteGuid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getSyvoTroStatus. */
    public static class getSyvoTroStatus_result extends Result implements TBase<getSyvoTroStatus_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ClearOperation success;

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
                            ClearOperation success = new ClearOperation();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public NoteResult applyShareTemplate(String authenticationToken, ShareTemplate shareTemplate) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_applyShareTemplate(authenticationToken, shareTemplate);
        return recv_applyShareTemplate();
    }

    public void send_applyShareTemplate(String authenticationToken, ShareTemplate shareTemplate) throws TException {
        applyShareTemplate_args args = new applyShareTemplate_args();
        args.authenticationToken = authenticationToken;
        args.shareTemplate = shareTemplate;
        send("applyShareTemplate", args);
    }

    public NoteResult recv_applyShareTemplate() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        applyShareTemplate_result result = new applyShareTemplate_result();
        receive("applyShareTemplate", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "applyShareTemplate failed: unknown result");
    }

    /** The arguments of applyShareTemplate. */
    public static class applyShareTemplate_args implements TBase<applyShareTemplate_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField SHARE_TEMPLATE_FIELD_DESC = new TField("shareTemplate", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public ShareTemplate shareTemplate;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetShareTemplate() {
            return this.shareTemplate != null;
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
                            ShareTemplate shareTemplate = new ShareTemplate();
                            shareTemplate.read(iprot);
                            this.shareTemplate = shareTemplate;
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
            if (isSetShareTemplate()) {
                oprot.writeFieldBegin(SHARE_TEMPLATE_FIELD_DESC);
                this.shareTemplate.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of applyShareTemplate. */
    public static class applyShareTemplate_result extends Result implements TBase<applyShareTemplate_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public NoteResult success;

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
                            NoteResult success = new NoteResult();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public ItemPayload authenticateToSharedNotebook(String shareKeyOrGlobalId, String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_authenticateToSharedNotebook(shareKeyOrGlobalId, authenticationToken);
        return recv_authenticateToSharedNotebook();
    }

    public void send_authenticateToSharedNotebook(String shareKeyOrGlobalId, String authenticationToken) throws TException {
        authenticateToSharedNotebook_args args = new authenticateToSharedNotebook_args();
        args.shareKeyOrGlobalId = shareKeyOrGlobalId;
        args.authenticationToken = authenticationToken;
        send("authenticateToSharedNotebook", args);
    }

    public ItemPayload recv_authenticateToSharedNotebook() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        authenticateToSharedNotebook_result result = new authenticateToSharedNotebook_result();
        receive("authenticateToSharedNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticateToSharedNotebook failed: unknown result");
    }

    /** The arguments of authenticateToSharedNotebook. */
    public static class authenticateToSharedNotebook_args implements TBase<authenticateToSharedNotebook_args> {
        private static final TField SHARE_KEY_OR_GLOBAL_ID_FIELD_DESC = new TField("shareKeyOrGlobalId", TType.STRING, (short) 1);
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 2);
        public String shareKeyOrGlobalId;
        public String authenticationToken;

        public boolean isSetShareKeyOrGlobalId() {
            return this.shareKeyOrGlobalId != null;
        }

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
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
                            this.shareKeyOrGlobalId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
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
            if (isSetShareKeyOrGlobalId()) {
                oprot.writeFieldBegin(SHARE_KEY_OR_GLOBAL_ID_FIELD_DESC);
                oprot.writeString(this.shareKeyOrGlobalId);
            }
            if (isSetAuthenticationToken()) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of authenticateToSharedNotebook. */
    public static class authenticateToSharedNotebook_result extends Result implements TBase<authenticateToSharedNotebook_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ItemPayload success;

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
                            ItemPayload success = new ItemPayload();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public Note copyNote(String authenticationToken, String noteGuid, String toNotebookGuid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_copyNote(authenticationToken, noteGuid, toNotebookGuid);
        return recv_copyNote();
    }

    public void send_copyNote(String authenticationToken, String noteGuid, String toNotebookGuid) throws TException {
        copyNote_args args = new copyNote_args();
        args.authenticationToken = authenticationToken;
        args.noteGuid = noteGuid;
        args.toNotebookGuid = toNotebookGuid;
        send("copyNote", args);
    }

    public Note recv_copyNote() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        copyNote_result result = new copyNote_result();
        receive("copyNote", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "copyNote failed: unknown result");
    }

    /** The arguments of copyNote. */
    public static class copyNote_args implements TBase<copyNote_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 2);
        private static final TField TO_NOTEBOOK_GUID_FIELD_DESC = new TField("toNotebookGuid", TType.STRING, (short) 3);
        public String authenticationToken;
        public String noteGuid;
        public String toNotebookGuid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNoteGuid() {
            return this.noteGuid != null;
        }

        public boolean isSetToNotebookGuid() {
            return this.toNotebookGuid != null;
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
                        if (field.type == TType.STRING) {
                            this.noteGuid = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRING) {
                            this.toNotebookGuid = iprot.readString();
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
            if (isSetNoteGuid()) {
                oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
                oprot.writeString(this.noteGuid);
            }
            if (isSetToNotebookGuid()) {
                oprot.writeFieldBegin(TO_NOTEBOOK_GUID_FIELD_DESC);
                oprot.writeString(this.toNotebookGuid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of copyNote. */
    public static class copyNote_result extends Result implements TBase<copyNote_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Note success;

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
                            Note success = new Note();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public LinkedNotebook createLinkedNotebook(String authenticationToken, LinkedNotebook linkedNotebook) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_createLinkedNotebook(authenticationToken, linkedNotebook);
        return recv_createLinkedNotebook();
    }

    public void send_createLinkedNotebook(String authenticationToken, LinkedNotebook linkedNotebook) throws TException {
        createLinkedNotebook_args args = new createLinkedNotebook_args();
        args.authenticationToken = authenticationToken;
        args.linkedNotebook = linkedNotebook;
        send("createLinkedNotebook", args);
    }

    public LinkedNotebook recv_createLinkedNotebook() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        createLinkedNotebook_result result = new createLinkedNotebook_result();
        receive("createLinkedNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "createLinkedNotebook failed: unknown result");
    }

    /** The arguments of createLinkedNotebook. */
    public static class createLinkedNotebook_args implements TBase<createLinkedNotebook_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField LINKED_NOTEBOOK_FIELD_DESC = new TField("linkedNotebook", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public LinkedNotebook linkedNotebook;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetLinkedNotebook() {
            return this.linkedNotebook != null;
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
                            LinkedNotebook linkedNotebook = new LinkedNotebook();
                            linkedNotebook.read(iprot);
                            this.linkedNotebook = linkedNotebook;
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
            if (isSetLinkedNotebook()) {
                oprot.writeFieldBegin(LINKED_NOTEBOOK_FIELD_DESC);
                this.linkedNotebook.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of createLinkedNotebook. */
    public static class createLinkedNotebook_result extends Result implements TBase<createLinkedNotebook_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public LinkedNotebook success;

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
                            LinkedNotebook success = new LinkedNotebook();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public Note createNote(String authenticationToken, Note note) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_createNote(authenticationToken, note);
        return recv_createNote();
    }

    public void send_createNote(String authenticationToken, Note note) throws TException {
        createNote_args args = new createNote_args();
        args.authenticationToken = authenticationToken;
        args.note = note;
        send("createNote", args);
    }

    public Note recv_createNote() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        createNote_result result = new createNote_result();
        receive("createNote", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "createNote failed: unknown result");
    }

    /** The arguments of createNote. */
    public static class createNote_args implements TBase<createNote_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_FIELD_DESC = new TField("note", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public Note note;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNote() {
            return this.note != null;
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
                            Note note = new Note();
                            note.read(iprot);
                            this.note = note;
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
            if (isSetNote()) {
                oprot.writeFieldBegin(NOTE_FIELD_DESC);
                this.note.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of createNote. */
    public static class createNote_result extends Result implements TBase<createNote_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Note success;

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
                            Note success = new Note();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public Note createNoteForCOS(String authenticationToken, Note note) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_createNoteForCOS(authenticationToken, note);
        return recv_createNoteForCOS();
    }

    public void send_createNoteForCOS(String authenticationToken, Note note) throws TException {
        createNoteForCOS_args args = new createNoteForCOS_args();
        args.authenticationToken = authenticationToken;
        args.note = note;
        send("createNoteForCOS", args);
    }

    public Note recv_createNoteForCOS() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        createNoteForCOS_result result = new createNoteForCOS_result();
        receive("createNoteForCOS", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "createNoteForCOS failed: unknown result");
    }

    /** The arguments of createNoteForCOS. */
    public static class createNoteForCOS_args implements TBase<createNoteForCOS_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_FIELD_DESC = new TField("note", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public Note note;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNote() {
            return this.note != null;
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
                            Note note = new Note();
                            note.read(iprot);
                            this.note = note;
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
            if (isSetNote()) {
                oprot.writeFieldBegin(NOTE_FIELD_DESC);
                this.note.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of createNoteForCOS. */
    public static class createNoteForCOS_result extends Result implements TBase<createNoteForCOS_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Note success;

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
                            Note success = new Note();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SyncedNotebook createNotebook(String authenticationToken, SyncedNotebook notebook) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_createNotebook(authenticationToken, notebook);
        return recv_createNotebook();
    }

    public void send_createNotebook(String authenticationToken, SyncedNotebook notebook) throws TException {
        createNotebook_args args = new createNotebook_args();
        args.authenticationToken = authenticationToken;
        args.notebook = notebook;
        send("createNotebook", args);
    }

    public SyncedNotebook recv_createNotebook() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        createNotebook_result result = new createNotebook_result();
        receive("createNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "createNotebook failed: unknown result");
    }

    /** The arguments of createNotebook. */
    public static class createNotebook_args implements TBase<createNotebook_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTEBOOK_FIELD_DESC = new TField("notebook", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public SyncedNotebook notebook;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNotebook() {
            return this.notebook != null;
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
                            SyncedNotebook notebook = new SyncedNotebook();
                            notebook.read(iprot);
                            this.notebook = notebook;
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
            if (isSetNotebook()) {
                oprot.writeFieldBegin(NOTEBOOK_FIELD_DESC);
                this.notebook.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of createNotebook. */
    public static class createNotebook_result extends Result implements TBase<createNotebook_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SyncedNotebook success;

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
                            SyncedNotebook success = new SyncedNotebook();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public Tag createTag(String authenticationToken, Tag tag) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_createTag(authenticationToken, tag);
        return recv_createTag();
    }

    public void send_createTag(String authenticationToken, Tag tag) throws TException {
        createTag_args args = new createTag_args();
        args.authenticationToken = authenticationToken;
        args.tag = tag;
        send("createTag", args);
    }

    public Tag recv_createTag() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        createTag_result result = new createTag_result();
        receive("createTag", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "createTag failed: unknown result");
    }

    /** The arguments of createTag. */
    public static class createTag_args implements TBase<createTag_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField TAG_FIELD_DESC = new TField("tag", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public Tag tag;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetTag() {
            return this.tag != null;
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
                            Tag tag = new Tag();
                            tag.read(iprot);
                            this.tag = tag;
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
            if (isSetTag()) {
                oprot.writeFieldBegin(TAG_FIELD_DESC);
                this.tag.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of createTag. */
    public static class createTag_result extends Result implements TBase<createTag_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Tag success;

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
                            Tag success = new Tag();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public void emailNote(String authenticationToken, NoteEmailParameters parameters) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_emailNote(authenticationToken, parameters);
        recv_emailNote();
    }

    public void send_emailNote(String authenticationToken, NoteEmailParameters parameters) throws TException {
        emailNote_args args = new emailNote_args();
        args.authenticationToken = authenticationToken;
        args.parameters = parameters;
        send("emailNote", args);
    }

    public void recv_emailNote() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        emailNote_result result = new emailNote_result();
        receive("emailNote", result);
        result.throwException();
    }

    /** The arguments of emailNote. */
    public static class emailNote_args implements TBase<emailNote_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField PARAMETERS_FIELD_DESC = new TField("parameters", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public NoteEmailParameters parameters;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetParameters() {
            return this.parameters != null;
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
                            NoteEmailParameters parameters = new NoteEmailParameters();
                            parameters.read(iprot);
                            this.parameters = parameters;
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
            if (isSetParameters()) {
                oprot.writeFieldBegin(PARAMETERS_FIELD_DESC);
                this.parameters.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of emailNote. */
    public static class emailNote_result extends Result implements TBase<emailNote_result> {

        @Override
        public void read(TProtocol iprot) throws TException {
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public int expungeInactiveNotes(String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_expungeInactiveNotes(authenticationToken);
        return recv_expungeInactiveNotes();
    }

    public void send_expungeInactiveNotes(String authenticationToken) throws TException {
        expungeInactiveNotes_args args = new expungeInactiveNotes_args();
        args.authenticationToken = authenticationToken;
        send("expungeInactiveNotes", args);
    }

    public int recv_expungeInactiveNotes() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        expungeInactiveNotes_result result = new expungeInactiveNotes_result();
        receive("expungeInactiveNotes", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeInactiveNotes failed: unknown result");
    }

    /** The arguments of expungeInactiveNotes. */
    public static class expungeInactiveNotes_args implements TBase<expungeInactiveNotes_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        public String authenticationToken;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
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
            oprot.writeFieldStop();
        }
    }

    /** The result of expungeInactiveNotes. */
    public static class expungeInactiveNotes_result extends Result implements TBase<expungeInactiveNotes_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public int success;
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
                        if (field.type == TType.I32) {
                            this.success = iprot.readI32();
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
                oprot.writeI32(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public int expungeLinkedNotebook(String authenticationToken, String guid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_expungeLinkedNotebook(authenticationToken, guid);
        return recv_expungeLinkedNotebook();
    }

    public void send_expungeLinkedNotebook(String authenticationToken, String guid) throws TException {
        expungeLinkedNotebook_args args = new expungeLinkedNotebook_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        send("expungeLinkedNotebook", args);
    }

    public int recv_expungeLinkedNotebook() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        expungeLinkedNotebook_result result = new expungeLinkedNotebook_result();
        receive("expungeLinkedNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeLinkedNotebook failed: unknown result");
    }

    /** expungeNotebook takes and answers what expungeLinkedNotebook does: the token, the guid and a USN. */
    public int expungeNotebook(String authenticationToken, String guid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        expungeLinkedNotebook_args args = new expungeLinkedNotebook_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        send("expungeNotebook", args);
        expungeLinkedNotebook_result result = new expungeLinkedNotebook_result();
        receive("expungeNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeNotebook failed: unknown result");
    }

    /** The arguments of expungeLinkedNotebook. */
    public static class expungeLinkedNotebook_args implements TBase<expungeLinkedNotebook_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String guid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of expungeLinkedNotebook. */
    public static class expungeLinkedNotebook_result extends Result implements TBase<expungeLinkedNotebook_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public int success;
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
                        if (field.type == TType.I32) {
                            this.success = iprot.readI32();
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
                oprot.writeI32(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public int expungeNote(String authenticationToken, String guid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_expungeNote(authenticationToken, guid);
        return recv_expungeNote();
    }

    public void send_expungeNote(String authenticationToken, String guid) throws TException {
        expungeNote_args args = new expungeNote_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        send("expungeNote", args);
    }

    public int recv_expungeNote() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        expungeNote_result result = new expungeNote_result();
        receive("expungeNote", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeNote failed: unknown result");
    }

    /** The arguments of expungeNote. */
    public static class expungeNote_args implements TBase<expungeNote_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String guid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of expungeNote. */
    public static class expungeNote_result extends Result implements TBase<expungeNote_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public int success;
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
                        if (field.type == TType.I32) {
                            this.success = iprot.readI32();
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
                oprot.writeI32(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public int expungeNotes(String authenticationToken, List<String> noteGuids) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_expungeNotes(authenticationToken, noteGuids);
        return recv_expungeNotes();
    }

    public void send_expungeNotes(String authenticationToken, List<String> noteGuids) throws TException {
        expungeNotes_args args = new expungeNotes_args();
        args.authenticationToken = authenticationToken;
        args.noteGuids = noteGuids;
        send("expungeNotes", args);
    }

    public int recv_expungeNotes() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        expungeNotes_result result = new expungeNotes_result();
        receive("expungeNotes", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeNotes failed: unknown result");
    }

    /** The arguments of expungeNotes. */
    public static class expungeNotes_args implements TBase<expungeNotes_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_GUIDS_FIELD_DESC = new TField("noteGuids", TType.LIST, (short) 2);
        public String authenticationToken;
        public List<String> noteGuids;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNoteGuids() {
            return this.noteGuids != null;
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
                        if (field.type == TType.LIST) {
                            TList listHeader = iprot.readListBegin();
                            List<String> items = new ArrayList<>(listHeader.size);
                            for (int i = 0; i < listHeader.size; i++) {
                                String element = iprot.readString();
                                items.add(element);
                            }
                            this.noteGuids = items;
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
            if (isSetNoteGuids()) {
                oprot.writeFieldBegin(NOTE_GUIDS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.noteGuids.size()));
                for (String element : this.noteGuids) {
                    oprot.writeString(element);
                }
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of expungeNotes. */
    public static class expungeNotes_result extends Result implements TBase<expungeNotes_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public int success;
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
                        if (field.type == TType.I32) {
                            this.success = iprot.readI32();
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
                oprot.writeI32(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public int expungeTag(String authenticationToken, String guid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_expungeTag(authenticationToken, guid);
        return recv_expungeTag();
    }

    public void send_expungeTag(String authenticationToken, String guid) throws TException {
        expungeTag_args args = new expungeTag_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        send("expungeTag", args);
    }

    public int recv_expungeTag() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        expungeTag_result result = new expungeTag_result();
        receive("expungeTag", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeTag failed: unknown result");
    }

    /** The arguments of expungeTag. */
    public static class expungeTag_args implements TBase<expungeTag_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String guid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of expungeTag. */
    public static class expungeTag_result extends Result implements TBase<expungeTag_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public int success;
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
                        if (field.type == TType.I32) {
                            this.success = iprot.readI32();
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
                oprot.writeI32(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public List<Contact2> findContacts(String authenticationToken, ContactQuery query) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_findContacts(authenticationToken, query);
        return recv_findContacts();
    }

    public void send_findContacts(String authenticationToken, ContactQuery query) throws TException {
        findContacts_args args = new findContacts_args();
        args.authenticationToken = authenticationToken;
        args.query = query;
        send("findContacts", args);
    }

    public List<Contact2> recv_findContacts() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        findContacts_result result = new findContacts_result();
        receive("findContacts", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "findContacts failed: unknown result");
    }

    /** The arguments of findContacts. */
    public static class findContacts_args implements TBase<findContacts_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField QUERY_FIELD_DESC = new TField("query", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public ContactQuery query;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetQuery() {
            return this.query != null;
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
                            ContactQuery query = new ContactQuery();
                            query.read(iprot);
                            this.query = query;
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
            if (isSetQuery()) {
                oprot.writeFieldBegin(QUERY_FIELD_DESC);
                this.query.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of findContacts. */
    public static class findContacts_result extends Result implements TBase<findContacts_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<Contact2> success;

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
                        if (field.type == TType.LIST) {
                            TList listHeader = iprot.readListBegin();
                            List<Contact2> items = new ArrayList<>(listHeader.size);
                            for (int i = 0; i < listHeader.size; i++) {
                                Contact2 element = new Contact2();
                                element.read(iprot);
                                items.add(element);
                            }
                            this.success = items;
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
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (Contact2 element : this.success) {
                    element.write(oprot);
                }
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public NoteCounts findNoteCounts(String authenticationToken, NoteCountOptions filter, boolean withTrash) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_findNoteCounts(authenticationToken, filter, withTrash);
        return recv_findNoteCounts();
    }

    public void send_findNoteCounts(String authenticationToken, NoteCountOptions filter, boolean withTrash) throws TException {
        findNoteCounts_args args = new findNoteCounts_args();
        args.authenticationToken = authenticationToken;
        args.filter = filter;
        args.withTrash = withTrash;
        args.setWithTrashIsSet(true);
        send("findNoteCounts", args);
    }

    public NoteCounts recv_findNoteCounts() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        findNoteCounts_result result = new findNoteCounts_result();
        receive("findNoteCounts", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "findNoteCounts failed: unknown result");
    }

    /** The arguments of findNoteCounts. */
    public static class findNoteCounts_args implements TBase<findNoteCounts_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 2);
        private static final TField WITH_TRASH_FIELD_DESC = new TField("withTrash", TType.BOOL, (short) 3);
        public String authenticationToken;
        public NoteCountOptions filter;
        public boolean withTrash;
        private boolean[] __isset_vector = new boolean[1];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetFilter() {
            return this.filter != null;
        }

        public boolean isSetWithTrash() {
            return this.__isset_vector[0];
        }

        public void setWithTrashIsSet(boolean value) {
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
                    case 1:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRUCT) {
                            NoteCountOptions filter = new NoteCountOptions();
                            filter.read(iprot);
                            this.filter = filter;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.BOOL) {
                            this.withTrash = iprot.readBool();
                            setWithTrashIsSet(true);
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
            if (isSetFilter()) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
            }
            if (isSetWithTrash()) {
                oprot.writeFieldBegin(WITH_TRASH_FIELD_DESC);
                oprot.writeBool(this.withTrash);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of findNoteCounts. */
    public static class findNoteCounts_result extends Result implements TBase<findNoteCounts_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public NoteCounts success;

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
                            NoteCounts success = new NoteCounts();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public NoteList findNotes(String authenticationToken, NoteCountOptions filter, int offset, int maxNotes) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_findNotes(authenticationToken, filter, offset, maxNotes);
        return recv_findNotes();
    }

    public void send_findNotes(String authenticationToken, NoteCountOptions filter, int offset, int maxNotes) throws TException {
        findNotes_args args = new findNotes_args();
        args.authenticationToken = authenticationToken;
        args.filter = filter;
        args.offset = offset;
        args.setOffsetIsSet(true);
        args.maxNotes = maxNotes;
        args.setMaxNotesIsSet(true);
        send("findNotes", args);
    }

    public NoteList recv_findNotes() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        findNotes_result result = new findNotes_result();
        receive("findNotes", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "findNotes failed: unknown result");
    }

    /** The arguments of findNotes. */
    public static class findNotes_args implements TBase<findNotes_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 2);
        private static final TField OFFSET_FIELD_DESC = new TField("offset", TType.I32, (short) 3);
        private static final TField MAX_NOTES_FIELD_DESC = new TField("maxNotes", TType.I32, (short) 4);
        public String authenticationToken;
        public NoteCountOptions filter;
        public int offset;
        public int maxNotes;
        private boolean[] __isset_vector = new boolean[2];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetFilter() {
            return this.filter != null;
        }

        public boolean isSetOffset() {
            return this.__isset_vector[0];
        }

        public void setOffsetIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetMaxNotes() {
            return this.__isset_vector[1];
        }

        public void setMaxNotesIsSet(boolean value) {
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
                        if (field.type == TType.STRUCT) {
                            NoteCountOptions filter = new NoteCountOptions();
                            filter.read(iprot);
                            this.filter = filter;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.I32) {
                            this.offset = iprot.readI32();
                            setOffsetIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 4:
                        if (field.type == TType.I32) {
                            this.maxNotes = iprot.readI32();
                            setMaxNotesIsSet(true);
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
            if (isSetFilter()) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
            }
            if (isSetOffset()) {
                oprot.writeFieldBegin(OFFSET_FIELD_DESC);
                oprot.writeI32(this.offset);
            }
            if (isSetMaxNotes()) {
                oprot.writeFieldBegin(MAX_NOTES_FIELD_DESC);
                oprot.writeI32(this.maxNotes);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of findNotes. */
    public static class findNotes_result extends Result implements TBase<findNotes_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public NoteList success;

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
                            NoteList success = new NoteList();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SearchResultPage findNotesMetadata(String authenticationToken, NoteCountOptions filter, int offset, int maxNotes, NotesMetadataResultSpec resultSpec) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_findNotesMetadata(authenticationToken, filter, offset, maxNotes, resultSpec);
        return recv_findNotesMetadata();
    }

    public void send_findNotesMetadata(String authenticationToken, NoteCountOptions filter, int offset, int maxNotes, NotesMetadataResultSpec resultSpec) throws TException {
        findNotesMetadata_args args = new findNotesMetadata_args();
        args.authenticationToken = authenticationToken;
        args.filter = filter;
        args.offset = offset;
        args.setOffsetIsSet(true);
        args.maxNotes = maxNotes;
        args.setMaxNotesIsSet(true);
        args.resultSpec = resultSpec;
        send("findNotesMetadata", args);
    }

    public SearchResultPage recv_findNotesMetadata() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        findNotesMetadata_result result = new findNotesMetadata_result();
        receive("findNotesMetadata", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "findNotesMetadata failed: unknown result");
    }

    /** The arguments of findNotesMetadata. */
    public static class findNotesMetadata_args implements TBase<findNotesMetadata_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 2);
        private static final TField OFFSET_FIELD_DESC = new TField("offset", TType.I32, (short) 3);
        private static final TField MAX_NOTES_FIELD_DESC = new TField("maxNotes", TType.I32, (short) 4);
        private static final TField RESULT_SPEC_FIELD_DESC = new TField("resultSpec", TType.STRUCT, (short) 5);
        public String authenticationToken;
        public NoteCountOptions filter;
        public int offset;
        public int maxNotes;
        public NotesMetadataResultSpec resultSpec;
        private boolean[] __isset_vector = new boolean[2];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetFilter() {
            return this.filter != null;
        }

        public boolean isSetOffset() {
            return this.__isset_vector[0];
        }

        public void setOffsetIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetMaxNotes() {
            return this.__isset_vector[1];
        }

        public void setMaxNotesIsSet(boolean value) {
            this.__isset_vector[1] = value;
        }

        public boolean isSetResultSpec() {
            return this.resultSpec != null;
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
                            NoteCountOptions filter = new NoteCountOptions();
                            filter.read(iprot);
                            this.filter = filter;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.I32) {
                            this.offset = iprot.readI32();
                            setOffsetIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 4:
                        if (field.type == TType.I32) {
                            this.maxNotes = iprot.readI32();
                            setMaxNotesIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 5:
                        if (field.type == TType.STRUCT) {
                            NotesMetadataResultSpec resultSpec = new NotesMetadataResultSpec();
                            resultSpec.read(iprot);
                            this.resultSpec = resultSpec;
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
            if (isSetFilter()) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
            }
            if (isSetOffset()) {
                oprot.writeFieldBegin(OFFSET_FIELD_DESC);
                oprot.writeI32(this.offset);
            }
            if (isSetMaxNotes()) {
                oprot.writeFieldBegin(MAX_NOTES_FIELD_DESC);
                oprot.writeI32(this.maxNotes);
            }
            if (isSetResultSpec()) {
                oprot.writeFieldBegin(RESULT_SPEC_FIELD_DESC);
                this.resultSpec.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of findNotesMetadata. */
    public static class findNotesMetadata_result extends Result implements TBase<findNotesMetadata_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SearchResultPage success;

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
                            SearchResultPage success = new SearchResultPage();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public summaryMenuItem findRelated(String authenticationToken, NoteQuery query, NoteResultSpec resultSpec) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_findRelated(authenticationToken, query, resultSpec);
        return recv_findRelated();
    }

    public void send_findRelated(String authenticationToken, NoteQuery query, NoteResultSpec resultSpec) throws TException {
        findRelated_args args = new findRelated_args();
        args.authenticationToken = authenticationToken;
        args.query = query;
        args.resultSpec = resultSpec;
        send("findRelated", args);
    }

    public summaryMenuItem recv_findRelated() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        findRelated_result result = new findRelated_result();
        receive("findRelated", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "findRelated failed: unknown result");
    }

    /** The arguments of findRelated. */
    public static class findRelated_args implements TBase<findRelated_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField QUERY_FIELD_DESC = new TField("query", TType.STRUCT, (short) 2);
        private static final TField RESULT_SPEC_FIELD_DESC = new TField("resultSpec", TType.STRUCT, (short) 3);
        public String authenticationToken;
        public NoteQuery query;
        public NoteResultSpec resultSpec;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetQuery() {
            return this.query != null;
        }

        public boolean isSetResultSpec() {
            return this.resultSpec != null;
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
                            NoteQuery query = new NoteQuery();
                            query.read(iprot);
                            this.query = query;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRUCT) {
                            NoteResultSpec resultSpec = new NoteResultSpec();
                            resultSpec.read(iprot);
                            this.resultSpec = resultSpec;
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
            if (isSetQuery()) {
                oprot.writeFieldBegin(QUERY_FIELD_DESC);
                this.query.write(oprot);
            }
            if (isSetResultSpec()) {
                oprot.writeFieldBegin(RESULT_SPEC_FIELD_DESC);
                this.resultSpec.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of findRelated. */
    public static class findRelated_result extends Result implements TBase<findRelated_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public summaryMenuItem success;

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
                            summaryMenuItem success = new summaryMenuItem();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public TypeAheadResponse findSearchSuggestions(String authenticationToken, SuggestionQuery query, SuggestionSpec spec) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_findSearchSuggestions(authenticationToken, query, spec);
        return recv_findSearchSuggestions();
    }

    public void send_findSearchSuggestions(String authenticationToken, SuggestionQuery query, SuggestionSpec spec) throws TException {
        findSearchSuggestions_args args = new findSearchSuggestions_args();
        args.authenticationToken = authenticationToken;
        args.query = query;
        args.spec = spec;
        send("findSearchSuggestions", args);
    }

    public TypeAheadResponse recv_findSearchSuggestions() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        findSearchSuggestions_result result = new findSearchSuggestions_result();
        receive("findSearchSuggestions", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "findSearchSuggestions failed: unknown result");
    }

    /** The arguments of findSearchSuggestions. */
    public static class findSearchSuggestions_args implements TBase<findSearchSuggestions_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField QUERY_FIELD_DESC = new TField("query", TType.STRUCT, (short) 2);
        private static final TField SPEC_FIELD_DESC = new TField("spec", TType.STRUCT, (short) 3);
        public String authenticationToken;
        public SuggestionQuery query;
        public SuggestionSpec spec;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetQuery() {
            return this.query != null;
        }

        public boolean isSetSpec() {
            return this.spec != null;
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
                            SuggestionQuery query = new SuggestionQuery();
                            query.read(iprot);
                            this.query = query;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRUCT) {
                            SuggestionSpec spec = new SuggestionSpec();
                            spec.read(iprot);
                            this.spec = spec;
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
            if (isSetQuery()) {
                oprot.writeFieldBegin(QUERY_FIELD_DESC);
                this.query.write(oprot);
            }
            if (isSetSpec()) {
                oprot.writeFieldBegin(SPEC_FIELD_DESC);
                this.spec.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of findSearchSuggestions. */
    public static class findSearchSuggestions_result extends Result implements TBase<findSearchSuggestions_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public TypeAheadResponse success;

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
                            TypeAheadResponse success = new TypeAheadResponse();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SyncedNotebook getDefaultNotebook(String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getDefaultNotebook(authenticationToken);
        return recv_getDefaultNotebook();
    }

    public void send_getDefaultNotebook(String authenticationToken) throws TException {
        getDefaultNotebook_args args = new getDefaultNotebook_args();
        args.authenticationToken = authenticationToken;
        send("getDefaultNotebook", args);
    }

    public SyncedNotebook recv_getDefaultNotebook() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getDefaultNotebook_result result = new getDefaultNotebook_result();
        receive("getDefaultNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDefaultNotebook failed: unknown result");
    }

    /** The arguments of getDefaultNotebook. */
    public static class getDefaultNotebook_args implements TBase<getDefaultNotebook_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        public String authenticationToken;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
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
            oprot.writeFieldStop();
        }
    }

    /** The result of getDefaultNotebook. */
    public static class getDefaultNotebook_result extends Result implements TBase<getDefaultNotebook_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SyncedNotebook success;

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
                            SyncedNotebook success = new SyncedNotebook();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public Note getNote(String authenticationToken, String guid, boolean withContent, boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getNote(authenticationToken, guid, withContent, withResourcesData, withResourcesRecognition, withResourcesAlternateData);
        return recv_getNote();
    }

    public void send_getNote(String authenticationToken, String guid, boolean withContent, boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData) throws TException {
        getNote_args args = new getNote_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        args.withContent = withContent;
        args.setWithContentIsSet(true);
        args.withResourcesData = withResourcesData;
        args.setWithResourcesDataIsSet(true);
        args.withResourcesRecognition = withResourcesRecognition;
        args.setWithResourcesRecognitionIsSet(true);
        args.withResourcesAlternateData = withResourcesAlternateData;
        args.setWithResourcesAlternateDataIsSet(true);
        send("getNote", args);
    }

    public Note recv_getNote() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getNote_result result = new getNote_result();
        receive("getNote", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getNote failed: unknown result");
    }

    /** The arguments of getNote. */
    public static class getNote_args implements TBase<getNote_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        private static final TField WITH_CONTENT_FIELD_DESC = new TField("withContent", TType.BOOL, (short) 3);
        private static final TField WITH_RESOURCES_DATA_FIELD_DESC = new TField("withResourcesData", TType.BOOL, (short) 4);
        private static final TField WITH_RESOURCES_RECOGNITION_FIELD_DESC = new TField("withResourcesRecognition", TType.BOOL, (short) 5);
        private static final TField WITH_RESOURCES_ALTERNATE_DATA_FIELD_DESC = new TField("withResourcesAlternateData", TType.BOOL, (short) 6);
        public String authenticationToken;
        public String guid;
        public boolean withContent;
        public boolean withResourcesData;
        public boolean withResourcesRecognition;
        public boolean withResourcesAlternateData;
        private boolean[] __isset_vector = new boolean[4];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
        }

        public boolean isSetWithContent() {
            return this.__isset_vector[0];
        }

        public void setWithContentIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetWithResourcesData() {
            return this.__isset_vector[1];
        }

        public void setWithResourcesDataIsSet(boolean value) {
            this.__isset_vector[1] = value;
        }

        public boolean isSetWithResourcesRecognition() {
            return this.__isset_vector[2];
        }

        public void setWithResourcesRecognitionIsSet(boolean value) {
            this.__isset_vector[2] = value;
        }

        public boolean isSetWithResourcesAlternateData() {
            return this.__isset_vector[3];
        }

        public void setWithResourcesAlternateDataIsSet(boolean value) {
            this.__isset_vector[3] = value;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.BOOL) {
                            this.withContent = iprot.readBool();
                            setWithContentIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 4:
                        if (field.type == TType.BOOL) {
                            this.withResourcesData = iprot.readBool();
                            setWithResourcesDataIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 5:
                        if (field.type == TType.BOOL) {
                            this.withResourcesRecognition = iprot.readBool();
                            setWithResourcesRecognitionIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 6:
                        if (field.type == TType.BOOL) {
                            this.withResourcesAlternateData = iprot.readBool();
                            setWithResourcesAlternateDataIsSet(true);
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            if (isSetWithContent()) {
                oprot.writeFieldBegin(WITH_CONTENT_FIELD_DESC);
                oprot.writeBool(this.withContent);
            }
            if (isSetWithResourcesData()) {
                oprot.writeFieldBegin(WITH_RESOURCES_DATA_FIELD_DESC);
                oprot.writeBool(this.withResourcesData);
            }
            if (isSetWithResourcesRecognition()) {
                oprot.writeFieldBegin(WITH_RESOURCES_RECOGNITION_FIELD_DESC);
                oprot.writeBool(this.withResourcesRecognition);
            }
            if (isSetWithResourcesAlternateData()) {
                oprot.writeFieldBegin(WITH_RESOURCES_ALTERNATE_DATA_FIELD_DESC);
                oprot.writeBool(this.withResourcesAlternateData);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getNote. */
    public static class getNote_result extends Result implements TBase<getNote_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Note success;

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
                            Note success = new Note();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public Note getNote(String authenticationToken, String guid, NoteResultSpec resultSpec) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getNoteByResultSpec(authenticationToken, guid, resultSpec);
        return recv_getNoteByResultSpec();
    }

    public void send_getNoteByResultSpec(String authenticationToken, String guid, NoteResultSpec resultSpec) throws TException {
        getNoteByResultSpec_args args = new getNoteByResultSpec_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        args.resultSpec = resultSpec;
        send("getNoteByResultSpec", args);
    }

    public Note recv_getNoteByResultSpec() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getNoteByResultSpec_result result = new getNoteByResultSpec_result();
        receive("getNoteByResultSpec", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getNoteByResultSpec failed: unknown result");
    }

    /** The arguments of getNoteByResultSpec. */
    public static class getNoteByResultSpec_args implements TBase<getNoteByResultSpec_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        private static final TField RESULT_SPEC_FIELD_DESC = new TField("resultSpec", TType.STRUCT, (short) 3);
        public String authenticationToken;
        public String guid;
        public NoteResultSpec resultSpec;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
        }

        public boolean isSetResultSpec() {
            return this.resultSpec != null;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRUCT) {
                            NoteResultSpec resultSpec = new NoteResultSpec();
                            resultSpec.read(iprot);
                            this.resultSpec = resultSpec;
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            if (isSetResultSpec()) {
                oprot.writeFieldBegin(RESULT_SPEC_FIELD_DESC);
                this.resultSpec.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getNoteByResultSpec. */
    public static class getNoteByResultSpec_result extends Result implements TBase<getNoteByResultSpec_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Note success;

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
                            Note success = new Note();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public RteContentResponse getNoteWithResultSpec(String authenticationToken, RteContentRequest request) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getNoteWithResultSpec(authenticationToken, request);
        return recv_getNoteWithResultSpec();
    }

    public void send_getNoteWithResultSpec(String authenticationToken, RteContentRequest request) throws TException {
        getNoteWithResultSpec_args args = new getNoteWithResultSpec_args();
        args.authenticationToken = authenticationToken;
        args.request = request;
        send("getNoteWithResultSpec", args);
    }

    public RteContentResponse recv_getNoteWithResultSpec() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getNoteWithResultSpec_result result = new getNoteWithResultSpec_result();
        receive("getNoteWithResultSpec", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getNoteWithResultSpec failed: unknown result");
    }

    /** The arguments of getNoteWithResultSpec. */
    public static class getNoteWithResultSpec_args implements TBase<getNoteWithResultSpec_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField REQUEST_FIELD_DESC = new TField("request", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public RteContentRequest request;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetRequest() {
            return this.request != null;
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
                            RteContentRequest request = new RteContentRequest();
                            request.read(iprot);
                            this.request = request;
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
            if (isSetRequest()) {
                oprot.writeFieldBegin(REQUEST_FIELD_DESC);
                this.request.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getNoteWithResultSpec. */
    public static class getNoteWithResultSpec_result extends Result implements TBase<getNoteWithResultSpec_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public RteContentResponse success;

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
                            RteContentResponse success = new RteContentResponse();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public NoteMembershipList getNoteShares(String authenticationToken, String noteGuid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getNoteShares(authenticationToken, noteGuid);
        return recv_getNoteShares();
    }

    public void send_getNoteShares(String authenticationToken, String noteGuid) throws TException {
        getNoteShares_args args = new getNoteShares_args();
        args.authenticationToken = authenticationToken;
        args.noteGuid = noteGuid;
        send("getNoteShares", args);
    }

    public NoteMembershipList recv_getNoteShares() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getNoteShares_result result = new getNoteShares_result();
        receive("getNoteShares", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getNoteShares failed: unknown result");
    }

    /** The arguments of getNoteShares. */
    public static class getNoteShares_args implements TBase<getNoteShares_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String noteGuid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNoteGuid() {
            return this.noteGuid != null;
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
                        if (field.type == TType.STRING) {
                            this.noteGuid = iprot.readString();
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
            if (isSetNoteGuid()) {
                oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
                oprot.writeString(this.noteGuid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getNoteShares. */
    public static class getNoteShares_result extends Result implements TBase<getNoteShares_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public NoteMembershipList success;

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
                            NoteMembershipList success = new NoteMembershipList();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    /** Invites people to a notebook and changes or removes its members, as the changes name them. */
    public PrivilegeChangeResult sendInvitations(String authenticationToken, SharingChanges changes) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        sendInvitations_args args = new sendInvitations_args();
        args.authenticationToken = authenticationToken;
        args.changes = changes;
        send("sendInvitations", args);
        sendInvitations_result result = new sendInvitations_result();
        receive("sendInvitations", result);
        if (result.success != null) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "sendInvitations failed: unknown result");
    }

    /** The arguments of sendInvitations. */
    public static class sendInvitations_args implements TBase<sendInvitations_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField CHANGES_FIELD_DESC = new TField("changes", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public SharingChanges changes;

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 1 && field.type == TType.STRING) {
                    this.authenticationToken = iprot.readString();
                } else if (field.id == 2 && field.type == TType.STRUCT) {
                    this.changes = new SharingChanges();
                    this.changes.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            if (this.changes != null) {
                oprot.writeFieldBegin(CHANGES_FIELD_DESC);
                this.changes.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of sendInvitations. */
    public static class sendInvitations_result extends Result implements TBase<sendInvitations_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public PrivilegeChangeResult success;

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.STRUCT) {
                    this.success = new PrivilegeChangeResult();
                    this.success.read(iprot);
                } else if (!readException(field, iprot)) {
                    TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    /** Updates or removes the shares of one note: the invitations and memberships that the request names. */
    public ShareResult manageNoteShares(String authenticationToken, ShareUpdateRequest parameters) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_manageNoteShares(authenticationToken, parameters);
        return recv_manageNoteShares();
    }

    public void send_manageNoteShares(String authenticationToken, ShareUpdateRequest parameters) throws TException {
        manageNoteShares_args args = new manageNoteShares_args();
        args.authenticationToken = authenticationToken;
        args.parameters = parameters;
        send("manageNoteShares", args);
    }

    public ShareResult recv_manageNoteShares() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        manageNoteShares_result result = new manageNoteShares_result();
        receive("manageNoteShares", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "manageNoteShares failed: unknown result");
    }

    /** The arguments of manageNoteShares. */
    public static class manageNoteShares_args implements TBase<manageNoteShares_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField PARAMETERS_FIELD_DESC = new TField("parameters", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public ShareUpdateRequest parameters;

        @Override
        public void read(TProtocol iprot) throws TException {
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 1 && field.type == TType.STRING) {
                    this.authenticationToken = iprot.readString();
                } else if (field.id == 2 && field.type == TType.STRUCT) {
                    this.parameters = new ShareUpdateRequest();
                    this.parameters.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            if (this.parameters != null) {
                oprot.writeFieldBegin(PARAMETERS_FIELD_DESC);
                this.parameters.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of manageNoteShares. */
    public static class manageNoteShares_result extends Result implements TBase<manageNoteShares_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ShareResult success;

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
                if (field.id == 0 && field.type == TType.STRUCT) {
                    this.success = new ShareResult();
                    this.success.read(iprot);
                } else if (!readException(field, iprot)) {
                    TProtocolUtil.skip(iprot, field.type);
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public Map<String,String> getNoteSnippets(String authenticationToken, List<String> noteGuids, int maxSnippetLength) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getNoteSnippets(authenticationToken, noteGuids, maxSnippetLength);
        return recv_getNoteSnippets();
    }

    public void send_getNoteSnippets(String authenticationToken, List<String> noteGuids, int maxSnippetLength) throws TException {
        getNoteSnippets_args args = new getNoteSnippets_args();
        args.authenticationToken = authenticationToken;
        args.noteGuids = noteGuids;
        args.maxSnippetLength = maxSnippetLength;
        args.setMaxSnippetLengthIsSet(true);
        send("getNoteSnippets", args);
    }

    public Map<String,String> recv_getNoteSnippets() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getNoteSnippets_result result = new getNoteSnippets_result();
        receive("getNoteSnippets", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getNoteSnippets failed: unknown result");
    }

    /** The arguments of getNoteSnippets. */
    public static class getNoteSnippets_args implements TBase<getNoteSnippets_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_GUIDS_FIELD_DESC = new TField("noteGuids", TType.LIST, (short) 2);
        private static final TField MAX_SNIPPET_LENGTH_FIELD_DESC = new TField("maxSnippetLength", TType.I32, (short) 3);
        public String authenticationToken;
        public List<String> noteGuids;
        public int maxSnippetLength;
        private boolean[] __isset_vector = new boolean[1];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNoteGuids() {
            return this.noteGuids != null;
        }

        public boolean isSetMaxSnippetLength() {
            return this.__isset_vector[0];
        }

        public void setMaxSnippetLengthIsSet(boolean value) {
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
                    case 1:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.LIST) {
                            TList listHeader = iprot.readListBegin();
                            List<String> items = new ArrayList<>(listHeader.size);
                            for (int i = 0; i < listHeader.size; i++) {
                                String element = iprot.readString();
                                items.add(element);
                            }
                            this.noteGuids = items;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.I32) {
                            this.maxSnippetLength = iprot.readI32();
                            setMaxSnippetLengthIsSet(true);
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
            if (isSetNoteGuids()) {
                oprot.writeFieldBegin(NOTE_GUIDS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.noteGuids.size()));
                for (String element : this.noteGuids) {
                    oprot.writeString(element);
                }
            }
            if (isSetMaxSnippetLength()) {
                oprot.writeFieldBegin(MAX_SNIPPET_LENGTH_FIELD_DESC);
                oprot.writeI32(this.maxSnippetLength);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getNoteSnippets. */
    public static class getNoteSnippets_result extends Result implements TBase<getNoteSnippets_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.MAP, (short) 0);
        public Map<String, String> success;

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
                        if (field.type == TType.MAP) {
                            TMap mapHeader = iprot.readMapBegin();
                            Map<String, String> entries = new HashMap<>(2 * mapHeader.size);
                            for (int i = 0; i < mapHeader.size; i++) {
                                String key = iprot.readString();
                                String value = iprot.readString();
                                entries.put(key, value);
                            }
                            this.success = entries;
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
                oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.success.size()));
                for (Map.Entry<String, String> entry6 : this.success.entrySet()) {
                    oprot.writeString(entry6.getKey());
                    oprot.writeString(entry6.getValue());
                }
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SyncedNotebook getNotebook(String authenticationToken, String guid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getNotebook(authenticationToken, guid);
        return recv_getNotebook();
    }

    public void send_getNotebook(String authenticationToken, String guid) throws TException {
        getNotebook_args args = new getNotebook_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        send("getNotebook", args);
    }

    public SyncedNotebook recv_getNotebook() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getNotebook_result result = new getNotebook_result();
        receive("getNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getNotebook failed: unknown result");
    }

    /** The arguments of getNotebook. */
    public static class getNotebook_args implements TBase<getNotebook_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String guid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getNotebook. */
    public static class getNotebook_result extends Result implements TBase<getNotebook_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SyncedNotebook success;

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
                            SyncedNotebook success = new SyncedNotebook();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public byte[] getResourceRecognition(String authenticationToken, String guid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getResourceRecognition(authenticationToken, guid);
        return recv_getResourceRecognition();
    }

    public void send_getResourceRecognition(String authenticationToken, String guid) throws TException {
        getResourceRecognition_args args = new getResourceRecognition_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        send("getResourceRecognition", args);
    }

    public byte[] recv_getResourceRecognition() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getResourceRecognition_result result = new getResourceRecognition_result();
        receive("getResourceRecognition", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getResourceRecognition failed: unknown result");
    }

    /** The arguments of getResourceRecognition. */
    public static class getResourceRecognition_args implements TBase<getResourceRecognition_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String guid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getResourceRecognition. */
    public static class getResourceRecognition_result extends Result implements TBase<getResourceRecognition_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRING, (short) 0);
        public byte[] success;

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
                        if (field.type == TType.STRING) {
                            this.success = iprot.readBinary();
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
                oprot.writeBinary(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public String getResourceSearchText(String authenticationToken, String guid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getResourceSearchText(authenticationToken, guid);
        return recv_getResourceSearchText();
    }

    public void send_getResourceSearchText(String authenticationToken, String guid) throws TException {
        getResourceSearchText_args args = new getResourceSearchText_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        send("getResourceSearchText", args);
    }

    public String recv_getResourceSearchText() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getResourceSearchText_result result = new getResourceSearchText_result();
        receive("getResourceSearchText", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getResourceSearchText failed: unknown result");
    }

    /** The arguments of getResourceSearchText. */
    public static class getResourceSearchText_args implements TBase<getResourceSearchText_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String guid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getResourceSearchText. */
    public static class getResourceSearchText_result extends Result implements TBase<getResourceSearchText_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRING, (short) 0);
        public String success;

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
                        if (field.type == TType.STRING) {
                            this.success = iprot.readString();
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
                oprot.writeString(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SharedNotebook getSharedNotebook(String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getSharedNotebook(authenticationToken);
        return recv_getSharedNotebook();
    }

    public void send_getSharedNotebook(String authenticationToken) throws TException {
        getSharedNotebook_args args = new getSharedNotebook_args();
        args.authenticationToken = authenticationToken;
        send("getSharedNotebook", args);
    }

    public SharedNotebook recv_getSharedNotebook() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getSharedNotebook_result result = new getSharedNotebook_result();
        receive("getSharedNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSharedNotebook failed: unknown result");
    }

    /** The arguments of getSharedNotebook. */
    public static class getSharedNotebook_args implements TBase<getSharedNotebook_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        public String authenticationToken;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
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
            oprot.writeFieldStop();
        }
    }

    /** The result of getSharedNotebook. */
    public static class getSharedNotebook_result extends Result implements TBase<getSharedNotebook_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SharedNotebook success;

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
                            SharedNotebook success = new SharedNotebook();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SharedNotebook getSharedNotebookByAuth(String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getSharedNotebookByAuth(authenticationToken);
        return recv_getSharedNotebookByAuth();
    }

    public void send_getSharedNotebookByAuth(String authenticationToken) throws TException {
        getSharedNotebookByAuth_args args = new getSharedNotebookByAuth_args();
        args.authenticationToken = authenticationToken;
        send("getSharedNotebookByAuth", args);
    }

    public SharedNotebook recv_getSharedNotebookByAuth() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getSharedNotebookByAuth_result result = new getSharedNotebookByAuth_result();
        receive("getSharedNotebookByAuth", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSharedNotebookByAuth failed: unknown result");
    }

    /** The arguments of getSharedNotebookByAuth. */
    public static class getSharedNotebookByAuth_args implements TBase<getSharedNotebookByAuth_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        public String authenticationToken;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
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
            oprot.writeFieldStop();
        }
    }

    /** The result of getSharedNotebookByAuth. */
    public static class getSharedNotebookByAuth_result extends Result implements TBase<getSharedNotebookByAuth_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SharedNotebook success;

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
                            SharedNotebook success = new SharedNotebook();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SharingStatus getSharingStatus(String authenticationToken, String notebookGuid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getSharingStatus(authenticationToken, notebookGuid);
        return recv_getSharingStatus();
    }

    public void send_getSharingStatus(String authenticationToken, String notebookGuid) throws TException {
        getSharingStatus_args args = new getSharingStatus_args();
        args.authenticationToken = authenticationToken;
        args.notebookGuid = notebookGuid;
        send("getSharingStatus", args);
    }

    public SharingStatus recv_getSharingStatus() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getSharingStatus_result result = new getSharingStatus_result();
        receive("getSharingStatus", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSharingStatus failed: unknown result");
    }

    /** The arguments of getSharingStatus. */
    public static class getSharingStatus_args implements TBase<getSharingStatus_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String notebookGuid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNotebookGuid() {
            return this.notebookGuid != null;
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
                        if (field.type == TType.STRING) {
                            this.notebookGuid = iprot.readString();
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
            if (isSetNotebookGuid()) {
                oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
                oprot.writeString(this.notebookGuid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getSharingStatus. */
    public static class getSharingStatus_result extends Result implements TBase<getSharingStatus_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SharingStatus success;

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
                            SharingStatus success = new SharingStatus();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SyncState getSyncState(String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getSyncState(authenticationToken);
        return recv_getSyncState();
    }

    public void send_getSyncState(String authenticationToken) throws TException {
        getSyncState_args args = new getSyncState_args();
        args.authenticationToken = authenticationToken;
        send("getSyncState", args);
    }

    public SyncState recv_getSyncState() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getSyncState_result result = new getSyncState_result();
        receive("getSyncState", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSyncState failed: unknown result");
    }

    /** The arguments of getSyncState. */
    public static class getSyncState_args implements TBase<getSyncState_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        public String authenticationToken;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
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
            oprot.writeFieldStop();
        }
    }

    /** The result of getSyncState. */
    public static class getSyncState_result extends Result implements TBase<getSyncState_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SyncState success;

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
                            SyncState success = new SyncState();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SyncState getSyncStateWithMetrics(String authenticationToken, SyncStateOptions options) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getSyncStateWithMetrics(authenticationToken, options);
        return recv_getSyncStateWithMetrics();
    }

    public void send_getSyncStateWithMetrics(String authenticationToken, SyncStateOptions options) throws TException {
        getSyncStateWithMetrics_args args = new getSyncStateWithMetrics_args();
        args.authenticationToken = authenticationToken;
        args.options = options;
        send("getSyncStateWithMetrics", args);
    }

    public SyncState recv_getSyncStateWithMetrics() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getSyncStateWithMetrics_result result = new getSyncStateWithMetrics_result();
        receive("getSyncStateWithMetrics", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSyncStateWithMetrics failed: unknown result");
    }

    /** The arguments of getSyncStateWithMetrics. */
    public static class getSyncStateWithMetrics_args implements TBase<getSyncStateWithMetrics_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField OPTIONS_FIELD_DESC = new TField("options", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public SyncStateOptions options;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetOptions() {
            return this.options != null;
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
                            SyncStateOptions options = new SyncStateOptions();
                            options.read(iprot);
                            this.options = options;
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
            if (isSetOptions()) {
                oprot.writeFieldBegin(OPTIONS_FIELD_DESC);
                this.options.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getSyncStateWithMetrics. */
    public static class getSyncStateWithMetrics_result extends Result implements TBase<getSyncStateWithMetrics_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SyncState success;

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
                            SyncState success = new SyncState();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public Tag getTag(String authenticationToken, String guid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getTag(authenticationToken, guid);
        return recv_getTag();
    }

    public void send_getTag(String authenticationToken, String guid) throws TException {
        getTag_args args = new getTag_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        send("getTag", args);
    }

    public Tag recv_getTag() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getTag_result result = new getTag_result();
        receive("getTag", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getTag failed: unknown result");
    }

    /** The arguments of getTag. */
    public static class getTag_args implements TBase<getTag_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String guid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getTag. */
    public static class getTag_result extends Result implements TBase<getTag_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Tag success;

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
                            Tag success = new Tag();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SyncedNotebook getUserNotebook(String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getUserNotebook(authenticationToken);
        return recv_getUserNotebook();
    }

    public void send_getUserNotebook(String authenticationToken) throws TException {
        getUserNotebook_args args = new getUserNotebook_args();
        args.authenticationToken = authenticationToken;
        send("getUserNotebook", args);
    }

    public SyncedNotebook recv_getUserNotebook() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getUserNotebook_result result = new getUserNotebook_result();
        receive("getUserNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getUserNotebook failed: unknown result");
    }

    /** The arguments of getUserNotebook. */
    public static class getUserNotebook_args implements TBase<getUserNotebook_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        public String authenticationToken;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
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
            oprot.writeFieldStop();
        }
    }

    /** The result of getUserNotebook. */
    public static class getUserNotebook_result extends Result implements TBase<getUserNotebook_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SyncedNotebook success;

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
                            SyncedNotebook success = new SyncedNotebook();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public List<LinkedNotebook> listLinkedNotebooks(String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_listLinkedNotebooks(authenticationToken);
        return recv_listLinkedNotebooks();
    }

    public void send_listLinkedNotebooks(String authenticationToken) throws TException {
        listLinkedNotebooks_args args = new listLinkedNotebooks_args();
        args.authenticationToken = authenticationToken;
        send("listLinkedNotebooks", args);
    }

    public List<LinkedNotebook> recv_listLinkedNotebooks() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        listLinkedNotebooks_result result = new listLinkedNotebooks_result();
        receive("listLinkedNotebooks", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "listLinkedNotebooks failed: unknown result");
    }

    /** The arguments of listLinkedNotebooks. */
    public static class listLinkedNotebooks_args implements TBase<listLinkedNotebooks_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        public String authenticationToken;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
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
            oprot.writeFieldStop();
        }
    }

    /** The result of listLinkedNotebooks. */
    public static class listLinkedNotebooks_result extends Result implements TBase<listLinkedNotebooks_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<LinkedNotebook> success;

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
                        if (field.type == TType.LIST) {
                            TList listHeader = iprot.readListBegin();
                            List<LinkedNotebook> items = new ArrayList<>(listHeader.size);
                            for (int i = 0; i < listHeader.size; i++) {
                                LinkedNotebook element = new LinkedNotebook();
                                element.read(iprot);
                                items.add(element);
                            }
                            this.success = items;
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
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (LinkedNotebook element : this.success) {
                    element.write(oprot);
                }
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public List<SyncedNotebook> listNotebooks(String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_listNotebooks(authenticationToken);
        return recv_listNotebooks();
    }

    public void send_listNotebooks(String authenticationToken) throws TException {
        listNotebooks_args args = new listNotebooks_args();
        args.authenticationToken = authenticationToken;
        send("listNotebooks", args);
    }

    public List<SyncedNotebook> recv_listNotebooks() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        listNotebooks_result result = new listNotebooks_result();
        receive("listNotebooks", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "listNotebooks failed: unknown result");
    }

    /** The arguments of listNotebooks. */
    public static class listNotebooks_args implements TBase<listNotebooks_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        public String authenticationToken;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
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
            oprot.writeFieldStop();
        }
    }

    /** The result of listNotebooks. */
    public static class listNotebooks_result extends Result implements TBase<listNotebooks_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<SyncedNotebook> success;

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
                        if (field.type == TType.LIST) {
                            TList listHeader = iprot.readListBegin();
                            List<SyncedNotebook> items = new ArrayList<>(listHeader.size);
                            for (int i = 0; i < listHeader.size; i++) {
                                SyncedNotebook element = new SyncedNotebook();
                                element.read(iprot);
                                items.add(element);
                            }
                            this.success = items;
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
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (SyncedNotebook element : this.success) {
                    element.write(oprot);
                }
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public void logSearchEvent(String authenticationToken, SearchEventLog searchEventLog) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_logSearchEvent(authenticationToken, searchEventLog);
        recv_logSearchEvent();
    }

    public void send_logSearchEvent(String authenticationToken, SearchEventLog searchEventLog) throws TException {
        logSearchEvent_args args = new logSearchEvent_args();
        args.authenticationToken = authenticationToken;
        args.searchEventLog = searchEventLog;
        send("logSearchEvent", args);
    }

    public void recv_logSearchEvent() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        logSearchEvent_result result = new logSearchEvent_result();
        receive("logSearchEvent", result);
        result.throwException();
    }

    /** The arguments of logSearchEvent. */
    public static class logSearchEvent_args implements TBase<logSearchEvent_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField SEARCH_EVENT_LOG_FIELD_DESC = new TField("searchEventLog", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public SearchEventLog searchEventLog;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetSearchEventLog() {
            return this.searchEventLog != null;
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
                            SearchEventLog searchEventLog = new SearchEventLog();
                            searchEventLog.read(iprot);
                            this.searchEventLog = searchEventLog;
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
            if (isSetSearchEventLog()) {
                oprot.writeFieldBegin(SEARCH_EVENT_LOG_FIELD_DESC);
                this.searchEventLog.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of logSearchEvent. */
    public static class logSearchEvent_result extends Result implements TBase<logSearchEvent_result> {

        @Override
        public void read(TProtocol iprot) throws TException {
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public int setNotebookRecipientSettings(String authenticationToken, String notebookGuid, NotebookRecipientSettings settings) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_setNotebookRecipientSettings(authenticationToken, notebookGuid, settings);
        return recv_setNotebookRecipientSettings();
    }

    public void send_setNotebookRecipientSettings(String authenticationToken, String notebookGuid, NotebookRecipientSettings settings) throws TException {
        setNotebookRecipientSettings_args args = new setNotebookRecipientSettings_args();
        args.authenticationToken = authenticationToken;
        args.notebookGuid = notebookGuid;
        args.settings = settings;
        send("setNotebookRecipientSettings", args);
    }

    public int recv_setNotebookRecipientSettings() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        setNotebookRecipientSettings_result result = new setNotebookRecipientSettings_result();
        receive("setNotebookRecipientSettings", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "setNotebookRecipientSettings failed: unknown result");
    }

    /** The arguments of setNotebookRecipientSettings. */
    public static class setNotebookRecipientSettings_args implements TBase<setNotebookRecipientSettings_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 2);
        private static final TField SETTINGS_FIELD_DESC = new TField("settings", TType.STRUCT, (short) 3);
        public String authenticationToken;
        public String notebookGuid;
        public NotebookRecipientSettings settings;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNotebookGuid() {
            return this.notebookGuid != null;
        }

        public boolean isSetSettings() {
            return this.settings != null;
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
                        if (field.type == TType.STRING) {
                            this.notebookGuid = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRUCT) {
                            NotebookRecipientSettings settings = new NotebookRecipientSettings();
                            settings.read(iprot);
                            this.settings = settings;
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
            if (isSetNotebookGuid()) {
                oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
                oprot.writeString(this.notebookGuid);
            }
            if (isSetSettings()) {
                oprot.writeFieldBegin(SETTINGS_FIELD_DESC);
                this.settings.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of setNotebookRecipientSettings. */
    public static class setNotebookRecipientSettings_result extends Result implements TBase<setNotebookRecipientSettings_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public int success;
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
                        if (field.type == TType.I32) {
                            this.success = iprot.readI32();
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
                oprot.writeI32(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public void setSyncEnabled(String authenticationToken, String notebookGuid, boolean enabled) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_setSyncEnabled(authenticationToken, notebookGuid, enabled);
        recv_setSyncEnabled();
    }

    public void send_setSyncEnabled(String authenticationToken, String notebookGuid, boolean enabled) throws TException {
        setSyncEnabled_args args = new setSyncEnabled_args();
        args.authenticationToken = authenticationToken;
        args.notebookGuid = notebookGuid;
        args.enabled = enabled;
        args.setEnabledIsSet(true);
        send("setSyncEnabled", args);
    }

    public void recv_setSyncEnabled() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        setSyncEnabled_result result = new setSyncEnabled_result();
        receive("setSyncEnabled", result);
        result.throwException();
    }

    /** The arguments of setSyncEnabled. */
    public static class setSyncEnabled_args implements TBase<setSyncEnabled_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 2);
        private static final TField ENABLED_FIELD_DESC = new TField("enabled", TType.BOOL, (short) 3);
        public String authenticationToken;
        public String notebookGuid;
        public boolean enabled;
        private boolean[] __isset_vector = new boolean[1];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNotebookGuid() {
            return this.notebookGuid != null;
        }

        public boolean isSetEnabled() {
            return this.__isset_vector[0];
        }

        public void setEnabledIsSet(boolean value) {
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
                    case 1:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRING) {
                            this.notebookGuid = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.BOOL) {
                            this.enabled = iprot.readBool();
                            setEnabledIsSet(true);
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
            if (isSetNotebookGuid()) {
                oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
                oprot.writeString(this.notebookGuid);
            }
            if (isSetEnabled()) {
                oprot.writeFieldBegin(ENABLED_FIELD_DESC);
                oprot.writeBool(this.enabled);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of setSyncEnabled. */
    public static class setSyncEnabled_result extends Result implements TBase<setSyncEnabled_result> {

        @Override
        public void read(TProtocol iprot) throws TException {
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public void setUserSetting(String authenticationToken, UserSetting setting, String value) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_setUserSetting(authenticationToken, setting, value);
        recv_setUserSetting();
    }

    public void send_setUserSetting(String authenticationToken, UserSetting setting, String value) throws TException {
        setUserSetting_args args = new setUserSetting_args();
        args.authenticationToken = authenticationToken;
        args.setting = setting;
        args.value = value;
        send("setUserSetting", args);
    }

    public void recv_setUserSetting() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        setUserSetting_result result = new setUserSetting_result();
        receive("setUserSetting", result);
        result.throwException();
    }

    /** The arguments of setUserSetting. */
    public static class setUserSetting_args implements TBase<setUserSetting_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField SETTING_FIELD_DESC = new TField("setting", TType.I32, (short) 2);
        private static final TField VALUE_FIELD_DESC = new TField("value", TType.STRING, (short) 3);
        public String authenticationToken;
        public UserSetting setting;
        public String value;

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
                            this.setting = UserSetting.findByValue(iprot.readI32());
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRING) {
                            this.value = iprot.readString();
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
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            if (this.setting != null) {
                oprot.writeFieldBegin(SETTING_FIELD_DESC);
                oprot.writeI32(this.setting.getValue());
            }
            if (this.value != null) {
                oprot.writeFieldBegin(VALUE_FIELD_DESC);
                oprot.writeString(this.value);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of setUserSetting. */
    public static class setUserSetting_result extends Result implements TBase<setUserSetting_result> {

        @Override
        public void read(TProtocol iprot) throws TException {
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public List<SharedNote> shareNote(String authenticationToken, NoteRecipients recipients) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_shareNoteWithRecipients(authenticationToken, recipients);
        return recv_shareNoteWithRecipients();
    }

    public void send_shareNoteWithRecipients(String authenticationToken, NoteRecipients recipients) throws TException {
        shareNoteWithRecipients_args args = new shareNoteWithRecipients_args();
        args.authenticationToken = authenticationToken;
        args.recipients = recipients;
        send("shareNoteWithRecipients", args);
    }

    public List<SharedNote> recv_shareNoteWithRecipients() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        shareNoteWithRecipients_result result = new shareNoteWithRecipients_result();
        receive("shareNoteWithRecipients", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "shareNoteWithRecipients failed: unknown result");
    }

    /** The arguments of shareNoteWithRecipients. */
    public static class shareNoteWithRecipients_args implements TBase<shareNoteWithRecipients_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField RECIPIENTS_FIELD_DESC = new TField("recipients", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public NoteRecipients recipients;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetRecipients() {
            return this.recipients != null;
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
                            NoteRecipients recipients = new NoteRecipients();
                            recipients.read(iprot);
                            this.recipients = recipients;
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
            if (isSetRecipients()) {
                oprot.writeFieldBegin(RECIPIENTS_FIELD_DESC);
                this.recipients.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of shareNoteWithRecipients. */
    public static class shareNoteWithRecipients_result extends Result implements TBase<shareNoteWithRecipients_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        /** The note's shares, one per recipient. */
        public List<SharedNote> success;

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
                        if (field.type == TType.LIST) {
                            TList header = iprot.readListBegin();
                            List<SharedNote> items = new ArrayList<>(header.size);
                            for (int i = 0; i < header.size; i++) {
                                SharedNote item = new SharedNote();
                                item.read(iprot);
                                items.add(item);
                            }
                            this.success = items;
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
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (SharedNote item : this.success) {
                    item.write(oprot);
                }
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public String shareNote(String authenticationToken, String guid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_shareNote(authenticationToken, guid);
        return recv_shareNote();
    }

    public void send_shareNote(String authenticationToken, String guid) throws TException {
        shareNote_args args = new shareNote_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        send("shareNote", args);
    }

    public String recv_shareNote() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        shareNote_result result = new shareNote_result();
        receive("shareNote", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "shareNote failed: unknown result");
    }

    /** The arguments of shareNote. */
    public static class shareNote_args implements TBase<shareNote_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String guid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of shareNote. */
    public static class shareNote_result extends Result implements TBase<shareNote_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRING, (short) 0);
        public String success;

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
                        if (field.type == TType.STRING) {
                            this.success = iprot.readString();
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
                oprot.writeString(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public void stopSharingNote(String authenticationToken, String guid) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_stopSharingNote(authenticationToken, guid);
        recv_stopSharingNote();
    }

    public void send_stopSharingNote(String authenticationToken, String guid) throws TException {
        stopSharingNote_args args = new stopSharingNote_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        send("stopSharingNote", args);
    }

    public void recv_stopSharingNote() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        stopSharingNote_result result = new stopSharingNote_result();
        receive("stopSharingNote", result);
        result.throwException();
    }

    /** The arguments of stopSharingNote. */
    public static class stopSharingNote_args implements TBase<stopSharingNote_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        public String authenticationToken;
        public String guid;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of stopSharingNote. */
    public static class stopSharingNote_result extends Result implements TBase<stopSharingNote_result> {

        @Override
        public void read(TProtocol iprot) throws TException {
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public Note updateNote(String authenticationToken, Note note) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_updateNote(authenticationToken, note);
        return recv_updateNote();
    }

    public void send_updateNote(String authenticationToken, Note note) throws TException {
        updateNote_args args = new updateNote_args();
        args.authenticationToken = authenticationToken;
        args.note = note;
        send("updateNote", args);
    }

    public Note recv_updateNote() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        updateNote_result result = new updateNote_result();
        receive("updateNote", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateNote failed: unknown result");
    }

    /** The arguments of updateNote. */
    public static class updateNote_args implements TBase<updateNote_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_FIELD_DESC = new TField("note", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public Note note;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNote() {
            return this.note != null;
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
                            Note note = new Note();
                            note.read(iprot);
                            this.note = note;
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
            if (isSetNote()) {
                oprot.writeFieldBegin(NOTE_FIELD_DESC);
                this.note.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of updateNote. */
    public static class updateNote_result extends Result implements TBase<updateNote_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Note success;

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
                            Note success = new Note();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public NoteUpdateResult updateNoteIfUsnMatches(String authenticationToken, Note note) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_updateNoteIfUsnMatches(authenticationToken, note);
        return recv_updateNoteIfUsnMatches();
    }

    public void send_updateNoteIfUsnMatches(String authenticationToken, Note note) throws TException {
        updateNoteIfUsnMatches_args args = new updateNoteIfUsnMatches_args();
        args.authenticationToken = authenticationToken;
        args.note = note;
        send("updateNoteIfUsnMatches", args);
    }

    public NoteUpdateResult recv_updateNoteIfUsnMatches() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        updateNoteIfUsnMatches_result result = new updateNoteIfUsnMatches_result();
        receive("updateNoteIfUsnMatches", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateNoteIfUsnMatches failed: unknown result");
    }

    /** The arguments of updateNoteIfUsnMatches. */
    public static class updateNoteIfUsnMatches_args implements TBase<updateNoteIfUsnMatches_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_FIELD_DESC = new TField("note", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public Note note;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNote() {
            return this.note != null;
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
                            Note note = new Note();
                            note.read(iprot);
                            this.note = note;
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
            if (isSetNote()) {
                oprot.writeFieldBegin(NOTE_FIELD_DESC);
                this.note.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of updateNoteIfUsnMatches. */
    public static class updateNoteIfUsnMatches_result extends Result implements TBase<updateNoteIfUsnMatches_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public NoteUpdateResult success;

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
                            NoteUpdateResult success = new NoteUpdateResult();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public int updateNotebook(String authenticationToken, SyncedNotebook notebook) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_updateNotebook(authenticationToken, notebook);
        return recv_updateNotebook();
    }

    public void send_updateNotebook(String authenticationToken, SyncedNotebook notebook) throws TException {
        updateNotebook_args args = new updateNotebook_args();
        args.authenticationToken = authenticationToken;
        args.notebook = notebook;
        send("updateNotebook", args);
    }

    public int recv_updateNotebook() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        updateNotebook_result result = new updateNotebook_result();
        receive("updateNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateNotebook failed: unknown result");
    }

    /** The arguments of updateNotebook. */
    public static class updateNotebook_args implements TBase<updateNotebook_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTEBOOK_FIELD_DESC = new TField("notebook", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public SyncedNotebook notebook;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNotebook() {
            return this.notebook != null;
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
                            SyncedNotebook notebook = new SyncedNotebook();
                            notebook.read(iprot);
                            this.notebook = notebook;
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
            if (isSetNotebook()) {
                oprot.writeFieldBegin(NOTEBOOK_FIELD_DESC);
                this.notebook.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of updateNotebook. */
    public static class updateNotebook_result extends Result implements TBase<updateNotebook_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public int success;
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
                        if (field.type == TType.I32) {
                            this.success = iprot.readI32();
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
                oprot.writeI32(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public int updateTag(String authenticationToken, Tag tag) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_updateTag(authenticationToken, tag);
        return recv_updateTag();
    }

    public void send_updateTag(String authenticationToken, Tag tag) throws TException {
        updateTag_args args = new updateTag_args();
        args.authenticationToken = authenticationToken;
        args.tag = tag;
        send("updateTag", args);
    }

    public int recv_updateTag() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        updateTag_result result = new updateTag_result();
        receive("updateTag", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateTag failed: unknown result");
    }

    /** The arguments of updateTag. */
    public static class updateTag_args implements TBase<updateTag_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField TAG_FIELD_DESC = new TField("tag", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public Tag tag;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetTag() {
            return this.tag != null;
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
                            Tag tag = new Tag();
                            tag.read(iprot);
                            this.tag = tag;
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
            if (isSetTag()) {
                oprot.writeFieldBegin(TAG_FIELD_DESC);
                this.tag.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of updateTag. */
    public static class updateTag_result extends Result implements TBase<updateTag_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public int success;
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
                        if (field.type == TType.I32) {
                            this.success = iprot.readI32();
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
                oprot.writeI32(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public Resource2 getResourceByHash(String authenticationToken, String noteGuid, byte[] contentHash, boolean withData, boolean withRecognition, boolean withAlternateData) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getResourceByHash(authenticationToken, noteGuid, contentHash, withData, withRecognition, withAlternateData);
        return recv_getResourceByHash();
    }

    public void send_getResourceByHash(String authenticationToken, String noteGuid, byte[] contentHash, boolean withData, boolean withRecognition, boolean withAlternateData) throws TException {
        getResourceByHash_args args = new getResourceByHash_args();
        args.authenticationToken = authenticationToken;
        args.noteGuid = noteGuid;
        args.contentHash = contentHash;
        args.withData = withData;
        args.setWithDataIsSet(true);
        args.withRecognition = withRecognition;
        args.setWithRecognitionIsSet(true);
        args.withAlternateData = withAlternateData;
        args.setWithAlternateDataIsSet(true);
        send("getResourceByHash", args);
    }

    public Resource2 recv_getResourceByHash() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getResourceByHash_result result = new getResourceByHash_result();
        receive("getResourceByHash", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getResourceByHash failed: unknown result");
    }

    /** The arguments of getResourceByHash. */
    public static class getResourceByHash_args implements TBase<getResourceByHash_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 2);
        private static final TField CONTENT_HASH_FIELD_DESC = new TField("contentHash", TType.STRING, (short) 3);
        private static final TField WITH_DATA_FIELD_DESC = new TField("withData", TType.BOOL, (short) 4);
        private static final TField WITH_RECOGNITION_FIELD_DESC = new TField("withRecognition", TType.BOOL, (short) 5);
        private static final TField WITH_ALTERNATE_DATA_FIELD_DESC = new TField("withAlternateData", TType.BOOL, (short) 6);
        public String authenticationToken;
        public String noteGuid;
        public byte[] contentHash;
        public boolean withData;
        public boolean withRecognition;
        public boolean withAlternateData;
        private boolean[] __isset_vector = new boolean[3];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetNoteGuid() {
            return this.noteGuid != null;
        }

        public boolean isSetContentHash() {
            return this.contentHash != null;
        }

        public boolean isSetWithData() {
            return this.__isset_vector[0];
        }

        public void setWithDataIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetWithRecognition() {
            return this.__isset_vector[1];
        }

        public void setWithRecognitionIsSet(boolean value) {
            this.__isset_vector[1] = value;
        }

        public boolean isSetWithAlternateData() {
            return this.__isset_vector[2];
        }

        public void setWithAlternateDataIsSet(boolean value) {
            this.__isset_vector[2] = value;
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
                        if (field.type == TType.STRING) {
                            this.noteGuid = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRING) {
                            this.contentHash = iprot.readBinary();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 4:
                        if (field.type == TType.BOOL) {
                            this.withData = iprot.readBool();
                            setWithDataIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 5:
                        if (field.type == TType.BOOL) {
                            this.withRecognition = iprot.readBool();
                            setWithRecognitionIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 6:
                        if (field.type == TType.BOOL) {
                            this.withAlternateData = iprot.readBool();
                            setWithAlternateDataIsSet(true);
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
            if (isSetNoteGuid()) {
                oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
                oprot.writeString(this.noteGuid);
            }
            if (isSetContentHash()) {
                oprot.writeFieldBegin(CONTENT_HASH_FIELD_DESC);
                oprot.writeBinary(this.contentHash);
            }
            if (isSetWithData()) {
                oprot.writeFieldBegin(WITH_DATA_FIELD_DESC);
                oprot.writeBool(this.withData);
            }
            if (isSetWithRecognition()) {
                oprot.writeFieldBegin(WITH_RECOGNITION_FIELD_DESC);
                oprot.writeBool(this.withRecognition);
            }
            if (isSetWithAlternateData()) {
                oprot.writeFieldBegin(WITH_ALTERNATE_DATA_FIELD_DESC);
                oprot.writeBool(this.withAlternateData);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getResourceByHash. */
    public static class getResourceByHash_result extends Result implements TBase<getResourceByHash_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Resource2 success;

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
                            Resource2 success = new Resource2();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public String getResourceApplicationDataEntry(String authenticationToken, String guid, String key) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getResourceApplicationDataEntry(authenticationToken, guid, key);
        return recv_getResourceApplicationDataEntry();
    }

    public void send_getResourceApplicationDataEntry(String authenticationToken, String guid, String key) throws TException {
        getResourceApplicationDataEntry_args args = new getResourceApplicationDataEntry_args();
        args.authenticationToken = authenticationToken;
        args.guid = guid;
        args.key = key;
        send("getResourceApplicationDataEntry", args);
    }

    public String recv_getResourceApplicationDataEntry() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getResourceApplicationDataEntry_result result = new getResourceApplicationDataEntry_result();
        receive("getResourceApplicationDataEntry", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getResourceApplicationDataEntry failed: unknown result");
    }

    /** The arguments of getResourceApplicationDataEntry. */
    public static class getResourceApplicationDataEntry_args implements TBase<getResourceApplicationDataEntry_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 2);
        private static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 3);
        public String authenticationToken;
        public String guid;
        public String key;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetGuid() {
            return this.guid != null;
        }

        public boolean isSetKey() {
            return this.key != null;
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
                        if (field.type == TType.STRING) {
                            this.guid = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRING) {
                            this.key = iprot.readString();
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            if (isSetKey()) {
                oprot.writeFieldBegin(KEY_FIELD_DESC);
                oprot.writeString(this.key);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getResourceApplicationDataEntry. */
    public static class getResourceApplicationDataEntry_result extends Result implements TBase<getResourceApplicationDataEntry_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRING, (short) 0);
        public String success;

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
                        if (field.type == TType.STRING) {
                            this.success = iprot.readString();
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
                oprot.writeString(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SyncedNotebook getPublicNotebook(int userId, String publicUri) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getPublicNotebook(userId, publicUri);
        return recv_getPublicNotebook();
    }

    public void send_getPublicNotebook(int userId, String publicUri) throws TException {
        getPublicNotebook_args args = new getPublicNotebook_args();
        args.userId = userId;
        args.setUserIdIsSet(true);
        args.publicUri = publicUri;
        send("getPublicNotebook", args);
    }

    public SyncedNotebook recv_getPublicNotebook() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getPublicNotebook_result result = new getPublicNotebook_result();
        receive("getPublicNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPublicNotebook failed: unknown result");
    }

    /** The arguments of getPublicNotebook. */
    public static class getPublicNotebook_args implements TBase<getPublicNotebook_args> {
        private static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 1);
        private static final TField PUBLIC_URI_FIELD_DESC = new TField("publicUri", TType.STRING, (short) 2);
        public int userId;
        public String publicUri;
        private boolean[] __isset_vector = new boolean[1];

        public boolean isSetUserId() {
            return this.__isset_vector[0];
        }

        public void setUserIdIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetPublicUri() {
            return this.publicUri != null;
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
                        if (field.type == TType.I32) {
                            this.userId = iprot.readI32();
                            setUserIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRING) {
                            this.publicUri = iprot.readString();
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
            if (isSetUserId()) {
                oprot.writeFieldBegin(USER_ID_FIELD_DESC);
                oprot.writeI32(this.userId);
            }
            if (isSetPublicUri()) {
                oprot.writeFieldBegin(PUBLIC_URI_FIELD_DESC);
                oprot.writeString(this.publicUri);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getPublicNotebook. */
    public static class getPublicNotebook_result extends Result implements TBase<getPublicNotebook_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SyncedNotebook success;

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
                            SyncedNotebook success = new SyncedNotebook();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public ItemPayload authenticateToSharedNote(String guid, String noteKey, String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_authenticateToSharedNote(guid, noteKey, authenticationToken);
        return recv_authenticateToSharedNote();
    }

    public void send_authenticateToSharedNote(String guid, String noteKey, String authenticationToken) throws TException {
        authenticateToSharedNote_args args = new authenticateToSharedNote_args();
        args.guid = guid;
        args.noteKey = noteKey;
        args.authenticationToken = authenticationToken;
        send("authenticateToSharedNote", args);
    }

    public ItemPayload recv_authenticateToSharedNote() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        authenticateToSharedNote_result result = new authenticateToSharedNote_result();
        receive("authenticateToSharedNote", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticateToSharedNote failed: unknown result");
    }

    /** The arguments of authenticateToSharedNote. */
    public static class authenticateToSharedNote_args implements TBase<authenticateToSharedNote_args> {
        private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
        private static final TField NOTE_KEY_FIELD_DESC = new TField("noteKey", TType.STRING, (short) 2);
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 3);
        public String guid;
        public String noteKey;
        public String authenticationToken;

        public boolean isSetGuid() {
            return this.guid != null;
        }

        public boolean isSetNoteKey() {
            return this.noteKey != null;
        }

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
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
                            this.guid = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.STRING) {
                            this.noteKey = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.STRING) {
                            this.authenticationToken = iprot.readString();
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
            if (isSetGuid()) {
                oprot.writeFieldBegin(GUID_FIELD_DESC);
                oprot.writeString(this.guid);
            }
            if (isSetNoteKey()) {
                oprot.writeFieldBegin(NOTE_KEY_FIELD_DESC);
                oprot.writeString(this.noteKey);
            }
            if (isSetAuthenticationToken()) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of authenticateToSharedNote. */
    public static class authenticateToSharedNote_result extends Result implements TBase<authenticateToSharedNote_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ItemPayload success;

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
                            ItemPayload success = new ItemPayload();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SyncChunk getFilteredSyncChunk(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getFilteredSyncChunk(authenticationToken, afterUSN, maxEntries, filter);
        return recv_getFilteredSyncChunk();
    }

    public void send_getFilteredSyncChunk(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter) throws TException {
        getFilteredSyncChunk_args args = new getFilteredSyncChunk_args();
        args.authenticationToken = authenticationToken;
        args.afterUSN = afterUSN;
        args.setAfterUSNIsSet(true);
        args.maxEntries = maxEntries;
        args.setMaxEntriesIsSet(true);
        args.filter = filter;
        send("getFilteredSyncChunk", args);
    }

    public SyncChunk recv_getFilteredSyncChunk() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getFilteredSyncChunk_result result = new getFilteredSyncChunk_result();
        receive("getFilteredSyncChunk", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFilteredSyncChunk failed: unknown result");
    }

    /** The arguments of getFilteredSyncChunk. */
    public static class getFilteredSyncChunk_args implements TBase<getFilteredSyncChunk_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField AFTER_USN_FIELD_DESC = new TField("afterUSN", TType.I32, (short) 2);
        private static final TField MAX_ENTRIES_FIELD_DESC = new TField("maxEntries", TType.I32, (short) 3);
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 4);
        public String authenticationToken;
        public int afterUSN;
        public int maxEntries;
        public SyncChunkFilter filter;
        private boolean[] __isset_vector = new boolean[2];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetAfterUSN() {
            return this.__isset_vector[0];
        }

        public void setAfterUSNIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetMaxEntries() {
            return this.__isset_vector[1];
        }

        public void setMaxEntriesIsSet(boolean value) {
            this.__isset_vector[1] = value;
        }

        public boolean isSetFilter() {
            return this.filter != null;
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
                            this.afterUSN = iprot.readI32();
                            setAfterUSNIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.I32) {
                            this.maxEntries = iprot.readI32();
                            setMaxEntriesIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 4:
                        if (field.type == TType.STRUCT) {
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
            if (isSetAuthenticationToken()) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
                oprot.writeString(this.authenticationToken);
            }
            if (isSetAfterUSN()) {
                oprot.writeFieldBegin(AFTER_USN_FIELD_DESC);
                oprot.writeI32(this.afterUSN);
            }
            if (isSetMaxEntries()) {
                oprot.writeFieldBegin(MAX_ENTRIES_FIELD_DESC);
                oprot.writeI32(this.maxEntries);
            }
            if (isSetFilter()) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getFilteredSyncChunk. */
    public static class getFilteredSyncChunk_result extends Result implements TBase<getFilteredSyncChunk_result> {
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SyncState getLinkedNotebookSyncState(String authenticationToken, LinkedNotebook linkedNotebook) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getLinkedNotebookSyncState(authenticationToken, linkedNotebook);
        return recv_getLinkedNotebookSyncState();
    }

    public void send_getLinkedNotebookSyncState(String authenticationToken, LinkedNotebook linkedNotebook) throws TException {
        getLinkedNotebookSyncState_args args = new getLinkedNotebookSyncState_args();
        args.authenticationToken = authenticationToken;
        args.linkedNotebook = linkedNotebook;
        send("getLinkedNotebookSyncState", args);
    }

    public SyncState recv_getLinkedNotebookSyncState() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getLinkedNotebookSyncState_result result = new getLinkedNotebookSyncState_result();
        receive("getLinkedNotebookSyncState", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLinkedNotebookSyncState failed: unknown result");
    }

    /** The arguments of getLinkedNotebookSyncState. */
    public static class getLinkedNotebookSyncState_args implements TBase<getLinkedNotebookSyncState_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField LINKED_NOTEBOOK_FIELD_DESC = new TField("linkedNotebook", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public LinkedNotebook linkedNotebook;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetLinkedNotebook() {
            return this.linkedNotebook != null;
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
                            LinkedNotebook linkedNotebook = new LinkedNotebook();
                            linkedNotebook.read(iprot);
                            this.linkedNotebook = linkedNotebook;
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
            if (isSetLinkedNotebook()) {
                oprot.writeFieldBegin(LINKED_NOTEBOOK_FIELD_DESC);
                this.linkedNotebook.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getLinkedNotebookSyncState. */
    public static class getLinkedNotebookSyncState_result extends Result implements TBase<getLinkedNotebookSyncState_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public SyncState success;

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
                            SyncState success = new SyncState();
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public SyncChunk getLinkedNotebookSyncChunk(String authenticationToken, LinkedNotebook linkedNotebook, int afterUSN, int maxEntries, boolean fullSyncOnly) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_getLinkedNotebookSyncChunk(authenticationToken, linkedNotebook, afterUSN, maxEntries, fullSyncOnly);
        return recv_getLinkedNotebookSyncChunk();
    }

    public void send_getLinkedNotebookSyncChunk(String authenticationToken, LinkedNotebook linkedNotebook, int afterUSN, int maxEntries, boolean fullSyncOnly) throws TException {
        getLinkedNotebookSyncChunk_args args = new getLinkedNotebookSyncChunk_args();
        args.authenticationToken = authenticationToken;
        args.linkedNotebook = linkedNotebook;
        args.afterUSN = afterUSN;
        args.setAfterUSNIsSet(true);
        args.maxEntries = maxEntries;
        args.setMaxEntriesIsSet(true);
        args.fullSyncOnly = fullSyncOnly;
        args.setFullSyncOnlyIsSet(true);
        send("getLinkedNotebookSyncChunk", args);
    }

    public SyncChunk recv_getLinkedNotebookSyncChunk() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        getLinkedNotebookSyncChunk_result result = new getLinkedNotebookSyncChunk_result();
        receive("getLinkedNotebookSyncChunk", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLinkedNotebookSyncChunk failed: unknown result");
    }

    /** The arguments of getLinkedNotebookSyncChunk. */
    public static class getLinkedNotebookSyncChunk_args implements TBase<getLinkedNotebookSyncChunk_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField LINKED_NOTEBOOK_FIELD_DESC = new TField("linkedNotebook", TType.STRUCT, (short) 2);
        private static final TField AFTER_USN_FIELD_DESC = new TField("afterUSN", TType.I32, (short) 3);
        private static final TField MAX_ENTRIES_FIELD_DESC = new TField("maxEntries", TType.I32, (short) 4);
        private static final TField FULL_SYNC_ONLY_FIELD_DESC = new TField("fullSyncOnly", TType.BOOL, (short) 5);
        public String authenticationToken;
        public LinkedNotebook linkedNotebook;
        public int afterUSN;
        public int maxEntries;
        public boolean fullSyncOnly;
        private boolean[] __isset_vector = new boolean[3];

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetLinkedNotebook() {
            return this.linkedNotebook != null;
        }

        public boolean isSetAfterUSN() {
            return this.__isset_vector[0];
        }

        public void setAfterUSNIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetMaxEntries() {
            return this.__isset_vector[1];
        }

        public void setMaxEntriesIsSet(boolean value) {
            this.__isset_vector[1] = value;
        }

        public boolean isSetFullSyncOnly() {
            return this.__isset_vector[2];
        }

        public void setFullSyncOnlyIsSet(boolean value) {
            this.__isset_vector[2] = value;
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
                            LinkedNotebook linkedNotebook = new LinkedNotebook();
                            linkedNotebook.read(iprot);
                            this.linkedNotebook = linkedNotebook;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == TType.I32) {
                            this.afterUSN = iprot.readI32();
                            setAfterUSNIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 4:
                        if (field.type == TType.I32) {
                            this.maxEntries = iprot.readI32();
                            setMaxEntriesIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 5:
                        if (field.type == TType.BOOL) {
                            this.fullSyncOnly = iprot.readBool();
                            setFullSyncOnlyIsSet(true);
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
            if (isSetLinkedNotebook()) {
                oprot.writeFieldBegin(LINKED_NOTEBOOK_FIELD_DESC);
                this.linkedNotebook.write(oprot);
            }
            if (isSetAfterUSN()) {
                oprot.writeFieldBegin(AFTER_USN_FIELD_DESC);
                oprot.writeI32(this.afterUSN);
            }
            if (isSetMaxEntries()) {
                oprot.writeFieldBegin(MAX_ENTRIES_FIELD_DESC);
                oprot.writeI32(this.maxEntries);
            }
            if (isSetFullSyncOnly()) {
                oprot.writeFieldBegin(FULL_SYNC_ONLY_FIELD_DESC);
                oprot.writeBool(this.fullSyncOnly);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of getLinkedNotebookSyncChunk. */
    public static class getLinkedNotebookSyncChunk_result extends Result implements TBase<getLinkedNotebookSyncChunk_result> {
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
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    public int updateLinkedNotebook(String authenticationToken, LinkedNotebook linkedNotebook) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_updateLinkedNotebook(authenticationToken, linkedNotebook);
        return recv_updateLinkedNotebook();
    }

    public void send_updateLinkedNotebook(String authenticationToken, LinkedNotebook linkedNotebook) throws TException {
        updateLinkedNotebook_args args = new updateLinkedNotebook_args();
        args.authenticationToken = authenticationToken;
        args.linkedNotebook = linkedNotebook;
        send("updateLinkedNotebook", args);
    }

    public int recv_updateLinkedNotebook() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        updateLinkedNotebook_result result = new updateLinkedNotebook_result();
        receive("updateLinkedNotebook", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateLinkedNotebook failed: unknown result");
    }

    /** The arguments of updateLinkedNotebook. */
    public static class updateLinkedNotebook_args implements TBase<updateLinkedNotebook_args> {
        private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
        private static final TField LINKED_NOTEBOOK_FIELD_DESC = new TField("linkedNotebook", TType.STRUCT, (short) 2);
        public String authenticationToken;
        public LinkedNotebook linkedNotebook;

        public boolean isSetAuthenticationToken() {
            return this.authenticationToken != null;
        }

        public boolean isSetLinkedNotebook() {
            return this.linkedNotebook != null;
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
                            LinkedNotebook linkedNotebook = new LinkedNotebook();
                            linkedNotebook.read(iprot);
                            this.linkedNotebook = linkedNotebook;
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
            if (isSetLinkedNotebook()) {
                oprot.writeFieldBegin(LINKED_NOTEBOOK_FIELD_DESC);
                this.linkedNotebook.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of updateLinkedNotebook. */
    public static class updateLinkedNotebook_result extends Result implements TBase<updateLinkedNotebook_result> {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public int success;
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
                        if (field.type == TType.I32) {
                            this.success = iprot.readI32();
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
                oprot.writeI32(this.success);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }
}
