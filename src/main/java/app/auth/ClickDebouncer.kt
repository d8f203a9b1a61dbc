/*
 * Returns true when called within 500 ms of the previous call, and every call resets the stored
 * timestamp.
 */
package app.auth

object ClickDebouncer {
    private var lastClickTime = 0L

    @JvmStatic
    fun isDoubleClick(): Boolean {
        val delay = System.currentTimeMillis() - lastClickTime
        if (delay < 500) {
            lastClickTime = System.currentTimeMillis()
            return true
        }
        lastClickTime = System.currentTimeMillis()
        return false
    }
}
