package com.obnevio.profile.bean;

/** Result of the "fetchSharedPrivilegeByUserId" command. */
public class FetchSharedPrivilegeByUserId extends ProfileBaseBean {
}
