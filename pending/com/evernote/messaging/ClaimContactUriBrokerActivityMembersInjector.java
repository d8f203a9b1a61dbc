package com.evernote.messaging;

public final class ClaimContactUriBrokerActivityMembersInjector implements dagger.MembersInjector<ClaimContactUriBrokerActivity> {
  /**
   * Sets the field directly, so it must stay non-private.
   */
  public static void injectMembers(ClaimContactUriBrokerActivity instance, ComponentDisabler componentDisabler) {
    instance.componentDisabler = componentDisabler;
  }
}
