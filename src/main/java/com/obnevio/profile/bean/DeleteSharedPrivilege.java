package com.obnevio.profile.bean;

/** Result of the "deleteSharedPrivilege" command. */
public class DeleteSharedPrivilege extends ProfileBaseBean {
}
