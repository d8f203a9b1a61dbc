package com.evernote.util;

import android.content.Intent;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.thrift.TException;
import com.evernote.ui.landing.MessageInviteInfo;

import app.promo.UserInfo2;
import okhttp3.Request;

/**
 * The account web actions (one-time password, password reset) are signed: the hex digest of their
 * fields goes in the request's "s" header.
 */
public final class RegistrationApi {
    static final String SIGNATURE_HEADER = "s";

    private RegistrationApi() {
    }

    static void addEncodedSHeader(Request.Builder builder, String signature) {
        builder.header(SIGNATURE_HEADER, signature);
    }

    /** Whether a registration result says the e-mail is already registered (its "email_conflict" extra). */
    public static boolean isEmailConflict(Intent intent) {
        return intent.getBooleanExtra("email_conflict", false);
    }

    /** Whether a registration result asks to link the open-id sign-in to an existing account (its "needs_openid_association" extra). */
    public static boolean needsOpenIdAssociation(Intent intent) {
        return intent.getBooleanExtra("needs_openid_association", false);
    }

    /** Fetches the message invitation behind inviteKey through the utility service of the active account's session. */
    public static MessageInviteInfo getInviteInfo(String authToken, String inviteKey) throws errors.ClaimAlreadyLinkedException, TException {
        UserInfo2 invitation;
        try {
            EvernoteSession session = EvernoteService.getSessionForAccount(AppServices.accountManager().getAccount());
            invitation = session.callUtility((client, token) -> client.getMessageInvitation(inviteKey), authToken);
        } catch (errors.ClaimAlreadyLinkedException e) {
            throw e;
        } catch (TException e) {
            throw e;
        } catch (Exception e) {
            throw new TException(e);
        }
        MessageInviteInfo info = new MessageInviteInfo();
        info.threadId = invitation.getThreadId();
        info.senderName = invitation.getSenderFullName();
        info.contact = invitation.getInvitedContactId();
        if (invitation.getInvitedContactType() != null) {
            info.contactType = invitation.getInvitedContactType().getValue();
        }
        return info;
    }
}
