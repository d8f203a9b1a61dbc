/*
 * Sends remote procedure calls over Thrift protocols and turns each reply into either a return
 * value or a thrown exception. Every public call method follows the same sequence. It increments
 * the shared seqId, writes a call header carrying the wire method name, serializes one argument
 * struct that wraps the parameters, and flushes the output transport. It then blocks on the input
 * protocol for the reply. A reply of message type 3 is decoded as a TApplicationException and
 * thrown, and a reply whose sequence id differs from the counter is rejected. Otherwise a per-call
 * result struct is read, and its value field is returned or its first non-null exception field, in
 * that method's own check order, is thrown. Because seqId and both protocols are instance state
 * held between writing a request and reading its reply, calls on one instance must run one at a
 * time.
 */
package app.promo;

import app.account.AuthToken;
import app.account.Note;
import app.account.Resource2;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import java.util.List;
import app.model.WorkspaceRecord;
import app.search.NoteUpdateStatus;

/**
 * Holds the two protocol endpoints and the request counter that every call method shares. It
 * implements TServiceClient, so code that needs only the output protocol can reach it through that
 * interface.
 */
public class UtilityClient implements TServiceClient {
    /**
     * Protocol every reply is read from: first the message header, then either a
     * TApplicationException body or a result struct, then the message end.
     */
    protected TProtocol inputProtocol;
    /**
     * Protocol every request is written to. Its transport is flushed after each argument struct so
     * the request goes out before the method blocks on the reply.
     */
    protected TProtocol outputProtocol;
    /**
     * Sequence id of the most recent request. It starts at 0, so the first call sends 1. Each
     * method pre-increments it and compares the reply's seqid with the new value. After
     * Integer.MAX_VALUE requests the increment wraps to Integer.MIN_VALUE, and the comparison
     * still works as long as the server echoes back the id it received.
     */
    protected int seqId;

    /**
     * Stores references to both protocols without checking them; a null protocol fails only on the
     * first call that writes or reads through it.
     */
    public UtilityClient(TProtocol tProtocol, TProtocol tProtocol2) {
        this.inputProtocol = tProtocol;
        this.outputProtocol = tProtocol2;
    }

    /**
     * Returns the same output protocol the call methods write to, so anything written through it
     * lands in the same stream as the requests.
     */
    @Override
    public TProtocol getOutputProtocol() {
        return this.outputProtocol;
    }

    /**
     * Sends the token and Parameters as one argument struct and returns nothing on success. The
     * reply is inspected only for the API and user exception fields, so a reply carrying neither
     * ends the call normally.
     */
    public void sendMarketingEmail(String authenticationToken, Parameters parameters) throws EvernoteApiException, EdamUserException, TException {
        // Message type 1 marks a call. ++seqId runs before the TMessage is built, so the header
        // carries the new value that the reply check below compares against; a fresh client sends
        // 1 here.
        this.outputProtocol.writeMessageBegin(new TMessage("sendMarketingEmail", (byte) 1, ++this.seqId));
        // The argument struct has to go out after the header and before the flush, because the
        // server reads the body as the parameters of the call the header names.
        new AuthenticatedParameters(authenticationToken, parameters).write(this.outputProtocol);
        // Pushes buffered request bytes to the peer. With a buffered or framed transport, leaving
        // this out keeps the request in memory, and the read below would wait for a reply that
        // never comes.
        this.outputProtocol.getTransport().flush();
        // Blocks until a reply header arrives; its type and seqid decide which of the three
        // branches runs.
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        // Type 3 is Thrift's exception message: the server could not run the call, so the body is
        // a TApplicationException rather than a result struct.
        if (messageBegin.type == 3) {
            // TApplicationException.read decodes the message text and type code the server sent,
            // and the exception is then thrown to the caller unchanged.
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            // Consumes the end of the exception message before throwing, so the input stream is
            // positioned at the start of the next reply.
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendMarketingEmail failed: out of sequence response");
        } else {
            // Result struct for this call. Its fields start out null, and read() fills in
            // whichever fields the reply carries.
            SendMarketingEmailResult sendMarketingEmailResult = new SendMarketingEmailResult(null);
            sendMarketingEmailResult.read(this.inputProtocol);
            // Ends the message before any result field is examined, so a thrown exception leaves
            // no unread bytes of this reply behind.
            this.inputProtocol.readMessageEnd();
            // The API exception is checked before the user exception, so if a reply ever carried
            // both, the API exception is the one thrown.
            if (sendMarketingEmailResult.apiException != null) {
                throw sendMarketingEmailResult.apiException;
            } else if (sendMarketingEmailResult.userException != null) {
                throw sendMarketingEmailResult.userException;
            }
        }
    }

