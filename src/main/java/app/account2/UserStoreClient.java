/*
 * Sends user store remote calls over Thrift and turns each reply into either a return value or a
 * thrown exception. The first group of methods frames each call itself. It writes a call message
 * stamped from the shared seqId counter and lets a per-call argument struct write the fields. It
 * then decodes the reply into a per-call result holder, and whichever field of that holder is set
 * decides the outcome. The second group splits a call into send_ and recv_ halves that go through
 * the inherited send and receive helpers, using the nested _args and _result structs at the end.
 * Because first-group replies are checked against the latest seqId, one instance should carry one
 * call at a time, reading each reply before the next request starts.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import userstore.AuthenticationParameters;
import app.account.AccountLimits;
import app.account.BusinessProfile;
import app.account.ServiceLevel;
import app.account.SubscriptionInfo;
import app.account.User;
import app.account.UserFilter;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.android.edam.EdamServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

import java.util.List;
import java.util.Objects;

/**
 * Thrift client for the user store service. Each call writes a request message, flushes it and
 * reads the reply; a reply of message type 3 carries a TApplicationException.
 */
public class UserStoreClient extends EdamServiceClient {
    /**
     * Hands the reply-reading protocol and the request-writing protocol to the superclass, which
     * makes them available as inputProtocol and outputProtocol to every call below.
     */
    public UserStoreClient(TProtocol inputProtocol, TProtocol outputProtocol) {
        super(inputProtocol, outputProtocol);
    }

