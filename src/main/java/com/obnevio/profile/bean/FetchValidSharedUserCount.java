package com.obnevio.profile.bean;

/** Result of the "fetchValidSharedUserCount" command. */
public class FetchValidSharedUserCount extends ProfileBaseBean {
}
