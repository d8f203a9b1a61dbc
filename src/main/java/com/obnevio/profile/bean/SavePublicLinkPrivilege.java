package com.obnevio.profile.bean;

/** Result of the "savePublicLinkPrivilege" command. */
public class SavePublicLinkPrivilege extends ProfileBaseBean {
}