    /**
     * Takes only a token, wrapped in AuthTokenParams. Unlike sendMarketingEmail it also declares
     * ClaimAlreadyLinkedException, which its result struct carries as a third exception field
     * checked after the API and user fields.
     */
    public void sendVerificationEmail(String token) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("sendVerificationEmail", (byte) 1, ++this.seqId));
        new AuthTokenParams(token).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendVerificationEmail failed: out of sequence response");
        } else {
            // No value field is checked because the call returns void; a reply with all three
            // exception fields null counts as a normal completion.
            SendVerificationEmailResult sendVerificationEmailResult = new SendVerificationEmailResult(null);
            sendVerificationEmailResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (sendVerificationEmailResult.apiException != null) {
                throw sendVerificationEmailResult.apiException;
            } else if (sendVerificationEmailResult.userException != null) {
                throw sendVerificationEmailResult.userException;
            } else if (sendVerificationEmailResult.claimException != null) {
                throw sendVerificationEmailResult.claimException;
            }
        }
    }

    /**
     * Sends an OAuthCredential together with the token and returns the credential field of the
     * reply. The exception fallback order is API, then user, then claim.
     */
    public OAuthCredential setOAuthCredential(String authenticationToken, OAuthCredential oAuthCredential) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("setOAuthCredential", (byte) 1, ++this.seqId));
        new OAuthLoginArgs(authenticationToken, oAuthCredential).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setOAuthCredential failed: out of sequence response");
        } else {
            // CredentialResultReader is built with 1 here and with 0 in getPromotionStatus; this
            // call reads its credential field, while the other reads its promotions field.
            CredentialResultReader credentialResultReader = new CredentialResultReader(null, 1);
            credentialResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // A non-null value wins over every exception field, which is why it is tested first.
            if (credentialResultReader.credential != null) {
                return credentialResultReader.credential;
            }
            if (credentialResultReader.apiException != null) {
                throw credentialResultReader.apiException;
            } else if (credentialResultReader.userException != null) {
                throw credentialResultReader.userException;
            } else if (credentialResultReader.claimException != null) {
                throw credentialResultReader.claimException;
            } else {
                // Reached only when the reply set no credential and none of the three exception
                // fields, for example an empty result struct. The call then fails with
                // MISSING_RESULT instead of returning null.
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "setOAuthCredential failed: unknown result");
            }
        }
    }

    /**
     * Sends the token, the source id and the activated flag in one SourceActivationArgs struct. On
     * the reply side the user exception is checked first, then API, then claim, which differs from
     * the API-first order most methods here use.
     */
    public void setRelatedContentSourceActivated(String authenticationToken, String sourceId, boolean activated) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("setRelatedContentSourceActivated", (byte) 1, ++this.seqId));
        new SourceActivationArgs(authenticationToken, sourceId, activated).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setRelatedContentSourceActivated failed: out of sequence response");
        } else {
            // SectionResultReader with 1 serves this void call; getRelatedContentSourcePreferences
            // builds the same class with 0 and reads its sources list.
            SectionResultReader sectionResultReader = new SectionResultReader(null, 1);
            sectionResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (sectionResultReader.userException != null) {
                throw sectionResultReader.userException;
            } else if (sectionResultReader.apiException != null) {
                throw sectionResultReader.apiException;
            } else if (sectionResultReader.claimException != null) {
                throw sectionResultReader.claimException;
            }
        }
    }

    /**
     * Sends the token and the new name in NamedAuthPayload. The call completes silently unless the
     * reply carries an API, user or claim exception, checked in that order.
     */
    public void setUserFullName(String authenticationToken, String name) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("setUserFullName", (byte) 1, ++this.seqId));
        new NamedAuthPayload(authenticationToken, name).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setUserFullName failed: out of sequence response");
        } else {
            // ErrorResultReader is also used by claimMessageInvitation, built there with 0 instead
            // of 1, and that method checks the user exception first instead of the API exception.
            ErrorResultReader errorResultReader = new ErrorResultReader(null, 1);
            errorResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (errorResultReader.apiException != null) {
                throw errorResultReader.apiException;
            } else if (errorResultReader.userException != null) {
                throw errorResultReader.userException;
            } else if (errorResultReader.claimException != null) {
                throw errorResultReader.claimException;
            }
        }
    }

    /**
     * Sends the photo byte array together with the token in PhotoPayload; what goes on the wire
     * for the array is whatever that payload struct writes for it.
     */
    public void setUserProfilePhoto(String authenticationToken, byte[] photo) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("setUserProfilePhoto", (byte) 1, ++this.seqId));
        new PhotoPayload(authenticationToken, photo).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setUserProfilePhoto failed: out of sequence response");
        } else {
            // StatusResultReader with 1; confirmEmail uses the same class with 0 and the same API,
            // user, claim check order.
            StatusResultReader statusResultReader = new StatusResultReader(null, 1);
            statusResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (statusResultReader.apiException != null) {
                throw statusResultReader.apiException;
            } else if (statusResultReader.userException != null) {
                throw statusResultReader.userException;
            } else if (statusResultReader.claimException != null) {
                throw statusResultReader.claimException;
            }
        }
    }

    /**
     * Sends the Note and a ResourceActivationRequest under the wire name updateNoteIfUsnMatches,
     * which differs from the Java method name. The server dispatches on the string, so renaming
     * the Java method leaves the remote call unchanged, but editing the string changes which
     * remote call runs. Returns the NoteUpdateStatus from the reply.
     */
    public NoteUpdateStatus updateRteNoteIfUsnMatches(String authenticationToken, Note note, ResourceActivationRequest resourceActivationRequest) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("updateNoteIfUsnMatches", (byte) 1, ++this.seqId));
        new NoteResourcesPayload(authenticationToken, note, resourceActivationRequest).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updateNoteIfUsnMatches failed: out of sequence response");
        } else {
            // NoteResultReader with 1 is read for its updateStatus field; createNote builds it
            // with 0 and reads its note field instead.
            NoteResultReader noteResultReader = new NoteResultReader(null, 1);
            noteResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // The status is returned as soon as it is present. Only without it do the exception
            // fields matter, and if all of them are null the call ends with MISSING_RESULT.
            if (noteResultReader.updateStatus != null) {
                return noteResultReader.updateStatus;
            }
            if (noteResultReader.apiException != null) {
                throw noteResultReader.apiException;
            } else if (noteResultReader.userException != null) {
                throw noteResultReader.userException;
            } else if (noteResultReader.claimException != null) {
                throw noteResultReader.claimException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateNoteIfUsnMatches failed: unknown result");
            }
        }
    }

    /**
     * Sends a WorkspaceRecord wrapped with the token in WorkspaceAccess and returns the record
     * from the reply's success field. If that field is null, it throws the API, user or claim
     * exception, in that order.
     */
    public WorkspaceRecord updateWorkspace(String authenticationToken, WorkspaceRecord workspaceRecord) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("updateWorkspace", (byte) 1, ++this.seqId));
        new WorkspaceAccess(authenticationToken, workspaceRecord).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updateWorkspace failed: out of sequence response");
        } else {
            WorkspaceUpdateResult workspaceUpdateResult = new WorkspaceUpdateResult(null);
            workspaceUpdateResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (workspaceUpdateResult.success != null) {
                return workspaceUpdateResult.success;
            }
            if (workspaceUpdateResult.apiException != null) {
                throw workspaceUpdateResult.apiException;
            } else if (workspaceUpdateResult.userException != null) {
                throw workspaceUpdateResult.userException;
            } else if (workspaceUpdateResult.claimException != null) {
                throw workspaceUpdateResult.claimException;
            } else {
                // Reached when the reply holds neither a record nor any of the three exceptions;
                // the message text repeats the wire name so the failure can be traced to this
                // remote call.
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateWorkspace failed: unknown result");
            }
        }
    }

    /**
     * Sends a Resource2 with the token and returns the Note from the reply. The exception order
     * here is API, then claim, then user, and it decides which one surfaces if a reply sets more
     * than one.
     */
    public Note addResourceToNote(String authenticationToken, Resource2 resource2) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("addResourceToNote", (byte) 1, ++this.seqId));
        new AuthResourcePayload(authenticationToken, resource2).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "addResourceToNote failed: out of sequence response");
        } else {
            // ResourceResultReader with 0 is read for its note field; getOAuthCredential builds it
            // with 1 and reads its credential field.
            ResourceResultReader resourceResultReader = new ResourceResultReader(null, 0);
            resourceResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (resourceResultReader.note != null) {
                return resourceResultReader.note;
            }
            if (resourceResultReader.apiException != null) {
                throw resourceResultReader.apiException;
            } else if (resourceResultReader.claimException != null) {
                throw resourceResultReader.claimException;
            } else if (resourceResultReader.userException != null) {
                throw resourceResultReader.userException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "addResourceToNote failed: unknown result");
            }
        }
    }

    /**
     * Wraps the caller's token and an AuthToken in CredentialPayload and sends them as
     * associateOpenIDWithUser; that spelling, with capital ID, is the string the server matches.
     * Returns normally when the reply carries no exception.
     */
    public void associateOpenIdWithUser(String authenticationToken, AuthToken authToken) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("associateOpenIDWithUser", (byte) 1, ++this.seqId));
        new CredentialPayload(authenticationToken, authToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "associateOpenIDWithUser failed: out of sequence response");
        } else {
            // AssociateResult is built with a single null argument, unlike the two-argument reader
            // classes, and its three exception fields are tested API first.
            AssociateResult associateResult = new AssociateResult(null);
            associateResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (associateResult.apiException != null) {
                throw associateResult.apiException;
            } else if (associateResult.userException != null) {
                throw associateResult.userException;
            } else if (associateResult.claimException != null) {
                throw associateResult.claimException;
            }
        }
    }

    /**
     * Sends the FeatureKey values to check and returns the FeatureStatus list from the reply. Only
     * null counts as missing, so an empty list from the server is returned as it is.
     */
    public List<FeatureStatus> areFeaturesEnabled(String authenticationToken, List<FeatureKey> featureKeysToCheck) throws EvernoteApiException, ClaimAlreadyLinkedException, EdamUserException, TException {
        // checkEnabledFeatures is the name the server matches. The same string appears in the
        // error messages below, so failures point to the remote call rather than to the Java
        // method name.
        this.outputProtocol.writeMessageBegin(new TMessage("checkEnabledFeatures", (byte) 1, ++this.seqId));
        new FeatureCheckRequest(authenticationToken, featureKeysToCheck).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "checkEnabledFeatures failed: out of sequence response");
        } else {
            FeatureCheckResult featureCheckResult = new FeatureCheckResult(null);
            featureCheckResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (featureCheckResult.success != null) {
                return featureCheckResult.success;
            }
            // Checked only when the success field is null; a null list with no exception set
            // becomes MISSING_RESULT rather than an empty list.
            if (featureCheckResult.apiException != null) {
                throw featureCheckResult.apiException;
            } else if (featureCheckResult.userException != null) {
                throw featureCheckResult.userException;
            } else if (featureCheckResult.claimException != null) {
                throw featureCheckResult.claimException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "checkEnabledFeatures failed: unknown result");
            }
        }
    }

    /**
     * Sends the token and the invitation id in InvitationAcceptRequest. The reply is checked for a
     * user, then claim, then API exception, and with none set the call returns normally.
     */
    public void claimMessageInvitation(String authenticationToken, String messageInvitationId) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("claimMessageInvitation", (byte) 1, ++this.seqId));
        new InvitationAcceptRequest(authenticationToken, messageInvitationId).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "claimMessageInvitation failed: out of sequence response");
        } else {
            ErrorResultReader errorResultReader = new ErrorResultReader(null, 0);
            errorResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (errorResultReader.userException != null) {
                throw errorResultReader.userException;
            } else if (errorResultReader.claimException != null) {
                throw errorResultReader.claimException;
            } else if (errorResultReader.apiException != null) {
                throw errorResultReader.apiException;
            }
        }
    }

    /**
     * Takes only the token and sends it as confirmEmailAddress. Like the other void calls here it
     * never ends in MISSING_RESULT, because an empty reply simply means success.
     */
    public void confirmEmail(String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("confirmEmailAddress", (byte) 1, ++this.seqId));
        new ConfirmEmailAddressArgs(authenticationToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "confirmEmailAddress failed: out of sequence response");
        } else {
            StatusResultReader statusResultReader = new StatusResultReader(null, 0);
            statusResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (statusResultReader.apiException != null) {
                throw statusResultReader.apiException;
            } else if (statusResultReader.userException != null) {
                throw statusResultReader.userException;
            } else if (statusResultReader.claimException != null) {
                throw statusResultReader.claimException;
            }
        }
    }

    /**
     * Sends the token, the Note and an ActivateResourcesRequest in CreateNoteArgs and returns the
     * note field of the reply. The exception fallback order is API, user, claim.
     */
    public Note createNote(String authenticationToken, Note note, ActivateResourcesRequest activateResourcesRequest) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("createNote", (byte) 1, ++this.seqId));
        new CreateNoteArgs(authenticationToken, note, activateResourcesRequest).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createNote failed: out of sequence response");
        } else {
            NoteResultReader noteResultReader = new NoteResultReader(null, 0);
            noteResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (noteResultReader.note != null) {
                return noteResultReader.note;
            }
            if (noteResultReader.apiException != null) {
                throw noteResultReader.apiException;
            } else if (noteResultReader.userException != null) {
                throw noteResultReader.userException;
            } else if (noteResultReader.claimException != null) {
                throw noteResultReader.claimException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "createNote failed: unknown result");
            }
        }
    }

    /**
     * Returns the workspace from the reply. The user, claim and API exception fields are consulted
     * before the MISSING_RESULT error.
     */
    public WorkspaceRecord createWorkspace(String authenticationToken, WorkspaceRecord workspaceRecord) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("createWorkspace", (byte) 1, ++this.seqId));
        new WorkspaceRequest(authenticationToken, workspaceRecord).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createWorkspace failed: out of sequence response");
        } else {
            // WorkspaceResultReader with 0 is read for its workspace field; importNotesFromEnex
            // builds it with 1 and uses only its exception fields.
            WorkspaceResultReader workspaceResultReader = new WorkspaceResultReader(null, 0);
            workspaceResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (workspaceResultReader.workspace != null) {
                return workspaceResultReader.workspace;
            }
            if (workspaceResultReader.userException != null) {
                throw workspaceResultReader.userException;
            } else if (workspaceResultReader.claimException != null) {
                throw workspaceResultReader.claimException;
            } else if (workspaceResultReader.apiException != null) {
                throw workspaceResultReader.apiException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "createWorkspace failed: unknown result");
            }
        }
    }

    /**
     * Identifies the credential by a short service id, the same parameter type getOAuthCredential
     * takes. The reply is checked user, claim, API, and an empty reply means the delete call
     * completed.
     */
    public void deleteOAuthCredential(String authenticationToken, short serviceId) throws ClaimAlreadyLinkedException, EdamUserException, EvernoteApiException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("deleteOAuthCredential", (byte) 1, ++this.seqId));
        new ServiceIdRequest(authenticationToken, serviceId).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deleteOAuthCredential failed: out of sequence response");
        } else {
            // VoidResultReader with 0; insertShareNoteEventLog uses the same class with 1 and
            // checks the API exception first instead.
            VoidResultReader voidResultReader = new VoidResultReader(null, 0);
            voidResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (voidResultReader.userException != null) {
                throw voidResultReader.userException;
            } else if (voidResultReader.claimException != null) {
                throw voidResultReader.claimException;
            } else if (voidResultReader.apiException != null) {
                throw voidResultReader.apiException;
            }
        }
    }

    /**
     * Sends the same argument shape as associateOpenIdWithUser, a token plus an AuthToken, here
     * wrapped in CredentialRequest2 and named dissociateOpenIDFromUser on the wire. The reply
     * reader exposes its exceptions as sectionOne, sectionTwo and sectionThree.
     */
    public void dissociateOpenIdFromUser(String authenticationToken, AuthToken authToken) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("dissociateOpenIDFromUser", (byte) 1, ++this.seqId));
        new CredentialRequest2(authenticationToken, authToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "dissociateOpenIDFromUser failed: out of sequence response");
        } else {
            ResultReader resultReader = new ResultReader(null, 0);
            resultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // The three section fields are tested in that order and the first non-null one is
            // thrown; ResultReader, not this method, fixes which exception type each field holds.
            if (resultReader.sectionOne != null) {
                throw resultReader.sectionOne;
            } else if (resultReader.sectionTwo != null) {
                throw resultReader.sectionTwo;
            } else if (resultReader.sectionThree != null) {
                throw resultReader.sectionThree;
            }
        }
    }

    /**
     * Sends a BugReport with the token. Like sendMarketingEmail and sendAppFeedback, its throws
     * clause and checks name only the API and user exceptions, and a reply with neither ends
     * normally.
     */
    public void fileSupportTicket(String authenticationToken, BugReport bugReport) throws EvernoteApiException, EdamUserException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("fileSupportTicket", (byte) 1, ++this.seqId));
        new AuthTicketRequest(authenticationToken, bugReport).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "fileSupportTicket failed: out of sequence response");
        } else {
            SupportTicketResult supportTicketResult = new SupportTicketResult(null);
            supportTicketResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (supportTicketResult.apiException != null) {
                throw supportTicketResult.apiException;
            } else if (supportTicketResult.userException != null) {
                throw supportTicketResult.userException;
            }
        }
    }

    /**
     * Sends a KeySet with the token as getConfigValuesAsJSON and returns the reply's string
     * unchanged. No parsing happens here, so callers receive the text and decode it themselves.
     */
    public String getConfigValues(String authenticationToken, KeySet keySet) throws EvernoteApiException, EdamUserException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getConfigValuesAsJSON", (byte) 1, ++this.seqId));
        new AuthenticatedRequest(authenticationToken, keySet).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getConfigValuesAsJSON failed: out of sequence response");
        } else {
            ConfigResult configResult = new ConfigResult(null);
            configResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (configResult.success != null) {
                return configResult.success;
            }
            // Reached only when no string came back; with neither exception set either, the call
            // fails with MISSING_RESULT instead of returning null.
            if (configResult.apiException != null) {
                throw configResult.apiException;
            } else if (configResult.userException != null) {
                throw configResult.userException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConfigValuesAsJSON failed: unknown result");
            }
        }
    }

    /**
     * Takes only the token and returns the ProductUsage from the reply. When the reply has neither
     * a value nor the API or user exception, the call fails with MISSING_RESULT.
     */
    public ProductUsage getCrossPromotionInfo(String authenticationToken) throws EvernoteApiException, EdamUserException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getCrossPromotionInfo", (byte) 1, ++this.seqId));
        new AuthTokenArgs(authenticationToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getCrossPromotionInfo failed: out of sequence response");
        } else {
            CrossPromotionResult crossPromotionResult = new CrossPromotionResult(null);
            crossPromotionResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (crossPromotionResult.success != null) {
                return crossPromotionResult.success;
            }
            if (crossPromotionResult.apiException != null) {
                throw crossPromotionResult.apiException;
            } else if (crossPromotionResult.userException != null) {
                throw crossPromotionResult.userException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getCrossPromotionInfo failed: unknown result");
            }
        }
    }

    /**
     * Sends only the invitation id, with no authentication token, in InvitationIdArgs, and returns
     * the UserInfo2 from the reply. The fallback order is API, user, claim, then MISSING_RESULT.
     */
    public UserInfo2 getMessageInvitation(String messageInvitationId) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getMessageInvitation", (byte) 1, ++this.seqId));
        new InvitationIdArgs(messageInvitationId).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMessageInvitation failed: out of sequence response");
        } else {
            MessageInvitationResult messageInvitationResult = new MessageInvitationResult(null);
            messageInvitationResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (messageInvitationResult.success != null) {
                return messageInvitationResult.success;
            }
            if (messageInvitationResult.apiException != null) {
                throw messageInvitationResult.apiException;
            } else if (messageInvitationResult.userException != null) {
                throw messageInvitationResult.userException;
            } else if (messageInvitationResult.claimException != null) {
                throw messageInvitationResult.claimException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMessageInvitation failed: unknown result");
            }
        }
    }

    /**
     * Looks up a credential by short service id in ServiceIdPayload and returns the reply's
     * credential. Callers get MISSING_RESULT rather than null when the server sends neither a
     * credential nor an exception.
     */
    public OAuthCredential getOAuthCredential(String authenticationToken, short serviceId) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getOAuthCredential", (byte) 1, ++this.seqId));
        new ServiceIdPayload(authenticationToken, serviceId).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getOAuthCredential failed: out of sequence response");
        } else {
            ResourceResultReader resourceResultReader = new ResourceResultReader(null, 1);
            resourceResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (resourceResultReader.credential != null) {
                return resourceResultReader.credential;
            }
            if (resourceResultReader.apiException != null) {
                throw resourceResultReader.apiException;
            } else if (resourceResultReader.userException != null) {
                throw resourceResultReader.userException;
            } else if (resourceResultReader.claimException != null) {
                throw resourceResultReader.claimException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getOAuthCredential failed: unknown result");
            }
        }
    }

    /**
     * Sends the promotion ids with the token and returns the reply's promotions list. The
     * exception order is API, then claim, then user.
     */
    public List<Promotion> getPromotionStatus(String authenticationToken, List<String> promotionIds) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getPromotionStatus", (byte) 1, ++this.seqId));
        new PromotionIdsPayload(authenticationToken, promotionIds).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getPromotionStatus failed: out of sequence response");
        } else {
            CredentialResultReader credentialResultReader = new CredentialResultReader(null, 0);
            credentialResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (credentialResultReader.promotions != null) {
                return credentialResultReader.promotions;
            }
            if (credentialResultReader.apiException != null) {
                throw credentialResultReader.apiException;
            } else if (credentialResultReader.claimException != null) {
                throw credentialResultReader.claimException;
            } else if (credentialResultReader.userException != null) {
                throw credentialResultReader.userException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPromotionStatus failed: unknown result");
            }
        }
    }

    /**
     * Returns the source list. With no list and no user, claim or API exception, the call ends in
     * code 5.
     */
    public List<WebClipSource> getRelatedContentSourcePreferences(String authenticationToken) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getRelatedContentSourcePreferences", (byte) 1, ++this.seqId));
        new AuthTokenPayload(authenticationToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getRelatedContentSourcePreferences failed: out of sequence response");
        } else {
            SectionResultReader sectionResultReader = new SectionResultReader(null, 0);
            sectionResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // A non-null list is returned even when it is empty; the user exception is then
            // checked before the claim and API ones, matching setRelatedContentSourceActivated.
            if (sectionResultReader.sources != null) {
                return sectionResultReader.sources;
            }
            if (sectionResultReader.userException != null) {
                throw sectionResultReader.userException;
            } else if (sectionResultReader.claimException != null) {
                throw sectionResultReader.claimException;
            } else if (sectionResultReader.apiException != null) {
                throw sectionResultReader.apiException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getRelatedContentSourcePreferences failed: unknown result");
            }
        }
    }

    /**
     * Sends the token and a scope string in GoogleAuthParams and returns an OAuthCredential
     * decoded through ScopedGoogleResult, a different result struct from the reader
     * getOAuthCredential uses.
     */
    public OAuthCredential getScopedGoogleOAuthCredential(String authenticationToken, String googleOAuthScope) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getScopedGoogleOAuthCredential", (byte) 1, ++this.seqId));
        new GoogleAuthParams(authenticationToken, googleOAuthScope).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getScopedGoogleOAuthCredential failed: out of sequence response");
        } else {
            ScopedGoogleResult scopedGoogleResult = new ScopedGoogleResult(null);
            scopedGoogleResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (scopedGoogleResult.success != null) {
                return scopedGoogleResult.success;
            }
            if (scopedGoogleResult.apiException != null) {
                throw scopedGoogleResult.apiException;
            } else if (scopedGoogleResult.userException != null) {
                throw scopedGoogleResult.userException;
            } else if (scopedGoogleResult.claimException != null) {
                throw scopedGoogleResult.claimException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getScopedGoogleOAuthCredential failed: unknown result");
            }
        }
    }

    /**
     * Sends UserEngagementStats with the token in AuthenticatedRequest2 and returns the
     * TsdSettings from the reply. It fails with MISSING_RESULT when neither settings nor an
     * exception come back.
     */
    public TsdSettings getTsdEligibility(String authenticationToken, UserEngagementStats userEngagementStats) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getTsdEligibility", (byte) 1, ++this.seqId));
        new AuthenticatedRequest2(authenticationToken, userEngagementStats).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getTsdEligibility failed: out of sequence response");
        } else {
            TsdEligibilityResult tsdEligibilityResult = new TsdEligibilityResult(null);
            tsdEligibilityResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (tsdEligibilityResult.success != null) {
                return tsdEligibilityResult.success;
            }
            if (tsdEligibilityResult.apiException != null) {
                throw tsdEligibilityResult.apiException;
            } else if (tsdEligibilityResult.userException != null) {
                throw tsdEligibilityResult.userException;
            } else if (tsdEligibilityResult.claimException != null) {
                throw tsdEligibilityResult.claimException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getTsdEligibility failed: unknown result");
            }
        }
    }

    /**
     * Returns a primitive long, so the result cannot be tested against null; isSetSuccess tells a
     * reply that carried the value apart from one that did not.
     */
    public long getUserCardScanningEndDate(String authenticationToken) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("getUserCardScanningEndDate", (byte) 1, ++this.seqId));
        new CardScanningEndDateArgs(authenticationToken).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getUserCardScanningEndDate failed: out of sequence response");
        } else {
            CardScanningEndDateResult cardScanningEndDateResult = new CardScanningEndDateResult(null);
            cardScanningEndDateResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // With a plain value test, a reply lacking the field would read as the long default 0
            // and be returned as a real result. With the flag, such a reply moves on to the
            // exception checks and then MISSING_RESULT.
            if (cardScanningEndDateResult.isSetSuccess()) {
                return cardScanningEndDateResult.success;
            }
            if (cardScanningEndDateResult.apiException != null) {
                throw cardScanningEndDateResult.apiException;
            } else if (cardScanningEndDateResult.userException != null) {
                throw cardScanningEndDateResult.userException;
            } else if (cardScanningEndDateResult.claimException != null) {
                throw cardScanningEndDateResult.claimException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getUserCardScanningEndDate failed: unknown result");
            }
        }
    }

    /**
     * Packs the token, enexUrl, notebookGuid and the importNoteTags, importNoteCreated and
     * importNoteUpdated flags into ImportOptions in parameter order. Returns nothing, and the
     * reply is checked user, API, claim.
     */
    public void importNotesFromEnex(String authenticationToken, String enexUrl, String notebookGuid, boolean importNoteTags, boolean importNoteCreated, boolean importNoteUpdated) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("importNotesFromEnex", (byte) 1, ++this.seqId));
        new ImportOptions(authenticationToken, enexUrl, notebookGuid, importNoteTags, importNoteCreated, importNoteUpdated).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "importNotesFromEnex failed: out of sequence response");
        } else {
            WorkspaceResultReader workspaceResultReader = new WorkspaceResultReader(null, 1);
            workspaceResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            // Only the exception fields are read for this call; the reader's workspace field plays
            // no part here.
            if (workspaceResultReader.userException != null) {
                throw workspaceResultReader.userException;
            } else if (workspaceResultReader.apiException != null) {
                throw workspaceResultReader.apiException;
            } else if (workspaceResultReader.claimException != null) {
                throw workspaceResultReader.claimException;
            }
        }
    }

    /**
     * Sends only a NoteShareRequest, wrapped in RequestWrapper, with no separate token argument.
     * The void reply is checked API, user, claim.
     */
    public void insertShareNoteEventLog(NoteShareRequest noteShareRequest) throws EvernoteApiException, ClaimAlreadyLinkedException, EdamUserException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("insertShareNoteEventLog", (byte) 1, ++this.seqId));
        new RequestWrapper(noteShareRequest).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "insertShareNoteEventLog failed: out of sequence response");
        } else {
            VoidResultReader voidResultReader = new VoidResultReader(null, 1);
            voidResultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (voidResultReader.apiException != null) {
                throw voidResultReader.apiException;
            } else if (voidResultReader.userException != null) {
                throw voidResultReader.userException;
            } else if (voidResultReader.claimException != null) {
                throw voidResultReader.claimException;
            }
        }
    }

    /**
     * Sends the token and a workspace guid in WorkspaceGuidRequest. It reads the reply with
     * ResultReader built with 1, the class dissociateOpenIdFromUser builds with 0, and throws the
     * first non-null section field.
     */
    public void leaveWorkspace(String authenticationToken, String workspaceGuid) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("leaveWorkspace", (byte) 1, ++this.seqId));
        new WorkspaceGuidRequest(authenticationToken, workspaceGuid).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "leaveWorkspace failed: out of sequence response");
        } else {
            ResultReader resultReader = new ResultReader(null, 1);
            resultReader.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (resultReader.sectionOne != null) {
                throw resultReader.sectionOne;
            } else if (resultReader.sectionTwo != null) {
                throw resultReader.sectionTwo;
            } else if (resultReader.sectionThree != null) {
                throw resultReader.sectionThree;
            }
        }
    }

    /**
     * Sends the token and a notebook guid in NotebookGuidRequest. It returns normally unless
     * MoveNotebookResult holds an API, user or claim exception, checked in that order.
     */
    public void moveNotebookToAccount(String authenticationToken, String notebookGuid) throws EdamUserException, EvernoteApiException, ClaimAlreadyLinkedException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("moveNotebookToAccount", (byte) 1, ++this.seqId));
        new NotebookGuidRequest(authenticationToken, notebookGuid).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "moveNotebookToAccount failed: out of sequence response");
        } else {
            MoveNotebookResult moveNotebookResult = new MoveNotebookResult(null);
            moveNotebookResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (moveNotebookResult.apiException != null) {
                throw moveNotebookResult.apiException;
            } else if (moveNotebookResult.userException != null) {
                throw moveNotebookResult.userException;
            } else if (moveNotebookResult.claimException != null) {
                throw moveNotebookResult.claimException;
            }
        }
    }

    /**
     * Takes the same parameters as getPromotionStatus but sends them as promotionsShown in
     * PromotionIdsRequest. It returns the promotions list from PromotionsShownResult, and its
     * fallback order is API, user, claim rather than getPromotionStatus's API, claim, user.
     */
    public List<Promotion> promotionsShown(String authenticationToken, List<String> promotionIds) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("promotionsShown", (byte) 1, ++this.seqId));
        new PromotionIdsRequest(authenticationToken, promotionIds).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "promotionsShown failed: out of sequence response");
        } else {
            PromotionsShownResult promotionsShownResult = new PromotionsShownResult(null);
            promotionsShownResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (promotionsShownResult.success != null) {
                return promotionsShownResult.success;
            }
            if (promotionsShownResult.apiException != null) {
                throw promotionsShownResult.apiException;
            } else if (promotionsShownResult.userException != null) {
                throw promotionsShownResult.userException;
            } else if (promotionsShownResult.claimException != null) {
                throw promotionsShownResult.claimException;
            } else {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "promotionsShown failed: unknown result");
            }
        }
    }

    /**
     * Sends a RatingFeedback with the token. Only the API and user exception fields are checked,
     * so an empty reply means the feedback call completed.
     */
    public void sendAppFeedback(String authenticationToken, RatingFeedback ratingFeedback) throws EvernoteApiException, EdamUserException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("sendAppFeedback", (byte) 1, ++this.seqId));
        new FeedbackRequest(authenticationToken, ratingFeedback).write(this.outputProtocol);
        this.outputProtocol.getTransport().flush();
        TMessage messageBegin = this.inputProtocol.readMessageBegin();
        if (messageBegin.type == 3) {
            TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw applicationException;
        } else if (messageBegin.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendAppFeedback failed: out of sequence response");
        } else {
            FeedbackResult feedbackResult = new FeedbackResult(null);
            feedbackResult.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            if (feedbackResult.apiException != null) {
                throw feedbackResult.apiException;
            } else if (feedbackResult.userException != null) {
                throw feedbackResult.userException;
            }
        }
    }
}
