package com.obnevio.profile.bean;

/** Result of the "fetchContactedUserByIdList" command. */
public class FetchContactedUserByIdList extends ProfileBaseBean {
}
