/*
 * Saves and restores a NewSharingPresenter's two attach guids in a Bundle for the state library.
 */
package com.evernote.sharing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class NewSharingPresenter$$StateSaver<T extends NewSharingPresenter> extends Injector.Object<T> {

  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.sharing.NewSharingPresenter$$StateSaver", BUNDLERS);

  /**
   * Each key is the field's name and must match the one used in save, or the restored field loses
   * its value.
   */
  @Override public void restore(T target, Bundle state) {
    target.mAttachGuid = HELPER.getString(state, "mAttachGuid");
    target.mAttachLNBGuid = HELPER.getString(state, "mAttachLNBGuid");
  }

  @Override public void save(T target, Bundle state) {
    HELPER.putString(state, "mAttachGuid", target.mAttachGuid);
    HELPER.putString(state, "mAttachLNBGuid", target.mAttachLNBGuid);
  }
}
