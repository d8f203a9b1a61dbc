/*
 * A callback that is handed a HomeActivity through onHomeActivity.
 */
package com.evernote.ui

interface HomeActivityCallback {
    fun onHomeActivity(activity: HomeActivity)
}