    /**
     * Sends the request and returns the resulting ItemPayload. Its steps are the template every
     * inline call follows: frame a call message, write the arguments, flush, check the reply
     * header, decode a result holder, then return the success value or throw the first error field
     * that is set.
     */
    public ItemPayload authenticateLongSessionV2(AuthenticateRequest2 param)
            throws EvernoteApiException, EdamUserException, TException {
        // Message type 1 is a Thrift CALL. seqId is incremented before use, so this request gets a
        // number no earlier request on this client used. The reply check below compares against
        // the same counter, so starting another call before this reply is read would make that
        // check fail.
        outputProtocol.writeMessageBegin(new TMessage("authenticateLongSessionV2", (byte) 1, ++seqId));
        // The wrapper struct writes only the argument fields; the message framing stays in this
        // method.
        new AuthParamsStruct(param).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        // Flushing pushes the buffered request out before the read begins; without it a buffering
        // transport could wait for a reply to a request the server never received.
        outputProtocol.getTransport().flush();
        // Blocks until the reply header arrives. Its type and seqid decide which of the three
        // paths below is taken.
        TMessage msg = inputProtocol.readMessageBegin();
        // Type 3 is a Thrift EXCEPTION reply: the server failed outside the declared errors, so
        // the body is a TApplicationException. It is read and the message end is consumed before
        // throwing, so the input protocol is left at a message boundary.
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        // A mismatch means this reply answers some other request, for example one numbered 4
        // arriving while this call sent 5. The body is left unread and BAD_SEQUENCE_ID is thrown.
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authenticateLongSessionV2 failed: out of sequence response");
        }
        // The holder is built with 0 here. getSubscriptionInfo builds the same type with 1 and
        // casts its value to SubscriptionInfo, so the ItemPayload cast below goes with this
        // argument.
        ValueUnion result = new ValueUnion(0);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // Success is checked before the error fields, so a result carrying both returns the value.
        // The error fields are then tried in a fixed order, and only the first non-null one is
        // thrown.
        if (result.value != null) {
            return (ItemPayload) result.value;
        }
        if (result.firstStruct != null) {
            throw result.firstStruct;
        }
        if (result.secondStruct != null) {
            throw result.secondStruct;
        }
        // Reached when the reply decoded but set none of the fields, for example an empty result
        // struct; MISSING_RESULT tells the caller that no outcome was present.
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticateLongSessionV2 failed: unknown result");
    }

    /**
     * Sends the token under the call name authenticateToBusiness and returns the ItemPayload held
     * in AuthResultUnion's value field, so no cast is needed. getUserUrls builds the same holder
     * type with 1 instead of 0 and reads its userUrls field.
     */
    public ItemPayload authenticateToBusiness(String authenticationToken) throws EvernoteApiException, EdamUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("authenticateToBusiness", (byte) 1, ++seqId));
        new AuthTokenWriterTwo(authenticationToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authenticateToBusiness failed: out of sequence response");
        }
        AuthResultUnion result = new AuthResultUnion(null, 0);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.value != null) {
            return result.value;
        }
        if (result.firstError != null) {
            throw result.firstError;
        }
        if (result.secondError != null) {
            throw result.secondError;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticateToBusiness failed: unknown result");
    }

    /**
     * Sends the token and decodes BuildAuthResult, which has three error fields thrown in the
     * order firstError, secondError, thirdError. Its throws clause lists
     * ClaimAlreadyLinkedException in addition to EvernoteApiException and EdamUserException.
     */
    public ItemPayload buildAuthenticationResultByAuthToken(String authenticationToken)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        outputProtocol.writeMessageBegin(new TMessage("buildAuthenticationResultByAuthToken", (byte) 1, ++seqId));
        new BuildAuthTokenRequest(authenticationToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "buildAuthenticationResultByAuthToken failed: out of sequence response");
        }
        BuildAuthResult result = new BuildAuthResult(null);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.value != null) {
            return result.value;
        }
        if (result.firstError != null) {
            throw result.firstError;
        }
        if (result.secondError != null) {
            throw result.secondError;
        }
        if (result.thirdError != null) {
            throw result.thirdError;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "buildAuthenticationResultByAuthToken failed: unknown result");
    }

    /**
     * Sends the client name with a major and a minor version number and returns the boolean the
     * server answers. Only TException is declared, and the result holder has no error fields
     * checked here.
     */
    public boolean checkVersion(String clientName, short edamVersionMajor, short edamVersionMinor)
            throws TException {
        outputProtocol.writeMessageBegin(new TMessage("checkVersion", (byte) 1, ++seqId));
        new CheckVersionRequest(clientName, edamVersionMajor, edamVersionMinor).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "checkVersion failed: out of sequence response");
        }
        CheckVersionResult result = new CheckVersionResult(null);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // The result is a primitive boolean, so presence is tested with isSetValid rather than a
        // null check. A false answer is returned as-is, and only an unset field leads to
        // MISSING_RESULT.
        if (result.isSetValid()) {
            return result.valid;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "checkVersion failed: unknown result");
    }

    /**
     * Sends the token, the one-time code and the device identifier and description as four
     * argument fields, and returns the ItemPayload from PayloadUnion. listBusinessUsers builds the
     * same holder type with 1 and casts its payload to a list, so the 0 here goes with the
     * ItemPayload cast.
     */
    public ItemPayload completeTwoFactorAuthentication(String authenticationToken, String oneTimeCode, String deviceIdentifier, String deviceDescription)
            throws EvernoteApiException, EdamUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("completeTwoFactorAuthentication", (byte) 1, ++seqId));
        new CompleteTwoFactorRequest(authenticationToken, oneTimeCode, deviceIdentifier, deviceDescription).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "completeTwoFactorAuthentication failed: out of sequence response");
        }
        PayloadUnion result = new PayloadUnion(0);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.payload != null) {
            return (ItemPayload) result.payload;
        }
        if (result.secondaryResult != null) {
            throw result.secondaryResult;
        }
        if (result.tertiaryResult != null) {
            throw result.tertiaryResult;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "completeTwoFactorAuthentication failed: unknown result");
    }

    /**
     * Returns the string in AuthResultStruct.accessToken. If it is null, secondaryResult,
     * tertiaryResult and quaternaryResult are thrown in that order.
     */
    public String createSessionAuthenticationToken(String authenticationToken)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        outputProtocol.writeMessageBegin(new TMessage("createSessionAuthenticationToken", (byte) 1, ++seqId));
        new AuthTokenArgs(authenticationToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createSessionAuthenticationToken failed: out of sequence response");
        }
        AuthResultStruct authResult = new AuthResultStruct();
        authResult.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // Only null is tested, so an empty token string is still returned as a success.
        if (authResult.accessToken != null) {
            return authResult.accessToken;
        }
        if (authResult.secondaryResult != null) {
            throw authResult.secondaryResult;
        }
        if (authResult.tertiaryResult != null) {
            throw authResult.tertiaryResult;
        }
        if (authResult.quaternaryResult != null) {
            throw authResult.quaternaryResult;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "createSessionAuthenticationToken failed: unknown result");
    }

    /**
     * Sends the token and an IdentityOtpParam and returns the boolean decoded into SyncResponse.
     * If it is unset, firstPart, secondPart and thirdPart are thrown in that order.
     */
    public boolean expungeUser(String authenticationToken, IdentityOtpParam idnetityOtpParam)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        outputProtocol.writeMessageBegin(new TMessage("expungeUser", (byte) 1, ++seqId));
        new AuthTokenParamRequest(authenticationToken, idnetityOtpParam).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "expungeUser failed: out of sequence response");
        }
        SyncResponse syncResponse = new SyncResponse();
        syncResponse.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // As in checkVersion, the primitive answer is tested with isSetEnabled, so a false answer
        // is returned rather than treated as missing.
        if (syncResponse.isSetEnabled()) {
            return syncResponse.enabled;
        }
        if (syncResponse.firstPart != null) {
            throw syncResponse.firstPart;
        }
        if (syncResponse.secondPart != null) {
            throw syncResponse.secondPart;
        }
        if (syncResponse.thirdPart != null) {
            throw syncResponse.thirdPart;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeUser failed: unknown result");
    }

    /**
     * Sends a ServiceLevel and returns the AccountLimits for it from a ServiceResultUnion built
     * with 0. Only firstError is checked, and only EvernoteApiException is declared besides
     * TException. revokeLongSession builds the same type with 1 and checks two error fields.
     */
    public AccountLimits getAccountLimits(ServiceLevel serviceLevel) throws EvernoteApiException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getAccountLimits", (byte) 1, ++seqId));
        new ServiceLevelRequest(serviceLevel).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getAccountLimits failed: out of sequence response");
        }
        ServiceResultUnion result = new ServiceResultUnion(null, 0);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.value != null) {
            return result.value;
        }
        if (result.firstError != null) {
            throw result.firstError;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAccountLimits failed: unknown result");
    }

    /**
     * Sends a locale string and returns BootstrapInfo. PageCardResponse has no error field
     * checked, so a reply without a result can only end in MISSING_RESULT, and TException is the
     * only checked exception declared.
     */
    public BootstrapInfo getBootstrapInfo(String locale) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getBootstrapInfo", (byte) 1, ++seqId));
        new LocaleArgs(locale).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getBootstrapInfo failed: out of sequence response");
        }
        PageCardResponse pageCardResponse = new PageCardResponse(null);
        pageCardResponse.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (pageCardResponse.result != null) {
            return pageCardResponse.result;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getBootstrapInfo failed: unknown result");
    }

    /**
     * Sends an OpenIdLoginParam and returns a UserStatus. ServiceResult keeps its errors in fields
     * named userInfo and errorInfo; both are thrown as exceptions when set, userInfo first.
     */
    public UserStatus getLoginInfo(OpenIdLoginParam openIdLoginParam)
            throws EvernoteApiException, EdamUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getLoginInfo", (byte) 1, ++seqId));
        new GetLoginInfoArgs(openIdLoginParam).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLoginInfo failed: out of sequence response");
        }
        ServiceResult serviceResult = new ServiceResult(null);
        serviceResult.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (serviceResult.result != null) {
            return serviceResult.result;
        }
        if (serviceResult.userInfo != null) {
            throw serviceResult.userInfo;
        }
        if (serviceResult.errorInfo != null) {
            throw serviceResult.errorInfo;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLoginInfo failed: unknown result");
    }

    /**
     * Sends an AuthRequest and returns the list in ItemListResult.items. An empty list still
     * counts as success because only null is tested; otherwise metadata and summary are thrown as
     * errors in that order.
     */
    public List<PageCard> getMarketingPromotionActivityListV3(AuthRequest request)
            throws EvernoteApiException, EdamUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getMarketingPromotionActivityListV3", (byte) 1, ++seqId));
        new AuthRequestArgs(request).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMarketingPromotionActivityListV3 failed: out of sequence response");
        }
        ItemListResult result = new ItemListResult(null);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.items != null) {
            return result.items;
        }
        if (result.metadata != null) {
            throw result.metadata;
        }
        if (result.summary != null) {
            throw result.summary;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMarketingPromotionActivityListV3 failed: unknown result");
    }

    /**
     * Same result handling as getMarketingPromotionActivityListV3, but the argument is a
     * ClientAuth written by RequestEnvelope. The reply is read into ItemListPayload, a separate
     * holder type with the same field names.
     */
    public List<PageCard> getMarketingPromotionCardV4(ClientAuth clientAuth)
            throws EvernoteApiException, EdamUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getMarketingPromotionCardV4", (byte) 1, ++seqId));
        new RequestEnvelope(clientAuth).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMarketingPromotionCardV4 failed: out of sequence response");
        }
        ItemListPayload result = new ItemListPayload(null);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.items != null) {
            return result.items;
        }
        if (result.metadata != null) {
            throw result.metadata;
        }
        if (result.summary != null) {
            throw result.summary;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMarketingPromotionCardV4 failed: unknown result");
    }

    /**
     * Sends a username and returns the PublicUserInfo in AuthResponse.userInfo. The other three
     * fields, authParams, authToken and errorInfo, hold exceptions here and are thrown in that
     * order.
     */
    public PublicUserInfo getPublicUserInfo(String username)
            throws ClaimAlreadyLinkedException, EdamUserException, EvernoteApiException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getPublicUserInfo", (byte) 1, ++seqId));
        new UsernameEnvelope(username).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getPublicUserInfo failed: out of sequence response");
        }
        AuthResponse authResponse = new AuthResponse(null);
        authResponse.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (authResponse.userInfo != null) {
            return authResponse.userInfo;
        }
        if (authResponse.authParams != null) {
            throw authResponse.authParams;
        }
        if (authResponse.authToken != null) {
            throw authResponse.authToken;
        }
        if (authResponse.errorInfo != null) {
            throw authResponse.errorInfo;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPublicUserInfo failed: unknown result");
    }

    /**
     * Sends an access token and returns SubscriptionInfo from a ValueUnion built with 1. The cast
     * goes with that argument, while authenticateLongSessionV2 builds the same holder with 0 and
     * casts to ItemPayload.
     */
    public SubscriptionInfo getSubscriptionInfo(String accessToken)
            throws EvernoteApiException, EdamUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getSubscriptionInfo", (byte) 1, ++seqId));
        new AuthTokenStruct(accessToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getSubscriptionInfo failed: out of sequence response");
        }
        ValueUnion result = new ValueUnion(1);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.value != null) {
            return (SubscriptionInfo) result.value;
        }
        if (result.firstStruct != null) {
            throw result.firstStruct;
        }
        if (result.secondStruct != null) {
            throw result.secondStruct;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSubscriptionInfo failed: unknown result");
    }

    /**
     * Sends an access token and returns the User in UserResult.value. When the value is null,
     * firstError and secondError are thrown in that order.
     */
    public User getUser(String accessToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getUser", (byte) 1, ++seqId));
        new AuthTokenWriterOne(accessToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getUser failed: out of sequence response");
        }
        UserResult result = new UserResult(null);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.value != null) {
            return result.value;
        }
        if (result.firstError != null) {
            throw result.firstError;
        }
        if (result.secondError != null) {
            throw result.secondError;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getUser failed: unknown result");
    }

    /**
     * Sends the token and returns ServerUrls from the userUrls field of an AuthResultUnion built
     * with 1. authenticateToBusiness builds the same holder with 0 and reads its value field
     * instead.
     */
    public ServerUrls getUserUrls(String authenticationToken) throws EvernoteApiException, EdamUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("getUserUrls", (byte) 1, ++seqId));
        new UserUrlsRequest(authenticationToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getUserUrls failed: out of sequence response");
        }
        AuthResultUnion result = new AuthResultUnion(null, 1);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.userUrls != null) {
            return result.userUrls;
        }
        if (result.firstError != null) {
            throw result.firstError;
        }
        if (result.secondError != null) {
            throw result.secondError;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getUserUrls failed: unknown result");
    }

    /**
     * Same request shape as getBootstrapInfo, but the wire name is getYXBootstrapInfo, which
     * differs in letter case from this Java method's name. Thrift dispatches on that exact string,
     * so it must stay as written.
     */
    public BootstrapInfo getYxBootstrapInfo(String locale) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getYXBootstrapInfo", (byte) 1, ++seqId));
        new YxBootstrapRequest(locale).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getYXBootstrapInfo failed: out of sequence response");
        }
        YxBootstrapResult result = new YxBootstrapResult(null);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.value != null) {
            return result.value;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getYXBootstrapInfo failed: unknown result");
    }

    /**
     * Sends the token with a UserFilter and returns the business profiles from a PayloadUnion
     * built with 1, with secondaryResult and tertiaryResult thrown in that order when no payload
     * came back.
     */
    public List<BusinessProfile> listBusinessUsers(String authenticationToken, UserFilter userFilter)
            throws EvernoteApiException, EdamUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("listBusinessUsers", (byte) 1, ++seqId));
        new ListBusinessUsersRequest(authenticationToken, userFilter).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "listBusinessUsers failed: out of sequence response");
        }
        PayloadUnion result = new PayloadUnion(1);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.payload != null) {
            // The cast to List<BusinessProfile> is unchecked: list elements are not checked here,
            // so an element of another type would only fail where it is used.
            return (List<BusinessProfile>) result.payload;
        }
        if (result.secondaryResult != null) {
            throw result.secondaryResult;
        }
        if (result.tertiaryResult != null) {
            throw result.tertiaryResult;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "listBusinessUsers failed: unknown result");
    }

    /**
     * Sends the current token and returns the ItemPayload from RefreshAuthResult.value. When no
     * value came back, firstError and secondError are thrown in that order.
     */
    public ItemPayload refreshAuthentication(String authenticationToken) throws EvernoteApiException, EdamUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("refreshAuthentication", (byte) 1, ++seqId));
        new RefreshAuthRequest(authenticationToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "refreshAuthentication failed: out of sequence response");
        }
        RefreshAuthResult result = new RefreshAuthResult(null);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.value != null) {
            return result.value;
        }
        if (result.firstError != null) {
            throw result.firstError;
        }
        if (result.secondError != null) {
            throw result.secondError;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "refreshAuthentication failed: unknown result");
    }

    /**
     * Sends a token and Credentials and returns the GcmRegistrationResult from
     * ServiceResponse.primaryResult. Otherwise secondaryResult, tertiaryResult and
     * quaternaryResult are thrown in that order.
     */
    public GcmRegistrationResult registerForSyncPushNotifications(String authenticationToken, Credentials credentials)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        outputProtocol.writeMessageBegin(new TMessage("registerForSyncPushNotifications", (byte) 1, ++seqId));
        new AuthCredentialsRequest(authenticationToken, credentials).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerForSyncPushNotifications failed: out of sequence response");
        }
        ServiceResponse result = new ServiceResponse();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.primaryResult != null) {
            return result.primaryResult;
        }
        if (result.secondaryResult != null) {
            throw result.secondaryResult;
        }
        if (result.tertiaryResult != null) {
            throw result.tertiaryResult;
        }
        if (result.quaternaryResult != null) {
            throw result.quaternaryResult;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerForSyncPushNotifications failed: unknown result");
    }

    /**
     * Returns nothing, so there is no success field and no MISSING_RESULT path. If neither error
     * field is set after decoding, the call simply returns, and a reply that decoded to an empty
     * struct counts as success.
     */
    public void revokeLongSession(String authenticationToken) throws EvernoteApiException, EdamUserException, TException {
        outputProtocol.writeMessageBegin(new TMessage("revokeLongSession", (byte) 1, ++seqId));
        new AuthTokenPayload(authenticationToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "revokeLongSession failed: out of sequence response");
        }
        // Built with 1, unlike the 0 that getAccountLimits uses; only the error fields are read
        // back here.
        ServiceResultUnion result = new ServiceResultUnion(null, 1);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.firstError != null) {
            throw result.firstError;
        }
        if (result.secondError != null) {
            throw result.secondError;
        }
    }

    /**
     * Like revokeLongSession, this returns normally once none of the three error fields in
     * UnregisterSyncPushResult is set, checking them in the order firstError, secondError,
     * thirdError.
     */
    public void unregisterForSyncPushNotifications(String authenticationToken)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        outputProtocol.writeMessageBegin(new TMessage("unregisterForSyncPushNotifications", (byte) 1, ++seqId));
        new AuthTokenHolder(authenticationToken).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "unregisterForSyncPushNotifications failed: out of sequence response");
        }
        UnregisterSyncPushResult result = new UnregisterSyncPushResult(null);
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (result.firstError != null) {
            throw result.firstError;
        }
        if (result.secondError != null) {
            throw result.secondError;
        }
        if (result.thirdError != null) {
            throw result.thirdError;
        }
    }

    /**
     * Sends an access token and an OtpParam and returns the boolean from AuthResultPayload. When
     * it is unset, primary, secondary and tertiary are thrown in that order.
     */
    public boolean verifyOnetimePassword(String accessToken, OtpParam otpParam)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        outputProtocol.writeMessageBegin(new TMessage("verifyOnetimePassword", (byte) 1, ++seqId));
        new AuthenticateRequest(accessToken, otpParam).write(outputProtocol);
        Objects.requireNonNull(outputProtocol);
        outputProtocol.getTransport().flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "verifyOnetimePassword failed: out of sequence response");
        }
        AuthResultPayload authResultPayload = new AuthResultPayload();
        authResultPayload.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // Presence is tested with isSetEnabled because the value is a primitive, so a false answer
        // is returned, not reported as missing.
        if (authResultPayload.isSetEnabled()) {
            return authResultPayload.enabled;
        }
        if (authResultPayload.primary != null) {
            throw authResultPayload.primary;
        }
        if (authResultPayload.secondary != null) {
            throw authResultPayload.secondary;
        }
        if (authResultPayload.tertiary != null) {
            throw authResultPayload.tertiary;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "verifyOnetimePassword failed: unknown result");
    }

    /**
     * Second style of call: the request and reply halves are separate public methods, so a caller
     * can also run send_authenticateLongSession and then recv_authenticateLongSession, in that
     * order.
     */
    public ItemPayload authenticateLongSession(AuthenticationParameters authenticationParameters) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_authenticateLongSession(authenticationParameters);
        return recv_authenticateLongSession();
    }

    /**
     * Fills a fresh args struct and passes it to the inherited send helper under the same wire
     * name that the recv_ half passes to receive.
     */
    public void send_authenticateLongSession(AuthenticationParameters authenticationParameters) throws TException {
        authenticateLongSession_args args = new authenticateLongSession_args();
        args.authenticationParameters = authenticationParameters;
        send("authenticateLongSession", args);
    }

    /**
     * The inherited receive helper decodes the reply into the result struct. If success is set it
     * is returned. Otherwise throwException from the Result base class may throw a declared error,
     * and if it returns, MISSING_RESULT is thrown.
     */
    public ItemPayload recv_authenticateLongSession() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        authenticateLongSession_result result = new authenticateLongSession_result();
        receive("authenticateLongSession", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticateLongSession failed: unknown result");
    }

    /** The arguments of authenticateLongSession. */
    public static class authenticateLongSession_args implements TBase<authenticateLongSession_args> {
        /**
         * Field id 1 with type STRUCT; read matches incoming fields by this id and type, and write
         * uses this descriptor as the field header.
         */
        private static final TField AUTHENTICATION_PARAMETERS_FIELD_DESC = new TField("authenticationParameters", TType.STRUCT, (short) 1);
        public AuthenticationParameters authenticationParameters;

        /**
         * Null means unset, so write leaves the field out entirely rather than writing an empty
         * struct.
         */
        public boolean isSetAuthenticationParameters() {
            return this.authenticationParameters != null;
        }

        @Override
        public void read(TProtocol iprot) throws TException {
            // Reads field headers until the STOP marker. A field with id 1 but the wrong type, or
            // any other id, is skipped whole, so unexpected fields do not derail the read.
            while (true) {
                TField field = iprot.readFieldBegin();
                // STOP ends the struct; the loop has no other way out except an exception from the
                // protocol.
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == TType.STRUCT) {
                            // The new struct is filled first and only then stored, so a read that
                            // fails partway leaves the previous field value in place.
                            AuthenticationParameters authenticationParameters = new AuthenticationParameters();
                            authenticationParameters.read(iprot);
                            this.authenticationParameters = authenticationParameters;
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
            // The STOP marker is written even when the field is unset, so an empty args struct
            // still yields a well-formed field list.
            if (isSetAuthenticationParameters()) {
                oprot.writeFieldBegin(AUTHENTICATION_PARAMETERS_FIELD_DESC);
                this.authenticationParameters.write(oprot);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of authenticateLongSession. */
    public static class authenticateLongSession_result extends Result implements TBase<authenticateLongSession_result> {
        /**
         * Id 0 is the success slot; fields with any other id are handed to the Result base class
         * in read.
         */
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
                        // Any id other than 0 is first offered to readException, and the field is
                        // skipped only when it reports false, so the base class can claim error
                        // fields before they are discarded.
                        if (!readException(field, iprot)) {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                }
            }
        }

        @Override
        public void write(TProtocol oprot) throws TException {
            // Writes success if present, then lets writeExceptions add its fields before STOP. The
            // read side accepts fields in any order, so this order is a convention, not a
            // requirement.
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
            }
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }

    /**
     * Same two-step shape as authenticateLongSession, but it sends a raw token string under the
     * wire name authenticateWithToken.
     */
    public ItemPayload authenticateWithToken(String token) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_authenticateWithToken(token);
        return recv_authenticateWithToken();
    }

    public void send_authenticateWithToken(String token) throws TException {
        authenticateWithToken_args args = new authenticateWithToken_args();
        args.token = token;
        send("authenticateWithToken", args);
    }

    /**
     * Success takes priority over errors. An unset success with nothing thrown by throwException
     * ends in MISSING_RESULT.
     */
    public ItemPayload recv_authenticateWithToken() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        authenticateWithToken_result result = new authenticateWithToken_result();
        receive("authenticateWithToken", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticateWithToken failed: unknown result");
    }

    /** The arguments of authenticateWithToken. */
    public static class authenticateWithToken_args implements TBase<authenticateWithToken_args> {
        /**
         * A STRING field with id 1; a null token is not written at all, so the server sees the
         * argument as absent rather than empty.
         */
        private static final TField TOKEN_FIELD_DESC = new TField("token", TType.STRING, (short) 1);
        public String token;

        public boolean isSetToken() {
            return this.token != null;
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
                        // The string is read only when the wire type is STRING; any other type is
                        // skipped and leaves token null.
                        if (field.type == TType.STRING) {
                            this.token = iprot.readString();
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
            if (isSetToken()) {
                oprot.writeFieldBegin(TOKEN_FIELD_DESC);
                oprot.writeString(this.token);
            }
            oprot.writeFieldStop();
        }
    }

    /** The result of authenticateWithToken. */
    public static class authenticateWithToken_result extends Result implements TBase<authenticateWithToken_result> {
        /**
         * Success is a struct at id 0, as in authenticateLongSession_result, so both result
         * classes decode success the same way.
         */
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
                        // Non-success ids go to the base class first, as in the other result
                        // classes.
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

    /**
     * Returns a string rather than a struct: the reply's success value arrives in field 0 as a
     * STRING.
     */
    public String exchangeToken(String authenticationToken) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        send_exchangeToken(authenticationToken);
        return recv_exchangeToken();
    }

    public void send_exchangeToken(String authenticationToken) throws TException {
        exchangeToken_args args = new exchangeToken_args();
        args.authenticationToken = authenticationToken;
        send("exchangeToken", args);
    }

    /**
     * An empty string counts as success here, since isSetSuccess tests only for null.
     */
    public String recv_exchangeToken() throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        exchangeToken_result result = new exchangeToken_result();
        receive("exchangeToken", result);
        if (result.isSetSuccess()) {
            return result.success;
        }
        result.throwException();
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "exchangeToken failed: unknown result");
    }

    /** The arguments of exchangeToken. */
    public static class exchangeToken_args implements TBase<exchangeToken_args> {
        /**
         * Id 1 with type STRING, the single argument that send_exchangeToken fills.
         */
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

    /** The result of exchangeToken. */
    public static class exchangeToken_result extends Result implements TBase<exchangeToken_result> {
        /**
         * Success at id 0 as a STRING, unlike the STRUCT success values of the other two result
         * classes.
         */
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
                        // A success field sent with any other type is skipped and leaves success
                        // null. After throwException has its turn, that ends in MISSING_RESULT.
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
            // The base class writes its fields after success and before STOP, as in the other
            // result classes.
            writeExceptions(oprot);
            oprot.writeFieldStop();
        }
    }
}
