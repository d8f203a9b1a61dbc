/*
 * The builder takes the fragment via setFragment, build returns the component, and inject then
 * fills that fragment.
 */
package app.quavavio

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

interface SharedWithMeFilterComponent {

  fun inject(fragment: SharedWithMeFilterFragment)

  interface Builder {

    fun setFragment(fragment: SharedWithMeFilterFragment): Builder

    fun build(): SharedWithMeFilterComponent
  }
}
