package com.obnevio.profile.bean;

/** Result of the "stopSharing" command. */
public class StopSharing extends ProfileBaseBean {
}
