package com.obnevio.profile.bean;

/** Result of the "saveContactedUser" command. */
public class SaveContactedUser extends ProfileBaseBean {
}
