/*
 * Copies seven @State fields of a LandingActivity to and from a Bundle so they survive recreation.
 * save writes each field under a key equal to its field name, and restore reads the same keys
 * back, so the two key lists must stay in step. All reads and writes go through one static
 * InjectionHelper, built with a bundler map that nothing here fills. mInviteInfo is stored as a
 * Parcelable and cast back to MessageInviteInfo.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class LandingActivity$$StateSaver<T extends com.evernote.ui.landing.LandingActivity> extends Injector.Object<T> {

  private static final java.util.HashMap<java.lang.String, Bundler<?>> BUNDLERS = new java.util.HashMap<java.lang.String, Bundler<?>>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.LandingActivity$$StateSaver", BUNDLERS);

  @Override
  public void restore(T target, Bundle source) {
    target.mAutofilledEmail = HELPER.getBoolean(source, "mAutofilledEmail");
    target.mHadPreviousRegistrationFailure = HELPER.getBoolean(source, "mHadPreviousRegistrationFailure");
    target.mHadSSOFailure = HELPER.getBoolean(source, "mHadSSOFailure");
    target.mTriedSmartLock = HELPER.getBoolean(source, "mTriedSmartLock");
    // The cast relies on save having stored a MessageInviteInfo under this key; any other
    // Parcelable there would throw ClassCastException.
    target.mInviteInfo = (MessageInviteInfo) HELPER.getParcelable(source, "mInviteInfo");
    target.mUsedAccountEmails = HELPER.getString(source, "mUsedAccountEmails");
    target.mGoogleIdResult = HELPER.getString(source, "mGoogleIdResult");
  }

  @Override
  public void save(T target, Bundle destination) {
    HELPER.putBoolean(destination, "mAutofilledEmail", target.mAutofilledEmail);
    HELPER.putBoolean(destination, "mHadPreviousRegistrationFailure", target.mHadPreviousRegistrationFailure);
    HELPER.putBoolean(destination, "mHadSSOFailure", target.mHadSSOFailure);
    HELPER.putBoolean(destination, "mTriedSmartLock", target.mTriedSmartLock);
    HELPER.putParcelable(destination, "mInviteInfo", target.mInviteInfo);
    HELPER.putString(destination, "mUsedAccountEmails", target.mUsedAccountEmails);
    HELPER.putString(destination, "mGoogleIdResult", target.mGoogleIdResult);
  }
}
