/*
 * Dagger members injector that fills the activity's componentDisabler field. The instance method
 * pulls a fresh value from the provider on each call and hands it to the static method. Callers
 * that already hold a ComponentDisabler can call the static method directly.
 */
package com.evernote.messaging;

public final class ClaimContactUriBrokerActivityMembersInjector implements dagger.MembersInjector<ClaimContactUriBrokerActivity> {
  private final javax.inject.Provider<ComponentDisabler> componentDisablerProvider;

  public ClaimContactUriBrokerActivityMembersInjector(javax.inject.Provider<ComponentDisabler> componentDisablerProvider) {
    this.componentDisablerProvider = componentDisablerProvider;
  }

  @Override
  public void injectMembers(ClaimContactUriBrokerActivity instance) {
    injectMembers(instance, componentDisablerProvider.get());
  }

  public static void injectMembers(ClaimContactUriBrokerActivity instance, ComponentDisabler componentDisabler) {
    // Writes straight into the field, so the field must stay non-private and in the same package
    // as this class.
    instance.componentDisabler = componentDisabler;
  }
}
