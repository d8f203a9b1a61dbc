package com.obnevio.profile.bean;

/** Result of the "searchContactedUserList" command. */
public class SearchContactedUserList extends ProfileBaseBean {
}
