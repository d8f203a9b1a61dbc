/*
 * Turns SharedPreferences change callbacks into an Observable, where each subscription registers
 * its own listener and removes it on disposal, so events arrive only while subscribed.
 */
package com.evernote.preferences

import android.content.SharedPreferences
import io.reactivex.Observable
import io.reactivex.disposables.Disposables

/**
 * A thin Rx wrapper around the typical SharedPreferences change observer.
 */
class PreferenceChangeObserver(private val preferences: SharedPreferences) {
  fun observeChanges(): Observable<ChangeEvent> {
    return Observable.create<ChangeEvent> { emitter ->
      val listener = PreferenceChangeListener(emitter)
      preferences.registerOnSharedPreferenceChangeListener(listener)
      // The disposable keeps a reference to the listener while the subscription lives, and
      // disposing unregisters it so no further events reach a finished emitter.
      emitter.setDisposable(Disposables.fromRunnable(Runnable {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
      }))
    }
  }

  data class ChangeEvent(val preferences: SharedPreferences, val key: String)
}
