/*
 * Receives the load outcome: either the built shortcut list or an empty signal.
 */
package shortcut

interface ShortcutView {

    fun onLoaded(shortcutItems: ArrayList<ShortcutItem>)
    fun onEmpty()

}
