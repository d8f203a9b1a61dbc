package com.evernote.sharing.profile;

import bootstrap.Bootstrap;

/**
 * Adds nothing of its own; all behaviour is inherited from Bootstrap.
 */
public class ProfileSharingBridge extends Bootstrap {
}
