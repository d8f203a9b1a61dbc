package com.obnevio.profile.bean;

/** Result of the "sendNotification" command. */
public class SendNotification extends ProfileBaseBean {
}
