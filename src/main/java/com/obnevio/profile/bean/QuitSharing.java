package com.obnevio.profile.bean;

/** Result of the "quitSharing" command. */
public class QuitSharing extends ProfileBaseBean {
}
