package com.obnevio.profile.bean;

/** Result of the "sendPublicLinkInvitationEmail" command. */
public class SendPublicLinkInvitationEmail extends ProfileBaseBean {
}
