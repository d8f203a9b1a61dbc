/*
 * A teardown hook that releases whatever the presenter loaded.
 */
package shortcut

interface ShortcutPresenter {

  fun onDone()

}
