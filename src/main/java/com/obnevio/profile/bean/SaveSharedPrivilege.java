package com.obnevio.profile.bean;

/** Result of the "saveSharedPrivilege" command. */
public class SaveSharedPrivilege extends ProfileBaseBean {
}
