/*
 * Forwards every SharedPreferences change to an Rx emitter as a ChangeEvent carrying the
 * preferences and changed key; PreferenceChangeObserver creates one per subscription.
 */
package com.evernote.preferences

import android.content.SharedPreferences
import com.evernote.preferences.PreferenceChangeObserver.ChangeEvent
import io.reactivex.ObservableEmitter

internal class PreferenceChangeListener(private val emitter: ObservableEmitter<ChangeEvent>)
  : SharedPreferences.OnSharedPreferenceChangeListener {
  override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String) {
    emitter.onNext(ChangeEvent(preferences, key))
  }
}
