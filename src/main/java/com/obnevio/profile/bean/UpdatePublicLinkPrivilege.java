package com.obnevio.profile.bean;

/** Result of the "updatePublicLinkPrivilege" command. */
public class UpdatePublicLinkPrivilege extends ProfileBaseBean {
}
